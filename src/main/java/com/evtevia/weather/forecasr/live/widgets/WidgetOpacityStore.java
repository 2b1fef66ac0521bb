/*
 * Reads and writes the widget background opacity in one shared preference, clamping it to 0–1 on
 * both the read and the write path, so a value outside that range is never returned.
 */
package com.evtevia.weather.forecasr.live.widgets;

import android.content.Context;

import com.utility.SharedPreference;

/**
 * The widgets' background opacity, a fraction from 0 (clear) to 1 (opaque). Stored as text so the
 * float comes back exactly as it was set.
 */
public final class WidgetOpacityStore {
    private static final String KEY_WIDGET_OPACITY = "KEY_WIDGET_OPACITY";
    private static final float DEFAULT_OPACITY = 1.0f;

    private WidgetOpacityStore() {
    }

    public static float getOpacity(Context context) {
        String stored = SharedPreference.getString(context, KEY_WIDGET_OPACITY, "");
        if (stored == null || stored.isEmpty()) {
            return DEFAULT_OPACITY;
        }
        try {
            // A stored "1.5" comes back as 1 and "-0.2" as 0; text that does not parse falls to
            // the catch and yields the default of 1.
            return Math.max(0f, Math.min(1f, Float.parseFloat(stored)));
        } catch (NumberFormatException e) {
            return DEFAULT_OPACITY;
        }
    }

    public static void setOpacity(Context context, float opacity) {
        SharedPreference.setString(context, KEY_WIDGET_OPACITY, String.valueOf(Math.max(0f, Math.min(1f, opacity))));
    }
}
