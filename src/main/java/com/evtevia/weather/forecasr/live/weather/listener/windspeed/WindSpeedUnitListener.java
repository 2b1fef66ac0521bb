/*
 * AdState.WindSpeedListener calls this on each registered listener.
 */
package com.evtevia.weather.forecasr.live.weather.listener.windspeed;

/**
 * Told when the wind-speed unit is saved in the unit settings.
 */
public interface WindSpeedUnitListener {
    void onWindSpeedUnitChanged();
}
