/*
 * Wraps the forecast's list of DataHour entries; it is null if the field was never set.
 */
package com.evtevia.weather.forecasr.live.models.weather;

import java.io.Serializable;
import java.util.List;

/**
 * The hour-by-hour part of a forecast.
 */
public class Hourly implements Serializable {
    private List<DataHour> data;

    public List<DataHour> getData() {
        return data;
    }
}
