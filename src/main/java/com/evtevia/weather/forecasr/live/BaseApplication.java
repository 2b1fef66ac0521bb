/*
 * Runs once per process start, before any screen: it seeds the first-run preferences, creates the
 * two notification channels, and starts the lock-screen service when that feature is on. It also
 * keeps two static flags that MainActivity sets through its lifecycle. isReady() combines them, so
 * an ad may be shown only while the home screen exists and is in front. The channel ids are public
 * so that notification code posts to the same channels created here.
 */
package com.evtevia.weather.forecasr.live;

import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.evtevia.weather.forecast.local.daily.live.storm.radar.maps.R;
import com.evtevia.weather.forecasr.live.database.PreferenceHelper;
import com.evtevia.weather.forecasr.live.service.CheckScreenStateService;
import com.evtevia.weather.forecasr.live.utils.AppHelper;
import com.utility.DebugLog;
import com.utility.SharedPreference;

/**
 * The application: first-run settings, the lock-screen service when that feature is on, the
 * notification channels, and the flags the home screen's splash reads.
 */
public class BaseApplication extends Application {
    /** Channel of the lasting current-weather notification. */
    public static final String CHANNEL_ONGOING = "weather_ongoing";
    /** Channel of the daily 7:00 weather notification. */
    public static final String CHANNEL_DAILY = "weather_daily";
    /**
     * Once this is true, the first-run block is skipped on every later start.
     */
    private static final String KEY_FIRST_RUN_DONE = "KEY_FIRST_RUN_DONE";

    /** True while MainActivity exists (set in its onCreate, cleared in its onDestroy). */
    public static volatile boolean ready;
    /** True between MainActivity's onResume and onPause, that is while the app is in front. */
    private static volatile boolean resumed;

    /**
     * The home screen is created and in the foreground, so an interstitial may be shown over it.
     */
    public static boolean isReady() {
        // Both flags must hold. After onPause, ready stays true but resumed is false, so this
        // returns false while another app is in front.
        return ready && resumed;
    }

    public static void markResumed() {
        resumed = true;
    }

    public static void markPaused() {
        resumed = false;
    }

    /** Starts the service that shows the weather lock screen whenever the screen turns off. */
    public static void startLockScreenService(Context context) {
        try {
            context.startService(new Intent(context, CheckScreenStateService.class));
        } catch (IllegalStateException e) {
            // Android 8+ refuses background service starts while the app is not in front.
            DebugLog.loge(e);
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The done flag is written last. A process killed partway through therefore repeats the
        // seeding on the next start instead of leaving half the defaults unset.
        if (!SharedPreference.getBoolean(this, KEY_FIRST_RUN_DONE, false)) {
            // Both start on, so the first launch asks for GPS once and detects the current
            // location.
            PreferenceHelper.saveBooleanSPR("KEY_FIRT_SETTINGS", true, this);
            PreferenceHelper.saveBooleanSPR("KEY_CURRENT_LOCATION", true, this);
            SharedPreference.setBoolean(this, KEY_FIRST_RUN_DONE, true);
        }
        createNotificationChannels();
        // This runs on every process start, so the service comes back after the process is killed
        // as long as the feature is still on. A refused start is only logged, and the feature
        // stays idle until a later start.
        if (AppHelper.isLockScreenEnabled(this)) {
            startLockScreenService(this);
        }
    }

    private void createNotificationChannels() {
        // NotificationChannel exists only from Android 8, so nothing is created on older versions,
        // which post without channels. Creating a channel whose id already exists does not make a
        // second one, which is why this can run on every start.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return;
        }
        NotificationManager manager = getSystemService(NotificationManager.class);
        manager.createNotificationChannel(new NotificationChannel(CHANNEL_ONGOING,
                getString(R.string.services_channel_ongoing), NotificationManager.IMPORTANCE_LOW));
        manager.createNotificationChannel(new NotificationChannel(CHANNEL_DAILY,
                getString(R.string.services_channel_daily), NotificationManager.IMPORTANCE_DEFAULT));
    }
}
