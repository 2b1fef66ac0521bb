/*
 * A serializable place record that is saved and passed around: the constructor sets the name and
 * ad flag, and the geometry is set afterwards.
 */
package com.evtevia.weather.forecasr.live.models.location;

import java.io.Serializable;

/**
 * A place whose weather the app shows: the current location (isCurrentAddress), a saved address,
 * or the pager's ad entry (isAdView), which has no geometry.
 */
public class Address implements Serializable {
    public boolean isCurrentAddress;
    /**
     * Null after the no-argument constructor until setFormatted_address is called.
     */
    private String formatted_address;
    private Geometry geometry;
    /**
     * Set only through the constructor; no setter changes it later.
     */
    private boolean adView;

    public Address() {
    }

    public Address(String formattedAddress, boolean adView) {
        this.formatted_address = formattedAddress;
        this.adView = adView;
    }

    public String getFormatted_address() {
        return formatted_address;
    }

    public void setFormatted_address(String formattedAddress) {
        this.formatted_address = formattedAddress;
    }

    public Geometry getGeometry() {
        return geometry;
    }

    public void setGeometry(Geometry geometry) {
        this.geometry = geometry;
    }

    public boolean isAdView() {
        return adView;
    }
}
