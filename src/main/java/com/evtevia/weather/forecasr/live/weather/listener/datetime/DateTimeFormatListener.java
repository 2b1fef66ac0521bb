/*
 * Called through AdState.WeatherUpdater, one method for each of the two saved settings.
 */
package com.evtevia.weather.forecasr.live.weather.listener.datetime;

/**
 * Told when the date pattern or the 12/24-hour choice is saved in the unit settings.
 */
public interface DateTimeFormatListener {
    void onDateFormatChanged();

    void onTimeFormatChanged();
}
