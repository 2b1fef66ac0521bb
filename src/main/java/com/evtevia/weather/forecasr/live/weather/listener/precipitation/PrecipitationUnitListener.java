/*
 * Called on every listener registered in AdState.PrecipitationListener when notifyChanged runs.
 */
package com.evtevia.weather.forecasr.live.weather.listener.precipitation;

/**
 * Told when the precipitation unit is saved in the unit settings.
 */
public interface PrecipitationUnitListener {
    void onPrecipitationUnitChanged();
}
