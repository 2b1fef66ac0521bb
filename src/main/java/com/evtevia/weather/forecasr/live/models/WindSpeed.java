/*
 * Maps each wind speed unit to its display label; getList lists the labels in declaration order,
 * so the index the user picks is the ordinal of the matching constant.
 */
package com.evtevia.weather.forecasr.live.models;

import android.content.Context;

import com.evtevia.weather.forecast.local.daily.live.storm.radar.maps.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Wind speed units. The stored setting WIND_SPEED_UNIT is the constant's name.
 */
public enum WindSpeed {
    /**
     * For example, row 2 is Ms; adding a constant in the middle moves every row after it, and
     * renaming one breaks stored WIND_SPEED_UNIT values.
     */
    Mph(R.string.unit_name_mph),
    Kmh(R.string.unit_name_kmh),
    Ms(R.string.unit_name_ms),
    Knot(R.string.unit_name_knot),
    Fts(R.string.unit_name_fts);

    private final int labelRes;

    WindSpeed(int labelRes) {
        this.labelRes = labelRes;
    }

    /** The unit labels in declaration order, so row i is values()[i]. */
    public static List<String> getList(Context context) {
        List<String> labels = new ArrayList<>();
        for (WindSpeed unit : values()) {
            labels.add(context.getString(unit.labelRes));
        }
        return labels;
    }
}
