// Stand-in for the ads SDK's AdListener (shrunk name `a_2`): ad events, each a no-op unless
// overridden.
package com.google.android.gms.ads;

public abstract class a_2 {

    /** onAdLoaded. */
    public void a() {
    }

    /** onAdOpened. */
    public void b() {
    }

    /** onAdClosed. */
    public void c() {
    }

    /** onAdFailedToLoad, with an AdRequest.ERROR_CODE_* value. */
    public void a(int errorCode) {
    }
}
