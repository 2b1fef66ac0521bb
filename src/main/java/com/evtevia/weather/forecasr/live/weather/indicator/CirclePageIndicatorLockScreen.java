/*
 * Only the constructor's defaults change: a 4dp radius, which requests a new layout, and a
 * transparent page fill. Everything else behaves as in the parent.
 */
package com.evtevia.weather.forecasr.live.weather.indicator;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;

/**
 * The page indicator of the guide screens: larger circles, and the pages not shown drawn as
 * outlines only, so the stroke colour set by the screen is what marks them.
 */
public class CirclePageIndicatorLockScreen extends CirclePageIndicator {

    public CirclePageIndicatorLockScreen(Context context, AttributeSet attrs) {
        super(context, attrs);
        setRadius(4 * getResources().getDisplayMetrics().density);
        setPageColor(Color.TRANSPARENT);
    }
}
