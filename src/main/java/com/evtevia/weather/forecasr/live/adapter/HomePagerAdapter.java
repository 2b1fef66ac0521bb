/*
 * Maps pager positions to page fragments for the home screen and forwards load, resume and redraw
 * calls to the fragment held at a position. Positions are offset by one from addressList because
 * page 0 is the add-location page, so every method subtracts one before indexing the list. The
 * locationFailed flag is applied to fragments as getItem creates them and pushed to existing ones
 * by setLocationFailed. A position that holds no fragment, or one of another type, gets nothing
 * because the instanceof checks fail.
 */
package com.evtevia.weather.forecasr.live.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.evtevia.weather.forecasr.live.MainActivity;
import com.evtevia.weather.forecasr.live.fragments.AdPageFragment;
import com.evtevia.weather.forecasr.live.fragments.AddLocationPageFragment;
import com.evtevia.weather.forecasr.live.fragments.WeatherPageFragment;
import com.evtevia.weather.forecasr.live.models.location.Address;
import com.evtevia.weather.forecasr.live.utils.AppHelper;

import java.util.ArrayList;

/**
 * The home pages: position 0 is the add-location page, position i + 1 shows addressList[i], where
 * the ad entry gets the ad page. The list object is the home screen's own, so refilling it and
 * calling notifyDataSetChanged() shows the change.
 */
public class HomePagerAdapter extends FragmentStatePagerAdapter {
    private final ArrayList<Address> addressList;
    /**
     * Kept so that pages recreated after being dropped get the same hint as the pages already on
     * screen.
     */
    private boolean locationFailed = false;

    public HomePagerAdapter(FragmentManager fragmentManager, ArrayList<Address> addressList) {
        super(fragmentManager);
        this.addressList = addressList;
    }

    @Override
    public int getCount() {
        // One more than the list, for the add-location page: three addresses give four pages, at
        // positions 0 to 3.
        return addressList.size() + 1;
    }

    @Override
    public Fragment getItem(int position) {
        if (position == 0) {
            AddLocationPageFragment fragment = AddLocationPageFragment.newInstance();
            fragment.setLocationFailed(locationFailed && !hasCurrentAddress());
            return fragment;
        }
        Address address = addressList.get(position - 1);
        // An ad entry sits in the list like an address, so it still takes one position and shifts
        // the pages after it.
        if (address.isAdView()) {
            return AdPageFragment.newInstance();
        }
        WeatherPageFragment fragment = WeatherPageFragment.newInstance(address, position);
        fragment.setLocationFailed(locationFailed && isUnknownCurrent(address));
        return fragment;
    }

    /**
     * The index in addressList of the address shown at this position; the add-location page
     * counts as index 0.
     */
    public int getAddressIndex(int position) {
        // Positions 0 and 1 both give index 0, and position 3 gives index 2.
        return position == 0 ? 0 : position - 1;
    }

    /**
     * Loads (or reloads) the forecast of the page at this position. Page 0 has no forecast; it
     * only brings its own background. The home screen calls this after refilling the list, so the
     * title follows the address now at this position.
     */
    public void loadPage(int position) {
        if (position == 0) {
            MainActivity.getInstance().applyBackground(AppHelper.ADD_LOCATION_BACKGROUND);
            return;
        }
        // The title is set from the list before the fragment is touched, so it changes even when
        // no fragment is held at that position.
        MainActivity.getInstance().setTitleText(addressList.get(position - 1).getFormatted_address());
        Fragment fragment = getRegisteredFragment(position);
        if (fragment instanceof WeatherPageFragment) {
            ((WeatherPageFragment) fragment).loadWeather();
        } else if (fragment instanceof AdPageFragment) {
            ((AdPageFragment) fragment).showAd();
        }
    }

    /**
     * The home screen came back to the front with this page shown.
     */
    public void resumePage(int position) {
        Fragment fragment = getRegisteredFragment(position);
        if (fragment instanceof WeatherPageFragment) {
            ((WeatherPageFragment) fragment).resume();
        } else if (fragment instanceof AdPageFragment) {
            ((AdPageFragment) fragment).showAd();
        }
    }

    /**
     * Redraws the page at this position in the units and formats now chosen.
     */
    public void updateCurrent(int position) {
        Fragment fragment = getRegisteredFragment(position);
        if (fragment instanceof WeatherPageFragment) {
            ((WeatherPageFragment) fragment).redraw();
        }
    }

    /**
     * The page at this position became the one shown: it loads its forecast if it has none yet
     * and the home background follows it.
     */
    public void onPageSelected(int position) {
        if (position == 0) {
            MainActivity.getInstance().applyBackground(AppHelper.ADD_LOCATION_BACKGROUND);
            return;
        }
        Fragment fragment = getRegisteredFragment(position);
        if (fragment instanceof WeatherPageFragment) {
            WeatherPageFragment page = (WeatherPageFragment) fragment;
            // A page that is already loaded is not fetched again on every swipe; loadPage() is the
            // path that forces a reload.
            if (!page.isLoaded()) {
                page.loadWeather();
            }
            MainActivity.getInstance().applyBackground(page.getWeatherType());
        } else {
            if (fragment instanceof AdPageFragment) {
                ((AdPageFragment) fragment).showAd();
            }
            // Ad pages and positions without a weather fragment get the default background.
            MainActivity.getInstance().applyBackground(AppHelper.DEFAULT_BACKGROUND);
        }
    }

    /**
     * Shows or hides the "location failed" hint: on the current-location page while that place
     * has no coordinates, or on the add-location page when there is no current location page.
     */
    public void setLocationFailed(boolean failed) {
        locationFailed = failed;
        // Computed once before the loop, since it depends only on the list and is the same for
        // every page.
        boolean hasCurrent = hasCurrentAddress();
        for (int position = 0; position < getCount(); position++) {
            // A weather page at position p uses addressList[p - 1]. For p = 2, the hint shows only
            // if the second address is the current one and has no geometry.
            Fragment fragment = getRegisteredFragment(position);
            if (fragment instanceof AddLocationPageFragment) {
                ((AddLocationPageFragment) fragment).setLocationFailed(failed && !hasCurrent);
            } else if (fragment instanceof WeatherPageFragment) {
                ((WeatherPageFragment) fragment).setLocationFailed(failed && isUnknownCurrent(addressList.get(position - 1)));
            }
        }
    }

    private static boolean isUnknownCurrent(Address address) {
        // A current-location entry with no geometry counts as unknown; one with geometry never
        // shows the hint.
        return address.isCurrentAddress && address.getGeometry() == null;
    }

    private boolean hasCurrentAddress() {
        for (Address address : addressList) {
            if (address.isCurrentAddress) {
                return true;
            }
        }
        return false;
    }
}
