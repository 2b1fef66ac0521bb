/*
 * Reads and writes string values in one private SharedPreferences file. The boolean and object
 * methods convert through text and share getStringKey and saveStringSPR, so all keys live side by
 * side in the same file.
 */
package com.evtevia.weather.forecasr.live.database;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

/**
 * The app's own settings, kept in one SharedPreferences file. Every value is stored as a string:
 * booleans as "true"/"false" and objects as Gson JSON, so a key written as a boolean can be read
 * back as a string and the other way round.
 */
public final class PreferenceHelper {
    private static final String FILE_NAME = "weather_app_settings";
    private static final Gson GSON = new Gson();

    private PreferenceHelper() {
    }

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    /** True only when the stored text is "true" (any case); absent means false. */
    public static boolean getBooleanSPR(String key, Context context) {
        // Example: "TRUE" reads as true, while "yes" or an absent key read as false.
        return Boolean.parseBoolean(getStringKey(key, context));
    }

    public static void saveBooleanSPR(String key, boolean value, Context context) {
        saveStringSPR(key, String.valueOf(value), context);
    }

    /** The stored text, or null when the key is absent. */
    public static String getStringKey(String key, Context context) {
        return preferences(context).getString(key, null);
    }

    public static void saveStringSPR(String key, String value, Context context) {
        // apply updates the in-memory values at once and writes the file in the background, so a
        // read right after already sees the new value.
        preferences(context).edit().putString(key, value).apply();
    }

    /** The object stored as JSON under the key, or null when absent or unreadable as that type. */
    public static <T> T getObjectSPR(String key, Type type, Context context) {
        // Taking a Type lets callers read generic types such as lists, not only plain classes.
        String json = getStringKey(key, context);
        if (json == null) {
            return null;
        }
        try {
            return GSON.fromJson(json, type);
        } catch (JsonParseException e) {
            return null;
        }
    }

    /** Stores the object as JSON. */
    public static void saveObjectSPR(Object object, String key, Context context) {
        saveStringSPR(key, GSON.toJson(object), context);
    }
}
