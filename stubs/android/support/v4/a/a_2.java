// Stand-in for the support library's ContextCompat (shrunk name `a_2` in package
// android.support.v4.a): hands each call to the framework Context.
package android.support.v4.a;

import android.content.Context;
import android.content.Intent;
import android.os.Build;

public final class a_2 {
    private a_2() {
    }

    /** getColor: the colour resource as an ARGB int. */
    public static int c(Context context, int colorRes) {
        return context.getColor(colorRes);
    }

    /** startForegroundService: a foreground service from API 26, a plain service before. */
    public static void a(Context context, Intent intent) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(intent);
        } else {
            context.startService(intent);
        }
    }
}
