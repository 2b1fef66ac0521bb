/*
 * Shows a list of daily forecasts passed in through the fragment arguments. onCreateView inflates
 * the layout, bumps a shared list-screen counter and calls initViews. initViews sets the toolbar
 * as the action bar, attaches the bottom banner, reads days, offset, time zone and address from
 * the bundle, copies the days into adapterItems and binds a WeatherListAdapter. An empty list
 * hides the ListView and asks the main activity for a plain background. onPause and onStop rebuild
 * the adapter from the same items with the current unit and clock settings.
 */
package com.evtevia.weather.forecasr.live.fragments;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.evtevia.weather.forecast.local.daily.live.storm.radar.maps.R;
import com.evtevia.weather.forecasr.live.AdConfig;
import com.evtevia.weather.forecasr.live.adapter.WeatherListAdapter;
import com.evtevia.weather.forecasr.live.utils.AdHelper;
import com.evtevia.weather.forecasr.live.models.weather.DataDay;
import com.evtevia.weather.forecasr.live.weather.AdState;
import com.utility.SharedPreference;

import java.util.ArrayList;

public class DailyWeatherFragment extends BaseWeatherFragment {
    /**
     * Rows bound to the list; the same instance is handed to every adapter built here and is
     * refilled in place by syncAdapterItems.
     */
    private ArrayList<Object> adapterItems = new ArrayList<>();
    private String timeZone;
    private String addressName;
    private ListView listView;
    private Toolbar toolbar;
    private LinearLayout bottomBanner;
    private TextView addressText;


    private WeatherListAdapter adapter;
    private ArrayList<DataDay> dayList = new ArrayList<>();
    private int utcOffset = 0;
    private View rootView;
    private ImageView darkBackground;

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_list_day, container, false);
        // Static counter shared with the other list screens; it rises on every view creation,
        // including a recreated view of this same fragment.
        AdState.listScreenCount += 1;


        initViews();


        return rootView;
    }

    private void syncAdapterItems() {
        // Clearing first keeps a repeated sync from duplicating days; dayList is expected to be
        // non-null, since addAll of a null collection throws.
        adapterItems.clear();

        adapterItems.addAll(dayList);

        boolean adsEnabled = AdConfig.adsEnabled;
    }

    private void initViews() {
        toolbar = (Toolbar) rootView.findViewById(R.id.toolbar_daily);
        addressText = (TextView) rootView.findViewById(R.id.tv_address_name);
        listView = (ListView) rootView.findViewById(R.id.lvDay);
        bottomBanner = (LinearLayout) rootView.findViewById(R.id.ll_banner_bottom);
        darkBackground = rootView.findViewById(R.id.iv_dark_background);


        ((AppCompatActivity) getContext()).setSupportActionBar(toolbar);
        ((AppCompatActivity) getContext()).getSupportActionBar().setHomeButtonEnabled(true);
        ((AppCompatActivity) getContext()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        updateBottomBanner();

        Bundle bundle = getArguments();

        // getArguments is expected to be non-null, and the unchecked cast assumes KEY_DAY holds an
        // ArrayList of DataDay.
        dayList = (ArrayList<DataDay>) bundle.getSerializable("KEY_DAY");
        // getInt yields 0 when the key is absent, matching the field default.
        utcOffset = bundle.getInt("KEY_OFFSET");
        timeZone = bundle.getString("KEY_TIMEZONE");
        addressName = bundle.getString("KEY_ADDRESS_NAME");

        addressText.setText(addressName);

        // Must follow the bundle reads, otherwise it would copy the field's initial empty list.
        syncAdapterItems();

        adapter = new WeatherListAdapter(n(), null, adapterItems,
                timeZone, utcOffset,
                AdState.dailyAd, isFahrenheit(), is12HourFormat());

        listView.setAdapter(adapter);

        // With no days the list is hidden and the main activity shows a plain search background
        // instead.
        if (adapterItems.size() == 0) {
            listView.setVisibility(View.GONE);
            mainActivity.showPlainBackground(R.drawable.bg_search_location);

        } else {
            listView.setVisibility(View.VISIBLE);
        }

        adapter.notifyDataSetChanged();

        updateDarkBackground();

    }

    public void updateDarkBackground() {

        // The preference defaults to false, so the dark overlay stays hidden until the setting is
        // saved as true.
        if (!SharedPreference.getBoolean(getContext(), "KEY_DARK_BACKGROUND_ENABLE", false))
            darkBackground.setVisibility(View.GONE);
        else
            darkBackground.setVisibility(View.VISIBLE);
    }


    public void updateBottomBanner() {
        AdHelper.addAdView(bottomBanner, AdState.mainBanner);
    }

    @Override
    public void onPause() {
        super.onPause();

        // isFahrenheit and is12HourFormat are read again on each rebuild, so the new adapter uses
        // the unit and clock settings current at that moment.
        adapter = new WeatherListAdapter(n(), null, adapterItems,
                timeZone, utcOffset,
                AdState.dailyAd, isFahrenheit(), is12HourFormat());
        listView.setAdapter(adapter);
        adapter.notifyDataSetChanged();

    }

    @Override
    public void onStop() {
        super.onStop();
        adapter = new WeatherListAdapter(n(), null, adapterItems,
                timeZone, utcOffset,
                AdState.dailyAd, isFahrenheit(), is12HourFormat());
        listView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }
}
