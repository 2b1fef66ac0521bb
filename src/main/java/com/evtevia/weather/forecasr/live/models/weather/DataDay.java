/*
 * A read-only record of one forecast day. It is shaped like Currently but has sunrise, sunset,
 * moon phase and min/max temperatures instead of a single reading, and it has no setters, so
 * values arrive only through its fields.
 */
package com.evtevia.weather.forecasr.live.models.weather;

import java.io.Serializable;

/**
 * The conditions of one day, starting at local midnight.
 */
public class DataDay implements Serializable {
    private long time;
    private String summary;
    private String icon;
    private long sunriseTime;
    private long sunsetTime;
    /** The lunation fraction as text: 0 new, 0.25 first quarter, 0.5 full, 0.75 last quarter. */
    private String moonPhase;
    /** Inches per hour. */
    private double precipIntensity;
    /** A fraction from 0 to 1, as text. */
    private String precipProbability;
    private String precipType;
    /**
     * The minimum and maximum bound the day's forecast; the day has no single temperature field.
     */
    private double temperatureMin;
    private double temperatureMax;
    private double apparentTemperatureMax;
    private double dewPoint;
    /** A fraction from 0 to 1. */
    private double humidity;
    private double pressure;
    private double windSpeed;
    /** Degrees clockwise from north that the wind comes from. */
    private double windBearing;
    /** A fraction from 0 to 1. */
    private double cloudCover;
    private double uvIndex;
    /** Dobson units. */
    private double ozone;

    /** Unix seconds of the day's local midnight. */
    public long getTime() {
        return time;
    }

    public String getSummary() {
        return summary;
    }

    public String getIcon() {
        return icon;
    }

    /** Unix seconds. */
    public long getSunriseTime() {
        return sunriseTime;
    }

    /** Unix seconds. */
    public long getSunsetTime() {
        // Sunset minus sunrise gives daylight in seconds; for example, 64800 - 36000 = 28800,
        // which is eight hours.
        return sunsetTime;
    }

    public String getMoonPhase() {
        // Parse before comparing; for example, "0.6" falls between full and last quarter.
        return moonPhase;
    }

    public double getPrecipIntensity() {
        return precipIntensity;
    }

    public String getPrecipProbability() {
        // For example, "0.7" means 70 percent.
        return precipProbability;
    }

    public String getPrecipType() {
        return precipType;
    }

    public double getTemperatureMin() {
        return temperatureMin;
    }

    public double getTemperatureMax() {
        return temperatureMax;
    }

    public double getApparentTemperatureMax() {
        return apparentTemperatureMax;
    }

    public double getDewPoint() {
        return dewPoint;
    }

    public double getHumidity() {
        return humidity;
    }

    public double getPressure() {
        return pressure;
    }

    public double getWindSpeed() {
        return windSpeed;
    }

    public double getWindBearing() {
        // For example, 90 means the wind comes from the east.
        return windBearing;
    }

    public double getCloudCover() {
        return cloudCover;
    }

    public double getUvIndex() {
        return uvIndex;
    }

    public double getOzone() {
        return ozone;
    }
}
