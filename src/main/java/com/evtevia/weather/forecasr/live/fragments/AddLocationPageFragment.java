/*
 * Inflates a page whose button asks MainActivity to open the location screen. It shows or hides a
 * failure hint from a flag that outlives the view.
 */
package com.evtevia.weather.forecasr.live.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evtevia.weather.forecast.local.daily.live.storm.radar.maps.R;
import com.evtevia.weather.forecasr.live.MainActivity;

/**
 * Home page 0: a button that opens the location manager, and a hint when the current location
 * could not be detected.
 */
public class AddLocationPageFragment extends Fragment {
    private View locationFailedView;
    /**
     * Kept in the fragment, so a value set while no view exists is applied when onCreateView
     * builds one.
     */
    private boolean locationFailed = false;

    public static AddLocationPageFragment newInstance() {
        return new AddLocationPageFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_page_add_location, container, false);
        locationFailedView = rootView.findViewById(R.id.tv_page_add_location_failed);
        // The handler is static because it needs nothing from this fragment, only the activity
        // instance.
        rootView.findViewById(R.id.btn_page_add_location).setOnClickListener(AddLocationPageFragment::onAddLocationClick);
        updateLocationFailedView();
        return rootView;
    }

    @Override
    public void onDestroyView() {
        locationFailedView = null;
        super.onDestroyView();
    }

    private static void onAddLocationClick(View view) {
        MainActivity.getInstance().openMyLocationActivity();
    }

    public void setLocationFailed(boolean failed) {
        locationFailed = failed;
        updateLocationFailedView();
    }

    private void updateLocationFailedView() {
        // The view is null before onCreateView and after onDestroyView; the flag is then only
        // stored.
        if (locationFailedView != null) {
            locationFailedView.setVisibility(locationFailed ? View.VISIBLE : View.GONE);
        }
    }
}
