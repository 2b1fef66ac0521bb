// Stand-in for the support library's FragmentTransaction: wraps the framework's android.app.FragmentTransaction.
package android.support.v4.app;

public class FragmentTransaction {
    private final android.app.FragmentTransaction transaction;

    FragmentTransaction(android.app.FragmentTransaction transaction) {
        this.transaction = transaction;
    }

    android.app.FragmentTransaction framework() {
        return transaction;
    }
    public FragmentTransaction replace(int containerViewId, Fragment fragment) {
        transaction.replace(containerViewId, fragment);
        return this;
    }
    public FragmentTransaction add(int containerViewId, Fragment fragment, String tag) {
        transaction.add(containerViewId, fragment, tag);
        return this;
    }
    public FragmentTransaction remove(Fragment fragment) {
        transaction.remove(fragment);
        return this;
    }
    public FragmentTransaction addToBackStack(String name) {
        transaction.addToBackStack(name);
        return this;
    }

    /** The back-stack entry id, or a negative number when not added to the back stack. */
    public int commit() {
        return transaction.commit();
    }
}
