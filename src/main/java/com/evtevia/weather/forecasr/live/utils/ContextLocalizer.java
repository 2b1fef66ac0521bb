/*
 * Stores the app's language code in shared preferences and applies it to contexts. getLanguage
 * turns a missing or empty value into "auto". wrap reads it and either returns the base context or
 * builds a copy of its configuration with the parsed locale. getLocale reads the primary locale of
 * a configuration on old and new API levels.
 */
package com.evtevia.weather.forecasr.live.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;

import com.utility.SharedPreference;

import java.util.Locale;

/**
 * The app's own language choice. "auto" follows the system; any other value is a language code
 * from the supported list, either "xx" or "xx-YY" (for example "pt-BR").
 */
public final class ContextLocalizer {
    private static final String AUTO = "auto";
    private static final String KEY_LANGUAGE = "KEY_APP_LANGUAGE";

    private ContextLocalizer() {
    }

    /** Returns a context whose resources use the chosen language, or base itself for "auto". */
    public static Context wrap(Context base) {
        String language = getLanguage(base);
        if (AUTO.equalsIgnoreCase(language)) {
            return base;
        }
        // The configuration is copied, so the base resources keep their own settings.
        Configuration configuration = new Configuration(base.getResources().getConfiguration());
        configuration.setLocale(toLocale(language));
        return base.createConfigurationContext(configuration);
    }

    public static Locale getLocale(Resources resources) {
        Configuration configuration = resources.getConfiguration();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // From API 24 the configuration holds a locale list, and index 0 is the primary
            // locale.
            return configuration.getLocales().get(0);
        }
        return configuration.locale;
    }

    public static String getLanguage(Context context) {
        String language = SharedPreference.getString(context, KEY_LANGUAGE, AUTO);
        return language == null || language.isEmpty() ? AUTO : language;
    }

    public static void setLanguage(Context context, String language) {
        SharedPreference.setString(context, KEY_LANGUAGE, language);
    }

    private static Locale toLocale(String code) {
        String[] parts = code.split("-");
        // "pt-BR" splits into language "pt" and country "BR", while "de" has one part and becomes
        // a language-only locale; anything after a second hyphen is dropped.
        return parts.length > 1 ? new Locale(parts[0], parts[1]) : new Locale(code);
    }
}
