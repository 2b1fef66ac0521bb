// Stand-in for the support library's ContextCompat: hands each call to the framework Context.
package android.support.v4.content;

import android.content.Context;
import android.content.Intent;
import android.os.Build;

public final class ContextCompat {
    private ContextCompat() {
    }

    /** The colour resource as an ARGB int. */
    public static int getColor(Context context, int colorRes) {
        // Calls Context.getColor with no fallback, whereas the library uses Resources.getColor
        // below API 23.
        return context.getColor(colorRes);
    }

    /** A foreground service from API 26, a plain service before. */
    public static void startForegroundService(Context context, Intent intent) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(intent);
        } else {
            context.startService(intent);
        }
    }
}
