/*
 * onClick is final, so subclasses put their action in onSingleClick and cannot skip the time
 * check.
 */
package com.evtevia.weather.forecasr.live.weather.listener;

import android.os.SystemClock;
import android.view.View;

/**
 * A click listener that ignores taps arriving within {@link #MIN_INTERVAL_MS} of the last one it
 * accepted, so a double tap opens a screen only once.
 */
public abstract class SingleClickListener implements View.OnClickListener {
    private static final long MIN_INTERVAL_MS = 600;
    /**
     * Long.MIN_VALUE marks that no tap has been accepted yet, so the first tap always passes.
     */
    private long lastClickTime = Long.MIN_VALUE;

    public abstract void onSingleClick(View view);

    @Override
    public final void onClick(View view) {
        // elapsedRealtime does not jump when the wall clock is changed.
        long now = SystemClock.elapsedRealtime();
        // Example: taps at 1000 and 1400 ms are 400 apart, under 600, so the second is dropped; a
        // third at 1700 is 700 after the accepted tap and passes. Dropped taps do not restart the
        // window.
        if (lastClickTime != Long.MIN_VALUE && now - lastClickTime < MIN_INTERVAL_MS) {
            return;
        }
        lastClickTime = now;
        onSingleClick(view);
    }
}
