/*
 * Plain constants that carry no data; their names are all they hold.
 */
package com.evtevia.weather.forecasr.live.utils.navigation;

/**
 * Destinations the radar screen's drawer can ask its host for.
 */
public enum NavigationItem {
    HOME,
    MANAGER_LOCATION,
    WEATHER_FORECAST
}
