/*
 * Shows a clock and the cached weather of the weather address on top of the lock screen. onCreate
 * lets the window show while the device is locked and wires the two buttons. onResume redraws the
 * clock format and the weather each time, reading only stored data and making no network call. The
 * turn-off button clears the preference, stops the service, and tells the rest of the app by
 * broadcast and by event before it closes.
 */
package com.evtevia.weather.forecasr.live.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextClock;
import android.widget.TextView;

import com.evtevia.weather.forecast.local.daily.live.storm.radar.maps.R;
import com.evtevia.weather.forecasr.live.database.PreferenceHelper;
import com.evtevia.weather.forecasr.live.models.Event;
import com.evtevia.weather.forecasr.live.models.location.Address;
import com.evtevia.weather.forecasr.live.models.weather.WeatherEntity;
import com.evtevia.weather.forecasr.live.service.CheckScreenStateService;
import com.evtevia.weather.forecasr.live.utils.AppHelper;
import com.evtevia.weather.forecasr.live.utils.ContextLocalizer;
import com.evtevia.weather.forecasr.live.utils.CurrentLocationHelper;

import org.greenrobot.eventbus.EventBus;

/**
 * The weather lock screen that CheckScreenStateService opens when the screen turns off: the time
 * and the cached current weather over the device's lock screen, with unlock and turn-off buttons.
 */
public class LockScreenActivity extends AppCompatActivity {
    /**
     * Action of the broadcast sent when the feature is turned off from this screen.
     */
    public static final String ACTION_UNLOCK = "com.evtevia.weather.forecasr.live.live.forecast.weather.unlock";

    private TextView addressText;
    private TextView temperatureText;
    private TextView summaryText;
    private TextClock clock;

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(ContextLocalizer.wrap(base));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setShowWhenLocked replaced FLAG_SHOW_WHEN_LOCKED from API 27; the window flag is still
        // used below that level.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            setShowWhenLocked(true);
        } else {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        }
        setContentView(R.layout.activity_lock_screen);
        addressText = findViewById(R.id.lock_screen_address);
        temperatureText = findViewById(R.id.lock_screen_temperature);
        summaryText = findViewById(R.id.lock_screen_summary);
        clock = findViewById(R.id.lock_screen_time);
        // Unlock only finishes this activity, which reveals the device's own lock screen
        // underneath.
        findViewById(R.id.lock_screen_unlock).setOnClickListener(view -> finish());
        findViewById(R.id.lock_screen_turn_off).setOnClickListener(this::onTurnOffClick);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Redrawn each time, since the activity is reused on the next screen-off.
        String timePattern = AppHelper.getTimeFormat(this);
        clock.setFormat12Hour(timePattern);
        clock.setFormat24Hour(timePattern);
        showWeather();
    }

    private void showWeather() {
        Address address = CurrentLocationHelper.getWeatherAddress(this);
        // Without an address no cache lookup is made; either missing piece leads to the no-data
        // text below.
        WeatherEntity weather = address == null ? null : CurrentLocationHelper.getCachedWeather(this, address);
        addressText.setText(address == null ? "" : address.getFormatted_address());
        // A cached entity without current conditions is treated like no cache: the temperature is
        // hidden and the summary line says there is no data.
        if (weather == null || weather.getCurrently() == null) {
            temperatureText.setVisibility(View.GONE);
            summaryText.setText(R.string.services_no_data);
            return;
        }
        temperatureText.setVisibility(View.VISIBLE);
        temperatureText.setText(CurrentLocationHelper.formatTemperature(this, weather.getCurrently().getTemperature()));
        summaryText.setText(AppHelper.translateSummary(weather.getCurrently().getSummary(), this));
    }

    /** Turns the lock-screen feature off; the home icon and the drawers follow the broadcast. */
    private void onTurnOffClick(View view) {
        PreferenceHelper.saveBooleanSPR("KEY_LOCK_SCREEN", false, this);
        stopService(new Intent(this, CheckScreenStateService.class));
        // setPackage limits delivery to receivers inside this app.
        Intent unlock = new Intent(ACTION_UNLOCK);
        unlock.setPackage(getPackageName());
        sendBroadcast(unlock);
        // One background feature fewer: the home screen rechecks its auto-start warning.
        EventBus.getDefault().post(Event.CHECK_AUTO_START_MANAGER);
        finish();
    }
}
