package com.evtevia.weather.forecasr.live.models.weather;

import java.io.Serializable;

/**
 * The conditions of one hour.
 */
public class DataHour implements Serializable {
    private long time;
    private String summary;
    private String icon;
    /** Inches per hour. */
    private double precipIntensity;
    /** A fraction from 0 to 1, as text. */
    private String precipProbability;
    private String precipType;
    private double temperature;
    private double apparentTemperature;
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

    /** Unix seconds. */
    public long getTime() {
        return time;
    }

    public String getSummary() {
        return summary;
    }

    public String getIcon() {
        return icon;
    }

    public double getPrecipIntensity() {
        return precipIntensity;
    }

    public String getPrecipProbability() {
        return precipProbability;
    }

    public String getPrecipType() {
        return precipType;
    }

    public double getTemperature() {
        return temperature;
    }

    public double getApparentTemperature() {
        return apparentTemperature;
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
