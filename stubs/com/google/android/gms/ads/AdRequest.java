// Stand-in for the ads SDK's AdRequest: what a load asks for. This stand-in never has an ad to
// fill it with.
package com.google.android.gms.ads;

import android.os.Handler;
import android.os.Looper;

public final class AdRequest {
    public static final int ERROR_CODE_NO_FILL = 3;

    private AdRequest() {
    }

    public static final class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }

    /** Reports the load as failed with no fill, on the main looper after the call returns. */
    static void failLater(Runnable reportFailure) {
        new Handler(Looper.getMainLooper()).post(reportFailure);
    }
}
