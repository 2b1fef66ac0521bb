/*
 * A base fragment that wires itself into the app's unit and format change notifications and gives
 * subclasses no-op defaults for them. onCreate stores a context, builds a WeatherRequestClient
 * with this fragment passed in, and registers the fragment with five AdState registries. onDestroy
 * removes it from the same five before calling super. Two helpers read the 12-hour and Fahrenheit
 * preferences through the stored context, and every callback method has an empty body, so each
 * event is ignored unless a subclass overrides it.
 */
package com.evtevia.weather.forecasr.live.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.evtevia.weather.forecasr.live.MainActivity;
import com.evtevia.weather.forecasr.live.database.PreferenceHelper;
import com.evtevia.weather.forecasr.live.location.LocationRequestListener;
import com.evtevia.weather.forecasr.live.location.LocationRequestType;
import com.evtevia.weather.forecasr.live.request.WeatherRequestClient;
import com.evtevia.weather.forecasr.live.weather.AdState;
import com.evtevia.weather.forecasr.live.weather.listener.datetime.DateTimeFormatListener;
import com.evtevia.weather.forecasr.live.weather.listener.precipitation.PrecipitationUnitListener;
import com.evtevia.weather.forecasr.live.weather.listener.pressure.PressureUnitListener;
import com.evtevia.weather.forecasr.live.weather.listener.temperature.TemperatureUnitListener;
import com.evtevia.weather.forecasr.live.weather.listener.windspeed.WindSpeedUnitListener;

public class BaseWeatherFragment extends Fragment implements Response.ErrorListener, LocationRequestListener,
        DateTimeFormatListener, TemperatureUnitListener, WindSpeedUnitListener, PressureUnitListener,
        PrecipitationUnitListener {
    /**
     * Created in onCreate with this fragment handed to its constructor.
     */
    private WeatherRequestClient weatherPresenter;
    public Context context;

    /**
     * Read once, when the fragment object is constructed, and never refreshed; showToast calls
     * MainActivity.getInstance() again instead of using this field.
     */
    public MainActivity mainActivity = MainActivity.getInstance();

    @Override
    public void onCreate(final Bundle bundle) {
        super.onCreate(bundle);
        // Set before the registrations so that any preference read triggered afterwards finds a
        // context.
        this.context = this.n();
        this.weatherPresenter = new WeatherRequestClient(this);
        // Each of these five registrations has a matching unregister in onDestroy(); a listener added here
        // needs one there too.
        AdState.TemperatureListener.register(this);
        AdState.WindSpeedListener.register(this);
        AdState.WeatherUpdater.register(this);
        AdState.PressureListener.register(this);
        AdState.PrecipitationListener.register(this);
    }

    @Override
    public void onDestroy() {
        // Unregisters from the same five registries, in the same order, as onCreate.
        AdState.TemperatureListener.unregister(this);
        AdState.WindSpeedListener.unregister(this);
        AdState.WeatherUpdater.unregister(this);
        AdState.PressureListener.unregister(this);
        AdState.PrecipitationListener.unregister(this);
        super.onDestroy();
    }

    /**
     * Returns the context stored when the fragment was created.
     */
    @Override
    public Context getContext() {
        // Null until onCreate has run, and the preference getters below read through it.
        return this.context;
    }

    /**
     * The flag is stored as a string, and Boolean.parseBoolean gives true only for "true" in any
     * letter case, so a missing key or null reads as false.
     */
    public boolean is12HourFormat() {
        return Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_FORMAT_TIME_12H", this.getContext()));
    }

    /**
     * Same parsing rule as is12HourFormat: anything but "true" means false.
     */
    public boolean isFahrenheit() {
        return Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_FAHRENHEIT_TEMPERATURE",this.getContext()));
    }

    public void showToast(String string) {
        // The "" + prefix shows a null message as the text "null".
        Toast.makeText(MainActivity.getInstance(), "" + string, Toast.LENGTH_LONG).show();
    }

    /**
     * The callbacks from here to the end do nothing unless overridden.
     */
    @Override
    public void onDateFormatChanged() {
    }

    @Override
    public void onTimeFormatChanged() {
    }

    @Override
    public void onTemperatureUnitChanged() {
    }

    @Override
    public void onWindSpeedUnitChanged() {
    }

    @Override
    public void onPressureUnitChanged() {
    }

    @Override
    public void onPrecipitationUnitChanged() {
    }

    @Override
    public void onErrorResponse(VolleyError error) {
    }

    @Override
    public void onRequestError(LocationRequestType locationRequestType, int code, String message) {
    }

    @Override
    public void onRequestSuccess(LocationRequestType locationRequestType, String response, String message) {
    }

    @Override
    public void onRequestStarted() {
    }
}
