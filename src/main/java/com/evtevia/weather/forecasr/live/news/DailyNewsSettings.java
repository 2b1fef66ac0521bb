package com.evtevia.weather.forecasr.live.news;

import android.content.Context;

import com.evtevia.weather.forecasr.live.models.Event;
import com.utility.SharedPreference;

import org.greenrobot.eventbus.EventBus;

/**
 * The daily weather news switch. It starts on; the home screen turns it off after the user has
 * declined the overlay permission twice.
 */
public final class DailyNewsSettings {
    private static final String KEY_NEWS_ENABLED = "KEY_DAILY_WEATHER_NEWS_ENABLED";

    private DailyNewsSettings() {
    }

    public static boolean isNewsEnabled(Context context) {
        return SharedPreference.getBoolean(context, KEY_NEWS_ENABLED, true);
    }

    /** Stores the switch and tells subscribers (the drawers) so their toggles follow. */
    public static void setNewsEnabled(Context context, boolean enabled) {
        SharedPreference.setBoolean(context, KEY_NEWS_ENABLED, enabled);
        EventBus.getDefault().post(Event.WEATHER_NEWS_STATUS_CHANGED);
    }
}
