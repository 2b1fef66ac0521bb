/*
 * Shows one address's weather as a page of the home pager and drives its loading. onCreate reads
 * the address and page position from the arguments and registers with the shared time ticker.
 * onCreateView draws the forecast held in memory or cached in ApplicationModules, then starts a
 * request unless one is done or pending. WeatherRequestClient answers through onRequestSuccess or
 * the two error callbacks, which clear the requesting flag, cache a good forecast and redraw. The
 * loaded and requesting flags live on the fragment and survive view recreation; every view update
 * checks rootView, so calls that arrive with no view only change state.
 */
package com.evtevia.weather.forecasr.live.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.evtevia.weather.forecast.local.daily.live.storm.radar.maps.R;
import com.evtevia.weather.forecasr.live.MainActivity;
import com.evtevia.weather.forecasr.live.database.ApplicationModules;
import com.evtevia.weather.forecasr.live.location.LocationRequestType;
import com.evtevia.weather.forecasr.live.models.location.Address;
import com.evtevia.weather.forecasr.live.models.weather.Currently;
import com.evtevia.weather.forecasr.live.models.weather.DataDay;
import com.evtevia.weather.forecasr.live.models.weather.DataHour;
import com.evtevia.weather.forecasr.live.models.weather.WeatherEntity;
import com.evtevia.weather.forecasr.live.request.WeatherRequestClient;
import com.evtevia.weather.forecasr.live.utils.AppHelper;
import com.evtevia.weather.forecasr.live.utils.DateFormatter;
import com.evtevia.weather.forecasr.live.weather.AdState;
import com.utility.DebugLog;

import java.util.ArrayList;

/**
 * The home page of one address: the current conditions of its forecast (the cached one first,
 * then a fresh one from the weather service), the place's local time kept current by the minute
 * tick, and the ways into the hourly and daily lists and the detail dialogs.
 */
public class WeatherPageFragment extends BaseWeatherFragment {
    private static final String KEY_ADDRESS = "KEY_ADDRESS";
    private static final String KEY_POSITION = "KEY_POSITION";

    private final WeatherDetailDialogs detailDialogs = new WeatherDetailDialogs();
    /**
     * Held in one field so unregister receives the very object that was registered; a fresh method
     * reference would be a different Runnable.
     */
    private final Runnable timeTickTask = this::updateTime;
    private Address address;
    private int position;
    private WeatherRequestClient weatherClient;
    private WeatherEntity weatherEntity;
    /**
     * The place's offset from UTC in milliseconds; it stays 0 until a forecast with a readable
     * offset is shown.
     */
    private int utcOffset = 0;
    /**
     * Set only by a successful, parsed response and never by the cache, so a page showing cached
     * data still asks the service.
     */
    private boolean loaded = false;
    private boolean requesting = false;
    private boolean locationFailed = false;

    private View rootView;
    private View progressView;
    private View locationFailedView;
    private TextView messageText;
    private TextView timeText;
    private TextView temperatureText;
    private TextView unitText;
    private TextView summaryText;
    private ImageView iconView;

    public static WeatherPageFragment newInstance(Address address, int position) {
        Bundle args = new Bundle();
        args.putSerializable(KEY_ADDRESS, address);
        args.putInt(KEY_POSITION, position);
        WeatherPageFragment fragment = new WeatherPageFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        address = (Address) args.getSerializable(KEY_ADDRESS);
        position = args.getInt(KEY_POSITION);
        weatherClient = new WeatherRequestClient(this);
        // Registered for the fragment's whole life, not just the view's; ticks with no view or no
        // forecast do nothing in updateTime.
        AdState.timeTicker.register(timeTickTask);
    }

    @Override
    public void onDestroy() {
        AdState.timeTicker.unregister(timeTickTask);
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_page_weather, container, false);
        progressView = rootView.findViewById(R.id.pb_page_loading);
        locationFailedView = rootView.findViewById(R.id.tv_page_location_failed);
        messageText = rootView.findViewById(R.id.tv_page_message);
        timeText = rootView.findViewById(R.id.tv_page_time);
        temperatureText = rootView.findViewById(R.id.tv_page_temperature);
        unitText = rootView.findViewById(R.id.tv_page_unit);
        summaryText = rootView.findViewById(R.id.tv_page_summary);
        iconView = rootView.findViewById(R.id.iv_page_icon);

        rootView.findViewById(R.id.ll_page_current).setOnClickListener(this::onCurrentClick);
        rootView.findViewById(R.id.btn_page_details).setOnClickListener(this::onDetailsClick);
        rootView.findViewById(R.id.btn_page_hourly).setOnClickListener(this::onHourlyClick);
        rootView.findViewById(R.id.btn_page_daily).setOnClickListener(this::onDailyClick);

        updateLocationFailedView();
        // A forecast kept from an earlier view of this fragment wins over the database copy.
        WeatherEntity cached = weatherEntity != null ? weatherEntity
                : ApplicationModules.getInstants().getWeatherData(getContext(), getAddressName());
        if (cached != null) {
            showWeather(cached);
        }
        // Skipped when a response already arrived or a request is pending, so recreating the view
        // does not send another request.
        if (!loaded && !requesting) {
            loadWeather();
        }
        // This restores the spinner for a request still pending from before the view was
        // recreated.
        progressView.setVisibility(requesting ? View.VISIBLE : View.GONE);
        updateMessage();
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Now the page sits in the pager; if it is the one shown, the background follows it.
        applyBackgroundIfShown();
    }

    @Override
    public void onDestroyView() {
        // rootView doubles as the marker that the view exists; every view update checks it first.
        rootView = null;
        super.onDestroyView();
    }

    private String getAddressName() {
        return address.getFormatted_address();
    }

    public boolean isCurrentAddress() {
        return address != null && address.isCurrentAddress;
    }

    /**
     * True once a forecast has come from the service, and while one is on its way.
     */
    public boolean isLoaded() {
        return loaded || requesting;
    }

    /**
     * The weather type of the forecast shown, which chooses the home background.
     */
    public String getWeatherType() {
        if (weatherEntity == null || weatherEntity.getCurrently() == null) {
            // With no forecast, the default background is used.
            return AppHelper.DEFAULT_BACKGROUND;
        }
        // The icon name of the current conditions serves as the weather type.
        return weatherEntity.getCurrently().getIcon();
    }

    /**
     * Asks the weather service for this address's forecast. Without coordinates or network the
     * page keeps what it shows.
     */
    public void loadWeather() {
        // Returns without touching the flags, so a page with nothing to show keeps the "No weather
        // data" message.
        if (address == null || address.getGeometry() == null || address.getGeometry().getLocation() == null
                || !AppHelper.isNetworkAvailable(getContext())) {
            return;
        }
        // Set before the request so onCreateView, resume and updateMessage all see the load as
        // pending.
        requesting = true;
        if (rootView != null) {
            progressView.setVisibility(View.VISIBLE);
        }
        updateMessage();
        // The answer comes back through onRequestSuccess, onRequestError or onErrorResponse.
        weatherClient.requestWeather(address.getGeometry().getLocation().getLat(),
                address.getGeometry().getLocation().getLng(), getAddressName());
    }

    /**
     * The home screen is in front again: the page shows the present time and units, and loads its
     * forecast if it still has none.
     */
    public void resume() {
        redraw();
        if (!isLoaded()) {
            loadWeather();
        }
    }

    /**
     * Redraws the current conditions in the units and formats now chosen.
     */
    public void redraw() {
        if (rootView == null || weatherEntity == null) {
            return;
        }
        Currently currently = weatherEntity.getCurrently();
        // The forecast's temperature is Fahrenheit; both branches round to whole degrees, so 71.6
        // shows as 72 °F.
        double temperature = currently.getTemperature();
        if (isFahrenheit()) {
            temperatureText.setText(String.valueOf(Math.round(temperature)));
            unitText.setText("°F");
        } else {
            temperatureText.setText(String.valueOf(Math.round(AppHelper.toCelsius(temperature))));
            unitText.setText("°C");
        }
        summaryText.setText(AppHelper.translateSummary(currently.getSummary(), getContext()));
        iconView.setImageResource(AppHelper.getWeatherIcon(currently.getIcon()));
        // The time line is redrawn as well, so resume also brings the clock up to date.
        updateTime();
    }

    private void updateTime() {
        if (rootView == null || weatherEntity == null) {
            return;
        }
        // Shows the current moment shifted by the place's offset, in the chosen time format.
        timeText.setText(DateFormatter.formatCurrentTime(utcOffset, AppHelper.getTimeFormat(getContext())));
    }

    public void setLocationFailed(boolean failed) {
        locationFailed = failed;
        updateLocationFailedView();
    }

    private void updateLocationFailedView() {
        if (rootView != null) {
            // Before the view exists the flag is only kept; onCreateView applies it.
            locationFailedView.setVisibility(locationFailed ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * "No weather data" shows while the page has no forecast and none is on its way.
     */
    private void updateMessage() {
        if (rootView != null) {
            messageText.setVisibility(weatherEntity == null && !requesting ? View.VISIBLE : View.GONE);
        }
    }

    private void showWeather(WeatherEntity entity) {
        weatherEntity = entity;
        try {
            // The offset is in hours and may be fractional ("5.5").
            utcOffset = (int) (Float.parseFloat(entity.getOffset()) * DateUtils.HOUR_IN_MILLIS);
        } catch (NumberFormatException | NullPointerException e) {
            utcOffset = 0;
        }
        updateMessage();
        redraw();
        // The home background follows the new weather type only when this page is the one shown.
        applyBackgroundIfShown();
    }

    /**
     * Whether this page is the pager's current page.
     */
    private boolean isShownPage() {
        if (rootView == null) {
            return false;
        }
        ViewParent parent = rootView.getParent();
        // The page's view sits inside the pager's child views, so the walk goes up until it meets
        // a ViewPager.
        while (parent != null && !(parent instanceof ViewPager)) {
            parent = parent.getParent();
        }
        // Compares with the position given at creation; a page outside any pager never counts as
        // shown.
        return parent != null && ((ViewPager) parent).getCurrentItem() == position;
    }

    private void applyBackgroundIfShown() {
        if (isShownPage()) {
            mainActivity.applyBackground(getWeatherType());
        }
    }

    @Override
    public void onTemperatureUnitChanged() {
        redraw();
    }

    @Override
    public void onTimeFormatChanged() {
        updateTime();
    }

    @Override
    public void onRequestSuccess(LocationRequestType type, String response, String requestId) {
        super.onRequestSuccess(type, response, requestId);
        // The client also reports other request types; only the weather answer is handled here.
        if (type != LocationRequestType.WEATHER_REQUEST) {
            return;
        }
        requesting = false;
        if (rootView != null) {
            progressView.setVisibility(View.GONE);
        }
        WeatherEntity entity = AppHelper.parseWeatherEntity(response);
        // An unreadable answer keeps whatever forecast is shown and leaves loaded false, so a
        // later resume asks again.
        if (entity == null || entity.getCurrently() == null) {
            updateMessage();
            return;
        }
        loaded = true;
        // A failed save is only logged; the fresh forecast is still shown.
        try {
            ApplicationModules.getInstants().saveWeatherData(getContext(), getAddressName(), entity);
        } catch (Exception e) {
            DebugLog.loge(e);
        }
        showWeather(entity);
    }

    @Override
    public void onRequestError(LocationRequestType type, int code, String message) {
        super.onRequestError(type, code, message);
        onLoadFailed(message);
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        super.onErrorResponse(error);
        onLoadFailed(String.valueOf(error));
    }

    private void onLoadFailed(String message) {
        DebugLog.loge("weather of " + getAddressName() + " failed: " + message);
        // loaded keeps its value, so a page that never loaded asks again on the next resume.
        requesting = false;
        if (rootView != null) {
            progressView.setVisibility(View.GONE);
        }
        updateMessage();
    }

    private void onCurrentClick(View view) {
        // The current-conditions dialog also needs today's day entry, taken as the first of the
        // daily list.
        if (weatherEntity == null || AppHelper.isListEmpty(getDays())) {
            return;
        }
        // Today's date at the place, in the day-key form that the dialog compares with.
        String today = DateFormatter.formatCurrentTime(utcOffset, DateFormatter.DAY_KEY_PATTERN);
        detailDialogs.showCurrently(n(), weatherEntity.getCurrently(), utcOffset, today, getDays().get(0));
    }

    private void onDetailsClick(View view) {
        if (weatherEntity == null) {
            return;
        }
        detailDialogs.showWeatherDetail(n(), weatherEntity, weatherEntity.getCurrently(), utcOffset);
    }

    private void onHourlyClick(View view) {
        // The hourly list reads the moon phase from the first day, so it needs at least one.
        if (weatherEntity == null || AppHelper.isListEmpty(getDays())) {
            return;
        }
        Bundle args = createListArguments();
        // The hours are added to the shared list arguments.
        args.putSerializable("KEY_HOURLY", getHours());
        HourlyListFragment fragment = new HourlyListFragment();
        fragment.setArguments(args);
        // The activity keeps the screen in its field before showing it.
        mainActivity.hourlyListFragment = fragment;
        openScreen(fragment);
    }

    private void onDailyClick(View view) {
        if (weatherEntity == null) {
            return;
        }
        DailyWeatherFragment fragment = new DailyWeatherFragment();
        fragment.setArguments(createListArguments());
        mainActivity.dailyWeatherFragment = fragment;
        openScreen(fragment);
    }

    private ArrayList<DataHour> getHours() {
        if (weatherEntity.getHourly() == null || weatherEntity.getHourly().getData() == null) {
            return new ArrayList<>();
        }
        // Each call copies the data into a new ArrayList, a Serializable list that the Bundle can
        // hold.
        return new ArrayList<>(weatherEntity.getHourly().getData());
    }

    private ArrayList<DataDay> getDays() {
        if (weatherEntity.getDaily() == null || weatherEntity.getDaily().getData() == null) {
            return new ArrayList<>();
        }
        return new ArrayList<>(weatherEntity.getDaily().getData());
    }

    private Bundle createListArguments() {
        Bundle args = new Bundle();
        args.putSerializable("KEY_DAY", getDays());
        // KEY_OFFSET is in milliseconds, and KEY_ADDRESS_NAME is how WeatherListAdapter later
        // finds the address of a daily list.
        args.putString("KEY_TIMEZONE", weatherEntity.getTimezone());
        args.putInt("KEY_OFFSET", utcOffset);
        args.putString("KEY_ADDRESS_NAME", getAddressName());
        return args;
    }

    /**
     * Shows a list screen over the home pages; back (MainActivity.handleBackPress) brings the
     * pages back.
     */
    private void openScreen(Fragment fragment) {
        mainActivity.showPlainBackground(AppHelper.getBackgroundRes(getWeatherType()));
        mainActivity.setNavigationIcon(getResources().getDrawable(R.drawable.ic_back));
        mainActivity.setLocationViewsEnabled(true);
        // The drawer stays closed and locked while the list screen is up.
        NavigationDrawerFragment.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        mainActivity.showFragment(fragment, true);
    }
}
