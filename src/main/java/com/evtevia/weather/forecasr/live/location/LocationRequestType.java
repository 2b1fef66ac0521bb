package com.evtevia.weather.forecasr.live.location;

/**
 * What a finished request was for.
 */
public enum LocationRequestType {
    /** The IP-location lookup of the current address. */
    CURRENT_LOCATION_IP,
    /** The forecast of an address. */
    WEATHER_REQUEST,
    /** The hour-by-hour forecast from a given time. */
    WEATHER_REQUEST_HOURLY
}
