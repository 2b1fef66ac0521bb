// Stand-in for the ads SDK's AdRequest: what a load asks for. This stand-in never has an ad to
// fill it with.
package com.google.android.gms.ads;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public final class AdRequest {
    public static final int ERROR_CODE_NO_FILL = 3;

    private AdRequest() {
    }

    public static final class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }

    /** Fails the load with no fill on the main looper after the call returns; logs it with its unit. */
    static void failLater(String adUnitId, Runnable reportFailure) {
        new Handler(Looper.getMainLooper()).post(() -> {
            Log.i("Ads", "Ad failed to load : " + ERROR_CODE_NO_FILL + " " + adUnitId);
            reportFailure.run();
        });
    }
}
