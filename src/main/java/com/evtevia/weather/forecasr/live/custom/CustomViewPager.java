/*
 * Turns paging on and off with the clickable flag: setClickable records it, and while it is false
 * both touch hooks refuse the event without passing it to ViewPager.
 */
package com.evtevia.weather.forecasr.live.custom;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * The home pager. The home screen makes it unclickable while the drawer is open; here that also
 * stops swiping, so a drag on the open drawer does not change the page underneath.
 */
public class CustomViewPager extends ViewPager {
    private boolean pagingEnabled = true;

    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setClickable(boolean clickable) {
        super.setClickable(clickable);
        // The flag starts true, so paging works until the first setClickable(false).
        pagingEnabled = clickable;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return pagingEnabled && super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return pagingEnabled && super.onTouchEvent(event);
    }
}
