// Stand-in for the ads SDK's AdListener: ad events, each a no-op unless
// overridden.
package com.google.android.gms.ads;

public abstract class AdListener {

    /** onAdLoaded. */
    public void onAdLoaded() {
    }

    /** onAdOpened. */
    public void onAdOpened() {
    }

    /** onAdClosed. */
    public void onAdClosed() {
    }

    /** onAdFailedToLoad, with an AdRequest.ERROR_CODE_* value. */
    public void onAdFailedToLoad(int errorCode) {
    }
}
