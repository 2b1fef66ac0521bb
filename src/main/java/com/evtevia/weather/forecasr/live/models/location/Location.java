/*
 * Coordinates are set in the constructor and only read afterwards, for example by FamousCity and
 * LocationFetcher.
 */
package com.evtevia.weather.forecasr.live.models.location;

import java.io.Serializable;

/**
 * A latitude and longitude in degrees.
 */
public class Location implements Serializable {
    private double lat;
    private double lng;

    public Location(double lat, double lng) {
        this.lat = lat;
        this.lng = lng;
    }

    public double getLat() {
        return lat;
    }

    public double getLng() {
        return lng;
    }
}
