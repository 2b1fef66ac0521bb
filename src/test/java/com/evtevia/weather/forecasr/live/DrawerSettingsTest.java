/*
 * Robolectric tests of the home screen's navigation drawer. Each test launches home through
 * AppTestSupport, taps drawer rows by id, and then checks stored preferences, started intents,
 * dialogs, alarms, notifications and view visibility. The helpers share one pattern: every tap or
 * button press is followed by 300 ms of looper time so that the click's posted work runs, and
 * dialog state is read from Robolectric's latest AlertDialog. The pro-prompt tests instead build
 * MainActivity directly with a preset launch counter and read the counter back afterwards.
 */
package com.evtevia.weather.forecasr.live;

import static android.app.AlertDialog.*;
import static android.view.View.GONE;
import static android.view.View.VISIBLE;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.*;

import com.evtevia.weather.forecast.local.daily.live.storm.radar.maps.R;
import com.evtevia.weather.forecasr.live.custom.CustomViewPager;
import com.evtevia.weather.forecasr.live.database.PreferenceHelper;
import com.evtevia.weather.forecasr.live.fragments.UnitSettingsDialogFragment;
import com.evtevia.weather.forecasr.live.news.DailyNewsSettings;
import com.evtevia.weather.forecasr.live.service.OngoingNotificationService;
import com.evtevia.weather.forecasr.live.utils.ContextLocalizer;
import com.evtevia.weather.forecasr.live.widget_guide.AppWidgetsGuideActivity;
import com.utility.SharedPreference;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.*;
import org.robolectric.util.ReflectionHelpers;

/** The home drawer's settings, entries and toggles, and the pro prompt. */
@RunWith(RobolectricTestRunner.class)
public class DrawerSettingsTest extends AppTestSupport {

    /**
     * Searches inside the drawer only, so a view with the same id elsewhere on the screen is not
     * picked.
     */
    private static View row(Activity a, int id) {
        return a.findViewById(R.id.navigation_drawer).findViewById(id);
    }

    private static void tap(Activity a, int id) throws Exception {
        row(a, id).performClick();
        runFor(300);
    }

    private static Intent started(MainActivity a, int id) throws Exception {
        tap(a, id);
        return shadowOf(a).getNextStartedActivity();
    }

    private static AlertDialog dialog() {
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static String shown() {
        // Null when no dialog exists or the latest one has closed, so assertNull(shown()) proves
        // that a dialog went away.
        return dialog() != null && dialog().isShowing() ? shadowOf(dialog()).getMessage().toString() : null;
    }

    private static void press(int button) throws Exception {
        dialog().getButton(button).performClick();
        runFor(300);
    }

    private String pref(String key) {
        return PreferenceHelper.getStringKey(key, app);
    }

    /**
     * Moves the pager to page 1, the current place's page, and waits until its unit text is
     * filled, so that later reads see the loaded weather.
     */
    private static TextView page1Unit(MainActivity a) throws Exception {
        ((CustomViewPager) a.findViewById(R.id.pager)).setCurrentItem(1);
        waitFor(() -> a.findViewById(R.id.tv_page_unit) != null
                && ((TextView) a.findViewById(R.id.tv_page_unit)).length() > 0);
        return a.findViewById(R.id.tv_page_unit);
    }

    @Test
    public void unitsSavedOnDonePageRedraws() throws Exception {
        MainActivity a = launchHome();
        TextView unit = page1Unit(a);
        tap(a, R.id.ll_unit_settings);
        runFor(500);
        Dialog d = ((UnitSettingsDialogFragment) a.getSupportFragmentManager().findFragmentByTag("dialog")).getDialog();
        // The order matters: two toggles, then four rows that each open a chooser, then Done. The
        // index i below walks this array.
        int[] ids = {R.id.tg_temperature, R.id.tg_time_format, R.id.rl_date_format, R.id.rl_distance_format,
                R.id.rl_pressure_format, R.id.rl_precipitation_format, R.id.btn_done};
        for (int i = 0; i < 7; i++) {
            // Checked before every click: nothing is saved until Done, so the page keeps showing
            // °C and the Fahrenheit key stays unset.
            assertEquals("°C null", unit.getText() + " " + pref("KEY_FAHRENHEIT_TEMPERATURE"));
            d.findViewById(ids[i]).performClick();
            // Indexes 2 to 5 are the chooser rows; date, distance and pressure take item 2, and
            // precipitation takes item 1.
            if (i > 1 && i < 6) {
                shadowOf(dialog()).clickOnItem(i < 5 ? 2 : 1);
            }
        }
        runFor(300);
        assertFalse(d.isShowing());
        String saved = pref("KEY_FAHRENHEIT_TEMPERATURE") + pref("KEY_FORMAT_TIME_12H");
        for (String key : new String[] {"DATE_FORMAT", "WIND_SPEED_UNIT", "PRESSURE_UNIT", "PRECIPITATION_UNIT"}) {
            saved += " " + SharedPreference.getString(a, key, "");
        }
        // Both toggles read true, followed by the stored values of the chosen list items.
        assertEquals("truetrue MM/dd/yyyy Ms hPa in", saved);
        assertEquals("°F", unit.getText().toString());
        // The 12-hour toggle shows in the page's time as an AM or PM suffix.
        assertTrue(((TextView) a.findViewById(R.id.tv_page_time)).getText().toString().matches(".*[AP]M"));
    }

    /**
     * Sets the SIM country and the country code stored as found by IP, opens the language picker,
     * and waits until a new dialog replaces the previous one.
     */
    private static CharSequence[] languages(MainActivity a, String sim, String ip) throws Exception {
        shadowOf(a.getSystemService(TelephonyManager.class)).setSimCountryIso(sim);
        SharedPreference.setString(a, "KEY_COUNTRY_CODE_BY_IP", ip);
        AlertDialog old = dialog();
        tap(a, R.id.ll_languages_settings);
        waitFor(() -> dialog() != old);
        return shadowOf(dialog()).getItems();
    }

    private static String language(Activity a) {
        return a.getResources().getConfiguration().getLocales().get(0).getLanguage();
    }

    @Test
    public void languagePickerOrdersAndRestarts() throws Exception {
        MainActivity a = launchHome();
        // The third entry follows the SIM country when one is set: us adds nothing, so Deutsch
        // comes next, and fr gives Français. The IP country, even in upper case, counts only when
        // the SIM country is empty, as the next assert shows.
        assertEquals("[Auto, English, Deutsch]", java.util.Arrays.asList(languages(a, "us", "it")).subList(0, 3) + "");
        assertEquals("Italiano", languages(a, "", "IT")[2]);
        // Confirming without changing the choice closes the picker and shows no restart notice.
        press(BUTTON_POSITIVE);
        assertNull(shown());
        assertEquals("Français", languages(a, "fr", "it")[2]);
        shadowOf(dialog()).clickOnItem(2);
        press(BUTTON_POSITIVE);
        assertEquals("fr", ContextLocalizer.getLanguage(a));
        // A real change shows the restart notice; after 3 s, home restarts in a cleared task.
        assertEquals(a.getString(R.string.msg_restart_to_change_config), shown());
        runFor(3000);
        Intent restart = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TASK, restart.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // Both the restarted home and a freshly built guide screen come up in French.
        assertEquals("fr", language(Robolectric.buildActivity(MainActivity.class, restart).setup().get()));
        assertEquals("fr", language(Robolectric.buildActivity(AppWidgetsGuideActivity.class).setup().get()));
    }

    @Test
    public void drawerEntriesDoTheirThing() throws Exception {
        MainActivity a = launchHome();
        tap(a, R.id.llHome);
        // The Home entry sends the pager back to page 1.
        assertEquals(1, ((CustomViewPager) a.findViewById(R.id.pager)).getCurrentItem());
        shadowOf(a).clearNextStartedActivities();

        String store = "market://details?id=" + a.getPackageName();
        Intent send = started(a, R.id.llShare).getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith(store.substring(17)));
        assertEquals("mailto", started(a, R.id.ll_report_problem).getScheme());
        assertEquals(store, started(a, R.id.llRate).getDataString());
        assertTrue(started(a, R.id.llMoreApp).getDataString().startsWith("market://search?q=pub:"));
        assertEquals(store + ".pro", started(a, R.id.ll_get_full_version).getDataString());
        assertTrue(started(a, R.id.ll_weather_widgets).getComponent().getClassName().endsWith("WidgetsGuideActivity"));
        // The last two entries are the expected request codes, 110 for location and 888 for radar,
        // matched to the rows through index i + 2.
        int[] rows = {R.id.llLocation, R.id.llWeatherRadar, 110, 888};
        for (int i = 0; i < 2; i++) {
            tap(a, rows[i]);
            ShadowActivity.IntentForResult r = shadowOf(a).getNextStartedActivityForResult();
            // Request code and simple class name are joined, for example "110MyLocationActivity",
            // so one comparison checks both.
            assertEquals(rows[i + 2] + (i == 0 ? "MyLocation" : "Radar") + "Activity",
                    r.requestCode + r.intent.getComponent().getClassName().replaceAll(".*\\.", ""));
        }
        assertEquals("Version 1.0", ((TextView) row(a, R.id.tv_version)).getText().toString());
    }

    @Test
    public void dailyAlarmAndOngoingServicePost() throws Exception {
        MainActivity a = launchHome();
        page1Unit(a);
        ShadowAlarmManager alarms = shadowOf(a.getSystemService(AlarmManager.class));
        ShadowNotificationManager notes = shadowOf(a.getSystemService(NotificationManager.class));
        tap(a, R.id.tg_alarm);
        // On the default maker no auto-start warning appears; autoStartWarningOnMakersPhone covers
        // the other case.
        assertEquals(GONE, a.findViewById(R.id.iv_warning_auto_start_manager).getVisibility());
        // Firing the one scheduled alarm posts daily notification 1202, built from the current
        // place's forecast.
        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        runFor(200);
        ShadowNotification daily = shadowOf(notes.getNotification(1202));
        assertTrue((daily.getContentTitle() + " " + daily.getContentText()).matches(".*New York.*high -?\\d+°C.*"));
        tap(a, R.id.tg_alarm);
        // Switching the toggle off removes every scheduled alarm.
        assertTrue(alarms.getScheduledAlarms().isEmpty());

        shadowOf(a).clearStartedServices();
        tap(a, R.id.tg_notifi_ongoing);
        // The ongoing toggle saves its own key, and the daily key reads false because it was just
        // switched off.
        assertEquals("false true", pref("KEY_DAILY_NOTIFICATION") + " " + pref("KEY_NOTIFICATION_ONGOING"));
        Intent service = shadowOf(a).getNextStartedService();
        // Robolectric does not run the started service, so it is built from the captured intent
        // and given a start command, which posts notification 1201.
        Robolectric.buildService(OngoingNotificationService.class, service).create().startCommand(0, 1);
        Notification ongoing = notes.getNotification(1201);
        assertTrue(shadowOf(ongoing).getContentTitle().toString().matches("New York.*-?\\d+°C"));
        tap(a, R.id.tg_notifi_ongoing);
        assertEquals("false", pref("KEY_NOTIFICATION_ONGOING"));
        assertNull(notes.getNotification(1201));
        // With notifications blocked, turning the alarm on is refused: a toast appears, the key
        // stays false and nothing is scheduled.
        shadowOf(a.getSystemService(NotificationManager.class)).setNotificationsEnabled(false);
        tap(a, R.id.tg_alarm);
        assertEquals(a.getString(R.string.txt_enable_notification), ShadowToast.getTextOfLatestToast());
        assertEquals("false", pref("KEY_DAILY_NOTIFICATION"));
        assertTrue(alarms.getScheduledAlarms().isEmpty());
    }

    /**
     * Joins the stored setting with the switch's checked state, so one string shows whether the
     * two agree.
     */
    private static String news(Activity a) {
        return DailyNewsSettings.isNewsEnabled(a) + " " + ((Checkable) row(a, R.id.tg_daily_weather_news)).isChecked();
    }

    @Test
    public void newsToggleAsksOverlayTwoDeclinesTurnItOff() throws Exception {
        MainActivity a = launchHome();
        String ask = a.getString(R.string.lbl_description_today_weather_news_permission);
        // The overlay-permission request shows on launch without any tap.
        assertEquals(ask, shown());
        press(BUTTON_NEGATIVE);
        tap(a, R.id.tg_daily_weather_news);
        assertEquals(a.getString(R.string.lbl_confirm_turn_off_weather_news), shown());
        // In the turn-off confirmation the positive button keeps the news on and the negative
        // button turns it off, as the next two asserts show.
        press(BUTTON_POSITIVE);
        assertEquals("true true", news(a));
        tap(a, R.id.tg_daily_weather_news);
        press(BUTTON_NEGATIVE);
        assertEquals("false false", news(a));
        tap(a, R.id.tg_daily_weather_news);
        // Turning the news back on asks for the overlay permission again; the positive button
        // opens the system overlay settings.
        assertEquals(ask, shown());
        press(BUTTON_POSITIVE);
        ShadowActivity.IntentForResult r = shadowOf(a).getNextStartedActivityForResult();
        // Opened without a request code: no result turns on the lock screen (1102).
        assertEquals("android.settings.action.MANAGE_OVERLAY_PERMISSION-1", r.intent.getAction() + r.requestCode);
        // Two more rounds of toggle-and-decline leave the setting on for now; only the next launch
        // turns it off, and that launch shows no prompt.
        for (int i = 0; i < 2; i++) {
            tap(a, R.id.tg_daily_weather_news);
            press(BUTTON_NEGATIVE);
        }
        assertEquals("true true", news(a));
        launchHome();
        assertEquals("false false", news(a));
        assertNull(shown());
    }

    @Test
    public void darkBackgroundOverlaysHomeListsWidgets() throws Exception {
        MainActivity a = launchHome();
        // The overlay view is taken before the page switch; this same view must turn visible after
        // the toggle.
        View dark = a.findViewById(R.id.iv_dark_background);
        page1Unit(a);
        // Opens the daily list, so that the overlay is also checked on that fragment's own
        // background view.
        a.findViewById(R.id.btn_page_daily).performClick();
        tap(a, R.id.tg_dark_background);
        assertEquals(VISIBLE, dark.getVisibility());
        View list = a.getFragmentManager().findFragmentById(R.id.fragment_container).getView();
        assertEquals(VISIBLE, list.findViewById(R.id.iv_dark_background).getVisibility());
        // The widgets guide opened from the drawer shows the dark overlay as well.
        Intent widgets = started(a, R.id.ll_weather_widgets);
        assertEquals(VISIBLE, Robolectric.buildActivity(AppWidgetsGuideActivity.class, widgets).setup().get()
                .findViewById(R.id.iv_dark_background).getVisibility());
    }

    @Test
    public void autoStartWarningOnMakersPhone() throws Exception {
        // MANUFACTURER is a static field, so it is set by reflection and restored in finally,
        // which keeps later tests on the default maker.
        String maker = Build.MANUFACTURER;
        ReflectionHelpers.setStaticField(Build.class, "MANUFACTURER", "Xiaomi");
        try {
            MainActivity a = launchHome();
            View warning = a.findViewById(R.id.iv_warning_auto_start_manager);
            View entry = row(a, R.id.rl_auto_start_manager);
            assertEquals(GONE, warning.getVisibility());
            tap(a, R.id.tg_alarm);
            // On this maker the warning appears only once the daily alarm is on.
            assertEquals(VISIBLE, warning.getVisibility());
            ComponentName screen = new ComponentName("com.miui.securitycenter",
                    "com.miui.permcenter.autostart.AutoStartManagementActivity");
            // Registers the maker's auto-start screen so the package manager can resolve it; the
            // entry's prompt then starts that exact component.
            shadowOf(a.getPackageManager()).addActivityIfNotPresent(screen);
            a.findViewById(R.id.ll_auto_start_manager).performClick();
            assertEquals(a.getString(R.string.lbl_enable_auto_start_content), shown());
            press(BUTTON_POSITIVE);
            assertEquals(screen, shadowOf(a).getNextStartedActivity().getComponent());
            tap(a, R.id.tg_alarm);
            tap(a, R.id.tg_alarm);
            // After the auto-start screen has been opened, switching the alarm off and on leaves
            // the warning hidden while the drawer entry stays.
            assertEquals(GONE + " " + VISIBLE, warning.getVisibility() + " " + entry.getVisibility());
            tap(a, R.id.tg_daily_weather_news);
            press(BUTTON_NEGATIVE);
            tap(a, R.id.tg_alarm);
            // After the news is turned off and then the alarm, the entry row is hidden.
            assertEquals(GONE, entry.getVisibility());
        } finally {
            ReflectionHelpers.setStaticField(Build.class, "MANUFACTURER", maker);
        }
    }

    /**
     * Presets the launch counter, builds a fresh MainActivity (a null intent is a default launch),
     * runs past the splash, and reports whether the pro prompt is the dialog showing.
     */
    private boolean launchAt(int count, Intent intent) throws Exception {
        SharedPreference.setInt(app, "GET_PRO_APP_VERSION", count);
        Robolectric.buildActivity(MainActivity.class, intent).setup();
        runFor(8000);
        return app.getString(R.string.lbl_get_pro_version_title).equals(shown());
    }

    private int count() {
        return SharedPreference.getInt(app, "GET_PRO_APP_VERSION", 0);
    }

    @Test
    public void proPromptOnThirdLaunchOpensStore() throws Exception {
        // At a count of 2 this launch shows the prompt and raises the counter to 5.
        assertTrue(launchAt(2, null));
        assertEquals(5, count());
        press(BUTTON_POSITIVE);
        assertEquals("market://details?id=" + app.getPackageName() + ".pro",
                shadowOf((Application) app).getNextStartedActivity().getDataString());
    }

    @Test
    public void proPromptLaterCountsNoThanksStops() throws Exception {
        // At a count of 0 there is no prompt, and the launch only adds one.
        assertFalse(launchAt(0, null));
        assertEquals(1, count());
        assertTrue(launchAt(9, null));
        press(BUTTON_NEGATIVE);
        // A launch that opens the settings drawer neither prompts nor counts, even at 14.
        assertFalse(launchAt(14, new Intent(app, MainActivity.class).putExtra("OPEN_APP_SETTINGS", true)));
        assertEquals(14, count());
        // A plain launch at 14 prompts again.
        assertTrue(launchAt(14, null));
        press(BUTTON_NEUTRAL);
        // After the neutral button, the next launch neither prompts nor raises the counter.
        assertFalse(launchAt(15, null));
        assertEquals(15, count());
    }
}
