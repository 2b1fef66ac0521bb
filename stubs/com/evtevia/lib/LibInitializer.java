// Stand-in for the maker's library setup: readies the library's settings for the activity;
// nothing on screen.
package com.evtevia.lib;

import android.app.Activity;

public final class LibInitializer {
    private LibInitializer() {
    }

    public static void init(Activity activity) {
        // The app normally sets the language first; otherwise the activity's own is used.
        if (LibSettings.language == null) {
            LibSettings.language = activity.getResources().getConfiguration().getLocales().get(0).getLanguage();
        }
        // A new session starts with no exit prompt closed.
        LibSettings.setExitPromptClosed(false);
    }
}
