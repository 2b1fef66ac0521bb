/*
 * Wraps a Location, so coordinates are reached as getGeometry().getLocation(); there is no setter.
 */
package com.evtevia.weather.forecasr.live.models.location;

import java.io.Serializable;

/**
 * Where an address lies.
 */
public class Geometry implements Serializable {
    private Location location;

    public Geometry(Location location) {
        this.location = location;
    }

    public Location getLocation() {
        return location;
    }
}
