/*
 * Places the shared medium banner of AdState into its own container when the view is created, and
 * again whenever showAd is called.
 */
package com.evtevia.weather.forecasr.live.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evtevia.weather.forecast.local.daily.live.storm.radar.maps.R;
import com.evtevia.weather.forecasr.live.utils.AdHelper;
import com.evtevia.weather.forecasr.live.weather.AdState;

/**
 * The home page of the ad entry: it hosts the medium banner, which hides itself until an ad has
 * loaded.
 */
public class AdPageFragment extends Fragment {
    private ViewGroup adContainer;

    public static AdPageFragment newInstance() {
        return new AdPageFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_page_ad, container, false);
        // The container is kept for showAd and dropped in onDestroyView along with the rest of the
        // view.
        adContainer = rootView.findViewById(R.id.fl_page_ad_container);
        showAd();
        return rootView;
    }

    @Override
    public void onDestroyView() {
        adContainer = null;
        super.onDestroyView();
    }

    /**
     * Puts the medium banner into this page (it may have been shown elsewhere meanwhile); the page
     * stays empty while no ad has loaded.
     */
    public void showAd() {
        // AdState.mediumBannerPage is one view object, so each call hands that same banner to this
        // page's container through AdHelper.
        AdHelper.addAdView(adContainer, AdState.mediumBannerPage);
    }
}
