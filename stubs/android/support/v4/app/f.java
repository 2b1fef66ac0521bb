// Stand-in for the support library's DialogFragment (shrunk name `f`): a Fragment that keeps the
// framework DialogFragment's dialog on, so its view is shown in a Dialog.
package android.support.v4.app;

import android.app.Dialog;

public class f extends Fragment {

    @Override
    boolean showsAsDialog() {
        return true;
    }

    /** The dialog that shows this fragment's view. */
    public Dialog c() {
        return getDialog();
    }

    /** Adds this fragment to the transaction under the tag and commits it; the commit's id. */
    public int show(FragmentTransaction transaction, String tag) {
        return show(transaction.framework(), tag);
    }
}
