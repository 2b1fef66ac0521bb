/*
 * Wraps the forecast's list of DataDay entries; it is null if the field was never set.
 */
package com.evtevia.weather.forecasr.live.models.weather;

import java.io.Serializable;
import java.util.List;

/**
 * The day-by-day part of a forecast.
 */
public class Daily implements Serializable {
    private List<DataDay> data;

    public List<DataDay> getData() {
        return data;
    }
}
