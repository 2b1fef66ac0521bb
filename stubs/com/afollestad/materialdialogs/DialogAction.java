// Stand-in for material-dialogs' DialogAction: the button a dialog callback was called for.
package com.afollestad.materialdialogs;

public enum DialogAction {
    POSITIVE,
    NEUTRAL,
    NEGATIVE
}
