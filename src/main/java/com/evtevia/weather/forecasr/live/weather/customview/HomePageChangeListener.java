/*
 * Installed as the pager's listener, it first updates the title through MainActivity.getInstance
 * and then forwards every event to the extra page listeners, in the order they were added. Page 0
 * is the add-location page and gets a fixed title. Other positions go through
 * pagerAdapter.getAddressIndex into addressList, which is shared with the caller and read at each
 * update. titlePosition remembers which page the title was last set for, so the idle check
 * rewrites the title only when it is out of step.
 */
package com.evtevia.weather.forecasr.live.weather.customview;

import android.support.v4.view.ViewPager;

import com.evtevia.weather.forecast.local.daily.live.storm.radar.maps.R;
import com.evtevia.weather.forecasr.live.MainActivity;
import com.evtevia.weather.forecasr.live.adapter.HomePagerAdapter;
import com.evtevia.weather.forecasr.live.models.location.Address;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the home title on the address of the page shown, and passes the pager's events on to the
 * listeners added with {@link #addPageListener(ViewPager.OnPageChangeListener)}.
 */
public class HomePageChangeListener implements ViewPager.OnPageChangeListener {
    private final ViewPager viewPager;
    private final HomePagerAdapter pagerAdapter;
    private final ArrayList<Address> addressList;
    private final List<ViewPager.OnPageChangeListener> pageListeners = new ArrayList<>();
    /**
     * -1 means no title has been set yet, so the first idle state after creation always sets one.
     */
    private int titlePosition = -1;

    public HomePageChangeListener(ViewPager viewPager, HomePagerAdapter pagerAdapter, ArrayList<Address> addressList) {
        this.viewPager = viewPager;
        this.pagerAdapter = pagerAdapter;
        this.addressList = addressList;
    }

    public void addPageListener(ViewPager.OnPageChangeListener listener) {
        pageListeners.add(listener);
    }

    private void updateTitle(int position) {
        MainActivity activity = MainActivity.getInstance();
        // The position is recorded before the checks, so a position with no matching address still
        // counts as handled and keeps the old title.
        titlePosition = position;
        if (position == 0) {
            activity.setTitleText(activity.getString(R.string.lbl_page_add_location));
            return;
        }
        int index = pagerAdapter.getAddressIndex(position);
        // The list changes as locations are added or removed; a negative index or one past the end
        // leaves the previous title in place.
        if (index >= 0 && index < addressList.size()) {
            activity.setTitleText(addressList.get(index).getFormatted_address());
        }
    }

    @Override
    public void onPageSelected(int position) {
        // The title is set first, then the forwarded listeners are told.
        updateTitle(position);
        for (ViewPager.OnPageChangeListener listener : pageListeners) {
            listener.onPageSelected(position);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        for (ViewPager.OnPageChangeListener listener : pageListeners) {
            listener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // When the pager comes to rest, the title follows the page that is really shown.
        if (state == ViewPager.SCROLL_STATE_IDLE && viewPager.getCurrentItem() != titlePosition) {
            updateTitle(viewPager.getCurrentItem());
        }
        for (ViewPager.OnPageChangeListener listener : pageListeners) {
            listener.onPageScrollStateChanged(state);
        }
    }
}
