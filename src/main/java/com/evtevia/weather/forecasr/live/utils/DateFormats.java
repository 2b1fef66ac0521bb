/*
 * Holds the fixed date patterns, in SimpleDateFormat syntax, and is not meant to be instantiated.
 */
package com.evtevia.weather.forecasr.live.utils;

/**
 * The date patterns offered in the unit settings, besides the system format.
 */
public final class DateFormats {
    /**
     * MMM and EEE print month and weekday names in the formatter's locale, so the same pattern
     * reads differently by language.
     */
    public static final String[] PATTERNS = {
            "dd/MM/yyyy",
            "MM/dd/yyyy",
            "yyyy/MM/dd",
            "dd-MM-yyyy",
            "MM-dd-yyyy",
            "yyyy-MM-dd",
            "dd.MM.yyyy",
            "dd MMM yyyy",
            "MMM dd, yyyy",
            "EEE, dd MMM yyyy"
    };

    private DateFormats() {
    }
}
