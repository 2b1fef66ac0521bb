/*
 * Loads and lists hourly weather for one place and moment. newInstance packs address, time zone,
 * coordinates and time into the arguments; onCreate unpacks them and creates the request client,
 * and onCreateView builds the screen only when an address was given. loadWeather first tries the
 * local cache, keyed by time and by the address or a fixed key for the current location. On a miss
 * it requests the data over the network, and onRequestSuccess shows the parsed result and saves it
 * under the same address key. showWeather derives the UTC offset, fills hourlyItems and binds the
 * adapter, while the loading flag decides whether the empty-state banner is added.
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
import com.evtevia.weather.forecasr.live.database.ApplicationModules;
import com.evtevia.weather.forecasr.live.location.LocationRequestType;
import com.evtevia.weather.forecasr.live.request.WeatherRequestClient;
import com.evtevia.weather.forecasr.live.utils.AdHelper;
import com.evtevia.weather.forecasr.live.utils.AppHelper;
import com.evtevia.weather.forecasr.live.utils.DateFormatter;
import com.evtevia.weather.forecasr.live.models.weather.DataDay;
import com.evtevia.weather.forecasr.live.models.weather.DataHour;
import com.evtevia.weather.forecasr.live.models.weather.WeatherEntity;
import com.evtevia.weather.forecasr.live.weather.AdState;
import com.utility.DebugLog;
import com.utility.SharedPreference;
import com.utility.UtilsLib;

import java.util.ArrayList;
import java.util.List;

public class HourlyWeatherFragment extends BaseWeatherFragment {
    private ArrayList<Object> hourlyItems = new ArrayList<>();
    private ListView listView;
    private WeatherListAdapter adapter;
    private TextView addressText;
    private TextView timeText;
    private String timeZone;
    private String addressName;
    /**
     * Multiplied by 1000 before formatting, so it holds seconds; it is also the time used for the
     * cache lookup and the request.
     */
    private long timeMillis;
    private Toolbar toolbar;
    private LinearLayout bannerBottom, emptyBanner;
    private WeatherRequestClient weatherLoader;

    private double latitude;

    private double longitude;
    /**
     * In milliseconds; stays 0 until showWeather parses the offset, so the first title from
     * initViews is formatted with a zero offset.
     */
    private int utcOffset = 0;
    private View rootView, progressBar;
    private ImageView darkBackground;
    private DataDay dayData;
    /**
     * Selects the fixed cache key CURRENT_ADDRESS instead of the address name, both when reading
     * and when saving; it must be set before onCreateView to affect the lookup.
     */
    private boolean useCurrentLocation = false;

    public void setUseCurrentLocation(boolean b) {
        useCurrentLocation = b;
    }

    /**
     * Optional; showWeather adds the moon phase only when a day was set before it runs.
     */
    public void setDataDay(DataDay day) {
        dayData = day;
    }

    /**
     * The bundle keys written here must match the ones read back in onCreate.
     */
    public static HourlyWeatherFragment newInstance(String address, String timeZone, double latitude, double longitude, long time) {
        Bundle B = new Bundle();
        DebugLog.loge("address_name: " + address);
        B.putString("address_name", address);
        B.putString("timeZone", timeZone);
        B.putDouble("latitude", latitude);
        B.putDouble("longitude", longitude);
        B.putLong("time", time);
        HourlyWeatherFragment f = new HourlyWeatherFragment();
        f.setArguments(B);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle budFetch = getArguments();
        // Without address_name every field stays unset and weatherLoader stays null; onCreateView
        // then falls back to the base view.
        if (budFetch != null && budFetch.containsKey("address_name")) {
            addressName = budFetch.getString("address_name");
            timeZone = budFetch.getString("timeZone");
            latitude = budFetch.getDouble("latitude");
            longitude = budFetch.getDouble("longitude");
            timeMillis = budFetch.getLong("time");
            weatherLoader = new WeatherRequestClient(this);

            DebugLog.loge("address_name: " + addressName);
        }
    }

    /**
     * True until data is shown or a request succeeds; while true, updateBottomBanner adds only the
     * bottom banner, never the empty-state one.
     */
    private boolean loading = true;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A null address skips initViews and loadWeather entirely, so none of this class's views
        // are created in that case.
        if (addressName != null) {
            //inflate view
            rootView = inflater.inflate(R.layout.fragment_list_hourly, container, false);
            initViews();
            loadWeather();
            return rootView;

        } else {
            return super.onCreateView(inflater, container, savedInstanceState);
        }

    }

    private void initViews() {
        progressBar = rootView.findViewById(R.id.progressBar);
        toolbar = rootView.findViewById(R.id.toolbar_hourly);
        addressText = rootView.findViewById(R.id.tv_address_name);
        timeText = rootView.findViewById(R.id.tv_hourly_time);
        listView = (ListView) rootView.findViewById(R.id.lvHour);
        bannerBottom = (LinearLayout) rootView.findViewById(R.id.ll_banner_bottom);
        emptyBanner = (LinearLayout) rootView.findViewById(R.id.ll_banner_empty);
        darkBackground = rootView.findViewById(R.id.iv_dark_background);


        updateBottomBanner();
        progressBar.setVisibility(View.VISIBLE);

        addressText.setText(addressName);
        // timeMillis is in seconds, e.g. 1,500,000,000 becomes 1,500,000,000,000 ms; utcOffset is
        // still 0 at this point.
        timeText.setText(getContext().getString(R.string.title_hourly_weather) + " " + DateFormatter.formatDateTime(context, (timeMillis * 1000), utcOffset, AppHelper.getTimeFormat(getContext())));


        ((AppCompatActivity) getContext()).setSupportActionBar(toolbar);
        ((AppCompatActivity) getContext()).getSupportActionBar().setHomeButtonEnabled(true);
        ((AppCompatActivity) getContext()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        updateDarkBackground();

    }

    public void updateDarkBackground() {

        if (!SharedPreference.getBoolean(getContext(), "KEY_DARK_BACKGROUND_ENABLE", false))
            darkBackground.setVisibility(View.GONE);
        else
            darkBackground.setVisibility(View.VISIBLE);
    }

    public void loadWeather() {
        // the current location is cached under a fixed key instead of its address
        String cachedAddressName = addressName;
        if (useCurrentLocation) {
            cachedAddressName = "CURRENT_ADDRESS";
        }
        // Cache lookup by time and address key; a null result means a miss.
        WeatherEntity data = ApplicationModules.getInstants().getHourlyWeatherData(getContext(),
                timeMillis, cachedAddressName);

        if (data != null) {
            loading = false;
            progressBar.setVisibility(View.GONE);
            showWeather(data);

        } else {
            // Offline with no cached data: show a toast and stop the spinner; loading stays true,
            // so the empty banner is not added.
            if (!UtilsLib.isNetworkConnect(getContext())) {
                UtilsLib.showToast(getContext(),
                        getContext().getString(R.string.network_not_found));
                progressBar.setVisibility(View.GONE);

            } else {
                // The client was built with this fragment, whose onRequestSuccess and
                // onRequestError overrides handle the reply.
                weatherLoader.requestHourlyWeather(latitude, longitude, timeMillis);
            }
        }
    }

    public void updateBottomBanner() {
        AdHelper.addAdView(bannerBottom, AdState.mainBanner);

        // Only after loading has finished with no rows; showWeather with an empty hourly list
        // calls this again, so both containers get the banner.
        if (!loading && hourlyItems.isEmpty()) {
            AdHelper.addAdView(emptyBanner, AdState.mainBanner);
        }
    }

    private void setHourlyData(List<DataHour> data) {
        if (data != null) {
            hourlyItems.clear();
            hourlyItems.addAll(data);
        }
    }

    public void showWeather(WeatherEntity data) {
        loading = false;

        if (data != null) {
            try {
                // The offset is a number of hours as text: 5.5 gives 5.5 × 3,600,000 = 19,800,000
                // ms and -3 gives -10,800,000. A non-numeric value keeps the previous offset,
                // which is 0 at first.
                utcOffset = (int) (Float.parseFloat(data.getOffset()) * 60 * 60 * 1000);
            } catch (NumberFormatException ignored) {
                //no utc offset
            }

            // The title is rebuilt with the parsed offset, now showing only the date.
            timeText.setText(getContext().getString(R.string.title_hourly_weather) + " " + DateFormatter.formatDate(n(), (timeMillis * 1000), utcOffset));

            setHourlyData(data.getHourly().getData());

            timeZone = data.getTimezone();
            adapter = new WeatherListAdapter(n(), hourlyItems, null,
                    data.getTimezone(), utcOffset,
                    AdState.hourlyAd, isFahrenheit(), is12HourFormat());
            if (dayData != null) {
                adapter.setMoonPhase(dayData.getMoonPhase());
            }
            listView.setAdapter(adapter);
            adapter.notifyDataSetChanged();
            // Empty result: hide the list, show the plain background and run updateBottomBanner
            // again now that loading is false, which adds the empty-state banner.
            if (hourlyItems.size() == 0) {
                listView.setVisibility(View.GONE);
                mainActivity.showPlainBackground(R.drawable.bg_search_location);

                updateBottomBanner();

            } else {
                listView.setVisibility(View.VISIBLE);
            }

        }
    }

    @Override
    public void onRequestSuccess(LocationRequestType requestType, String response, String requestId) {
        super.onRequestSuccess(requestType, response, requestId);
        // The spinner and the loading flag are cleared for every request type, before the type is
        // checked.
        progressBar.setVisibility(View.GONE);
        loading = false;

        if (requestType.equals(LocationRequestType.WEATHER_REQUEST_HOURLY)) {
            WeatherEntity data = AppHelper.parseWeatherEntity(response);
            if (data != null) {
                try {
                    // Data without a current block is neither shown nor cached.
                    if (data.getCurrently() != null) {
                        showWeather(data);
                        String cachedAddressName = addressName;
                        if (useCurrentLocation) {
                            cachedAddressName = "CURRENT_ADDRESS";
                        }
                        // Stored under the request id, with the same address key that loadWeather
                        // reads from.
                        ApplicationModules.getInstants().saveHourlyWeatherData(getContext(), requestId,
                                cachedAddressName,
                                data);

                    }
                } catch (Exception e) {
                    // Any failure while showing or saving is only logged; an exception inside
                    // showWeather skips the save.
                    DebugLog.loge(e);
                }

            }


        }
    }

    @Override
    public void onRequestError(LocationRequestType requestType, int code, String message) {
        super.onRequestError(requestType, code, message);
        // Only the spinner stops; loading stays true, so no empty-state banner appears after an
        // error.
        progressBar.setVisibility(View.GONE);
    }
}
