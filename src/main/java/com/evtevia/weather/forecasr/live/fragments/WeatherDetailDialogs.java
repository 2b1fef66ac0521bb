/*
 * Builds and shows three full-width, centered popup dialogs of weather readings: current
 * conditions with today's range, a detailed current-conditions sheet with sun and moon data, and a
 * sheet for one forecast day or hour. Each show method inflates its layout once and keeps the view
 * and its child widgets in fields. Every later call refills those same widgets, detaches the view
 * from its previous dialog and wraps it in a new Dialog. Unit choices are read from stored
 * preferences on each call: isFahrenheit and is12HourFormat for temperature and clock, and string
 * keys for wind, pressure and precipitation compared against enum names. Model values are shown as
 * is for the base choice and passed through AppHelper converters otherwise.
 */
package com.evtevia.weather.forecasr.live.fragments;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evtevia.weather.forecast.local.daily.live.storm.radar.maps.R;
import com.evtevia.weather.forecasr.live.database.PreferenceHelper;
import com.evtevia.weather.forecasr.live.utils.AppHelper;
import com.evtevia.weather.forecasr.live.utils.DateFormatter;
import com.evtevia.weather.forecasr.live.models.Precipitation;
import com.evtevia.weather.forecasr.live.models.Pressure;
import com.evtevia.weather.forecasr.live.models.WindSpeed;
import com.evtevia.weather.forecasr.live.models.weather.Currently;
import com.evtevia.weather.forecasr.live.models.weather.DataDay;
import com.evtevia.weather.forecasr.live.models.weather.DataHour;
import com.evtevia.weather.forecasr.live.models.weather.WeatherEntity;
import com.utility.DebugLog;
import com.utility.SharedPreference;

import java.text.DecimalFormat;

/**
 * One instance holds the cached views for all three dialogs. Each view is inflated from the
 * Context passed on the first call of its show method, and later calls refill that same view
 * whatever Context they pass.
 */
public class WeatherDetailDialogs {
    /**
     * Widgets of the current-conditions dialog, looked up once when showCurrently first inflates
     * currentlyView and refilled on each call.
     */
    private View currentlyView;
    private TextView currentDateText;
    private TextView currentHourText;
    private TextView currentTemperatureText;
    private TextView currentTemperatureUnitText;
    private TextView currentMaxTemperatureText;
    private TextView currentMinTemperatureText;
    private TextView currentWindText;
    private TextView currentRainProbabilityText;
    private TextView currentSummaryText;
    private ImageView currentSummaryIcon;
    private ImageView currentCloseButton;
    private View dialogContainer;

    /**
     * Widgets of the detailed current-conditions dialog, looked up together the first time
     * showWeatherDetail inflates detailView.
     */
    private View detailView;
    private TextView detailHumidityText;
    private TextView detailChanceOfRainText;
    private TextView detailPrecipitationText;
    private TextView detailApparentTemperatureText;
    private TextView detailSunriseText;
    private TextView detailDewPointText;
    private TextView detailCloudCoverText;
    private TextView detailUvIndexText;
    private TextView detailPressureText;
    private TextView detailSunsetText;
    private TextView detailMoonPhaseText;
    private ImageView detailWeatherIcon;
    private ImageView detailMoonPhaseIcon;
    private ImageView detailCloseButton;

    /**
     * Widgets of the day-or-hour dialog, package-private unlike the groups above. All are bound on
     * the first call of showHourlyItem, which switches some of them visible or gone depending on
     * whether a day or an hour is shown.
     */
    TextView itemSummaryText;
    TextView itemTimeText;
    TextView hourlyDateText;
    TextView itemHumidityText;
    TextView itemChanceOfRainText;
    TextView itemPrecipitationText;
    TextView itemWindSpeedText;
    TextView itemWindChillText;
    TextView itemDewPointText;
    TextView itemCloudCoverText;
    TextView itemPressureText;
    TextView itemTemperatureText;
    TextView itemMinTemperatureText;
    TextView itemMaxTemperatureText;
    TextView itemWindDirectionText;
    TextView ozoneText;
    TextView itemDayText;
    TextView itemUvIndexText;
    TextView itemMoonPhaseText;
    ImageView itemWeatherIcon;
    LinearLayout temperatureLayout;
    LinearLayout minMaxTemperatureLayout;
    TextView itemTemperatureUnitText;
    View itemCloseButton;
    /**
     * Root of the day-or-hour dialog; null means the layout still has to be inflated and its
     * widgets looked up.
     */
    private View itemView;

    /**
     * Shows the current conditions with today's min and max from dataDay, the clock shifted by
     * timeOffset and a date label built from todayDate. Any exception while filling or showing,
     * such as a null summary or a null dataDay, is caught and printed, and then no dialog appears.
     */
    public void showCurrently(Context context, Currently currently, int timeOffset, String todayDate, DataDay dataDay) {

        // Inflated with a null parent so the view can later be handed to any Dialog. The lookups
        // happen only here, so a layout change needs both the inflate and the matching field.
        if (currentlyView == null) {
            currentlyView = LayoutInflater.from(context).inflate(R.layout.dialog_detail_currently, null);

            currentDateText = currentlyView.findViewById(R.id.tvDate);
            currentHourText = currentlyView.findViewById(R.id.tvHour);
            currentTemperatureText = currentlyView.findViewById(R.id.tvTemperature);
            currentTemperatureUnitText = currentlyView.findViewById(R.id.tvTypeTemperature);
            currentMaxTemperatureText = currentlyView.findViewById(R.id.tvMaxTemperature);
            currentMinTemperatureText = currentlyView.findViewById(R.id.tvMinTemperature);
            currentRainProbabilityText = currentlyView.findViewById(R.id.tv_rain_probability);
            currentWindText = currentlyView.findViewById(R.id.tvWind);
            currentSummaryText = currentlyView.findViewById(R.id.tvSummary);
            currentSummaryIcon = currentlyView.findViewById(R.id.iv_summary);
            currentCloseButton = currentlyView.findViewById(R.id.iv_close_dialog);
            dialogContainer = currentlyView.findViewById(R.id.rl_dialog_container);
        }

        try {
            // The cached view still sits inside the previous dialog's content frame. Adding a view
            // that already has a parent throws, so the old parent is emptied before
            // setContentView.
            if (currentlyView.getParent() != null) ((ViewGroup) currentlyView.getParent()).removeAllViews();

            int icon = AppHelper.getWeatherIcon(currently.getIcon());
            // Humid conditions get their own icon
            if (currently.getSummary().contains("Humid")) {
                icon = R.drawable.humidity;
            }
            currentSummaryIcon.setImageResource(icon);
            currentDateText.setText(DateFormatter.formatDateLabel(context, todayDate));

            // The stored flag is false unless it reads "true", so the 24-hour "HH:mm" pattern is
            // the default; "hh:mm a" gives a time such as 07:05 PM.
            if (!is12HourFormat(context)) {
                currentHourText.setText(DateFormatter.formatCurrentTime(timeOffset, "HH:mm"));
            } else {
                currentHourText.setText(DateFormatter.formatCurrentTime(timeOffset, "hh:mm a"));
            }

            currentSummaryText.setText(AppHelper.translateSummary(currently.getSummary(), context));

            // In the Fahrenheit branch model values are rounded and shown unconverted with the
            // letter "F". The Celsius branch passes each value through AppHelper.toCelsius before
            // rounding.
            if (isFahrenheit(context)) {
                currentTemperatureText.setText(Math.round(currently.getTemperature()) + "");
                currentMinTemperatureText.setText(Math.round(dataDay.getTemperatureMin()) + "");
                currentMaxTemperatureText.setText(Math.round(dataDay.getTemperatureMax()) + "");

                currentTemperatureUnitText.setText("F");


            } else {

                // Single-digit positive Celsius values are padded with a leading zero
                if (Math.round(AppHelper.toCelsius(currently.getTemperature())) < 10 &
                        Math.round(AppHelper.toCelsius(currently.getTemperature())) > 0) {

                    // Worked example: a converted value rounding to 7 shows "07", while 0,
                    // negatives such as -3, and values of 10 or more show as is. Only the current
                    // temperature is padded, not min or max.
                    currentTemperatureText.setText("0" + Math.round(AppHelper.toCelsius(currently.getTemperature())));
                } else {
                    currentTemperatureText.setText(Math.round(AppHelper.toCelsius(currently.getTemperature())) + "");
                }

                currentMinTemperatureText.setText(Math.round(AppHelper.toCelsius(dataDay.getTemperatureMin())) + "");
                currentMaxTemperatureText.setText(Math.round(AppHelper.toCelsius(dataDay.getTemperatureMax())) + "");
                currentTemperatureUnitText.setText("C");
            }

            // The chance text reads "(type) N%": the precipitation type name from AppHelper in
            // parentheses, then the probability fraction times 100 truncated to an int, so "0.5"
            // gives 50.
            StringBuilder chanceTemp = new StringBuilder();
            chanceTemp.append("(");
            chanceTemp.append(AppHelper.getPrecipTypeName(context, currently.getPrecipType()));
            chanceTemp.append(")");
            try {
                // A null probability is treated as "0", and a non-numeric string falls into the
                // catch, so either case still ends in " 0%".
                chanceTemp.append(" ").append((int) (Float.parseFloat(currently.getPrecipProbability() == null ? "0" : currently.getPrecipProbability()) * 100F));
            } catch (NumberFormatException e) {
                chanceTemp.append(" 0");
            }
            chanceTemp.append("%");

            currentRainProbabilityText.setText(chanceTemp.toString().trim());

            StringBuilder val = new StringBuilder();
            // The wind unit preference is read again for each comparison, defaulting to the Kmh
            // name. Each match converts the model speed with the matching AppHelper helper and
            // rounds it to a whole number before the unit string is appended.
            if (SharedPreference.getString(context, "WIND_SPEED_UNIT", WindSpeed.Kmh.toString()).equals(WindSpeed.Kmh.toString())) {
                val.append(String.valueOf((Math.round(AppHelper.toKmh(currently.getWindSpeed())))));
                val.append(" ").append(context.getString(R.string.distance_km));

            } else if (SharedPreference.getString(context, "WIND_SPEED_UNIT", WindSpeed.Kmh.toString()).equals(WindSpeed.Ms.toString())) {
                val.append(String.valueOf((Math.round(AppHelper.toMs(currently.getWindSpeed())))));
                val.append(" ").append(context.getString(R.string.distance_ms));


            } else if (SharedPreference.getString(context, "WIND_SPEED_UNIT", WindSpeed.Kmh.toString()).equals(WindSpeed.Knot.toString())) {
                val.append(String.valueOf((Math.round(AppHelper.toKnot(currently.getWindSpeed())))));
                val.append(" ").append(context.getString(R.string.distance_knot));


            } else if (SharedPreference.getString(context, "WIND_SPEED_UNIT", WindSpeed.Kmh.toString()).equals(WindSpeed.Fts.toString())) {
                val.append(String.valueOf((Math.round(AppHelper.toFts(currently.getWindSpeed())))));
                val.append(" ").append(context.getString(R.string.distance_fts));


            } else {
                // A stored value matching none of the four names falls through to the raw rounded
                // model speed with the distance_mi label.
                val.append(String.valueOf((Math.round(currently.getWindSpeed()))));
                val.append(" ").append(context.getString(R.string.distance_mi));

            }

            // The direction text derived from the bearing is set first, and the speed is appended
            // after a space, e.g. "<direction> 12 <unit>".
            currentWindText.setText(AppHelper.getWindDirection(currently.getWindBearing(), context));
            currentWindText.append(" " + val);

            // A new Dialog is built on each call while the content view is reused. Its window is
            // widened to full width, wraps its content height and is centered.
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(currentlyView);
            dialog.show();
            WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
            lp.copyFrom(dialog.getWindow().getAttributes());
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            lp.gravity = Gravity.CENTER;
            dialog.getWindow().setAttributes(lp);
            // The listener is replaced on every call, so the close button dismisses the dialog
            // created by this call. Exceptions from dismiss are passed to DebugLog.loge.
            currentCloseButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        dialog.dismiss();
                    } catch (Exception e) {
                        DebugLog.loge(e);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows humidity, cloud cover, dew point, apparent temperature, precipitation, pressure, UV,
     * chance of rain, sunrise, sunset and moon phase for now. Sun and moon values come from the
     * first entry of weatherEntity's daily data. A failure before the dialog is shown, including
     * an empty daily list or an unparseable moon phase, is caught and logged, and no dialog
     * appears.
     */
    public void showWeatherDetail(Context context, WeatherEntity weatherEntity, Currently currently, int timeZoneOffset) {
        if (detailView == null) {
            detailView = LayoutInflater.from(context).inflate(R.layout.dialog_weather_detail, null);
            detailHumidityText = detailView.findViewById(R.id.tvHumidity);
            detailChanceOfRainText = detailView.findViewById(R.id.tv_chance_of_rain);
            detailPrecipitationText = detailView.findViewById(R.id.tvPrecipitation);
            detailApparentTemperatureText = detailView.findViewById(R.id.tvWillHome);
            detailSunriseText = detailView.findViewById(R.id.tvSunrise);
            detailDewPointText = detailView.findViewById(R.id.tvDewPoint);
            detailCloudCoverText = detailView.findViewById(R.id.tvCloudCover);
            detailUvIndexText = detailView.findViewById(R.id.tv_uv_index);
            detailPressureText = detailView.findViewById(R.id.tvPressure);
            detailSunsetText = detailView.findViewById(R.id.tvSunset);
            detailMoonPhaseText = detailView.findViewById(R.id.tv_moon_phases);
            detailWeatherIcon = detailView.findViewById(R.id.ivWeatherHome);
            detailMoonPhaseIcon = detailView.findViewById(R.id.iv_moon_phases);
            detailCloseButton = detailView.findViewById(R.id.iv_close_dialog);
        }

        try {
            // Same detach step as in showCurrently: the reused view must leave its old dialog
            // before setContentView.
            if (detailView.getParent() != null) ((ViewGroup) detailView.getParent()).removeAllViews();

            int icon = AppHelper.getWeatherIcon(currently.getIcon());
            // The check runs on the untranslated summary and is case-sensitive, so only text
            // containing "Humid" switches to the humidity drawable.
            if (currently.getSummary().contains("Humid")) {
                icon = R.drawable.humidity;
            }

            // Cloud cover and humidity are fractions scaled to percent and rounded, e.g. 0.73
            // gives "73%", with no space in this dialog.
            detailCloudCoverText.setText(String.valueOf(Math.round(currently.getCloudCover() * 100.0)) + "%");
            detailWeatherIcon.setImageResource(icon);
            detailHumidityText.setText(String.valueOf(Math.round(currently.getHumidity() * 100.0)) + "%");

            // Dew point and apparent temperature use the raw rounded value when Fahrenheit is set
            // and the toCelsius value otherwise. This method writes no unit letter for them.
            if (isFahrenheit(context)) {
                detailDewPointText.setText(String.valueOf(Math.round(currently.getDewPoint())));
                detailApparentTemperatureText.setText(String.valueOf(Math.round(currently.getApparentTemperature())));

            } else {
                detailDewPointText.setText(String.valueOf(Math.round(AppHelper.toCelsius(currently.getDewPoint()))));
                detailApparentTemperatureText.setText(String.valueOf(Math.round(AppHelper.toCelsius(currently.getApparentTemperature()))));

            }

            // The pattern keeps at least one integer digit and up to six decimals with trailing
            // zeros dropped, so 2.0 prints "2" and 0.0125 prints "0.0125". It formats with the
            // default locale, so the decimal separator may be a comma.
            DecimalFormat preciseTwoDigit = new DecimalFormat("#0.######");
            // mm is the default precipitation unit and the only converted one; any other stored
            // value shows the raw intensity with the inch label.
            if (SharedPreference.getString(context, "PRECIPITATION_UNIT", Precipitation.mm.toString()).equals(Precipitation.mm.toString())) {
                detailPrecipitationText.setText(String.valueOf(preciseTwoDigit.format(AppHelper.toMm(currently.getPrecipIntensity())) + " " + context.getString(R.string.unit_mm)));
            } else {
                detailPrecipitationText.setText(preciseTwoDigit.format(currently.getPrecipIntensity()) + " " + context.getString(R.string.unit_in));
            }

            // Pressure defaults to mbar. mmHg and inHg are converted and rounded, while hPa and
            // the fallback both show the raw value rounded and differ only in label, e.g. 1013.4
            // becomes "1013" plus the hPa or mbar string.
            if (SharedPreference.getString(context, "PRESSURE_UNIT", Pressure.mbar.toString()).equals(Pressure.mmHg.toString())) {
                detailPressureText.setText(String.valueOf(Math.round(AppHelper.toMmHg(currently.getPressure())) + " " + context.getString(R.string.unit_mmHg)));
            } else if (SharedPreference.getString(context, "PRESSURE_UNIT", Pressure.mbar.toString()).equals(Pressure.inHg.toString())) {
                detailPressureText.setText(String.valueOf(Math.round(AppHelper.toInHg(currently.getPressure())) + " " + context.getString(R.string.unit_inHg)));
            } else if (SharedPreference.getString(context, "PRESSURE_UNIT", Pressure.mbar.toString()).equals(Pressure.hPa.toString())) {
                detailPressureText.setText(String.valueOf(Math.round(currently.getPressure())) + " " + context.getString(R.string.unit_hPa));
            } else {
                detailPressureText.setText(String.valueOf(Math.round(currently.getPressure())) + " " + context.getString(R.string.unit_mbar));
            }

            // The displayed number is truncated, but the risk text is computed from the full
            // value, so a UV index of 5.8 shows as "5" with the risk for 5.8.
            int index = (int) currently.getUvIndex();

            String risk = AppHelper.getUvRisk(context, currently.getUvIndex());
            detailUvIndexText.setText(index + " " + "(" + risk + ")");

            // Same "(type) N%" construction as the current-conditions dialog, with null and
            // unparseable probabilities shown as 0.
            StringBuilder chanceTemp = new StringBuilder();
            chanceTemp.append("(");
            chanceTemp.append(AppHelper.getPrecipTypeName(context, currently.getPrecipType()));
            chanceTemp.append(")");
            try {
                chanceTemp.append(" ").append((int) (Float.parseFloat(currently.getPrecipProbability() == null ? "0" : currently.getPrecipProbability()) * 100F));
            } catch (NumberFormatException e) {
                chanceTemp.append(" 0");
            }
            chanceTemp.append("%");

            detailChanceOfRainText.setText(chanceTemp.toString().trim());


            if (!is12HourFormat(context)) {

                // Sunrise and sunset are epoch seconds, multiplied by 1000 with a long literal to
                // get milliseconds before formatting with the zone offset. get(0) throws on an
                // empty daily list, and the outer catch absorbs it.
                detailSunriseText.setText(DateFormatter.formatTime(context, weatherEntity.getDaily().getData().get(0).getSunriseTime() * 1000L, timeZoneOffset, "HH:mm"));
                detailSunsetText.setText(DateFormatter.formatTime(context, weatherEntity.getDaily().getData().get(0).getSunsetTime() * 1000L, timeZoneOffset, "HH:mm"));
            } else {
                detailSunriseText.setText(DateFormatter.formatTime(context, weatherEntity.getDaily().getData().get(0).getSunriseTime() * 1000L, timeZoneOffset, "hh:mm a"));
                detailSunsetText.setText(DateFormatter.formatTime(context, weatherEntity.getDaily().getData().get(0).getSunsetTime() * 1000L, timeZoneOffset, "hh:mm a"));
            }

            // The moon phase is stored as a string and parsed to a double for both the name and
            // the icon. A null or non-numeric value throws here, before the dialog is created.
            detailMoonPhaseText.setText(AppHelper.getMoonPhaseName(Double.parseDouble(weatherEntity.getDaily().getData().get(0).getMoonPhase()), context));
            detailMoonPhaseIcon.setImageResource(AppHelper.getMoonPhaseIcon(Double.parseDouble(weatherEntity.getDaily().getData().get(0).getMoonPhase())));

            // Window setup matches showCurrently: a new dialog each call, full width, wrapped
            // height, centered.
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(detailView);
            dialog.show();
            WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
            lp.copyFrom(dialog.getWindow().getAttributes());
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            lp.gravity = Gravity.CENTER;
            dialog.getWindow().setAttributes(lp);
            // Rebound on every call so the button closes this call's dialog rather than an earlier
            // one.
            detailCloseButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        dialog.dismiss();
                    } catch (Exception e) {
                        DebugLog.loge(e);
                    }
                }
            });
        } catch (Exception e) {
            DebugLog.loge(e);
        }
    }


    /**
     * Shows one forecast entry. dataDay takes precedence when non-null, otherwise dataHour is
     * used; todayDate serves only the day label and moonPhase only the hour case. Unlike the other
     * show methods there is no try/catch, so a null summary or an unparseable moon phase throws to
     * the caller.
     */
    public void showHourlyItem(Context context, DataDay dataDay, DataHour dataHour, int timeZoneOffset, String todayDate, String moonPhase) {

        if (itemView == null) {
            itemView = LayoutInflater.from(context).inflate(R.layout.dialog_weather_detail_item, null);
            itemSummaryText = itemView.findViewById(R.id.tv_summary_item);
            itemTimeText = itemView.findViewById(R.id.tvTimeHour);
            hourlyDateText = itemView.findViewById(R.id.tvDateHourly);
            itemHumidityText = itemView.findViewById(R.id.tvHumidity);
            itemChanceOfRainText = itemView.findViewById(R.id.tv_chance_of_rain);
            itemPrecipitationText = itemView.findViewById(R.id.tvPrecipitation);
            itemWindSpeedText = itemView.findViewById(R.id.tvWidSpeed);
            itemWindChillText = itemView.findViewById(R.id.tvWillChill);
            itemDewPointText = itemView.findViewById(R.id.tvDewPoint);
            itemCloudCoverText = itemView.findViewById(R.id.tvCloudCover);
            itemPressureText = itemView.findViewById(R.id.tvPressure);
            itemWeatherIcon = itemView.findViewById(R.id.ivWeather);
            itemTemperatureText = itemView.findViewById(R.id.tvTemperature);
            itemMinTemperatureText = itemView.findViewById(R.id.tvMinTemperature);
            itemMaxTemperatureText = itemView.findViewById(R.id.tvMaxTemperature);
            itemWindDirectionText = itemView.findViewById(R.id.tvWindDrect);
            itemDayText = itemView.findViewById(R.id.tvDay);
            itemTemperatureUnitText = itemView.findViewById(R.id.tvTypeTemperature);
            temperatureLayout = itemView.findViewById(R.id.llTemperature);
            minMaxTemperatureLayout = itemView.findViewById(R.id.llMinMaxTemperature);
            ozoneText = itemView.findViewById(R.id.tv_ozone);
            itemUvIndexText = itemView.findViewById(R.id.tv_uv_index);
            itemMoonPhaseText = itemView.findViewById(R.id.tv_moon_phases);
            itemCloseButton = itemView.findViewById(R.id.iv_close_dialog);
        }
        // Five decimals here, one fewer than in showWeatherDetail, so 0.1234567 prints "0.12346".
        DecimalFormat preciseTwoDigit = new DecimalFormat("#0.#####");
        // Holds the icon resource chosen by whichever branch runs; the final else supplies a
        // fallback drawable for the no-data case.
        int icon = 0;

        // Day mode shows the day label (cleared further down), hides the single-temperature row
        // and shows the min/max row.
        if (dataDay != null) {
            itemDayText.setVisibility(View.VISIBLE);
            temperatureLayout.setVisibility(View.GONE);
            minMaxTemperatureLayout.setVisibility(View.VISIBLE);

            if (isFahrenheit(context)) {
                // In day mode the wind-chill field shows the day's apparent temperature maximum;
                // the hour branch shows the hourly apparent temperature there.
                itemWindChillText.setText(String.valueOf(Math.round(dataDay.getApparentTemperatureMax())));
                itemDewPointText.setText(String.valueOf(Math.round(dataDay.getDewPoint())));
                itemMaxTemperatureText.setText(String.valueOf(Math.round(dataDay.getTemperatureMax())));
                itemMinTemperatureText.setText(String.valueOf(Math.round(dataDay.getTemperatureMin())));

            } else {
                itemWindChillText.setText(String.valueOf(Math.round(AppHelper.toCelsius(dataDay.getApparentTemperatureMax()))));
                itemDewPointText.setText(String.valueOf(Math.round(AppHelper.toCelsius(dataDay.getDewPoint()))));
                itemMaxTemperatureText.setText(String.valueOf(Math.round(AppHelper.toCelsius(dataDay.getTemperatureMax()))));
                itemMinTemperatureText.setText(String.valueOf(Math.round(AppHelper.toCelsius(dataDay.getTemperatureMin()))));
            }

            // mm is the default and the only converted precipitation unit; anything else shows the
            // raw intensity with the inch label.
            if (SharedPreference.getString(context, "PRECIPITATION_UNIT", Precipitation.mm.toString()).equals(Precipitation.mm.toString())) {
                itemPrecipitationText.setText(String.valueOf(preciseTwoDigit.format(AppHelper.toMm(dataDay.getPrecipIntensity())) + " " + context.getString(R.string.unit_mm)));
            } else {
                itemPrecipitationText.setText(preciseTwoDigit.format(dataDay.getPrecipIntensity()) + " " + context.getString(R.string.unit_in));
            }

            if (SharedPreference.getString(context, "PRESSURE_UNIT", Pressure.mbar.toString()).equals(Pressure.mmHg.toString())) {
                itemPressureText.setText(String.valueOf(Math.round(AppHelper.toMmHg(dataDay.getPressure())) + " " + context.getString(R.string.unit_mmHg)));
            } else if (SharedPreference.getString(context, "PRESSURE_UNIT", Pressure.mbar.toString()).equals(Pressure.inHg.toString())) {
                itemPressureText.setText(String.valueOf(Math.round(AppHelper.toInHg(dataDay.getPressure())) + " " + context.getString(R.string.unit_inHg)));
            } else if (SharedPreference.getString(context, "PRESSURE_UNIT", Pressure.mbar.toString()).equals(Pressure.hPa.toString())) {
                itemPressureText.setText(String.valueOf(Math.round(dataDay.getPressure())) + " " + context.getString(R.string.unit_hPa));
            } else {
                itemPressureText.setText(String.valueOf(Math.round(dataDay.getPressure())) + " " + context.getString(R.string.unit_mbar));
            }

            // Wind speed follows the same preference rules as showCurrently but fills its own
            // field. The direction goes separately to itemWindDirectionText.
            if (SharedPreference.getString(context, "WIND_SPEED_UNIT", WindSpeed.Kmh.toString()).equals(WindSpeed.Kmh.toString())) {
                itemWindSpeedText.setText((Math.round(AppHelper.toKmh(dataDay.getWindSpeed())) + " ") + context.getString(R.string.distance_km));

            } else if (SharedPreference.getString(context, "WIND_SPEED_UNIT", WindSpeed.Kmh.toString()).equals(WindSpeed.Ms.toString())) {
                itemWindSpeedText.setText((Math.round(AppHelper.toMs(dataDay.getWindSpeed())) + " ") + context.getString(R.string.distance_ms));


            } else if (SharedPreference.getString(context, "WIND_SPEED_UNIT", WindSpeed.Kmh.toString()).equals(WindSpeed.Knot.toString())) {
                itemWindSpeedText.setText((Math.round(AppHelper.toKnot(dataDay.getWindSpeed())) + " ") + context.getString(R.string.distance_knot));


            } else if (SharedPreference.getString(context, "WIND_SPEED_UNIT", WindSpeed.Kmh.toString()).equals(WindSpeed.Fts.toString())) {
                itemWindSpeedText.setText((Math.round(AppHelper.toFts(dataDay.getWindSpeed())) + " ") + context.getString(R.string.distance_fts));


            } else {
                itemWindSpeedText.setText(Math.round(dataDay.getWindSpeed()) + " " + context.getString(R.string.distance_mi));

            }

            // As in showWeatherDetail, the number is truncated while the risk comes from the full
            // UV value.
            int index = (int) dataDay.getUvIndex();

            String risk = AppHelper.getUvRisk(context, dataDay.getUvIndex());
            itemUvIndexText.setText(index + " " + "(" + risk + ")");

            // Percentages in this dialog carry a space before the sign, e.g. 0.73 becomes "73 %".
            itemCloudCoverText.setText(Math.round(dataDay.getCloudCover() * 100.0) + " " + "%");

            // The date line comes from AppHelper.formatDay given todayDate. The time line below
            // formats the day timestamp (seconds times 1000) with the pattern from
            // AppHelper.getDateFormatPattern rather than the 12/24-hour choice.
            String date = AppHelper.formatDay(dataDay.getTime(), todayDate, context);

            itemSummaryText.setText(AppHelper.translateSummary(dataDay.getSummary(), context));
            // The day label was made visible above but is emptied here, so in day mode it shows no
            // text.
            itemDayText.setText("");
            hourlyDateText.setText(date);
            itemTimeText.setText(DateFormatter.formatTime(context, dataDay.getTime() * 1000L, timeZoneOffset, AppHelper.getDateFormatPattern(context)));
            itemHumidityText.setText(String.valueOf(Math.round(dataDay.getHumidity() * 100.0)) + " " + "%");
            // Hidden here and made visible again in the hour branch. Because the views are reused,
            // each branch must set every visibility it relies on.
            itemTemperatureText.setVisibility(View.GONE);
            itemWindDirectionText.setText(AppHelper.getWindDirection(dataDay.getWindBearing(), context));
            itemMoonPhaseText.setText(AppHelper.getMoonPhaseName(Double.parseDouble(dataDay.getMoonPhase()), context));

            StringBuilder chanceTemp = new StringBuilder();
            chanceTemp.append("(");
            chanceTemp.append(AppHelper.getPrecipTypeName(context, dataDay.getPrecipType()));
            chanceTemp.append(")");
            try {
                chanceTemp.append(" ").append((int) (Float.parseFloat(dataDay.getPrecipProbability() == null ? "0" : dataDay.getPrecipProbability()) * 100F));
            } catch (NumberFormatException e) {
                chanceTemp.append(" 0");
            }
            chanceTemp.append("%");

            itemChanceOfRainText.setText(chanceTemp.toString().trim());
            // Ozone is appended exactly as the model returns it, without rounding, followed by the
            // Dobson unit string.
            ozoneText.setText(dataDay.getOzone() + " " + context.getString(R.string.unit_dobson));

            // The icon follows the same "Humid" override as the other dialogs, checked against the
            // untranslated day summary.
            icon = AppHelper.getWeatherIcon(dataDay.getIcon());
            if (dataDay.getSummary().contains("Humid")) {
                icon = R.drawable.humidity;
            }

        } else if (dataHour != null) {

            // Hour mode reverses the visibilities left by day mode on the reused views: the day
            // label and min/max row are hidden, and the single temperature row and its value are
            // shown.
            itemDayText.setVisibility(View.GONE);
            temperatureLayout.setVisibility(View.VISIBLE);
            itemTemperatureText.setVisibility(View.VISIBLE);
            minMaxTemperatureLayout.setVisibility(View.GONE);

            if (isFahrenheit(context)) {
                itemDewPointText.setText(String.valueOf(Math.round(dataHour.getDewPoint())));
                itemWindChillText.setText(String.valueOf(Math.round(dataHour.getApparentTemperature())));
                itemTemperatureText.setText(String.valueOf(Math.round(dataHour.getTemperature())));
                // The unit letter is set only in hour mode. Day mode hides the single-temperature
                // row, so whatever letter the last hour call left is not seen there.
                itemTemperatureUnitText.setText("F");

            } else {
                itemDewPointText.setText(String.valueOf(Math.round(AppHelper.toCelsius(dataHour.getDewPoint()))));
                itemWindChillText.setText(String.valueOf(Math.round(AppHelper.toCelsius(dataHour.getApparentTemperature()))));
                itemTemperatureText.setText(String.valueOf(Math.round(AppHelper.toCelsius(dataHour.getTemperature()))));
                itemTemperatureUnitText.setText("C");
            }


            if (SharedPreference.getString(context, "PRESSURE_UNIT", Pressure.mbar.toString()).equals(Pressure.mmHg.toString())) {
                itemPressureText.setText(String.valueOf(Math.round(AppHelper.toMmHg(dataHour.getPressure())) + " " + context.getString(R.string.unit_mmHg)));
            } else if (SharedPreference.getString(context, "PRESSURE_UNIT", Pressure.mbar.toString()).equals(Pressure.inHg.toString())) {
                itemPressureText.setText(String.valueOf(Math.round(AppHelper.toInHg(dataHour.getPressure())) + " " + context.getString(R.string.unit_inHg)));
            } else if (SharedPreference.getString(context, "PRESSURE_UNIT", Pressure.mbar.toString()).equals(Pressure.hPa.toString())) {
                itemPressureText.setText(String.valueOf(Math.round(dataHour.getPressure())) + " " + context.getString(R.string.unit_hPa));
            } else {
                itemPressureText.setText(String.valueOf(Math.round(dataHour.getPressure())) + " " + context.getString(R.string.unit_mbar));
            }

            if (SharedPreference.getString(context, "PRECIPITATION_UNIT", Precipitation.mm.toString()).equals(Precipitation.mm.toString())) {
                itemPrecipitationText.setText(String.valueOf(preciseTwoDigit.format(AppHelper.toMm(dataHour.getPrecipIntensity())) + " " + context.getString(R.string.unit_mm)));
            } else {
                itemPrecipitationText.setText(preciseTwoDigit.format(dataHour.getPrecipIntensity()) + " " + context.getString(R.string.unit_in));
            }

            if (SharedPreference.getString(context, "WIND_SPEED_UNIT", WindSpeed.Kmh.toString()).equals(WindSpeed.Kmh.toString())) {
                itemWindSpeedText.setText((Math.round(AppHelper.toKmh(dataHour.getWindSpeed())) + " ") + context.getString(R.string.distance_km));

            } else if (SharedPreference.getString(context, "WIND_SPEED_UNIT", WindSpeed.Kmh.toString()).equals(WindSpeed.Ms.toString())) {
                itemWindSpeedText.setText((Math.round(AppHelper.toMs(dataHour.getWindSpeed())) + " ") + context.getString(R.string.distance_ms));


            } else if (SharedPreference.getString(context, "WIND_SPEED_UNIT", WindSpeed.Kmh.toString()).equals(WindSpeed.Knot.toString())) {
                itemWindSpeedText.setText((Math.round(AppHelper.toKnot(dataHour.getWindSpeed())) + " ") + context.getString(R.string.distance_knot));


            } else if (SharedPreference.getString(context, "WIND_SPEED_UNIT", WindSpeed.Kmh.toString()).equals(WindSpeed.Fts.toString())) {
                itemWindSpeedText.setText((Math.round(AppHelper.toFts(dataHour.getWindSpeed())) + " ") + context.getString(R.string.distance_fts));


            } else {
                itemWindSpeedText.setText(Math.round(dataHour.getWindSpeed()) + " " + context.getString(R.string.distance_mi));

            }

            int index = (int) dataHour.getUvIndex();

            String risk = AppHelper.getUvRisk(context, dataHour.getUvIndex());
            itemUvIndexText.setText(index + " " + "(" + risk + ")");


            // Hourly time honours the 12/24-hour flag, and the date line uses
            // DateFormatter.formatDate on the same millisecond timestamp.
            if (!is12HourFormat(context)) {
                itemTimeText.setText(DateFormatter.formatTime(context, dataHour.getTime() * 1000L, timeZoneOffset, "HH:mm"));
            } else {
                itemTimeText.setText(DateFormatter.formatTime(context, dataHour.getTime() * 1000L, timeZoneOffset, "hh:mm a"));
            }
            itemSummaryText.setText(AppHelper.translateSummary(dataHour.getSummary(), context));
            hourlyDateText.setText(DateFormatter.formatDate(context, dataHour.getTime() * 1000L, timeZoneOffset));

            itemCloudCoverText.setText(String.valueOf(Math.round(dataHour.getCloudCover() * 100.0)) + " " + "%");

            itemHumidityText.setText(String.valueOf(Math.round(dataHour.getHumidity() * 100.0)) + " " + "%");
            itemWindDirectionText.setText(AppHelper.getWindDirection(dataHour.getWindBearing(), context));
            // The moon phase comes from the caller's moonPhase string rather than from dataHour; a
            // null or non-numeric string throws out of this method.
            itemMoonPhaseText.setText(AppHelper.getMoonPhaseName(Double.parseDouble(moonPhase), context));

            StringBuilder chanceTemp = new StringBuilder();
            chanceTemp.append("(");
            chanceTemp.append(AppHelper.getPrecipTypeName(context, dataHour.getPrecipType()));
            chanceTemp.append(")");
            try {
                chanceTemp.append(" ").append((int) (Float.parseFloat(dataHour.getPrecipProbability() == null ? "0" : dataHour.getPrecipProbability()) * 100F));
            } catch (NumberFormatException e) {
                chanceTemp.append(" 0");
            }
            chanceTemp.append("%");

            itemChanceOfRainText.setText(chanceTemp.toString().trim());
            ozoneText.setText((dataHour.getOzone() + " " + context.getString(R.string.unit_dobson)));

            icon = AppHelper.getWeatherIcon(dataHour.getIcon());
            if (dataHour.getSummary().contains("Humid")) {
                icon = R.drawable.humidity;
            }
        } else {
            // With neither dataDay nor dataHour, only the icon changes, and every text keeps what
            // the previous call left in the reused widgets.
            icon = R.drawable.ic_cloudy_max;
        }

        itemWeatherIcon.setImageResource(icon);

        // The detach runs after the widgets are filled and must stay ahead of setContentView,
        // which would fail while the view still has a parent.
        if (itemView.getParent() != null) ((ViewGroup) itemView.getParent()).removeAllViews();

        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(itemView);
        dialog.show();

        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(dialog.getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.CENTER;
        dialog.getWindow().setAttributes(lp);
        // The lambda captures this call's dialog, so the reused button always closes the newest
        // dialog.
        itemCloseButton.setOnClickListener(view -> dismissDialog(dialog, view));
    }

    /**
     * Dismisses the dialog and hands any exception thrown by dismiss to DebugLog.loge, so a
     * failing dismiss does not escape the click handler.
     */
    private static void dismissDialog(Dialog dialog, View view) {
        try {
            dialog.dismiss();
        } catch (Exception e) {
            DebugLog.loge(e);
        }
    }

    /**
     * Boolean.parseBoolean returns true only for "true" in any letter case; a null or any other
     * stored string gives false, so Celsius is the default.
     */
    public boolean isFahrenheit(Context context) {
        return Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_FAHRENHEIT_TEMPERATURE", context));
    }

    /**
     * Parsed the same way as isFahrenheit: only a stored "true" selects the 12-hour clock, and
     * anything else gives the 24-hour one.
     */
    public boolean is12HourFormat(Context context) {
        return Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_FORMAT_TIME_12H", context));
    }
}
