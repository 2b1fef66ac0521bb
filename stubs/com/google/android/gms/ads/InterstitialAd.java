// Stand-in for the ads SDK's InterstitialAd: its loads always fail with no fill
// (reported on the main looper), so it is never loaded and shows nothing.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

public class InterstitialAd {
    private String adUnitId;
    private AdListener adListener;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
        // A second call replaces the unit here; the SDK's InterstitialAd throws
        // IllegalStateException instead.
        this.adUnitId = adUnitId;
    }
    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }
    public void loadAd(AdRequest request) {
        if (adUnitId == null) {
            throw new IllegalStateException("The ad unit ID must be set on InterstitialAd before loadAd is called.");
        }
        AdRequest.failLater(adUnitId, () -> {
            if (adListener != null) {
                adListener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
            }
        });
    }

    /** No load of this stand-in ever succeeds. */
    public boolean isLoaded() {
        return false;
    }

    /** With nothing loaded there is nothing to show. */
    public void show() {
        Log.w("Ads", "The interstitial has not loaded.");
    }
}
