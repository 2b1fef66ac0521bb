/*
 * AdState.TemperatureListener calls this on each registered listener.
 */
package com.evtevia.weather.forecasr.live.weather.listener.temperature;

/**
 * Told when the temperature unit is saved in the unit settings.
 */
public interface TemperatureUnitListener {
    void onTemperatureUnitChanged();
}
