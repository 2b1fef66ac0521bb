/*
 * Robolectric tests that start the home screen with one saved address and check what the address
 * page, the hourly and daily lists, one day's hours and the detail dialogs show against the
 * weather the app stored. Every test but the last begins with showLondon. It seeds the IP country
 * code and the London address, launches home and moves the pager to page 2. It then waits until
 * both the stored weather for the address and that page's fragment view exist. The expected values
 * are worked out from that same stored entity, with the unit conversions written out in the test,
 * so they hold for whatever data the fetch returned. The helpers read a view from the address
 * page, from whichever list is on screen or from the newest dialog.
 */
package com.evtevia.weather.forecasr.live;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.evtevia.weather.forecast.local.daily.live.storm.radar.maps.R;
import com.evtevia.weather.forecasr.live.activities.MyLocationActivity;
import com.evtevia.weather.forecasr.live.adapter.HomePagerAdapter;
import com.evtevia.weather.forecasr.live.custom.CustomViewPager;
import com.evtevia.weather.forecasr.live.database.ApplicationModules;
import com.evtevia.weather.forecasr.live.database.PreferenceHelper;
import com.evtevia.weather.forecasr.live.fragments.AdPageFragment;
import com.evtevia.weather.forecasr.live.models.FamousCity;
import com.evtevia.weather.forecasr.live.models.weather.*;
import com.evtevia.weather.forecasr.live.utils.AppHelper;
import com.evtevia.weather.forecasr.live.utils.DateFormatter;
import com.google.gson.Gson;
import com.utility.SharedPreference;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The page of an address, the hourly and daily lists, one day's hours, the detail dialogs. */
@RunWith(RobolectricTestRunner.class)
public class WeatherTest extends AppTestSupport {
    private static final String LONDON = "London, United Kingdom";
    /**
     * Used to read back the weather the app stored for an address, and to seed and check the
     * hourly cache keyed by day time and address.
     */
    private final ApplicationModules store = ApplicationModules.getInstants();
    private MainActivity home;
    private View page;
    private CustomViewPager pager;
    private HomePagerAdapter adapter;

    /** Home with London saved: after the current address (IP lookup) it is page 2. */
    private WeatherEntity showLondon() throws Exception {
        SharedPreference.setString(app, "KEY_COUNTRY_CODE_BY_IP", "US");
        store.saveAddress(app, new FamousCity("London", "United Kingdom", 51.5074, -0.1278).toAddress());
        home = launchHome();
        pager = home.findViewById(R.id.pager);
        adapter = (HomePagerAdapter) pager.getAdapter();
        // Page 2 is London because page 0 adds a location and page 1 is the current address.
        pager.setCurrentItem(2);
        // Both parts are needed: the weather can be stored before the page fragment exists, and
        // the pager fills a page only on a later turn of the main loop.
        waitFor(() -> store.getWeatherData(app, LONDON) != null && adapter.getRegisteredFragment(2) != null
                && adapter.getRegisteredFragment(2).getView() != null);
        page = adapter.getRegisteredFragment(2).getView();
        return store.getWeatherData(app, LONDON);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private String title() {
        return ((TextView) home.findViewById(R.id.tvTitle)).getText().toString();
    }

    private static int res(View image) {
        // The resource id the drawable was built from, so images are compared by resource rather
        // than by pixels.
        return shadowOf(((ImageView) image).getDrawable()).getCreatedFromResId();
    }

    private static long celsius(double fahrenheit) {
        // Rounds to the nearest whole degree: 50 °F gives (50 - 32) * 5 / 9 = 10, and 33.8 °F
        // gives 1.8 * 5 / 9 = 1.
        return Math.round((fahrenheit - 32) * 5 / 9);
    }

    private static View dialog() {
        // Only the most recently shown dialog is read, so a test that opens several checks the
        // last one.
        return ShadowDialog.getLatestDialog().getWindow().getDecorView();
    }

    private static void click(View view) throws Exception {
        view.performClick();
        // Lets 300 ms of queued work run, so the fragment or dialog the click opens is in place
        // before the next assertion.
        runFor(300);
    }

    private ListView list() {
        ListView hours = home.findViewById(R.id.lvHour);
        // The hourly list, which also shows one day's hours, wins over the daily list whenever
        // both could be found.
        return hours != null ? hours : home.findViewById(R.id.lvDay);
    }

    private View row(int position) {
        // Builds a fresh row from the adapter instead of finding it on screen, so rows out of view
        // can be read without scrolling.
        return list().getAdapter().getView(position, null, list());
    }

    private void back() throws Exception {
        home.onBackPressed();
        runFor(300);
    }

    @Test
    public void addressPageShowsForecastTimeAndBackgroundAndPagesMapToAddresses() throws Exception {
        Currently now = showLondon().getCurrently();
        assertEquals(LONDON, title());
        // Celsius is the default, so the page shows the rounded conversion of the stored
        // Fahrenheit value.
        assertEquals(String.valueOf(celsius(now.getTemperature())), text(page, R.id.tv_page_temperature));
        assertEquals("°C", text(page, R.id.tv_page_unit));
        assertEquals(AppHelper.translateSummary(now.getSummary(), home), text(page, R.id.tv_page_summary));
        assertEquals(AppHelper.getWeatherIcon(now.getIcon()), res(page.findViewById(R.id.iv_page_icon)));
        assertEquals(AppHelper.getBackgroundRes(now.getIcon()), res(home.findViewById(R.id.ivHome)));
        // The minute tick brings back the place's local time (London: offset 0).
        TextView time = page.findViewById(R.id.tv_page_time);
        // Cleared first, so the assertion proves that the tick wrote the time again.
        time.setText("");
        app.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
        runFor(100);
        assertEquals(DateFormatter.formatCurrentTime(0, AppHelper.getTimeFormat(home)), time.getText().toString());

        // Page 0 adds a location, the ad entry is last; the radar takes the address of the page shown.
        assertEquals(4, adapter.getCount());
        home.findViewById(R.id.llWeatherRadar).performClick();
        // Latitude and longitude, with five decimals each: 51.5074 becomes 51.50740 and -0.1278
        // becomes -0.12780.
        assertEquals("51.50740,-0.12780", shadowOf(home).getNextStartedActivityForResult().intent.getStringExtra("ADDRESS_ID"));
        pager.setCurrentItem(3);
        runFor(300);
        assertTrue(adapter.getRegisteredFragment(3) instanceof AdPageFragment);
        pager.setCurrentItem(0);
        runFor(300);
        assertEquals(home.getString(R.string.lbl_page_add_location), title());
        // The add-location page uses the search background instead of a weather background.
        assertEquals(R.drawable.bg_search_location, res(home.findViewById(R.id.ivHome)));
        home.findViewById(R.id.btn_page_add_location).performClick();
        assertEquals(MyLocationActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void hourlyButtonListsTheHoursAndBackReturnsHome() throws Exception {
        List<DataHour> hours = showLondon().getHourly().getData();
        click(page.findViewById(R.id.btn_page_hourly));
        assertEquals(LONDON, text(home.findViewById(R.id.fragment_container), R.id.tv_address_name));
        assertEquals(48, list().getCount());
        // Row 5 is compared with the sixth stored hour, so the rows follow the stored order.
        assertEquals(celsius(hours.get(5).getTemperature()) + "°", text(row(5), R.id.tv_row_temperature));
        back();
        // After back, the hourly list is gone and the pager is shown again under the same title.
        assertNull(home.findViewById(R.id.lvHour));
        assertEquals(View.VISIBLE, pager.getVisibility());
        assertEquals(LONDON, title());
    }

    @Test
    public void dailyListOpensTheHoursOfOneDayAndCachesThem() throws Exception {
        long day = showLondon().getDaily().getData().get(1).getTime();
        click(page.findViewById(R.id.btn_page_daily));
        assertEquals(8, list().getCount());
        // Clicking a day row fetches that day's hours; the wait ends once they are cached under
        // the day's time and the address.
        row(1).performClick();
        waitFor(() -> store.getHourlyWeatherData(app, day, LONDON) != null);
        // Saved, and the day's 24 hours shown, midnight to 23:00 (London keeps UTC).
        assertEquals(24, list().getCount());
        assertTrue(text(row(0), R.id.tv_row_time).endsWith(" 00:00"));
        assertTrue(text(row(23), R.id.tv_row_time).endsWith(" 23:00"));
        back();
        // The first back returns to the daily list, the second to the pager.
        assertEquals(8, list().getCount());
        back();
        assertEquals(View.VISIBLE, pager.getVisibility());
    }

    @Test
    public void detailDialogsShowNowTheDetailsAndADayAndClose() throws Exception {
        WeatherEntity weather = showLondon();
        Currently now = weather.getCurrently();
        click(page.findViewById(R.id.ll_page_current));
        Dialog shown = ShadowDialog.getLatestDialog();
        assertEquals("(" + AppHelper.getPrecipTypeName(home, now.getPrecipType()) + ") "
                + (int) (Float.parseFloat(now.getPrecipProbability()) * 100) + "%", text(dialog(), R.id.tv_rain_probability));
        // Wind is stored in mph and shown in km/h: 10 mph * 1.609344 = 16.09, shown as 16 km/h.
        assertTrue(text(dialog(), R.id.tvWind).endsWith(" " + Math.round(now.getWindSpeed() * 1.609344) + " km/h"));
        shown.findViewById(R.id.iv_close_dialog).performClick();
        assertFalse(shown.isShowing());

        click(page.findViewById(R.id.btn_page_details));
        // Humidity is a fraction: 0.82 * 100 shows as 82%.
        assertEquals(Math.round(now.getHumidity() * 100) + "%", text(dialog(), R.id.tvHumidity));
        click(page.findViewById(R.id.btn_page_daily));
        // Tapping the icon of a daily row opens that day's dialog, while tapping the row opens the
        // day's hours.
        click(row(2).findViewById(R.id.iv_row_icon));
        assertEquals(String.valueOf(celsius(weather.getDaily().getData().get(2).getTemperatureMax())),
                text(dialog(), R.id.tvMaxTemperature));
    }

    @Test
    public void listsAndDialogsFollowTheChosenUnits() throws Exception {
        // With Fahrenheit chosen, the stored temperatures are only rounded and not converted.
        PreferenceHelper.saveBooleanSPR("KEY_FAHRENHEIT_TEMPERATURE", true, app);
        SharedPreference.setString(app, "WIND_SPEED_UNIT", "Ms");
        SharedPreference.setString(app, "PRESSURE_UNIT", "mmHg");
        SharedPreference.setString(app, "PRECIPITATION_UNIT", "in");
        WeatherEntity weather = showLondon();
        DataHour hour = weather.getHourly().getData().get(3);
        assertEquals(String.valueOf(Math.round(weather.getCurrently().getTemperature())), text(page, R.id.tv_page_temperature));
        assertEquals("°F", text(page, R.id.tv_page_unit));
        click(page.findViewById(R.id.btn_page_hourly));
        assertEquals(Math.round(hour.getTemperature()) + "°", text(row(3), R.id.tv_row_temperature));
        // Clicking an hourly row opens the dialog for that hour.
        row(3).performClick();
        assertEquals(String.valueOf(Math.round(hour.getTemperature())), text(dialog(), R.id.tvTemperature));
        assertEquals("F", text(dialog(), R.id.tvTypeTemperature));
        // m/s from mph: 10 mph * 0.44704 = 4.47, shown as 4.
        assertEquals(Math.round(hour.getWindSpeed() * 0.44704) + " " + home.getString(R.string.distance_ms), text(dialog(), R.id.tvWidSpeed));
        // mmHg from hPa: 1013 * 0.750062 = 759.8, shown as 760.
        assertEquals(Math.round(hour.getPressure() * 0.750062) + " " + home.getString(R.string.unit_mmHg), text(dialog(), R.id.tvPressure));
        assertTrue(text(dialog(), R.id.tvPrecipitation).endsWith(" " + home.getString(R.string.unit_in)));
    }

    @Test
    public void hoursOfADayComeFromTheCacheFirstElseNeedTheNetwork() throws Exception {
        List<DataDay> days = showLondon().getDaily().getData();
        // A cached day without hours is shown as it is: no list, the plain background.
        WeatherEntity empty = new Gson().fromJson("{\"offset\":\"0\",\"currently\":{},\"hourly\":{\"data\":[]}}", WeatherEntity.class);
        // Saved under the day's time, the key the row click looks up, so the day is served from
        // the cache and no fetch is made.
        store.saveHourlyWeatherData(app, String.valueOf(days.get(2).getTime()), LONDON, empty);
        click(page.findViewById(R.id.btn_page_daily));
        click(row(2));
        assertEquals(View.GONE, list().getVisibility());
        // Read from the view's background here, not from its image drawable as res() reads.
        assertEquals(R.drawable.bg_search_location, shadowOf(home.findViewById(R.id.ivHome).getBackground()).getCreatedFromResId());
        back();
        // Not cached and offline: a toast, nothing saved.
        shadowOf((ConnectivityManager) home.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        click(row(3));
        assertEquals(home.getString(R.string.network_not_found), ShadowToast.getTextOfLatestToast());
        // The day's view still opens, but its hourly list is empty.
        assertEquals(0, list().getCount());
        assertNull(store.getHourlyWeatherData(app, days.get(3).getTime(), LONDON));
    }

    @Test
    public void hourlyCacheEntriesOlderThanADayAreClearedThreeSecondsAfterLaunch() throws Exception {
        SharedPreference.setString(app, "KEY_COUNTRY_CODE_BY_IP", "US");
        WeatherEntity entity = new Gson().fromJson("{\"offset\":\"0\"}", WeatherEntity.class);
        // The keys 25 and 23 stand for times, and the UPDATE below makes each entry that many
        // hours old.
        store.saveHourlyWeatherData(app, "25", LONDON, entity);
        store.saveHourlyWeatherData(app, "23", LONDON, entity);
        // The entry for time t is made t hours old.
        SQLiteDatabase db = app.openOrCreateDatabase("weather.db", Context.MODE_PRIVATE, null);
        // saved_at is in milliseconds: entry 25 moves back 25 * 3,600,000 = 90,000,000 ms, which
        // is older than a day, while entry 23 stays under a day.
        db.execSQL("UPDATE hourly_weather SET saved_at = saved_at - time * 3600000");
        db.close();
        // A fresh MainActivity launch, without showLondon, is what schedules the clean-up.
        Robolectric.buildActivity(MainActivity.class).setup();
        runFor(2500);
        // At 2.5 s the old entry is still there; by 3.2 s it is gone, so the clean-up runs in
        // between and keeps the 23-hour entry.
        assertNotNull(store.getHourlyWeatherData(app, 25, LONDON));
        runFor(700);
        assertNull(store.getHourlyWeatherData(app, 25, LONDON));
        assertNotNull(store.getHourlyWeatherData(app, 23, LONDON));
    }
}
