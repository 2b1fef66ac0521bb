/*
 * Runs the screens reached from home: manage locations, radar, the widget guide and widget opacity
 * settings. Child screens start for a result, and open records that start in the started field,
 * checks its request code and target class, and builds the child. returnResult sends the child's
 * result back against started, so open must run before returnResult for the same pair. A test that
 * opens a nested screen must put the outer start back into started before that outer screen
 * returns. From the defaults, home has three pages with New York on page 1, and adding a city
 * makes four.
 */
package com.evtevia.weather.forecasr.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toolbar;
import android.widget.ToggleButton;

import com.evtevia.weather.forecast.local.daily.live.storm.radar.maps.R;
import com.evtevia.weather.forecasr.live.activities.MyLocationActivity;
import com.evtevia.weather.forecasr.live.activities.radar.RadarActivity;
import com.evtevia.weather.forecasr.live.database.ApplicationModules;
import com.evtevia.weather.forecasr.live.database.PreferenceHelper;
import com.evtevia.weather.forecasr.live.models.FamousCity;
import com.evtevia.weather.forecasr.live.widget_guide.AppWidgetSettingActivity;
import com.evtevia.weather.forecasr.live.widget_guide.AppWidgetsGuideActivity;
import com.evtevia.weather.forecasr.live.widgets.WidgetOpacityStore;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

/** Manage locations, radar, widget guide, widget opacity. */
@RunWith(RobolectricTestRunner.class)
public class OtherScreensTest extends AppTestSupport {
    /**
     * The name as the add dialog lists it and as home shows it after the city is picked.
     */
    private static final String LONDON = "London, United Kingdom";
    /**
     * The latest for-result start seen by open; returnResult replies to it.
     */
    private IntentForResult started;

    @Test
    public void manageLocationsAddsACityAndPicksItAndHomeFollows() throws Exception {
        MainActivity home = launchHome();
        // Tapping the toolbar title opens manage locations with request code 110.
        home.findViewById(R.id.llTitleToolbar).performClick();
        MyLocationActivity locations = open(home, MyLocationActivity.class, 110);
        addCity(locations, LONDON);
        locations.onBackPressed();
        // Adding a city sets the changed flag, and home rebuilds its pager to four pages.
        assertTrue(returnResult(home, locations).getBooleanExtra("KEY_ADDRESS_LIST_BE_CHANGED", false));
        assertEquals(4, pagerCount(home));

        // The drawer row opens the same screen with the same request code.
        row(home, R.id.llLocation).performClick();
        locations = open(home, MyLocationActivity.class, 110);
        // Picking a city returns its formatted address; home moves to page 2 and shows that city
        // in the title.
        shadowOf(list(locations)).clickFirstItemContainingText(LONDON);
        assertEquals(LONDON, returnResult(home, locations).getStringExtra("KEY_FORMATTED_ADDRESS"));
        assertEquals(2, pager(home).getCurrentItem());
        assertEquals(LONDON, ((TextView) home.findViewById(R.id.tvTitle)).getText().toString());
    }

    @Test
    public void manageLocationsRules() throws Exception {
        MainActivity home = launchHome();
        home.findViewById(R.id.llTitleToolbar).performClick();
        MyLocationActivity locations = open(home, MyLocationActivity.class, 110);
        // Leaving unchanged returns nothing; a listed city is not offered; removing stores it.
        locations.onBackPressed();
        // With nothing changed, back gives RESULT_CANCELED.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(locations).getResultCode());

        row(home, R.id.llLocation).performClick();
        locations = open(home, MyLocationActivity.class, 110);
        addCity(locations, LONDON);
        // A city that is already listed is left out of the add dialog.
        locations.findViewById(R.id.tv_add_location).performClick();
        assertFalse(Arrays.asList(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems()).contains(LONDON));
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
        // Removing the city with its row button sets the changed flag, and home goes back to three
        // pages.
        shadowOf(list(locations)).findItemContainingText(LONDON).findViewById(R.id.ib_remove_location).performClick();
        locations.onBackPressed();
        assertTrue(returnResult(home, locations).hasExtra("KEY_ADDRESS_LIST_BE_CHANGED"));
        assertEquals(3, pagerCount(home));
    }

    @Test
    public void radarShowsTheAddressAndItsDrawerReturnsHome() throws Exception {
        MainActivity home = launchHome();
        // The drawer row starts radar with request code 888, and the web view loads the current
        // address's coordinates.
        row(home, R.id.llWeatherRadar).performClick();
        RadarActivity radar = open(home, RadarActivity.class, 888);
        assertTrue(url(radar).contains("lat=40.7128&lon=-74.0060"));
        View menu = menu(radar);
        assertEquals(View.VISIBLE, menu.findViewById(R.id.llRate).getVisibility());
        // The Home row returns the address name, and home stays on page 1.
        menu.findViewById(R.id.llHome).performClick();
        assertEquals("New York,United States", returnResult(home, radar).getStringExtra("ADDRESS_NAME"));
        assertEquals(1, pager(home).getCurrentItem());
    }

    @Test
    public void radarDrawerRules() throws Exception {
        // Oslo is added, lock and daily notification are stored as on, system notifications are
        // disabled and overlays are allowed before home starts.
        ApplicationModules.getInstants().saveAddress(app, new FamousCity("Oslo", "Norway", 59.91, 10.75).toAddress());
        PreferenceHelper.saveBooleanSPR("KEY_LOCK_SCREEN", true, app);
        PreferenceHelper.saveStringSPR("KEY_DAILY_NOTIFICATION", "true", app);
        shadowOf(app.getSystemService(NotificationManager.class)).setNotificationsEnabled(false);
        ShadowSettings.setCanDrawOverlays(true);
        ipLocationServer.stop(0); // location fails: home hides rate and passes HIDE_RATE
        MainActivity home = launchHome();
        row(home, R.id.llWeatherRadar).performClick();
        // The toast count is taken before radar opens so any toast from showing the stored states
        // would be caught.
        int toasts = ShadowToast.shownToastCount();
        RadarActivity radar = open(home, RadarActivity.class, 888);
        // Kept because opening locations from radar will overwrite started.
        IntentForResult radarStart = started;
        View menu = menu(radar);
        assertEquals(View.GONE, menu.findViewById(R.id.llRate).getVisibility());
        // The stored lock and daily states are shown without acting on them again (no toast).
        ToggleButton lock = menu.findViewById(R.id.tg_lock_screen);
        assertTrue(lock.isChecked());
        assertEquals(toasts, ShadowToast.shownToastCount());

        // Manage locations from the radar: the picked city's radar is shown.
        menu.findViewById(R.id.llLocation).performClick();
        // Locations opened from radar use the same request code 110 as from home.
        MyLocationActivity locations = open(radar, MyLocationActivity.class, 110);
        addCity(locations, LONDON);
        shadowOf(list(locations)).clickFirstItemContainingText(LONDON);
        returnResult(radar, locations);
        // After a city is picked, radar reloads for London's coordinates.
        assertTrue(url(radar).contains("lat=51.5074&lon=-0.1278"));

        // Lock off asks first; on again without the overlay permission asks for it (1102).
        lock.performClick();
        // Confirming the dialog turns the lock off.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(PreferenceHelper.getBooleanSPR("KEY_LOCK_SCREEN", app));
        ShadowSettings.setCanDrawOverlays(false);
        lock.performClick();
        IntentForResult permission = shadowOf(radar).getNextStartedActivityForResult();
        assertEquals(1102, permission.requestCode);
        shadowOf(radar).receiveResult(permission.intent, Activity.RESULT_CANCELED, null);
        // The cancelled permission request leaves the toggle unchecked and toasts the denial text.
        assertFalse(lock.isChecked());
        assertEquals(radar.getString(R.string.lbl_alert_overlay_permission_denied), ShadowToast.getTextOfLatestToast());
        // An unlock broadcast that changes nothing leaves the next tap working.
        radar.sendBroadcast(new Intent("com.evtevia.weather.forecasr.live.live.forecast.weather.unlock"));
        idle();
        ShadowSettings.setCanDrawOverlays(true);
        // With overlays allowed, the tap turns the lock on without asking.
        lock.performClick();
        assertTrue(PreferenceHelper.getBooleanSPR("KEY_LOCK_SCREEN", app));

        // Putting radar's start back makes returnResult reply to home's radar request rather than
        // the locations request.
        started = radarStart;
        menu.findViewById(R.id.llHome).performClick();
        // Home follows radar's last city: London, four pages, page 2 shown.
        assertEquals(LONDON, returnResult(home, radar).getStringExtra("ADDRESS_NAME"));
        assertEquals(4, pagerCount(home));
        assertEquals(2, pager(home).getCurrentItem());
    }

    @Test
    public void widgetGuideListsPreviewsAndWalksTheGuide() throws Exception {
        MainActivity home = launchHome();
        // The drawer row starts the guide normally, not for a result.
        row(home, R.id.ll_weather_widgets).performClick();
        AppWidgetsGuideActivity guide = Robolectric.buildActivity(AppWidgetsGuideActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        idle();
        GridView grid = guide.findViewById(R.id.rv_app_widgets);
        // Sixteen widget previews are laid out in two columns.
        assertEquals(16, grid.getAdapter().getCount());
        assertEquals(2, grid.getNumColumns());
        // A cell is built straight from the adapter so its how-to button can be tapped.
        View cell = grid.getAdapter().getView(9, null, grid);
        Menu menu = ((Toolbar) guide.findViewById(R.id.toolbar)).getMenu();

        cell.findViewById(R.id.btn_how_to_add_widget).performClick();
        idle();
        // While the guide is open, the title changes and the guide menu item is hidden.
        assertEquals(guide.getString(R.string.lbl_how_to_add_widget), guide.getActionBar().getTitle());
        assertFalse(menu.findItem(R.id.action_widget_guide).isVisible());
        TextView next = guide.findViewById(R.id.tv_next_guide);
        // The first three steps show Next; the fourth shows the got-it text, and tapping it closes
        // the guide.
        for (int step = 0; step < 3; step++) {
            assertEquals(guide.getString(R.string.lbl_next), next.getText().toString());
            guide.findViewById(R.id.ll_next_page).performClick();
            idle();
        }
        assertEquals(guide.getString(R.string.lbl_ok_got_it), next.getText().toString());
        guide.findViewById(R.id.ll_next_page).performClick();
        idle();
        assertGuideClosed(guide, menu);
        // The settings menu item starts the opacity screen.
        shadowOf(guide).clickMenuItem(R.id.action_widget_settings);
        assertEquals(AppWidgetSettingActivity.class.getName(),
                shadowOf(guide).getNextStartedActivity().getComponent().getClassName());

        // Rules: repeated taps leave one guide; back closes it, not the screen; back again leaves.
        for (int tap = 0; tap < 2; tap++) {
            shadowOf(guide).clickMenuItem(R.id.action_widget_guide);
            idle();
        }
        // Two taps still leave only one back-stack entry.
        assertEquals(1, guide.getFragmentManager().getBackStackEntryCount());
        guide.onBackPressed();
        assertGuideClosed(guide, menu);
        guide.onBackPressed();
        assertTrue(guide.isFinishing());
    }

    @Test
    public void widgetOpacityFromHomeExtraPreviewsAndAppliesIt() throws Exception {
        // The OPEN_WIDGET_SETTINGS extra makes home start the settings screen on first creation
        // only; after recreate nothing is started.
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class)
                .putExtra("OPEN_WIDGET_SETTINGS", true)).setup();
        Intent intent = shadowOf(home.get()).getNextStartedActivity();
        assertEquals(AppWidgetSettingActivity.class.getName(), intent.getComponent().getClassName());
        assertNull(shadowOf(home.recreate().get()).getNextStartedActivity()); // opens once
        AppWidgetSettingActivity settings = Robolectric.buildActivity(AppWidgetSettingActivity.class, intent).setup().get();
        SeekBar seekBar = settings.findViewById(R.id.seek_bar_opacity);
        // With nothing stored, the progress starts at 100.
        assertEquals(100, seekBar.getProgress());
        seekBar.setProgress(40);
        // Progress 40 gives a preview alpha of 0.4.
        assertEquals(0.4f, settings.findViewById(R.id.iv_background_preview).getAlpha(), 0.001f);
        assertEquals(1.0f, WidgetOpacityStore.getOpacity(app), 0.001f); // only Apply stores it
        settings.findViewById(R.id.btn_apply).performClick();
        // Apply stores 0.4, shows the success toast and broadcasts a widget update.
        assertEquals(0.4f, WidgetOpacityStore.getOpacity(app), 0.001f);
        assertEquals(settings.getString(R.string.msg_set_opacity_successfully), ShadowToast.getTextOfLatestToast());
        assertTrue(shadowOf((android.app.Application) app).getBroadcastIntents().stream()
                .anyMatch(i -> "android.appwidget.action.APPWIDGET_UPDATE".equals(i.getAction())));
        // Reopened, the screen starts from the stored value.
        settings = Robolectric.buildActivity(AppWidgetSettingActivity.class, intent).setup().get();
        // The stored 0.4 comes back as progress 40.
        assertEquals(40, ((SeekBar) settings.findViewById(R.id.seek_bar_opacity)).getProgress());
    }

    private void assertGuideClosed(AppWidgetsGuideActivity guide, Menu menu) {
        assertFalse(guide.isFinishing());
        assertEquals(0, guide.getFragmentManager().getBackStackEntryCount());
        assertEquals(guide.getString(R.string.lbl_app_widgets), guide.getActionBar().getTitle());
        assertTrue(menu.findItem(R.id.action_widget_guide).isVisible());
    }

    private <T extends Activity> T open(Activity from, Class<T> type, int requestCode) {
        // Consumes the next for-result start, checks its request code and class, and builds the
        // target from its intent.
        started = shadowOf(from).getNextStartedActivityForResult();
        assertEquals(requestCode, started.requestCode);
        assertEquals(type.getName(), started.intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, started.intent).setup().get();
    }

    private Intent returnResult(Activity parent, Activity child) throws Exception {
        // The child must already be finishing with RESULT_OK. Its result intent goes to the parent
        // against started, and the looper runs 1000 ms so the parent can react. The same intent is
        // returned so its extras can be checked.
        assertTrue(child.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(child).getResultCode());
        shadowOf(parent).receiveResult(started.intent, Activity.RESULT_OK, shadowOf(child).getResultIntent());
        runFor(1000);
        return shadowOf(child).getResultIntent();
    }

    private static void addCity(MyLocationActivity locations, String name) {
        int before = list(locations).getCount();
        // Taps the item whose text equals the name and confirms; the list must then have exactly
        // one more row.
        locations.findViewById(R.id.tv_add_location).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(dialog).clickOnItem(Arrays.asList(shadowOf(dialog).getItems()).indexOf(name));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(before + 1, list(locations).getCount());
    }

    private static ListView list(MyLocationActivity locations) {
        ListView list = locations.findViewById(R.id.lv_my_locations);
        // The rows are filled first so item lookups see what the adapter provides.
        shadowOf(list).populateItems();
        return list;
    }

    private static View row(MainActivity home, int id) {
        // Drawer rows belong to the navigation_drawer fragment's view, not to the activity's
        // content.
        return home.getFragmentManager().findFragmentById(R.id.navigation_drawer).getView().findViewById(id);
    }

    private static String url(RadarActivity radar) {
        return shadowOf((WebView) radar.findViewById(R.id.wv_radar)).getLastLoadedUrl();
    }

    private static View menu(RadarActivity radar) {
        // The radar menu lives in the fragment held in fl_radar_menu.
        return radar.getFragmentManager().findFragmentById(R.id.fl_radar_menu).getView();
    }

    private static ViewPager pager(MainActivity home) {
        return home.findViewById(R.id.pager);
    }

    private static int pagerCount(MainActivity home) {
        return pager(home).getAdapter().getCount();
    }

    private static void idle() {
        // Runs the tasks queued on the main looper that are due.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
