/*
 * Drives the home screen under Robolectric to check the lock-screen feature, back navigation with
 * its exit dialog, and how ads behave when every request fails. Each test launches home through
 * launchHome, then taps views, feeds activity results and broadcasts, and advances time with
 * runFor before checking stored preferences, view state and the intents the shadow application
 * recorded. The helpers at the bottom drain those intent queues and return only the last entry. A
 * caller that wants just the intents from one action must therefore drain the queue before that
 * action.
 */
package com.evtevia.weather.forecasr.live;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toolbar;

import com.evtevia.weather.forecast.local.daily.live.storm.radar.maps.R;
import com.evtevia.weather.forecasr.live.activities.LockScreenActivity;
import com.evtevia.weather.forecasr.live.activities.radar.RadarActivity;
import com.evtevia.weather.forecasr.live.adapter.HomePagerAdapter;
import com.evtevia.weather.forecasr.live.custom.CustomViewPager;
import com.evtevia.weather.forecasr.live.database.ApplicationModules;
import com.evtevia.weather.forecasr.live.database.PreferenceHelper;
import com.evtevia.weather.forecasr.live.models.location.Address;
import com.evtevia.weather.forecasr.live.service.CheckScreenStateService;
import com.evtevia.weather.forecasr.live.weather.AdState;
import com.google.android.gms.ads.InterstitialAd;
import com.utility.SharedPreference;

import java.util.function.Supplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.util.ReflectionHelpers;

/** The lock screen, back and exit, and the ads over the no-fill stand-in. */
@RunWith(RobolectricTestRunner.class)
public class LockBackAdsTest extends AppTestSupport {
    /**
     * Class name checked against the started and stopped service intents.
     */
    private static final String SERVICE = CheckScreenStateService.class.getName();

    @Before
    public void noOutsideLookup() {
        // Runs before every test: the country code is seeded, and overlay permission starts
        // denied, so turning the lock on must first ask for it.
        SharedPreference.setString(app, "KEY_COUNTRY_CODE_BY_IP", "US");
        ShadowSettings.setCanDrawOverlays(false);
    }

    @Test
    public void lockIconAsksOverlayThenScreenOffShowsLockScreenThatTurnsItOff() throws Exception {
        MainActivity home = launchHome();
        showPage1(home);
        // With overlays denied, tapping the lock icon starts the overlay settings screen for a
        // result instead of turning the lock on.
        home.findViewById(R.id.ll_lock_home).performClick();
        IntentForResult asked = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, asked.intent.getAction());
        assertEquals(1102, asked.requestCode);
        // Permission is granted before the OK result is delivered, and with both the lock turns on
        // and the screen-state service is started.
        ShadowSettings.setCanDrawOverlays(true);
        shadowOf(home).receiveResult(asked.intent, Activity.RESULT_OK, null);
        assertLock(home, true);
        assertEquals(SERVICE, name(lastService()));

        // Creating the service registers its screen-off handling; the lastStarted call then drains
        // earlier activity starts so the next call sees only what the broadcast launched.
        Robolectric.buildService(CheckScreenStateService.class).create();
        lastStarted();
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        runFor(200);
        Intent shown = lastStarted();
        assertEquals(LockScreenActivity.class.getName(), name(shown));
        Activity lock = Robolectric.buildActivity(LockScreenActivity.class, shown).setup().get();
        assertEquals(current().getFormatted_address(), text(lock, R.id.lock_screen_address));
        // The temperature must read like "-3°C" or "21°F": an optional minus sign, digits, a
        // degree sign and C or F.
        assertTrue(text(lock, R.id.lock_screen_temperature).matches("-?\\d+\u00B0[CF]"));
        assertNotEquals(lock.getString(R.string.services_no_data), text(lock, R.id.lock_screen_summary));

        // A radar screen opened now reads the stored setting into its own drawer toggle, which
        // must follow when the lock screen turns the feature off.
        CompoundButton radarToggle = drawerToggle(Robolectric.buildActivity(RadarActivity.class,
                new Intent().putExtra("ADDRESS_ID", ApplicationModules.getAddressId(current()))).setup().get());
        assertTrue(radarToggle.isChecked());
        lock.findViewById(R.id.lock_screen_turn_off).performClick();
        runFor(200);
        // Turning off from the lock screen finishes it, clears the setting, stops the service and
        // unchecks the toggle on the radar screen that was already open.
        assertTrue(lock.isFinishing());
        assertLock(home, false);
        assertEquals(SERVICE, name(lastStopped()));
        assertFalse(radarToggle.isChecked());
    }

    @Test
    public void drawerToggleStaysOffWhenOverlayRefusedAndTurningOffIsConfirmed() throws Exception {
        MainActivity home = launchHome();
        // The drawer toggle asks for the same permission, with the same request code, as the lock
        // icon.
        drawerToggle(home).performClick();
        IntentForResult asked = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(1102, asked.requestCode);
        // Draining the service queue here means the null check below covers only what the
        // cancelled result did.
        lastService();
        shadowOf(home).receiveResult(asked.intent, Activity.RESULT_CANCELED, null);
        assertLock(home, false);
        assertNull(lastService());

        // With permission already granted, the toggle turns the lock on at once and does not ask.
        ShadowSettings.setCanDrawOverlays(true);
        drawerToggle(home).performClick();
        assertLock(home, true);
        assertEquals(SERVICE, name(lastService()));

        // While the lock is on, the icon asks for confirmation first: the negative button keeps
        // the lock on and the positive button turns it off.
        home.findViewById(R.id.ll_lock_home).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(home.getString(R.string.txt_off_lock_screen), shadowOf(confirm).getMessage().toString());
        confirm.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        runFor(100);
        assertLock(home, true);
        home.findViewById(R.id.ll_lock_home).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        runFor(100);
        assertLock(home, false);
        assertEquals(SERVICE, name(lastStopped()));

        // A service still running after the feature went off stops itself on the next screen-off.
        CheckScreenStateService service = Robolectric.buildService(CheckScreenStateService.class).create().get();
        // Drains earlier starts so the null check below proves that the broadcast launched no lock
        // screen.
        lastStarted();
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        runFor(100);
        assertNull(lastStarted());
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void backPopsDetailScreenClosesDrawerThenExitDialogWhoseYesFinishes() throws Exception {
        MainActivity home = launchHome();
        openHourlyList(home);
        // The bottom banner is gone because its ad failed to load.
        assertGone(home.findViewById(R.id.ll_banner_bottom));
        // The first back pops the hourly fragment, shows the pager again and puts the address back
        // in the title.
        home.onBackPressed();
        runFor(300);
        assertEquals(0, home.getSupportFragmentManager().getBackStackEntryCount());
        assertEquals(View.VISIBLE, home.findViewById(R.id.pager).getVisibility());
        assertEquals(current().getFormatted_address(), text(home, R.id.tvTitle));

        DrawerLayout drawer = home.findViewById(R.id.drawer_layout);
        Toolbar bar = home.findViewById(R.id.toolbar);
        // The navigation button is the toolbar's ImageButton child, so clicking every such child
        // opens the drawer without knowing its id.
        for (int i = 0; i < bar.getChildCount(); i++) {
            if (bar.getChildAt(i) instanceof ImageButton) {
                bar.getChildAt(i).performClick();
            }
        }
        runFor(300);
        assertTrue(drawer.isDrawerOpen(Gravity.START));
        // With the drawer open, back only closes the drawer; the latest dialog staying the same
        // object proves no dialog was shown.
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        home.onBackPressed();
        runFor(300);
        assertFalse(drawer.isDrawerOpen(Gravity.START));
        assertSame(before, ShadowAlertDialog.getLatestAlertDialog());

        // The third back shows the exit dialog, with its ad container hidden.
        home.onBackPressed();
        AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(exit.isShowing());
        assertGone(exit.findViewById(R.id.ll_ads_container_exit));
        exit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        runFor(300);
        assertTrue(home.isFinishing());
    }

    @Test
    public void adsHiddenAfterEachUnitAndTwoRetriesFailGiftRetriesThreeTimes() throws Exception {
        MainActivity home = launchHome();
        assertGone(home.findViewById(R.id.rl_splash));
        // Units 1 to 12 each log exactly one failed load under the "Ads" tag.
        for (int unit = 1; unit <= 12; unit++) {
            assertEquals("unit " + unit, 1, failures(unit));
        }
        assertGone(AdState.mainBanner);
        assertGone(AdState.mediumBannerPage);
        assertGone(AdState.exitBanner);
        CustomViewPager pager = home.findViewById(R.id.pager);
        // The ad page is the last page of the pager, and its ad container is hidden.
        int adPage = pager.getAdapter().getCount() - 1;
        pager.setCurrentItem(adPage);
        runFor(300);
        assertGone(((HomePagerAdapter) pager.getAdapter()).getRegisteredFragment(adPage).getView()
                .findViewById(R.id.fl_page_ad_container));

        View gift = home.findViewById(R.id.iv_gift_home);
        // The gift icon is hidden but still takes performClick.
        assertGone(gift);
        // Each tap adds four failed loads for unit 13: 4 after the first tap and 8 after the
        // second.
        gift.performClick();
        runFor(500);
        assertEquals(4, failures(13));
        gift.performClick();
        runFor(500);
        assertEquals(8, failures(13));
        assertGone(gift);
    }

    @Test
    public void backInterstitialOnFirstPopAndEveryThirdThenNeverShowAgainFinishesAtOnce() throws Exception {
        MainActivity home = launchHome();
        int[] shows = {0};
        // Reflection swaps the private interstitialAd field for one that always reports loaded and
        // counts its show calls instead of showing.
        ReflectionHelpers.setField(home, "interstitialAd", new InterstitialAd(home) {
            @Override
            public boolean isLoaded() {
                return true;
            }

            @Override
            public void show() {
                shows[0]++;
            }
        });
        // Running totals after each pop: shown on pop 1, skipped on pops 2 and 3, and shown again
        // on pop 4.
        int[] expected = {1, 1, 1, 2};
        for (int pop = 0; pop < expected.length; pop++) {
            openHourlyList(home);
            home.onBackPressed();
            runFor(200);
            assertEquals("pop " + (pop + 1), expected[pop], shows[0]);
        }
        // Once a back interstitial has shown, leaving goes straight to the exit dialog.
        home.onBackPressed();
        AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(exit.isShowing());
        assertEquals(2, shows[0]);
        ((CompoundButton) exit.findViewById(R.id.cb_never_show_again)).performClick();
        exit.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        runFor(300);
        assertFalse(exit.isShowing());
        assertFalse(home.isFinishing());
        // The next back finishes at once; the same latest dialog shows that no new exit dialog
        // appeared.
        home.onBackPressed();
        assertTrue(home.isFinishing());
        assertSame(exit, ShadowAlertDialog.getLatestAlertDialog());
    }

    private static int failures(int unit) {
        // The unit number is zero-padded to ten digits after the fixed prefix, so 13 ends in
        // 0000000013. Log lines under "Ads" that end with a space and that id are counted.
        String id = String.format("ca-app-pub-0000000000000000/%010d", unit);
        return (int) ShadowLog.getLogsForTag("Ads").stream().filter(l -> l.msg.endsWith(" " + id)).count();
    }

    /** Shows the current address's page once its weather has come from the service. */
    private static View showPage1(MainActivity home) throws InterruptedException {
        CustomViewPager pager = home.findViewById(R.id.pager);
        pager.setCurrentItem(1);
        // Polls up to 100 rounds: each round advances the looper 100 ms and sleeps 20 ms of real
        // time so work on other threads can finish. It returns as soon as the temperature text is
        // filled, and fails after the last round.
        for (int i = 0; i < 100; i++) {
            runFor(100);
            Thread.sleep(20);
            View page = ((HomePagerAdapter) pager.getAdapter()).getRegisteredFragment(1).getView();
            if (((TextView) page.findViewById(R.id.tv_page_temperature)).length() > 0) {
                return page;
            }
        }
        throw new AssertionError("no weather");
    }

    private static void openHourlyList(MainActivity home) throws InterruptedException {
        showPage1(home).findViewById(R.id.btn_page_hourly).performClick();
        runFor(300);
        // Opening the hourly list pushes exactly one back-stack entry.
        assertEquals(1, home.getSupportFragmentManager().getBackStackEntryCount());
    }

    private Address current() {
        return ApplicationModules.getCurrentAddress(app);
    }

    /** The stored setting, the home lock icon and the home drawer's toggle. */
    private void assertLock(MainActivity home, boolean on) {
        assertEquals(on, PreferenceHelper.getBooleanSPR("KEY_LOCK_SCREEN", app));
        // The icon is checked by the resource it was created from: ic_lock_home when on and
        // ic_unlock_home when off.
        assertEquals(on ? R.drawable.ic_lock_home : R.drawable.ic_unlock_home,
                shadowOf(((ImageView) home.findViewById(R.id.iv_lock_home)).getDrawable()).getCreatedFromResId());
        assertEquals(on, drawerToggle(home).isChecked());
    }

    private static CompoundButton drawerToggle(Activity a) {
        return a.findViewById(R.id.tg_lock_screen);
    }

    private static void assertGone(View view) {
        assertEquals(View.GONE, view.getVisibility());
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static String name(Intent intent) {
        return intent.getComponent().getClassName();
    }

    private static Intent lastService() {
        return last(shadowOf(RuntimeEnvironment.getApplication())::getNextStartedService);
    }

    private static Intent lastStopped() {
        return last(shadowOf(RuntimeEnvironment.getApplication())::getNextStoppedService);
    }

    private static Intent lastStarted() {
        return last(shadowOf(RuntimeEnvironment.getApplication())::getNextStartedActivity);
    }

    private static Intent last(Supplier<Intent> next) {
        // Reads until the supplier returns null and returns the last entry, or null if the queue
        // was already empty. Reading empties the queue.
        Intent i, last = null;
        while ((i = next.get()) != null) {
            last = i;
        }
        return last;
    }
}
