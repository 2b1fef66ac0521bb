/*
 * Maps each precipitation unit to its display label; getList builds the picker rows in declaration
 * order, so a chosen row index maps back to a constant.
 */
package com.evtevia.weather.forecasr.live.models;

import android.content.Context;

import com.evtevia.weather.forecast.local.daily.live.storm.radar.maps.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Precipitation units. The stored setting PRECIPITATION_UNIT is the constant's name.
 */
public enum Precipitation {
    /**
     * Declaration order is the row order, so reordering changes which unit a row picks; the names
     * are what is stored, so renaming stops saved settings from matching.
     */
    mm(R.string.unit_name_mm),
    in(R.string.unit_name_in);

    private final int labelRes;

    Precipitation(int labelRes) {
        this.labelRes = labelRes;
    }

    /** The unit labels in declaration order, so row i is values()[i]. */
    public static List<String> getList(Context context) {
        List<String> labels = new ArrayList<>();
        for (Precipitation unit : values()) {
            labels.add(context.getString(unit.labelRes));
        }
        return labels;
    }
}
