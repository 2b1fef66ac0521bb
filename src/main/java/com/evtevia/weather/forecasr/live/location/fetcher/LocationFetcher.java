/*
 * start checks permission and the enabled providers. It then either names a cached fix at once, or
 * registers one FixListener on every provider plus a timeout, and whichever comes first ends the
 * wait. Naming runs on a worker thread, while save and fail both post back to the main looper, so
 * the callback always arrives there. running blocks overlapping starts and is cleared just before
 * the callback. A non-null updateListener marks an open wait, which stopUpdates closes.
 */
package com.evtevia.weather.forecasr.live.location.fetcher;

import android.content.Context;
import android.location.Geocoder;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.evtevia.weather.forecasr.live.database.PreferenceHelper;
import com.evtevia.weather.forecasr.live.models.location.Address;
import com.evtevia.weather.forecasr.live.models.location.Geometry;
import com.evtevia.weather.forecasr.live.models.location.Location;
import com.utility.RuntimePermissions;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Finds the device's place: a fix from LocationManager (the newest last-known fix of the enabled
 * GPS and network providers, else the first new fix within FIX_TIMEOUT_MS), named by Geocoder
 * ("Locality, Country", or the coordinates when it has no name). The place is saved as the
 * current address (KEY_OBJECT_ADDRESS, with KEY_CURRENT_LOCATION turned on) before the callback
 * hears of it.
 */
public class LocationFetcher {
    /**
     * Thirty seconds; after that onTimeout removes the listener and reports a failure.
     */
    private static final long FIX_TIMEOUT_MS = 30_000;
    /**
     * Order only settles ties: newestLastKnownFix keeps the first of two equal times because it
     * uses a strict greater-than, so GPS wins a tie.
     */
    private static final String[] PROVIDERS = {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER};

    private final LocationFetcherCallback callback;
    /**
     * Handler on the main looper; save and fail go through it, so the callback and the clearing of
     * running happen on the main thread, whichever thread reached them.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Kept in a field so stopUpdates can remove the same Runnable instance that was posted.
     */
    private final Runnable timeout = this::onTimeout;
    /**
     * Application context, so no activity is held; start replaces it with the latest caller's
     * application context.
     */
    private Context context;
    private LocationManager locationManager;
    /**
     * Non-null only while waiting for a new fix; FixListener compares itself to it to drop fixes
     * that arrive after the wait ended.
     */
    private LocationListener updateListener;
    /**
     * A second start while this is true returns at once, and that caller gets no callback of its
     * own.
     */
    private boolean running;

    public LocationFetcher(Context context, LocationFetcherCallback callback) {
        this.context = context.getApplicationContext();
        this.callback = callback;
    }

    /** True from start until the callback has been called. */
    public boolean isRunning() {
        return running;
    }

    public void start(Context context) {
        if (running) {
            return;
        }
        // Set before any check, so every failure still goes through fail, which clears it.
        running = true;
        this.context = context.getApplicationContext();
        if (!RuntimePermissions.checkAccessLocationPermission(context)) {
            fail("Location permission is not granted");
            return;
        }
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // A null LocationManager leaves this list empty, and the run ends in the no-provider
        // failure.
        List<String> providers = new ArrayList<>();
        for (String provider : PROVIDERS) {
            if (locationManager != null && locationManager.isProviderEnabled(provider)) {
                providers.add(provider);
            }
        }
        if (providers.isEmpty()) {
            fail("No location provider is enabled");
            return;
        }
        try {
            // A cached fix is used whatever its age; for example, a GPS fix at time 1000 and a
            // network fix at 2000 give the network fix.
            android.location.Location lastFix = newestLastKnownFix(providers);
            if (lastFix != null) {
                nameAndSave(lastFix);
                return;
            }
            // One listener instance serves every provider, so whichever answers first wins and the
            // identity check drops the rest.
            updateListener = new FixListener();
            for (String provider : providers) {
                // minTime 0 and minDistance 0 ask for every update, and delivery on the main
                // looper puts FixListener and the timeout on one thread, so they run one after the
                // other.
                locationManager.requestLocationUpdates(provider, 0, 0, updateListener, Looper.getMainLooper());
            }
            // Posted after registering, so the timeout covers only the wait for a new fix.
            mainHandler.postDelayed(timeout, FIX_TIMEOUT_MS);
        } catch (SecurityException e) {
            // A provider call can throw after some listeners were already registered, so those are
            // removed before the failure is reported.
            stopUpdates();
            fail("Location permission is not granted");
        }
    }

    /**
     * Compares fix times in milliseconds and returns null when no provider has a cached fix, which
     * sends start into the wait for updates.
     */
    private android.location.Location newestLastKnownFix(List<String> providers) {
        android.location.Location newest = null;
        for (String provider : providers) {
            android.location.Location fix = locationManager.getLastKnownLocation(provider);
            if (fix != null && (newest == null || fix.getTime() > newest.getTime())) {
                newest = fix;
            }
        }
        return newest;
    }

    private void onTimeout() {
        stopUpdates();
        fail("No location fix in time");
    }

    private void stopUpdates() {
        // Removing the timeout first means a fix that lands just before it is never followed by a
        // failure callback.
        mainHandler.removeCallbacks(timeout);
        if (updateListener != null) {
            locationManager.removeUpdates(updateListener);
            updateListener = null;
        }
    }

    /** Geocoder may go to the network, so naming runs on its own thread. */
    private void nameAndSave(android.location.Location fix) {
        // Copied into locals so the worker thread works on plain doubles.
        final double lat = fix.getLatitude();
        final double lng = fix.getLongitude();
        new Thread(() -> {
            String name = placeName(lat, lng);
            // Handed back to the main thread because save clears running and calls the callback
            // there.
            mainHandler.post(() -> save(name, lat, lng));
        }).start();
    }

    private String placeName(double lat, double lng) {
        try {
            // Asks for at most one result; a result with a country but no locality still falls
            // back to coordinates.
            List<android.location.Address> results = new Geocoder(context, Locale.getDefault())
                    .getFromLocation(lat, lng, 1);
            if (results != null && !results.isEmpty() && results.get(0).getLocality() != null) {
                android.location.Address place = results.get(0);
                return place.getCountryName() != null
                        ? place.getLocality() + ", " + place.getCountryName()
                        : place.getLocality();
            }
        } catch (IOException | IllegalArgumentException e) {
            // No geocoding service or no answer: the coordinates name the place instead.
        }
        // Locale.US keeps a dot as the decimal mark; for example, 48.85661, 2.35222 becomes
        // "48.8566, 2.3522".
        return String.format(Locale.US, "%.4f, %.4f", lat, lng);
    }

    private void save(String name, double lat, double lng) {
        // adView is false because this is a real place, and isCurrentAddress marks it as the
        // device-location entry.
        Address address = new Address(name, false);
        address.isCurrentAddress = true;
        address.setGeometry(new Geometry(new Location(lat, lng)));
        // Saved before running is cleared and the callback runs, so the callback can read the new
        // stored address; any previous value under this key is replaced.
        PreferenceHelper.saveObjectSPR(address, "KEY_OBJECT_ADDRESS", context);
        PreferenceHelper.saveBooleanSPR("KEY_CURRENT_LOCATION", true, context);
        running = false;
        callback.onAddressFound(address);
    }

    private void fail(String message) {
        // Posted even when already on the main thread, so the error arrives after start returns,
        // never during it.
        mainHandler.post(() -> {
            running = false;
            callback.onAddressError(message);
        });
    }

    /** Takes the first fix from any provider. */
    private class FixListener implements LocationListener {
        @Override
        public void onLocationChanged(android.location.Location location) {
            if (updateListener != this) {
                return; // a second provider's fix queued before the updates were removed
            }
            stopUpdates();
            nameAndSave(location);
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
            // Provider status changes do not matter; the timeout ends a wait that gets no fix.
        }

        @Override
        public void onProviderEnabled(String provider) {
            // Only providers enabled at start are asked.
        }

        @Override
        public void onProviderDisabled(String provider) {
            // The timeout ends a wait that gets no fix.
        }
    }
}
