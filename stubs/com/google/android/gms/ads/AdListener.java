// Stand-in for the ads SDK's AdListener: ad events, each a no-op unless
// overridden.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdLoaded() {
    }
    public void onAdOpened() {
    }
    public void onAdClosed() {
    }

    /** With an AdRequest.ERROR_CODE_* value. */
    public void onAdFailedToLoad(int errorCode) {
    }
}
