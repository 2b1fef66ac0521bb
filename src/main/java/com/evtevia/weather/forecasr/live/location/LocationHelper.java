/*
 * Starts a location refresh only when the stored KEY_CURRENT_LOCATION switch is on, so callers can
 * ask for a refresh at any time and nothing runs while current location is off.
 */
package com.evtevia.weather.forecasr.live.location;

import android.content.Context;
import android.content.Intent;

import com.evtevia.weather.forecasr.live.database.PreferenceHelper;
import com.evtevia.weather.forecasr.live.service.LocationService;

/**
 * Starts a fresh device-location lookup in the background.
 */
public final class LocationHelper {
    /**
     * Static-only holder that is never instantiated.
     */
    private LocationHelper() {
    }

    /**
     * When current location is on, starts LocationService, which finds and saves the current
     * address and then broadcasts the outcome.
     */
    public static void refreshLocation(Context context) {
        if (PreferenceHelper.getBooleanSPR("KEY_CURRENT_LOCATION", context)) {
            context.startService(new Intent(context, LocationService.class));
        }
    }
}
