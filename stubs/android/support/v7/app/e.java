// Stand-in for the support library's AppCompatActivity (shrunk name `e`): a framework Activity
// whose support-named members hand the work to the framework's fragment manager and action bar.
package android.support.v7.app;

import android.app.Activity;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.Toolbar;

public class e extends Activity {

    /** getSupportFragmentManager. */
    public FragmentManager f() {
        return new FragmentManager(getFragmentManager());
    }

    /** getSupportActionBar: null while the activity has no action bar. */
    public ActionBar g() {
        android.app.ActionBar actionBar = getActionBar();
        return actionBar == null ? null : new ActionBar(actionBar);
    }

    public void setSupportActionBar(Toolbar toolbar) {
        setActionBar(toolbar);
    }

    /** supportInvalidateOptionsMenu. */
    public void e() {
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
        return h();
    }

    /** onSupportNavigateUp: the framework's up navigation to the declared parent activity. */
    public boolean h() {
        return super.onNavigateUp();
    }
}
