package com.evtevia.weather.forecasr.live.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.evtevia.weather.forecasr.live.location.fetcher.LocationFetcher;
import com.evtevia.weather.forecasr.live.location.fetcher.LocationFetcherCallback;
import com.evtevia.weather.forecasr.live.models.location.Address;

/**
 * Finds and saves the current address in the background, then tells the app through
 * ACTION_LOCATION: without extras when the address was saved, with the extra DETECT_LOCATION
 * (the error message) when the device gave no place, so that an IP lookup can take over.
 */
public class LocationService extends Service implements LocationFetcherCallback {
    public static final String ACTION_LOCATION =
            "com.evtevia.weather.forecasr.live.live.forecastBROADCAST_LOCATION_SERVICE_ACTION";
    public static final String EXTRA_DETECT_LOCATION = "DETECT_LOCATION";

    private LocationFetcher locationFetcher;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (locationFetcher == null) {
            locationFetcher = new LocationFetcher(this, this);
        }
        if (!locationFetcher.isRunning()) {
            locationFetcher.start(this);
        }
        return START_NOT_STICKY;
    }

    @Override
    public void onAddressFound(Address address) {
        sendBroadcast(new Intent(ACTION_LOCATION).setPackage(getPackageName()));
        stopSelf();
    }

    @Override
    public void onAddressError(String error) {
        sendBroadcast(new Intent(ACTION_LOCATION).setPackage(getPackageName())
                .putExtra(EXTRA_DETECT_LOCATION, error));
        stopSelf();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
