// Stand-in for material-dialogs' DialogAction (shrunk name `b` in the first commit): the button
// a dialog callback was called for.
package com.afollestad.materialdialogs;

public enum DialogAction {
    POSITIVE,
    NEUTRAL,
    NEGATIVE
}
