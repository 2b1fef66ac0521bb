package com.evtevia.weather.forecasr.live.receiver;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.evtevia.weather.forecast.local.daily.live.storm.radar.maps.R;
import com.evtevia.weather.forecasr.live.BaseApplication;
import com.evtevia.weather.forecasr.live.MainActivity;
import com.evtevia.weather.forecasr.live.models.location.Address;
import com.evtevia.weather.forecasr.live.models.weather.DataDay;
import com.evtevia.weather.forecasr.live.models.weather.WeatherEntity;
import com.evtevia.weather.forecasr.live.utils.AppHelper;
import com.evtevia.weather.forecasr.live.utils.CurrentLocationHelper;
import com.utility.DebugLog;

/**
 * Fired by the daily 7:00 alarm (CurrentLocationHelper.startDailyNotification): posts today's
 * summary and high / low of the current address, or of the first saved one, from the cache.
 */
public class DailyNotificationReceiver extends BroadcastReceiver {
    public static final int NOTIFICATION_ID = 1202;

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!AppHelper.isDailyNotificationEnabled(context)) {
            return;
        }
        Address address = CurrentLocationHelper.getWeatherAddress(context);
        WeatherEntity weather = address == null ? null : CurrentLocationHelper.getCachedWeather(context, address);
        DataDay today = weather == null ? null : findToday(weather);
        if (today == null) {
            DebugLog.loge("Daily notification: no cached forecast for today");
            return;
        }

        Notification.Builder builder = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? new Notification.Builder(context, BaseApplication.CHANNEL_DAILY)
                : new Notification.Builder(context);
        builder.setSmallIcon(R.drawable.ic_notification)
                .setAutoCancel(true)
                .setContentTitle(context.getString(R.string.services_daily_title, address.getFormatted_address()))
                .setContentText(context.getString(R.string.services_daily_text,
                        AppHelper.translateSummary(today.getSummary(), context),
                        CurrentLocationHelper.formatTemperature(context, today.getTemperatureMax()),
                        CurrentLocationHelper.formatTemperature(context, today.getTemperatureMin())))
                .setContentIntent(PendingIntent.getActivity(context, 0, new Intent(context, MainActivity.class),
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.notify(NOTIFICATION_ID, builder.build());
    }

    /** The day entry that covers now (it starts at most 24 hours ago), or null. */
    private static DataDay findToday(WeatherEntity weather) {
        if (weather.getDaily() == null || weather.getDaily().getData() == null) {
            return null;
        }
        long nowSeconds = System.currentTimeMillis() / 1000;
        for (DataDay day : weather.getDaily().getData()) {
            if (day.getTime() <= nowSeconds && nowSeconds - day.getTime() < 24 * 3600) {
                return day;
            }
        }
        return null;
    }
}
