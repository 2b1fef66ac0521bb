/*
 * A plain holder filled by Gson from the IP-location reply; field names such as country_code match
 * the JSON keys, and the getters expose them in Java style.
 */
package com.evtevia.weather.forecasr.live.models;

/**
 * The IP-location service's reply, read with Gson.
 */
public class LocationNetwork {
    private String country_code;
    private String country;
    private String city;
    private double latitude;
    private double longitude;

    public String getCountryCode() {
        return country_code;
    }

    public String getCountry() {
        return country;
    }

    public String getCity() {
        return city;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }
}
