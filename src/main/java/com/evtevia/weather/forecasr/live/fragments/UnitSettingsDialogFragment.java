/*
 * A dialog where the user chooses the temperature unit, time format, date format, wind speed,
 * pressure and precipitation units. Pending choices live in fields. They are loaded from two
 * stores (PreferenceHelper for the two booleans, SharedPreference for the four strings) in
 * onCreateView and again on every onResume. Toggles and single-choice MaterialDialog pickers
 * opened from onClick change only the fields and labels. Nothing is written until Done, when
 * saveSettings stores each value, fires the matching AdState notification, and calls onBackPressed
 * on n().
 */
package com.evtevia.weather.forecasr.live.fragments;

import android.content.Context;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.afollestad.materialdialogs.MaterialDialog;
import com.evtevia.weather.forecast.local.daily.live.storm.radar.maps.R;
import com.evtevia.weather.forecasr.live.database.PreferenceHelper;
import com.evtevia.weather.forecasr.live.utils.AppHelper;
import com.evtevia.weather.forecasr.live.utils.CurrentLocationHelper;
import com.evtevia.weather.forecasr.live.utils.DateFormats;
import com.evtevia.weather.forecasr.live.models.Precipitation;
import com.evtevia.weather.forecasr.live.models.Pressure;
import com.evtevia.weather.forecasr.live.models.WindSpeed;
import com.evtevia.weather.forecasr.live.weather.AdState;
import com.utility.SharedPreference;
import com.utility.UtilsLib;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class UnitSettingsDialogFragment extends DialogFragment implements View.OnClickListener {
    /**
     * Pending choices, written to storage only by saveSettings.
     */
    boolean fahrenheit = false;
    boolean is12Hour = false;
    /**
     * Holds a DateFormats.PATTERNS entry, the marker "SYSTEM_DATE_FORMAT", or empty when nothing
     * was stored; loadSettings shows the system label for both of the last two.
     */
    String dateFormat = "";

    /**
     * The three unit fields hold the toString() of a WindSpeed, Pressure or Precipitation constant
     * and are turned back with valueOf, which matches constant names, so a stored string that
     * names no constant makes valueOf throw IllegalArgumentException.
     */
    String windSpeedUnit = "";
    String pressureUnit = "";
    String precipitationUnit = "";
    private View rootView;
    private Context context;
    private ToggleButton temperatureToggle;
    private ToggleButton timeFormatToggle;
    private TextView dateFormatText;
    private TextView distanceText;
    private TextView pressureText;
    private TextView precipitationText;
    /**
     * Picker item lists are built on first use and reused for the rest of the fragment's life.
     */
    private List<String> windSpeedUnits;
    private List<String> pressureUnits;
    private List<String> precipitationUnits;


    public static UnitSettingsDialogFragment newInstance() {
        Bundle args = new Bundle();
        UnitSettingsDialogFragment fragment = new UnitSettingsDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(final Bundle bundle) {
        // Stored before anything else, because bindViews and loadSettings both read this.context.
        this.context = this.n();
        super.onCreate(bundle);
    }

    /**
     * Gets the root view from the XML layout and
     * loads the settings options.
     */
    @Override
    public View onCreateView(final LayoutInflater layoutInflater, final ViewGroup viewGroup, final Bundle bundle) {
        // Inflated with attachToRoot false, so the dialog adds the view itself.
        this.rootView = layoutInflater.inflate(R.layout.dialog_unit_settings, viewGroup, false);

        // bindViews must come first: loadSettings writes into the toggles and texts it looks up.
        this.bindViews();
        this.loadSettings();
        // It runs after the views are bound and before the root view is returned.
        this.getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        return this.rootView;
    }

    /**
     * Binds the XML views to the class and sets OnClickListeners.
     */
    private void bindViews() {
        this.temperatureToggle = (ToggleButton) this.rootView.findViewById(R.id.tg_temperature);
        this.timeFormatToggle = (ToggleButton) this.rootView.findViewById(R.id.tg_time_format);
        this.dateFormatText = (TextView) this.rootView.findViewById(R.id.tv_date_format);
        this.pressureText = (TextView) this.rootView.findViewById(R.id.tv_pressure_format);
        this.precipitationText = (TextView) this.rootView.findViewById(R.id.tv_precipitation_format);
        this.distanceText = (TextView) this.rootView.findViewById(R.id.tv_distance_format);

        final TextView precipitationTextView = (TextView) this.rootView.findViewById(R.id.tv_precipitation);

        final View distanceView = this.rootView.findViewById(R.id.rl_distance_format);
        final View pressureView = this.rootView.findViewById(R.id.rl_pressure_format);
        final View precipitationView = this.rootView.findViewById(R.id.rl_precipitation_format);
        final View dateFormatView = this.rootView.findViewById(R.id.rl_date_format);
        final View doneView = this.rootView.findViewById(R.id.btn_done);

        dateFormatView.setOnClickListener(this);
        distanceView.setOnClickListener(this);
        pressureView.setOnClickListener(this);
        precipitationView.setOnClickListener(this);
        doneView.setOnClickListener(this);
        // The toggles only copy the new state into the fields; storage is untouched until Done.
        temperatureToggle.setOnCheckedChangeListener((compoundButton, isChecked)
                -> {
            onTemperatureToggled(compoundButton, isChecked);
        });
        timeFormatToggle.setOnCheckedChangeListener((compoundButton, isChecked) -> {
            onTimeFormatToggled(compoundButton, isChecked);
        });

        // replaceAll removes every ':' from the string resource, so a label of "Precipitation:"
        // would show as "Precipitation".
        precipitationTextView.setText(context.getString(R.string.details_weather_precipitation).replaceAll(":", ""));
    }

    private void onTemperatureToggled(final CompoundButton compoundButton, final boolean fahrenheit) {
        this.fahrenheit = fahrenheit;
    }

    private void onTimeFormatToggled(final CompoundButton compoundButton, final boolean is12Hour) {
        this.is12Hour = is12Hour;
    }

    /**
     * Loads saved settings into the UI.
     */
    private void loadSettings() {
        // A missing key parses as false, so both toggles start unchecked.
        this.is12Hour = Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_FORMAT_TIME_12H",this.context));
        this.fahrenheit = Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_FAHRENHEIT_TEMPERATURE",this.context));
        // Defaults when nothing is stored: empty date format, Kmh, mbar and mm.
        this.dateFormat = SharedPreference.getString(this.context, "DATE_FORMAT", "");
        this.windSpeedUnit = SharedPreference.getString(this.context, "WIND_SPEED_UNIT", WindSpeed.Kmh.toString());
        this.pressureUnit = SharedPreference.getString(this.context, "PRESSURE_UNIT", Pressure.mbar.toString());
        this.precipitationUnit = SharedPreference.getString(this.context, "PRECIPITATION_UNIT", Precipitation.mm.toString());

        // setChecked fires the listeners set in bindViews when the state changes, and they only
        // copy back the value just loaded.
        this.timeFormatToggle.setChecked(this.is12Hour);
        this.temperatureToggle.setChecked(this.fahrenheit);
        // A stored pattern is shown as today's date formatted with it; an empty value or the
        // marker, in any letter case, shows the system label instead.
        this.dateFormatText.setText(!this.dateFormat.isEmpty() && !this.dateFormat.equalsIgnoreCase("SYSTEM_DATE_FORMAT") ?
                UtilsLib.getDateTime(System.currentTimeMillis(), this.dateFormat) : this.context.getString(R.string.lbl_system));
        // valueOf throws here if a stored unit string names no constant.
        this.distanceText.setText(AppHelper.getWindSpeedUnitName(this.context, WindSpeed.valueOf(this.windSpeedUnit)));
        this.pressureText.setText(AppHelper.getPressureUnitName(this.context, Pressure.valueOf(this.pressureUnit)));
        this.precipitationText.setText(AppHelper.getPrecipitationUnitName(this.context, Precipitation.valueOf(this.precipitationUnit)));
    }

    @Override
    public void onViewCreated(final View view, final Bundle bundle) {
        super.onViewCreated(view, bundle);
    }

    /**
     * Sizes the dialog window and reloads the settings.
     */
    @Override
    public void onResume() {
        super.onResume();
        // Copying the current attributes first keeps the other window settings; width -1 is
        // MATCH_PARENT, height -2 is WRAP_CONTENT and gravity 17 is Gravity.CENTER.
        final WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        layoutParams.copyFrom(this.getDialog().getWindow().getAttributes());
        layoutParams.width = -1;
        layoutParams.height = -2;
        layoutParams.gravity = 17;
        this.getDialog().getWindow().setAttributes(layoutParams);
        // Each time onResume() runs, this replaces any choices not yet saved with the stored values.
        this.loadSettings();
    }

    /**
     * Saves the settings and triggers an update in the UI when
     * the Done Button is pressed.
     */
    private void saveSettings() {
        // temperature unit or time format changed
        if (!String.valueOf(this.fahrenheit).equals(String.valueOf(AppHelper.isFahrenheitEnabled(this.context))) ||
                !String.valueOf(this.is12Hour).equals(String.valueOf(AppHelper.is12HourFormatEnabled(this.context)))) {

            // Reached only when the pending temperature or time-format flag differs from the one
            // AppHelper reports, with both compared as strings; the location refresh and
            // applyFormatChange then run while the stored preferences still hold the old values.
            if (AppHelper.isCurrentLocationEnabled(this.context)) {
                CurrentLocationHelper.refreshCurrentLocation(n());
            }

            AppHelper.applyFormatChange(this.getContext());
        }

        // temperature
        PreferenceHelper.saveStringSPR("KEY_FAHRENHEIT_TEMPERATURE", String.valueOf(this.fahrenheit),
                this.n());
        // Each value is written before its notification fires, so listeners registered on AdState,
        // such as BaseWeatherFragment, see the new setting; all six values are saved and announced
        // even when unchanged.
        AdState.TemperatureListener.notifyChanged();

        // time format
        PreferenceHelper.saveStringSPR("KEY_FORMAT_TIME_12H", String.valueOf(this.is12Hour),
                this.n());
        // Time and date format changes both go through WeatherUpdater, each with its own notify
        // method.
        AdState.WeatherUpdater.notifyTimeFormatChanged();

        // date format
        SharedPreference.setString(this.n(), "DATE_FORMAT", this.dateFormat);
        AdState.WeatherUpdater.notifyDateFormatChanged();

        // wind speed units
        SharedPreference.setString(this.n(), "WIND_SPEED_UNIT", this.windSpeedUnit);
        AdState.WindSpeedListener.notifyChanged();

        // pressure
        SharedPreference.setString(this.n(), "PRESSURE_UNIT", this.pressureUnit);
        AdState.PressureListener.notifyChanged();

        // precipitation
        SharedPreference.setString(this.n(), "PRECIPITATION_UNIT", this.precipitationUnit);
        AdState.PrecipitationListener.notifyChanged();

        // The dialog closes only after every save and notification has run.
        this.n().onBackPressed();
    }

    /**
     * Formats the current date with the system date format.
     */
    private String getSystemDateFormat() {
        // TextUtils.isEmpty covers both null and an empty setting; in that case the locale's
        // medium date format is used, otherwise a SimpleDateFormat built from the system pattern,
        // and the formatted current time is trimmed.
        final String systemDateFormat =
                Settings.System.getString(this.getContext().getContentResolver(), "date_format");
        return (TextUtils.isEmpty(systemDateFormat) ? android.text.format.DateFormat
                .getMediumDateFormat(this.getContext().getApplicationContext()) : new SimpleDateFormat(systemDateFormat))
                .format(System.currentTimeMillis()).trim();
    }

    private void showDateFormatDialog() {
        // Item 0 is always the system entry, so list item i + 1 stands for PATTERNS[i].
        int selectedItemIndex = 0;

        final List<String> dateFormatList = new ArrayList<>();
        dateFormatList.add(this.getSystemDateFormat() + " (" + this.getContext().getString(R.string.lbl_system)
                + ")");

        // Each entry reads as today's date in the pattern followed by the pattern in brackets.
        for (int i = 0; i < DateFormats.PATTERNS.length; ++i) {
            dateFormatList.add(UtilsLib.getDateTime(System.currentTimeMillis(), DateFormats.PATTERNS[i]) +
                    " (" + DateFormats.PATTERNS[i] + ")");
        }

        // Maps the pending format to a list position: if dateFormat equals PATTERNS[2],
        // selectedItemIndex becomes 3; the marker, an empty value or an unknown pattern leave 0
        // selected.
        for (int i = 0; i < DateFormats.PATTERNS.length; ++i) {
            if (this.dateFormat.equals(DateFormats.PATTERNS[i])) {
                selectedItemIndex = i + 1;
            }
        }

        new MaterialDialog.Builder(this.n()).title(R.string.lbl_choose_date_format).items(dateFormatList)
                .itemsCallbackSingleChoice(selectedItemIndex, (materialDialog, view, position, charSequence)
                        -> onDateFormatSelected(materialDialog, view, position,
                        charSequence)).negativeText(R.string.button_cancel).build().show();
    }

    private boolean onDateFormatSelected(final MaterialDialog dialog, final View view, final int position, final CharSequence charSequence) {
        // Position 0 stores the marker rather than an empty string, and loadSettings shows the
        // system label for either one.
        if (position != 0) {
            this.dateFormat = DateFormats.PATTERNS[position - 1];
            this.dateFormatText.setText(UtilsLib.getDateTime(System.currentTimeMillis(), this
                    .dateFormat));

        } else {
            this.dateFormat = "SYSTEM_DATE_FORMAT";
            this.dateFormatText.setText(this.getContext().getString(R.string.lbl_system));
        }
        return true;
    }

    private void showWindSpeedDialog() {
        int selectedItemIndex = 0;
        // Built only once; later opens reuse the same list.
        if (this.windSpeedUnits == null) {
            this.windSpeedUnits = WindSpeed.getList(this.context);
        }
        // Preselects by declaration order in WindSpeed.values(); with no match, item 0 stays
        // selected.
        for (int i = 0; i < WindSpeed.values().length; ++i) {
            if (this.windSpeedUnit.equals(WindSpeed.values()[i].toString())) {
                selectedItemIndex = i;
            }
        }

        new MaterialDialog.Builder(this.n()).title(R.string.lbl_choose_wind_speed_unit).items(this.windSpeedUnits).itemsCallbackSingleChoice(selectedItemIndex
                , (materialDialog, view, position, charSequence) -> onWindSpeedSelected(materialDialog, view, position, charSequence)).negativeText(R.string.button_cancel).build().show();
    }

    /**
     * Positions map to Mph, Kmh, Ms, Knot and Fts by this fixed chain, so the list from
     * WindSpeed.getList must present the units in that order; a position above 4 changes nothing.
     */
    private boolean onWindSpeedSelected(final MaterialDialog dialog, final View view, final int position, final CharSequence charSequence) {
        if (position == 0) {
            this.windSpeedUnit = WindSpeed.Mph.toString();
            this.distanceText.setText(AppHelper.getWindSpeedUnitName(this.context, WindSpeed.Mph));
        } else if (position == 1) {
            this.windSpeedUnit = WindSpeed.Kmh.toString();
            this.distanceText.setText(AppHelper.getWindSpeedUnitName(this.context, WindSpeed.Kmh));
        } else if (position == 2) {
            this.windSpeedUnit = WindSpeed.Ms.toString();
            this.distanceText.setText(AppHelper.getWindSpeedUnitName(this.context, WindSpeed.Ms));
        } else if (position == 3) {
            this.windSpeedUnit = WindSpeed.Knot.toString();
            this.distanceText.setText(AppHelper.getWindSpeedUnitName(this.context, WindSpeed.Knot));
        } else if (position == 4) {
            this.windSpeedUnit = WindSpeed.Fts.toString();
            this.distanceText.setText(AppHelper.getWindSpeedUnitName(this.context, WindSpeed.Fts));
        }
        return true;
    }

    private void showPressureDialog() {
        int selectedItemIndex = 0;
        if (this.pressureUnits == null) {
            this.pressureUnits = Pressure.getList(this.context);
        }

        // Preselection follows Pressure.values() order and falls back to 0.
        for (int i = 0; i < Pressure.values().length; ++i) {
            if (this.pressureUnit.equals(Pressure.values()[i].toString())) {
                selectedItemIndex = i;
            }
        }

        new MaterialDialog.Builder(this.n()).title(R.string.lbl_choose_pressure_unit).items(this.pressureUnits).itemsCallbackSingleChoice(selectedItemIndex, (materialDialog, view, position, charSequence) -> onPressureSelected(materialDialog, view, position, charSequence)).negativeText(R.string.button_cancel).build().show();
    }

    /**
     * The fixed order is mmHg, inHg, hPa, mbar, and Pressure.getList must match it; positions past
     * 3 are ignored.
     */
    private boolean onPressureSelected(final MaterialDialog dialog, final View view, final int position, final CharSequence charSequence) {
        if (position == 0) {
            this.pressureUnit = Pressure.mmHg.toString();
            this.pressureText.setText(AppHelper.getPressureUnitName(this.context, Pressure.mmHg));
        } else if (position == 1) {
            this.pressureUnit = Pressure.inHg.toString();
            this.pressureText.setText(AppHelper.getPressureUnitName(this.context, Pressure.inHg));
        } else if (position == 2) {
            this.pressureUnit = Pressure.hPa.toString();
            this.pressureText.setText(AppHelper.getPressureUnitName(this.context, Pressure.hPa));
        } else if (position == 3) {
            this.pressureUnit = Pressure.mbar.toString();
            this.pressureText.setText(AppHelper.getPressureUnitName(this.context, Pressure.mbar));
        }
        return true;
    }

    private void showPrecipitationDialog() {
        int selectedItemIndex = 0;

        if (this.precipitationUnits == null) {
            this.precipitationUnits = Precipitation.getList(this.context);
        }

        // Finds the index of the pending unit in Precipitation.values(), or 0 if it matches none.
        for (int i = 0; i < Precipitation.values().length; ++i) {
            if (this.precipitationUnit.equals(Precipitation.values()[i].toString())) {
                selectedItemIndex = i;
            }
        }

        new MaterialDialog.Builder(this.n())
                .title(R.string.lbl_choose_precipitation_unit)
                .items(this.precipitationUnits).itemsCallbackSingleChoice(selectedItemIndex, (materialDialog, view, position, charSequence) -> onPrecipitationSelected(materialDialog, view, position, charSequence))
                .negativeText(R.string.button_cancel).build().show();
    }

    /**
     * Only positions 0 (mm) and 1 (in) are handled; any other position leaves the pending unit as
     * it was.
     */
    private boolean onPrecipitationSelected(final MaterialDialog dialog, final View view, final int position, final CharSequence charSequence) {
        if (position == 0) {
            this.precipitationUnit = Precipitation.mm.toString();
            this.precipitationText.setText(AppHelper.getPrecipitationUnitName(this.context, Precipitation.mm));
        } else if (position == 1) {
            this.precipitationUnit = Precipitation.in.toString();
            this.precipitationText.setText(AppHelper.getPrecipitationUnitName(this.context, Precipitation.in));
        }
        return true;
    }

    @Override
    public void onClick(final View view) {
        // Only Done saves; the four rows open pickers whose selections stay pending, and a click
        // on any other id does nothing.
        switch (view.getId()) {
            case R.id.btn_done: {
                this.saveSettings();
                break;
            }
            case R.id.rl_date_format: {
                this.showDateFormatDialog();
                break;
            }
            case R.id.rl_distance_format: {
                this.showWindSpeedDialog();
                break;
            }
            case R.id.rl_pressure_format: {
                this.showPressureDialog();
                break;
            }
            case R.id.rl_precipitation_format: {
                this.showPrecipitationDialog();
                break;
            }
        }
    }
}
