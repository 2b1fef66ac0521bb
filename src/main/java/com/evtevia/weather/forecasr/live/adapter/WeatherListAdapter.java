/*
 * Adapts a list of hourly or daily forecast items, plus an optional ad view, to the rows of a list
 * view. The constructor picks which list drives the rows, and getAdPosition and toItemIndex map
 * every row position to either the ad or an item index, so getCount, getItem, getItemViewType and
 * getView all agree. Taps go out through WeatherDetailDialogs for details, or through MainActivity
 * to open a day's hourly forecast. The address for that forecast is recovered from the daily list
 * screen that fills the fragment container.
 */
package com.evtevia.weather.forecasr.live.adapter;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.evtevia.weather.forecast.local.daily.live.storm.radar.maps.R;
import com.evtevia.weather.forecasr.live.MainActivity;
import com.evtevia.weather.forecasr.live.database.ApplicationModules;
import com.evtevia.weather.forecasr.live.fragments.HourlyWeatherFragment;
import com.evtevia.weather.forecasr.live.fragments.WeatherDetailDialogs;
import com.evtevia.weather.forecasr.live.models.location.Address;
import com.evtevia.weather.forecasr.live.models.weather.DataDay;
import com.evtevia.weather.forecasr.live.models.weather.DataHour;
import com.evtevia.weather.forecasr.live.utils.AdHelper;
import com.evtevia.weather.forecasr.live.utils.AppHelper;
import com.evtevia.weather.forecasr.live.utils.DateFormatter;
import com.utility.DebugLog;
import com.utility.UtilsLib;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Rows of the weather lists. With hourly items it shows one row per hour (the day items then only
 * give each hour its moon phase); without them, one row per day. An ad view, when given, is one more row.
 * Tapping an hour opens its detail dialog; tapping a day opens that day's hourly forecast, and
 * tapping a day's icon opens the day's detail dialog.
 */
public class WeatherListAdapter extends BaseAdapter {
    /**
     * The two view types let the list recycle ad containers and weather rows separately, so
     * getView never receives one kind of view for the other.
     */
    private static final int TYPE_WEATHER = 0;
    private static final int TYPE_AD = 1;
    /** The ad row comes after this many weather rows (or last, in a shorter list). */
    private static final int AD_POSITION = 3;

    private final Context context;
    /**
     * The list that drives the rows: the hourly items when given, else the day items, else an
     * empty list, so it is never null.
     */
    private final List<Object> items;
    /**
     * Never null; only findMoonPhase searches it.
     */
    private final List<Object> dayItems;
    private final String timeZone;
    /**
     * The place's UTC offset in milliseconds, used for the hour times and for today's date.
     */
    private final int offsetMillis;
    private final View adView;
    private final boolean fahrenheit;
    private final boolean is12Hour;
    private final WeatherDetailDialogs detailDialogs = new WeatherDetailDialogs();
    /**
     * Null until setMoonPhase is called; once set, it wins over the per-day lookup for every hour.
     */
    private String moonPhase;

    public WeatherListAdapter(Context context, ArrayList<Object> hourlyItems, ArrayList<Object> dayItems,
                              String timeZone, int offsetMillis, View adView, boolean fahrenheit, boolean is12Hour) {
        this.context = context;
        if (hourlyItems != null) {
            items = hourlyItems;
        } else if (dayItems != null) {
            items = dayItems;
        } else {
            items = Collections.emptyList();
        }
        this.dayItems = dayItems != null ? dayItems : Collections.emptyList();
        this.timeZone = timeZone;
        this.offsetMillis = offsetMillis;
        this.adView = adView;
        this.fahrenheit = fahrenheit;
        this.is12Hour = is12Hour;
    }

    /**
     * The moon phase shown in the hours' detail dialogs (hours carry none of their own). Without
     * it, an hour takes the moon phase of its day among the day items.
     */
    public void setMoonPhase(String moonPhase) {
        this.moonPhase = moonPhase;
    }

    /**
     * Example: with 10 items the ad is row 3; with 2 items it is row 2, after both; with no items
     * it is row 0, the only row.
     */
    private int getAdPosition() {
        return Math.min(AD_POSITION, items.size());
    }

    private boolean isAdRow(int position) {
        return adView != null && position == getAdPosition();
    }

    /**
     * Rows after the ad are shifted down by one. Example: with 10 items and an ad, row 4 maps to
     * item 3, while row 2 stays item 2.
     */
    private int toItemIndex(int position) {
        return adView != null && position > getAdPosition() ? position - 1 : position;
    }

    @Override
    public int getCount() {
        // There is one extra row only when an ad view was given.
        return items.size() + (adView != null ? 1 : 0);
    }

    @Override
    public Object getItem(int position) {
        return isAdRow(position) ? adView : items.get(toItemIndex(position));
    }

    @Override
    public long getItemId(int position) {
        // The row position doubles as the id, so ids do not follow an item when the list changes.
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return isAdRow(position) ? TYPE_AD : TYPE_WEATHER;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (isAdRow(position)) {
            // A recycled ad row is reused as the container, and the ad view is handed to
            // AdHelper.addAdView with it.
            FrameLayout container = convertView instanceof FrameLayout ? (FrameLayout) convertView : new FrameLayout(context);
            AdHelper.addAdView(container, adView);
            return container;
        }
        // Because of the two view types, weather rows are only recycled from weather rows, so a
        // non-null convertView already holds the row's child views.
        View row = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.item_weather_row, parent, false);
        TextView timeText = row.findViewById(R.id.tv_row_time);
        ImageView iconView = row.findViewById(R.id.iv_row_icon);
        TextView summaryText = row.findViewById(R.id.tv_row_summary);
        TextView temperatureText = row.findViewById(R.id.tv_row_temperature);

        Object item = items.get(toItemIndex(position));
        if (item instanceof DataHour) {
            DataHour hour = (DataHour) item;
            // Hour times are Unix seconds, hence the conversion to milliseconds before formatting
            // at the place's offset; the pattern follows the 12- or 24-hour setting.
            timeText.setText(DateFormatter.formatTime(context, hour.getTime() * 1000L, offsetMillis,
                    is12Hour ? "EEE hh:mm a" : "EEE HH:mm"));
            iconView.setImageResource(AppHelper.getWeatherIcon(hour.getIcon()));
            summaryText.setText(AppHelper.translateSummary(hour.getSummary(), context));
            temperatureText.setText(formatTemperature(hour.getTemperature()));
            // A recycled day row may still carry an icon listener, so the hour row clears it; only
            // the whole row opens the hour's detail.
            iconView.setOnClickListener(null);
            iconView.setClickable(false);
            row.setOnClickListener(view -> showHourDetail(hour));
        } else if (item instanceof DataDay) {
            DataDay day = (DataDay) item;
            timeText.setText(AppHelper.formatDay(day.getTime(), getToday(), context));
            iconView.setImageResource(AppHelper.getWeatherIcon(day.getIcon()));
            summaryText.setText(AppHelper.translateSummary(day.getSummary(), context));
            // Days show their high and low, each converted to the chosen unit.
            temperatureText.setText(formatTemperature(day.getTemperatureMax()) + " / "
                    + formatTemperature(day.getTemperatureMin()));
            iconView.setOnClickListener(view -> showDayDetail(day));
            row.setOnClickListener(view -> openDayForecast(day));
        }
        return row;
    }

    /**
     * Temperatures arrive in Fahrenheit; Celsius is computed when that is the chosen unit.
     */
    private String formatTemperature(double fahrenheitValue) {
        // The value is rounded to a whole degree after any conversion. Example: 71.6 with
        // Fahrenheit chosen shows "72°".
        long value = Math.round(fahrenheit ? fahrenheitValue : AppHelper.toCelsius(fahrenheitValue));
        return value + "°";
    }

    /**
     * Today's date at the place, in the form the detail dialogs compare with.
     */
    private String getToday() {
        return DateFormatter.formatCurrentTime(offsetMillis, DateFormatter.DAY_KEY_PATTERN);
    }

    private void showHourDetail(DataHour hour) {
        try {
            // The hour is passed with no day. Any failure while showing the dialog is logged, so a
            // tap cannot crash the list.
            detailDialogs.showHourlyItem(context, null, hour, offsetMillis, getToday(), findMoonPhase(hour));
        } catch (Exception e) {
            DebugLog.loge(e);
        }
    }

    private String findMoonPhase(DataHour hour) {
        if (moonPhase != null) {
            return moonPhase;
        }
        // Days are in order, each starting at its local midnight: the hour belongs to the last day
        // that starts at or before it.
        DataDay hourDay = null;
        // Items that are not DataDay are skipped. The first day is taken even when it starts after
        // the hour, so an hour before all days still gets the first day's phase. Example: with
        // days at 0, 86400 and 172800 and an hour at 90000, the second day is taken and the loop
        // stops at the third.
        for (Object item : dayItems) {
            if (!(item instanceof DataDay)) {
                continue;
            }
            DataDay day = (DataDay) item;
            if (hourDay == null || day.getTime() <= hour.getTime()) {
                hourDay = day;
            } else {
                break;
            }
        }
        // The result is null only when there are no day items at all.
        return hourDay == null ? null : hourDay.getMoonPhase();
    }

    private void showDayDetail(DataDay day) {
        try {
            // This is the same dialog method the hours use, given the day and no hour.
            detailDialogs.showHourlyItem(context, day, null, offsetMillis, getToday(), day.getMoonPhase());
        } catch (Exception e) {
            DebugLog.loge(e);
        }
    }

    /**
     * Opens the hourly forecast of one day, for the address whose daily list is open.
     */
    private void openDayForecast(DataDay day) {
        // The address is looked up before the fragment is built; without coordinates the user sees
        // a toast and nothing opens.
        MainActivity activity = MainActivity.getInstance();
        Address address = findListAddress(activity);
        if (address == null || address.getGeometry() == null || address.getGeometry().getLocation() == null) {
            UtilsLib.showToast(context, R.string.lbl_location_not_found);
            return;
        }
        HourlyWeatherFragment fragment = HourlyWeatherFragment.newInstance(address.getFormatted_address(), timeZone,
                address.getGeometry().getLocation().getLat(), address.getGeometry().getLocation().getLng(),
                day.getTime());
        fragment.setDataDay(day);
        fragment.setUseCurrentLocation(address.isCurrentAddress);
        // The activity keeps the new fragment in its field before showing it.
        activity.hourlyWeatherFragment = fragment;
        activity.showFragment(fragment, true);
    }

    /**
     * The daily list shown (dailyWeatherFragment is cleared by any back press, also one that returns to
     * the list) carries only its address's name (KEY_ADDRESS_NAME); the address itself, with its
     * coordinates, is looked up among the stored ones.
     */
    private Address findListAddress(MainActivity activity) {
        // The daily list is whatever fragment currently fills the container; its arguments are
        // those WeatherPageFragment built for it.
        Fragment list = activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        if (list == null) {
            return null;
        }
        Bundle args = list.getArguments();
        String name = args == null ? null : args.getString("KEY_ADDRESS_NAME");
        if (name == null) {
            return null;
        }
        // Names are matched exactly and the first match wins, so the current address, listed
        // first, is preferred over a saved address with the same name.
        for (Address address : ApplicationModules.getAddressList(context)) {
            if (name.equals(address.getFormatted_address())) {
                return address;
            }
        }
        return null;
    }
}
