package com.evtevia.weather.forecasr.live.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.content.ContextCompat;

import com.evtevia.weather.forecast.local.daily.live.storm.radar.maps.R;
import com.evtevia.weather.forecasr.live.BaseApplication;
import com.evtevia.weather.forecasr.live.MainActivity;
import com.evtevia.weather.forecasr.live.database.ApplicationModules;
import com.evtevia.weather.forecasr.live.location.LocationRequestListener;
import com.evtevia.weather.forecasr.live.location.LocationRequestType;
import com.evtevia.weather.forecasr.live.models.location.Address;
import com.evtevia.weather.forecasr.live.models.weather.WeatherEntity;
import com.evtevia.weather.forecasr.live.request.WeatherRequestClient;
import com.evtevia.weather.forecasr.live.utils.AppHelper;
import com.evtevia.weather.forecasr.live.utils.CurrentLocationHelper;
import com.utility.DebugLog;

/**
 * Posts the lasting notification with the current weather of the current address, or of the
 * first saved one. It runs in the foreground only while it loads the forecast; the notification
 * stays after it stops.
 */
public class OngoingNotificationService extends Service implements LocationRequestListener {
    public static final int NOTIFICATION_ID = 1201;

    private Address address;
    private WeatherRequestClient weatherRequestClient;

    /** Starts (or restarts) the service with the extras of the given intent. */
    public static void start(Context context, Intent intent) {
        Intent service = new Intent(context, OngoingNotificationService.class);
        if (intent.getExtras() != null) {
            service.putExtras(intent.getExtras());
        }
        try {
            ContextCompat.startForegroundService(context, service);
        } catch (IllegalStateException e) {
            // Android 12+ refuses foreground service starts from the background.
            DebugLog.loge(e);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        address = CurrentLocationHelper.getWeatherAddress(this);
        WeatherEntity weather = address == null ? null : CurrentLocationHelper.getCachedWeather(this, address);
        // Started as a foreground service on Android 8+, so it must enter the foreground at once.
        startForeground(NOTIFICATION_ID, buildNotification(weather));
        if (!AppHelper.isOngoingNotificationEnabled(this)) {
            stopForeground(true);
            stopSelf();
            return START_NOT_STICKY;
        }
        if (weather != null || address == null) {
            finish(weather);
        } else {
            if (weatherRequestClient == null) {
                weatherRequestClient = new WeatherRequestClient(this);
            }
            weatherRequestClient.requestWeather(address.getGeometry().getLocation().getLat(),
                    address.getGeometry().getLocation().getLng(), CurrentLocationHelper.getWeatherKey(address));
        }
        return START_NOT_STICKY;
    }

    @Override
    public void onRequestStarted() {
        // The foreground notification posted in onStartCommand already stands for the loading.
    }

    @Override
    public void onRequestSuccess(LocationRequestType type, String response, String requestId) {
        WeatherEntity weather = AppHelper.parseWeatherEntity(response);
        if (weather != null && weather.getCurrently() != null) {
            ApplicationModules.getInstants().saveWeatherData(this, requestId, weather);
            finish(weather);
        } else {
            finish(null);
        }
    }

    @Override
    public void onRequestError(LocationRequestType type, int code, String message) {
        finish(null);
    }

    /** Leaves the foreground, keeping the notification, now showing the given weather. */
    private void finish(WeatherEntity weather) {
        if (!AppHelper.isOngoingNotificationEnabled(this)) {
            // Turned off while the forecast was loading.
            stopForeground(true);
            stopSelf();
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            stopForeground(STOP_FOREGROUND_DETACH);
        } else {
            stopForeground(false);
        }
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        manager.notify(NOTIFICATION_ID, buildNotification(weather));
        stopSelf();
    }

    private Notification buildNotification(WeatherEntity weather) {
        Notification.Builder builder = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? new Notification.Builder(this, BaseApplication.CHANNEL_ONGOING)
                : new Notification.Builder(this);
        builder.setSmallIcon(R.drawable.ic_notification)
                .setOngoing(true)
                .setShowWhen(false)
                .setContentIntent(PendingIntent.getActivity(this, 0, new Intent(this, MainActivity.class),
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        if (address == null) {
            builder.setContentTitle(getString(R.string.app_name))
                    .setContentText(getString(R.string.services_no_location));
        } else if (weather == null || weather.getCurrently() == null) {
            builder.setContentTitle(address.getFormatted_address())
                    .setContentText(getString(R.string.services_no_data));
        } else {
            builder.setContentTitle(address.getFormatted_address() + "  "
                            + CurrentLocationHelper.formatTemperature(this, weather.getCurrently().getTemperature()))
                    .setContentText(AppHelper.translateSummary(weather.getCurrently().getSummary(), this));
        }
        return builder.build();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
