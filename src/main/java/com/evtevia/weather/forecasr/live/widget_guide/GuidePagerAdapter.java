/*
 * A state pager adapter keeps only nearby page fragments alive and saves the state of the others.
 * getItem builds a fresh fragment from the step at that position, and the page count follows the
 * list's size.
 */
package com.evtevia.weather.forecasr.live.widget_guide;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import java.util.List;

/**
 * Pages of the widget guide, one {@link GuideStepFragment} per step.
 */
public class GuidePagerAdapter extends FragmentStatePagerAdapter {

    private final List<GuideStep> guideSteps;

    public GuidePagerAdapter(FragmentManager fragmentManager, List<GuideStep> guideSteps) {
        super(fragmentManager);
        this.guideSteps = guideSteps;
    }

    @Override
    public Fragment getItem(int position) {
        return GuideStepFragment.newInstance(guideSteps.get(position));
    }

    @Override
    public int getCount() {
        return guideSteps.size();
    }
}
