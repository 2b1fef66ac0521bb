/*
 * Decides whether to send the user to the phone maker's auto-start list, and opens that list.
 * shouldShowAutoStart combines the enabled background features with a lookup of Build.MANUFACTURER
 * in the screen table. findScreen serves both it and autoStartIntent, so the check and the launch
 * always pick the same row. The dialog's positive button goes through onOpenSettings, which
 * launches the resolved screen and only then records the visit in shared preferences. That flag is
 * the only thing isAutoStartDisabled reads.
 */
package com.evtevia.weather.forecasr.live.utils;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.evtevia.weather.forecast.local.daily.live.storm.radar.maps.R;
import com.evtevia.weather.forecasr.live.news.DailyNewsSettings;
import com.utility.DebugLog;
import com.utility.SharedPreference;

import java.util.Locale;

/**
 * Some phone makers stop background work of apps that are not on their auto-start list, which
 * silences the notifications, the lock screen and the news. This guides the user to that list.
 */
public final class AutoStartGuide {
    /** Set once the user has been taken to the maker's auto-start settings. */
    private static final String KEY_AUTO_START_VISITED = "KEY_AUTO_START_SETTINGS_VISITED";

    /** Makers (lower case Build.MANUFACTURER) and their auto-start screens. */
    private static final String[][] AUTO_START_SCREENS = {
            {"xiaomi", "com.miui.securitycenter", "com.miui.permcenter.autostart.AutoStartManagementActivity"},
            {"oppo", "com.coloros.safecenter", "com.coloros.safecenter.permission.startup.StartupAppListActivity"},
            {"vivo", "com.vivo.permissionmanager", "com.vivo.permissionmanager.activity.BgStartUpManagerActivity"},
            {"letv", "com.letv.android.letvsafe", "com.letv.android.letvsafe.AutobootManageActivity"},
            {"honor", "com.huawei.systemmanager", "com.huawei.systemmanager.optimize.process.ProtectActivity"},
            {"huawei", "com.huawei.systemmanager", "com.huawei.systemmanager.startupmgr.ui.StartupNormalAppListActivity"},
            {"asus", "com.asus.mobilemanager", "com.asus.mobilemanager.autostart.AutoStartActivity"},
    };

    private AutoStartGuide() {
    }

    /** True when a background feature is on and this phone's maker has an auto-start manager. */
    public static boolean shouldShowAutoStart(Context context) {
        // Any one enabled feature is enough, and the || chain stops at the first one that is on.
        boolean backgroundFeatureOn = AppHelper.isOngoingNotificationEnabled(context)
                || AppHelper.isDailyNotificationEnabled(context)
                || AppHelper.isLockScreenEnabled(context)
                || AppHelper.isWeatherAlertEnabled(context)
                || DailyNewsSettings.isNewsEnabled(context);
        // A null from findScreen means no table row matches this maker, so there is no screen to
        // offer even when features are on.
        return backgroundFeatureOn && findScreen() != null;
    }

    /**
     * The maker's list cannot be read, so auto-start counts as disabled until the user has been
     * through the dialog to the maker's settings.
     */
    public static boolean isAutoStartDisabled(Context context) {
        // The default false means a fresh install reports auto-start as disabled, and nothing in
        // this class ever sets the flag back to false.
        return !SharedPreference.getBoolean(context, KEY_AUTO_START_VISITED, false);
    }

    /**
     * Explains the problem; the positive button opens the maker's auto-start screen when this
     * phone has it. The callback, when given, hears the positive button.
     */
    public static void showAutoStartDialog(Context context, MaterialDialog.SingleButtonCallback callback) {
        new MaterialDialog.Builder(context)
                .title(R.string.lbl_auto_start_title)
                .content(R.string.lbl_enable_auto_start_content)
                .positiveText(R.string.settings)
                .negativeText(R.string.button_cancel)
                .onPositive((dialog, which) -> onOpenSettings(context, callback, dialog, which))
                .show();
    }

    private static void onOpenSettings(Context context, MaterialDialog.SingleButtonCallback callback,
                                       MaterialDialog dialog, DialogAction which) {
        Intent intent = autoStartIntent(context);
        // The intent is null when this maker has no row or the system cannot resolve the
        // component; then only the callback runs.
        if (intent != null) {
            try {
                context.startActivity(intent);
                // Stored only after startActivity returns, so a launch that throws leaves the flag
                // unset and the dialog can be offered again.
                SharedPreference.setBoolean(context, KEY_AUTO_START_VISITED, true);
            } catch (RuntimeException e) {
                DebugLog.loge(e);
            }
        }
        // The callback runs whether or not the settings screen actually opened.
        if (callback != null) {
            callback.onClick(dialog, which);
        }
    }

    private static Intent autoStartIntent(Context context) {
        String[] screen = findScreen();
        if (screen == null) {
            return null;
        }
        Intent intent = new Intent();
        intent.setComponent(new ComponentName(screen[1], screen[2]));
        // NEW_TASK lets the start work from a non-Activity context, such as an application
        // context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        PackageManager packageManager = context.getPackageManager();
        // resolveActivity gives null when that package or activity is absent on this phone, so a
        // stale table row yields no intent instead of a failed launch.
        return packageManager.resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY) != null ? intent : null;
    }

    private static String[] findScreen() {
        // Locale.US keeps lowercasing the same under every default locale, and a null manufacturer
        // becomes "", which matches no row.
        String maker = Build.MANUFACTURER == null ? "" : Build.MANUFACTURER.toLowerCase(Locale.US);
        // Rows are scanned in order and the first match wins, so each maker should appear only
        // once.
        for (String[] screen : AUTO_START_SCREENS) {
            if (maker.equals(screen[0])) {
                return screen;
            }
        }
        return null;
    }
}
