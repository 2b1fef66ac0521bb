/*
 * Tests how MainActivity settles on the current place: from a device fix, by IP when the device
 * path fails, through LocationService broadcasts, and across network loss, launch extras and a
 * locale change. The private helpers set the location permission, providers and last fix through
 * Robolectric shadows. They also store a current place or saved places and repoint the IP URL
 * before a launch. awaitCurrent polls the stored current address by its formatted name. Each test
 * starts with a stored IP country code.
 */
package com.evtevia.weather.forecasr.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.provider.Settings;
import android.view.Gravity;
import android.view.View;

import com.evtevia.weather.forecast.local.daily.live.storm.radar.maps.R;
import com.evtevia.weather.forecasr.live.adapter.HomePagerAdapter;
import com.evtevia.weather.forecasr.live.custom.CustomViewPager;
import com.evtevia.weather.forecasr.live.database.ApplicationModules;
import com.evtevia.weather.forecasr.live.database.PreferenceHelper;
import com.evtevia.weather.forecasr.live.fragments.NavigationDrawerFragment;
import com.evtevia.weather.forecasr.live.fragments.WeatherPageFragment;
import com.evtevia.weather.forecasr.live.models.location.Address;
import com.evtevia.weather.forecasr.live.models.location.Geometry;
import com.evtevia.weather.forecasr.live.models.location.Location;
import com.evtevia.weather.forecasr.live.service.LocationService;
import com.utility.SharedPreference;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

/** The current place from the device and by IP, connectivity, locale, launch extras. */
@RunWith(RobolectricTestRunner.class)
public class LocationTest extends AppTestSupport {
    private static final String NY = "New York,United States";

    @Before
    public void noOutsideLookup() {
        // Runs after AppTestSupport's startServices, because JUnit runs the superclass's @Before
        // methods first.
        SharedPreference.setString(app, "KEY_COUNTRY_CODE_BY_IP", "us");
    }

    @Test
    public void deviceFixIsSavedAndShownAsPageOne() throws Exception {
        device(true, true, 48.8566, 2.3522);
        MainActivity a = launchHome();
        // The location button starts a device lookup, which uses the last known fix.
        a.findViewById(R.id.ivLocation).performClick();
        // Robolectric's Geocoder knows no place names, so the coordinates name it.
        waitFor(() -> ApplicationModules.getInstants().getWeatherData(app, "48.8566, 2.3522") != null);
        assertEquals("48.8566, 2.3522", currentName());
        assertEquals(2.3522, ApplicationModules.getCurrentAddress(a).getGeometry().getLocation().getLng(), 1e-6);
        // The fixed place becomes page 1, right after the add-location page.
        assertEquals(1, pager(a).getCurrentItem());
    }

    @Test
    public void gpsDialogOnceAndFailuresFallBackToIp() throws Exception {
        // With GPS off the launch shows the GPS settings dialog once and leaves KEY_FIRT_SETTINGS
        // false.
        device(true, false);
        MainActivity a = launchHome();
        assertEquals(1, shown(R.string.title_gps_settings).size());
        assertFalse(PreferenceHelper.getBooleanSPR("KEY_FIRT_SETTINGS", app));
        // Asked for with GPS off: the dialog again, cancelled.
        setOld();
        a.findViewById(R.id.ivLocation).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        awaitCurrent(NY);
        // No fix in 30 s.
        setOld();
        device(true, true);
        a.findViewById(R.id.ivLocation).performClick();
        // 29 s of looper time keep the old place; another 1.1 s passes the 30 s limit, and the IP
        // fallback replaces it.
        runFor(29_000);
        assertEquals("Old", currentName());
        runFor(1_100);
        awaitCurrent(NY);
        // Permission denied.
        setOld();
        device(false, true);
        a.findViewById(R.id.ivLocation).performClick();
        // Feeds the permission result by hand with request code 1004 and -1, the denied value,
        // because Robolectric shows no system prompt.
        a.onRequestPermissionsResult(1004, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, new int[]{-1});
        awaitCurrent(NY);
        // Next launch: no GPS dialog; no provider on.
        device(true, false);
        setOld();
        launchHome();
        awaitCurrent(NY);
        // Two in total: the first launch's dialog and the one cancelled above; the second launch
        // added none.
        assertEquals(2, shown(R.string.title_gps_settings).size());
    }

    @Test
    public void locationServiceBroadcastsReachHome() throws Exception {
        setOld();
        MainActivity a = launchHome();
        // The launch started LocationService; the test runs it by hand twice from the captured
        // intent.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(LocationService.class.getName(), started.getComponent().getClassName());
        // No permission: the broadcast carries DETECT_LOCATION and home asks by IP.
        Robolectric.buildService(LocationService.class, started).create().startCommand(0, 1);
        awaitCurrent(NY);
        // A fix: the service saves it and the plain broadcast reloads the pager.
        saveAddress("Paris", 48.85);
        // With Paris saved, the reload gives add-location, current, Paris and ad; the current
        // place is named by the fix's coordinates with four decimals.
        device(true, true, 1, 2);
        Robolectric.buildService(LocationService.class, started).create().startCommand(0, 2);
        waitFor(() -> pager(a).getAdapter().getCount() == 4);
        assertEquals("1.0000, 2.0000", currentName());
    }

    @Test
    public void ipLookupStoresCityCountry() throws Exception {
        ipUrl(ipBase() + "?ip=10.1.2.3");
        MainActivity a = launchHome();
        awaitCurrent("Berlin,Germany");
        assertEquals(52.52, ApplicationModules.getCurrentAddress(a).getGeometry().getLocation().getLat(), 1e-6);
        CustomViewPager pager = pager(a);
        assertEquals(3, pager.getAdapter().getCount());
        pager.setCurrentItem(1);
        waitFor(() -> ApplicationModules.getInstants().getWeatherData(app, "Berlin,Germany") != null);
        // Page 1 is marked as the current-address page once its weather has loaded.
        assertTrue(((WeatherPageFragment) ((HomePagerAdapter) pager.getAdapter()).getRegisteredFragment(1)).isCurrentAddress());
        // The rate row shows when a place was found; ipFailuresMarkLocationFailed checks that it
        // is hidden on failure.
        assertEquals(View.VISIBLE, a.findViewById(R.id.llRate).getVisibility());
    }

    @Test
    public void ipFailuresMarkLocationFailed() throws Exception {
        // A saved place keeps the pager filled even with no current address.
        saveAddress("Paris", 48.85);
        // A 404 and a refused connection (both toast), a 200 reply that is no place (a forecast).
        String forecast = "http://127.0.0.1:" + weatherServer.getAddress().getPort() + "/forecast/1,2";
        for (String url : new String[]{ipBase() + "?ip=8.8.8.8", "http://127.0.0.1:1", forecast}) {
            ipUrl(url);
            // The toast history is cleared before each launch, so the toast assert reads only that
            // launch's toast.
            ShadowToast.reset();
            MainActivity a = launchHome();
            waitFor(() -> a.locationFailed);
            assertNull(url, ApplicationModules.getCurrentAddress(a));
            assertEquals(url, View.GONE, a.findViewById(R.id.llRate).getVisibility());
            // [Paris, ad] behind the add-location page.
            assertEquals(url, 3, pager(a).getAdapter().getCount());
            // The forecast reply fails without a toast, so only the first two URLs are checked for
            // it.
            if (!url.equals(forecast)) {
                assertEquals(a.getString(R.string.lbl_location_not_found), ShadowToast.getTextOfLatestToast());
            }
        }
    }

    @Test
    public void offlineDialogWifiReturnAndConnectivity() throws Exception {
        // With no active network the launch marks the location failed and shows the no-network
        // dialog.
        online(false);
        MainActivity a = launchHome();
        assertTrue(a.locationFailed);
        shown(R.string.network_not_found).get(0).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        runFor(100);
        ShadowActivity.IntentForResult wifi = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_WIFI_SETTINGS, wifi.intent.getAction());
        // The Wi-Fi settings screen is started for result with code 115; its result is fed back
        // below.
        assertEquals(115, wifi.requestCode);
        online(true);
        // Even a cancelled result makes home look up the place again, now that it is online.
        shadowOf(a).receiveResult(wifi.intent, Activity.RESULT_CANCELED, null);
        awaitCurrent(NY);
        // The found place's page shows no "location could not be detected" hint.
        pager(a).setCurrentItem(1);
        waitFor(() -> a.findViewById(R.id.tv_page_location_failed) != null);
        assertEquals(View.GONE, a.findViewById(R.id.tv_page_location_failed).getVisibility());
        // Back online with a current address: the pager is rebuilt; without one: the IP lookup.
        Object adapter = pager(a).getAdapter();
        connectivityChanged();
        // Compares identity: a rebuilt pager gets a new adapter object.
        assertNotSame(adapter, pager(a).getAdapter());
        // Clears the stored current address, so the next connectivity broadcast takes the
        // IP-lookup branch.
        PreferenceHelper.saveObjectSPR(null, "KEY_OBJECT_ADDRESS", app);
        connectivityChanged();
        awaitCurrent(NY);
        online(false);
        connectivityChanged();
        // Offline again, the broadcast only shows a toast.
        assertEquals(a.getString(R.string.network_not_found), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void launchExtrasThenLocaleChange() throws Exception {
        // A count of 2 would prompt on a plain launch; here it must stay 2 because of the settings
        // extra.
        SharedPreference.setInt(app, "GET_PRO_APP_VERSION", 2);
        saveAddress("Paris", 48.85);
        saveAddress("Tokyo", 35.68);
        Intent intent = new Intent(app, MainActivity.class).putExtra("OPEN_APP_SETTINGS", true)
                .putExtra("KEY_LOCATION_WIDGET", "Tokyo").putExtra("KEY_HAS_WIDGET", true);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        runFor(8_000);
        MainActivity a = controller.get();
        // [New York, Paris, Tokyo, ad]: Tokyo is page 3; the drawer is open, no pro prompt was counted.
        waitFor(() -> pager(a).getCurrentItem() == 3);
        assertTrue(NavigationDrawerFragment.drawerLayout.isDrawerOpen(Gravity.START));
        assertEquals(2, SharedPreference.getInt(app, "GET_PRO_APP_VERSION", 0));

        while (shadowOf(a).getNextStartedActivity() != null) {
            // drops the launch's starts
        }
        // A locale-change broadcast followed by recreation makes the new activity restart home in
        // a cleared task and finish itself.
        app.sendBroadcast(new Intent(Intent.ACTION_LOCALE_CHANGED));
        runFor(100);
        MainActivity recreated = controller.recreate().get();
        Intent restart = shadowOf(recreated).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());
        assertTrue((restart.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertTrue(recreated.isFinishing());
    }

    /** Location permission, GPS on/off (network provider off), last fix lat, lng if given. */
    private void device(boolean permission, boolean gps, double... fix) {
        ShadowApplication application = shadowOf(RuntimeEnvironment.getApplication());
        if (permission) {
            application.grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        } else {
            application.denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        }
        ShadowLocationManager lm = shadowOf(app.getSystemService(LocationManager.class));
        lm.setProviderEnabled(LocationManager.GPS_PROVIDER, gps);
        // The network provider is always off, so only the GPS state decides whether a provider is
        // on.
        lm.setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        // Any fix length other than 2, including none, leaves the last known location as it was.
        if (fix.length == 2) {
            android.location.Location location = new android.location.Location(LocationManager.GPS_PROVIDER);
            location.setLatitude(fix[0]);
            location.setLongitude(fix[1]);
            lm.setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
        }
    }

    /** The dialogs shown so far with this title. */
    private List<AlertDialog> shown(int title) {
        // Dismissed dialogs are listed too, so the counts build up across launches within one
        // test.
        return ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof AlertDialog).map(d -> (AlertDialog) d)
                .filter(d -> app.getString(title).equals(String.valueOf(shadowOf(d).getTitle()))).collect(Collectors.toList());
    }

    private void setOld() {
        Address address = new Address("Old", false);
        address.setGeometry(new Geometry(new Location(10, 20)));
        PreferenceHelper.saveObjectSPR(address, "KEY_OBJECT_ADDRESS", app);
    }

    private void saveAddress(String name, double lat) {
        Address address = new Address(name, false);
        address.setGeometry(new Geometry(new Location(lat, 5)));
        // Saved through ApplicationModules as a listed place, unlike setOld, which only overwrites
        // the current-address preference.
        ApplicationModules.getInstants().saveAddress(app, address);
    }

    private String currentName() {
        // Reads through the application context, so it works without an activity and across
        // relaunches.
        Address current = ApplicationModules.getCurrentAddress(app);
        return current == null ? null : current.getFormatted_address();
    }

    private void awaitCurrent(String name) throws InterruptedException {
        waitFor(() -> name.equals(currentName()));
    }

    private static CustomViewPager pager(Activity a) {
        return a.findViewById(R.id.pager);
    }

    private String ipBase() {
        return "http://127.0.0.1:" + ipLocationServer.getAddress().getPort() + "/json";
    }

    private void ipUrl(String url) {
        SharedPreference.setString(app, "KEY_IP_LOCATION_SERVER_URL", url);
    }

    private void online(boolean on) {
        // A null active network means offline; otherwise the device has a connected Wi-Fi network.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(on ? ShadowNetworkInfo
                .newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, true) : null);
    }

    private void connectivityChanged() throws InterruptedException {
        // Sent to the whole app; 100 ms of looper time lets the receivers run.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        runFor(100);
    }
}
