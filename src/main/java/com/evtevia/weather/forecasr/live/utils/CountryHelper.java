/*
 * Checks and stores country data from remote responses. A JSON array of famous cities is parsed
 * and handed to ApplicationModules, and an IP-based country code goes to shared preferences. Both
 * methods return silently on input they reject, so callers get no sign of failure.
 */
package com.evtevia.weather.forecasr.live.utils;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.evtevia.weather.forecasr.live.database.ApplicationModules;
import com.evtevia.weather.forecasr.live.models.FamousCity;
import com.utility.DebugLog;
import com.utility.SharedPreference;

import java.util.List;
import java.util.Locale;

/**
 * Country data: the famous-cities list and the country code found by the IP lookup.
 */
public final class CountryHelper {
    /** Also read by the language pickers, which skip their own lookup when it is set. */
    private static final String KEY_COUNTRY_CODE_BY_IP = "KEY_COUNTRY_CODE_BY_IP";

    private CountryHelper() {
    }

    /** Parses a JSON array of famous cities and stores it; nothing is stored for bad or empty JSON. */
    public static void saveFamousCities(Context context, String json) {
        if (json == null || json.trim().isEmpty()) {
            return;
        }
        List<FamousCity> cities;
        try {
            // The anonymous TypeToken subclass keeps the List element type, which a plain
            // List.class would lose, so Gson builds FamousCity objects.
            cities = new Gson().fromJson(json, new TypeToken<List<FamousCity>>() {
            }.getType());
        } catch (JsonParseException e) {
            DebugLog.loge(e);
            return;
        }
        // Gson returns null for the JSON text "null", so both checks guard against replacing the
        // stored cities with nothing.
        if (cities != null && !cities.isEmpty()) {
            ApplicationModules.getInstants().saveFamousCities(context, cities);
        }
    }

    /** Keeps a two-letter ISO country code, lowercased; anything else is ignored. */
    public static void saveCountryCode(Context context, String countryCode) {
        if (countryCode == null) {
            return;
        }
        String code = countryCode.trim();
        // " US " trims to "US" and is stored as "us"; "USA", "U1" and "" are dropped, and the
        // previous code stays.
        if (code.length() == 2 && Character.isLetter(code.charAt(0)) && Character.isLetter(code.charAt(1))) {
            SharedPreference.setString(context, KEY_COUNTRY_CODE_BY_IP, code.toLowerCase(Locale.US));
        }
    }
}
