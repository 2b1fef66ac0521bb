// Stand-in for the support library's Fragment: a thin layer over the framework's
// android.app.DialogFragment, whose lifecycle callbacks and helpers the app's fragments use
// directly; only DialogFragment keeps showing itself as a dialog.
package android.support.v4.app;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

public class Fragment extends android.app.DialogFragment {

    /** Whether this fragment shows its view in a dialog; only DialogFragment does. */
    boolean showsAsDialog() {
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!showsAsDialog()) {
            setShowsDialog(false);
        }
    }

    /**
     * The host activity, typed as the support activity (the support library's getActivity); the
     * framework's final getActivity() returns a plain Activity.
     */
    public AppCompatActivity n() {
        return (AppCompatActivity) getActivity();
    }

    /** The fragment manager this fragment belongs to. */
    public FragmentManager requireFragmentManager() {
        return new FragmentManager(getFragmentManager());
    }
}
