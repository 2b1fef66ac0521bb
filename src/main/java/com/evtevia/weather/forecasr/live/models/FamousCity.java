/*
 * Holds one entry from the Famous_Cities asset and turns it into an Address ready to save, with
 * coordinates but without the current-location flag.
 */
package com.evtevia.weather.forecasr.live.models;

import com.evtevia.weather.forecasr.live.models.location.Address;
import com.evtevia.weather.forecasr.live.models.location.Geometry;
import com.evtevia.weather.forecasr.live.models.location.Location;

/**
 * A city offered on the manage-locations screen. The field names match the asset Famous_Cities:
 * {"name": ..., "country": ..., "lat": ..., "lng": ...}.
 */
public class FamousCity {
    private String name;
    private String country;
    private double lat;
    private double lng;

    public FamousCity(String name, String country, double lat, double lng) {
        this.name = name;
        this.country = country;
        this.lat = lat;
        this.lng = lng;
    }

    public String getName() {
        return name;
    }

    public String getCountry() {
        return country;
    }

    public double getLat() {
        return lat;
    }

    public double getLng() {
        return lng;
    }

    /** A saved-address entry for this city, named "City, Country". */
    public Address toAddress() {
        // isAdView stays false and isCurrentAddress is left false; for example, Paris, France at
        // 48.86, 2.35 becomes "Paris, France" with those coordinates, and a null country would
        // show as "null" in the name.
        Address address = new Address(name + ", " + country, false);
        address.setGeometry(new Geometry(new Location(lat, lng)));
        return address;
    }
}
