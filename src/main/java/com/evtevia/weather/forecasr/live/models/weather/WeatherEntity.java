package com.evtevia.weather.forecasr.live.models.weather;

import java.io.Serializable;

/**
 * One forecast reply, read with Gson: temperatures in Fahrenheit, wind in mph, pressure in mbar,
 * precipitation in inches, times in Unix seconds.
 */
public class WeatherEntity implements Serializable {
    private String timezone;
    /** Hours from UTC as text, possibly fractional ("5.5"). */
    private String offset;
    private Currently currently;
    private Hourly hourly;
    private Daily daily;

    public String getTimezone() {
        return timezone;
    }

    public String getOffset() {
        return offset;
    }

    public Currently getCurrently() {
        return currently;
    }

    public Hourly getHourly() {
        return hourly;
    }

    public Daily getDaily() {
        return daily;
    }
}
