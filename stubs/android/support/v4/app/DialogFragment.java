// Stand-in for the support library's DialogFragment: a Fragment that keeps the framework
// DialogFragment's dialog on, so its view is shown in a Dialog.
package android.support.v4.app;

public class DialogFragment extends Fragment {

    @Override
    boolean showsAsDialog() {
        return true;
    }

    /** Adds this fragment to the transaction under the tag and commits it; the commit's id. */
    public int show(FragmentTransaction transaction, String tag) {
        return show(transaction.framework(), tag);
    }
}
