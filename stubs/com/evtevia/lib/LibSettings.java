// Stand-in for the maker's library settings: the language the library's screens use and its
// exit prompt, which this stand-in never shows.
package com.evtevia.lib;

import android.app.Activity;

public final class LibSettings {
    /** The language code the library's screens use. */
    public static String language;

    private static boolean exitPromptClosed;

    private LibSettings() {
    }

    /**
     * Shows the library's exit prompt when it has one for the app; true when shown. This
     * stand-in has no prompt to show, so the app's own exit flow runs.
     */
    public static boolean showExitPrompt(Activity activity, int style, String adUnitId, String appName) {
        return false;
    }

    /** Whether a shown exit prompt has been closed by the user. */
    public static boolean isExitPromptClosed() {
        return exitPromptClosed;
    }

    public static void setExitPromptClosed(boolean closed) {
        exitPromptClosed = closed;
    }
}
