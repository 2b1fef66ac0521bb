// Stand-in for the support library's ActivityCompat (shrunk name `a_2`): hands the call to the
// framework Activity.
package android.support.v4.app;

import android.app.Activity;

public final class a_2 {
    private a_2() {
    }

    /** OnRequestPermissionsResultCallback. */
    public interface a_3 {
        void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);
    }

    /** shouldShowRequestPermissionRationale. */
    public static boolean a(Activity activity, String permission) {
        return activity.shouldShowRequestPermissionRationale(permission);
    }
}
