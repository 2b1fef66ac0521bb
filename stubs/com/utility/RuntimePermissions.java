// Stand-in for the maker's com.utility.RuntimePermissions: the location permission check and
// request (request code 1004), and the system screen for drawing over other apps.
package com.utility;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;

public final class RuntimePermissions {
    public static final int REQUEST_CODE_LOCATION = 1004;

    private RuntimePermissions() {
    }

    /** Whether fine or coarse location is granted. */
    public static boolean checkAccessLocationPermission(Context context) {
        return context.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || context.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Asks for location; the answer reaches the activity's onRequestPermissionsResult with
     * REQUEST_CODE_LOCATION.
     */
    public static void requestLocationPermission(Context context) {
        if (context instanceof Activity) {
            ((Activity) context).requestPermissions(new String[]{
                    Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION}, REQUEST_CODE_LOCATION);
        }
    }

    /** Opens the system screen for this app's overlay permission; no result comes back. */
    public static void requestOverlayPermission(Context context) {
        context.startActivity(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                Uri.parse("package:" + context.getPackageName())));
    }
}
