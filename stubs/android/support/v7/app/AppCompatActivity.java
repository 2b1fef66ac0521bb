// Stand-in for the support library's AppCompatActivity: a framework Activity whose support
// members hand the work to the framework's fragment manager and action bar.
package android.support.v7.app;

import android.app.Activity;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.Toolbar;

/**
 * Any theme is accepted here, while the support activity throws IllegalStateException unless its
 * theme is a Theme.AppCompat one.
 */
public class AppCompatActivity extends Activity {

    public FragmentManager getSupportFragmentManager() {
        return new FragmentManager(getFragmentManager());
    }

    /** Null while the activity has no action bar. */
    public ActionBar getSupportActionBar() {
        android.app.ActionBar actionBar = getActionBar();
        return actionBar == null ? null : new ActionBar(actionBar);
    }

    public void setSupportActionBar(Toolbar toolbar) {
        setActionBar(toolbar);
    }

    public void supportInvalidateOptionsMenu() {
        invalidateOptionsMenu();
    }

    /** Back pops the fragment back stack first, as the support activity does; else it leaves. */
    @Override
    public void onBackPressed() {
        if (getFragmentManager().isStateSaved() || !getFragmentManager().popBackStackImmediate()) {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onNavigateUp() {
        return onSupportNavigateUp();
    }

    /** The framework's up navigation to the declared parent activity. */
    public boolean onSupportNavigateUp() {
        return super.onNavigateUp();
    }
}
