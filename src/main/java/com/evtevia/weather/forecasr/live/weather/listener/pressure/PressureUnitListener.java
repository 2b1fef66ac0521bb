/*
 * AdState.PressureListener calls this on each registered listener.
 */
package com.evtevia.weather.forecasr.live.weather.listener.pressure;

/**
 * Told when the pressure unit is saved in the unit settings.
 */
public interface PressureUnitListener {
    void onPressureUnitChanged();
}
