/*
 * Below Android N there is no areNotificationsEnabled, so notifications count as allowed there.
 * From N on, the system setting decides, and a missing service counts as disabled.
 */
package com.evtevia.weather.forecasr.live.utils;

import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

/**
 * Tells whether the user lets this app post notifications.
 */
public class NotificationChecker {
    private final Context context;

    public NotificationChecker(Context context) {
        this.context = context;
    }

    public boolean isNotificationEnabled() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            return true;
        }
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        return manager != null && manager.areNotificationsEnabled();
    }
}
