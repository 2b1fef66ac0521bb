/*
 * Maps each pressure unit to its display label so a picker can show them; getList keeps
 * declaration order, which lets the chosen row index select the constant.
 */
package com.evtevia.weather.forecasr.live.models;

import android.content.Context;

import com.evtevia.weather.forecast.local.daily.live.storm.radar.maps.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Pressure units. The stored setting PRESSURE_UNIT is the constant's name.
 */
public enum Pressure {
    /**
     * Row order follows this order, so inserting or moving a constant shifts every later row;
     * renaming a constant orphans the stored PRESSURE_UNIT value.
     */
    mmHg(R.string.unit_name_mmhg),
    inHg(R.string.unit_name_inhg),
    hPa(R.string.unit_name_hpa),
    mbar(R.string.unit_name_mbar);

    private final int labelRes;

    Pressure(int labelRes) {
        this.labelRes = labelRes;
    }

    /** The unit labels in declaration order, so row i is values()[i]. */
    public static List<String> getList(Context context) {
        List<String> labels = new ArrayList<>();
        for (Pressure unit : values()) {
            labels.add(context.getString(unit.labelRes));
        }
        return labels;
    }
}
