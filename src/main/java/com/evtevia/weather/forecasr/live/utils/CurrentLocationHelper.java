/*
 * Schedules and cancels the two background weather notifications, and supplies the address, cache
 * key, cached forecast and temperature text they show. The daily notification is a repeating
 * AlarmManager alarm whose PendingIntent dailyIntent rebuilds on every call, so start and stop
 * refer to the same one. The ongoing notification is a service that this class starts and stops.
 * getWeatherAddress picks the address, getWeatherKey derives its cache name, and getCachedWeather
 * reads the forecast stored under that name.
 */
package com.evtevia.weather.forecasr.live.utils;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.evtevia.weather.forecasr.live.database.ApplicationModules;
import com.evtevia.weather.forecasr.live.location.LocationHelper;
import com.evtevia.weather.forecasr.live.models.location.Address;
import com.evtevia.weather.forecasr.live.models.weather.WeatherEntity;
import com.evtevia.weather.forecasr.live.receiver.DailyNotificationReceiver;
import com.evtevia.weather.forecasr.live.service.OngoingNotificationService;

import java.util.Calendar;

/**
 * The background weather features (daily notification, ongoing notification) and the address and
 * cached weather they and the lock screen show.
 */
public class CurrentLocationHelper {
    private static final int DAILY_REQUEST_CODE = 1301;
    private static final int DAILY_HOUR = 7;

    /** Arms a daily alarm at 7:00 that posts today's weather. */
    public static void startDailyNotification(Context context) {
        Calendar first = Calendar.getInstance();
        first.set(Calendar.HOUR_OF_DAY, DAILY_HOUR);
        first.set(Calendar.MINUTE, 0);
        first.set(Calendar.SECOND, 0);
        first.set(Calendar.MILLISECOND, 0);
        // If 7:00 today has already passed or is now, the first alarm moves to tomorrow: at 9:30
        // it becomes 7:00 the next day. Without this, a past trigger time would fire at once.
        if (first.getTimeInMillis() <= System.currentTimeMillis()) {
            first.add(Calendar.DAY_OF_YEAR, 1);
        }
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // Setting an alarm with an equal PendingIntent replaces the earlier one, so calling start
        // twice does not double the notification.
        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, first.getTimeInMillis(),
                AlarmManager.INTERVAL_DAY, dailyIntent(context));
    }

    public static void stopDailyNotification(Context context) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        PendingIntent pendingIntent = dailyIntent(context);
        alarmManager.cancel(pendingIntent);
        // Both the alarm and the PendingIntent itself are cancelled, so no stale intent stays
        // registered.
        pendingIntent.cancel();
    }

    public static void startOngoingNotification(Context context) {
        OngoingNotificationService.start(context, new Intent());
    }

    public static void stopOngoingNotification(Context context) {
        context.stopService(new Intent(context, OngoingNotificationService.class));
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification is also cancelled by its id, in case it is still showing after the
        // service stops.
        manager.cancel(OngoingNotificationService.NOTIFICATION_ID);
    }

    /**
     * Asks for a new device location (LocationHelper does so only when current location is on),
     * and redraws the ongoing notification (new place or new units) when it is on.
     */
    public static void refreshCurrentLocation(Context context) {
        LocationHelper.refreshLocation(context);
        if (AppHelper.isOngoingNotificationEnabled(context)) {
            startOngoingNotification(context);
        }
    }

    /**
     * The address the notifications and the lock screen show: the first of the home list that
     * has coordinates (the current address when current location is on, else the first saved).
     */
    public static Address getWeatherAddress(Context context) {
        for (Address address : ApplicationModules.getAddressList(context)) {
            // Addresses without geometry (no coordinates) are skipped, and the method returns null
            // when none have any.
            if (address.getGeometry() != null) {
                return address;
            }
        }
        return null;
    }

    /** Name under which the address's forecast is cached (as the weather pages cache it). */
    public static String getWeatherKey(Address address) {
        // The key is the formatted address text, so two addresses with the same text share one
        // cache entry.
        return address.getFormatted_address();
    }

    /** The cached forecast of the address, or null. */
    public static WeatherEntity getCachedWeather(Context context, Address address) {
        return ApplicationModules.getInstants().getWeatherData(context, getWeatherKey(address));
    }

    /** A Fahrenheit temperature rounded and written in the chosen unit, e.g. "21°C". */
    public static String formatTemperature(Context context, double fahrenheit) {
        if (AppHelper.isFahrenheitEnabled(context)) {
            // 72.4 gives "72°F"; Math.round rounds halves up, so 72.5 gives "73°F".
            return Math.round(fahrenheit) + "\u00B0F";
        }
        // The conversion happens before rounding, so the Celsius figure comes from the exact
        // Fahrenheit value.
        return Math.round(AppHelper.toCelsius(fahrenheit)) + "\u00B0C";
    }

    private static PendingIntent dailyIntent(Context context) {
        Intent intent = new Intent(context, DailyNotificationReceiver.class);
        // The same request code, receiver and flags are used every time, so stop rebuilds a
        // PendingIntent equal to the one armed in start; FLAG_IMMUTABLE is required on API 31 and
        // up.
        return PendingIntent.getBroadcast(context, DAILY_REQUEST_CODE, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }
}
