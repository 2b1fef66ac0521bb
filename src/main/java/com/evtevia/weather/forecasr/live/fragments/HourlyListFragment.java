/*
 * Shows hourly forecast rows passed in through the fragment arguments, together with the day list
 * from the same bundle. onCreateView inflates the layout, bumps the shared list-screen counter and
 * calls initViews. initViews sets up the toolbar and banner and reads hours, days, time zone,
 * offset and address. It then copies the hours into adapterItems and binds a WeatherListAdapter
 * carrying the moon phase of the first day. onActivityCreated, onPause and onStop each replace the
 * adapter with a fresh one over the same lists, reading the unit and clock settings again.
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
import com.evtevia.weather.forecasr.live.adapter.WeatherListAdapter;
import com.evtevia.weather.forecasr.live.utils.AdHelper;
import com.evtevia.weather.forecasr.live.models.weather.DataDay;
import com.evtevia.weather.forecasr.live.models.weather.DataHour;
import com.evtevia.weather.forecasr.live.weather.AdState;
import com.utility.SharedPreference;

import java.util.ArrayList;

public class HourlyListFragment extends BaseWeatherFragment {
    /**
     * Hour rows shown by the list, refilled in place from hourlyList.
     */
    private ArrayList<Object> adapterItems = new ArrayList<>();
    /**
     * Day list from the arguments; index 0 must be a DataDay because initViews reads its moon
     * phase.
     */
    private ArrayList<Object> dayItems = new ArrayList<>();
    private ArrayList<DataHour> hourlyList = new ArrayList<>();
    private ListView listView;
    private WeatherListAdapter adapter;
    private TextView addressText;
    private TextView timeText;
    private String timeZone;
    private String addressName;
    private Toolbar toolbar;
    private LinearLayout bottomBanner;
    private int utcOffset = 0;
    private View rootView;
    private ImageView darkBackground;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        //inflate view

        rootView = inflater.inflate(R.layout.fragment_list_hourly, container, false);
        // Static counter shared with the other list screens, raised on every view creation.
        AdState.listScreenCount += 1;

        initViews();
        return rootView;

    }

    private void syncAdapterItems() {
        // A missing KEY_HOURLY leaves the previous rows untouched instead of failing on addAll.
        if (hourlyList == null) return;
        adapterItems.clear();
        adapterItems.addAll(hourlyList);
    }

    private void initViews() {
        toolbar = (Toolbar) rootView.findViewById(R.id.toolbar_hourly);
        addressText = (TextView) rootView.findViewById(R.id.tv_address_name);
        timeText = (TextView) rootView.findViewById(R.id.tv_hourly_time);
        listView = (ListView) rootView.findViewById(R.id.lvHour);
        bottomBanner = (LinearLayout) rootView.findViewById(R.id.ll_banner_bottom);
        darkBackground = rootView.findViewById(R.id.iv_dark_background);

        ((AppCompatActivity) getContext()).setSupportActionBar(toolbar);
        ((AppCompatActivity) getContext()).getSupportActionBar().setHomeButtonEnabled(true);
        ((AppCompatActivity) getContext()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        updateBottomBanner();

        Bundle bundle = getArguments();
        // Unchecked casts: KEY_HOURLY is expected to hold DataHour items and KEY_DAY a list
        // starting with a DataDay.
        hourlyList = (ArrayList<DataHour>) bundle.getSerializable("KEY_HOURLY");
        dayItems = (ArrayList<Object>) bundle.getSerializable("KEY_DAY");
        syncAdapterItems();
        timeZone = bundle.getString("KEY_TIMEZONE");
        // getInt yields 0 when the offset key is absent.
        utcOffset = bundle.getInt("KEY_OFFSET");
        addressName = bundle.getString("KEY_ADDRESS_NAME");
        addressText.setText(addressName);

        timeText.setText(getContext().getString(R.string.title_hourly_weather));

        adapter = new WeatherListAdapter(n(), adapterItems, dayItems, timeZone, utcOffset, AdState.hourlyAd,
                isFahrenheit(), is12HourFormat());
        // Requires dayItems to be non-null and non-empty, since get(0) on an empty list throws
        // IndexOutOfBoundsException.
        adapter.setMoonPhase(((DataDay) dayItems.get(0)).getMoonPhase());
        listView.setAdapter(adapter);
        adapter.notifyDataSetChanged();

        // An empty hour list hides the ListView and switches the main activity to a plain
        // background.
        if (adapterItems.size() == 0) {
            listView.setVisibility(View.GONE);
            mainActivity.showPlainBackground(R.drawable.bg_search_location);
        } else {
            listView.setVisibility(View.VISIBLE);
        }

        updateDarkBackground();
    }

    public void updateDarkBackground() {

        // The preference defaults to false, so the dark overlay stays hidden unless the setting is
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

        adapter = new WeatherListAdapter(n(), adapterItems, dayItems, timeZone,
                utcOffset, AdState.hourlyAd, isFahrenheit(), is12HourFormat());
        listView.setAdapter(adapter);
        adapter.notifyDataSetChanged();

    }

    @Override
    public void onStop() {
        super.onStop();

        adapter = new WeatherListAdapter(n(), adapterItems, dayItems, timeZone,
                utcOffset, AdState.hourlyAd, isFahrenheit(),
                is12HourFormat());
        listView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // In the support fragment lifecycle this runs after onCreateView, so the adapter built in
        // initViews is at once replaced by one built from the same arguments.
        adapter = new WeatherListAdapter(n(), adapterItems, dayItems, timeZone, utcOffset, AdState.hourlyAd,
                isFahrenheit(), is12HourFormat());
        listView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }
}
