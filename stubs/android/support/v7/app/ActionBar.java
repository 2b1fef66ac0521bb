// Stand-in for the support library's ActionBar: wraps the framework's android.app.ActionBar.
package android.support.v7.app;

public class ActionBar {
    private final android.app.ActionBar actionBar;

    ActionBar(android.app.ActionBar actionBar) {
        this.actionBar = actionBar;
    }

    /** setDisplayHomeAsUpEnabled. */
    public void a(boolean showHomeAsUp) {
        actionBar.setDisplayHomeAsUpEnabled(showHomeAsUp);
    }

    /** setHomeButtonEnabled. */
    public void b(boolean enabled) {
        actionBar.setHomeButtonEnabled(enabled);
    }

    /** setTitle. */
    public void a(int titleRes) {
        actionBar.setTitle(titleRes);
    }

    /** setTitle. */
    public void a(CharSequence title) {
        actionBar.setTitle(title);
    }
}
