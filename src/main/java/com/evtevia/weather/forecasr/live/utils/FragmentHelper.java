/*
 * clearFragments empties a manager in two passes: it pops every back stack entry and runs the pops
 * at once, then removes whatever fragments are still added and runs that too. The container is
 * empty when it returns. addFragment only commits, so the fragment is attached later on the main
 * thread.
 */
package com.evtevia.weather.forecasr.live.utils;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import java.util.List;

/**
 * Small fragment-manager chores shared by screens that swap fragments into a container.
 */
public final class FragmentHelper {
    private FragmentHelper() {
    }

    /** Pops the whole back stack, then removes any fragment still added. */
    public static void clearFragments(FragmentManager fragmentManager) {
        // Each popBackStack call queues only one pop, so counting down from the entry count queues
        // one pop per entry.
        for (int count = fragmentManager.getBackStackEntryCount(); count > 0; count--) {
            fragmentManager.popBackStack();
        }
        // The queued pops run now, so getFragments reflects what is still added after them.
        fragmentManager.executePendingTransactions();
        List<Fragment> fragments = fragmentManager.getFragments();
        if (fragments == null || fragments.isEmpty()) {
            return;
        }
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        for (Fragment fragment : fragments) {
            // Null entries in the list are skipped.
            if (fragment != null) {
                transaction.remove(fragment);
            }
        }
        transaction.commit();
        fragmentManager.executePendingTransactions();
    }

    /** Adds the fragment to the container under the tag, on the back stack when asked. */
    public static void addFragment(Fragment fragment, boolean addToBackStack, String tag,
                                   FragmentManager fragmentManager, int containerId) {
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.add(containerId, fragment, tag);
        if (addToBackStack) {
            transaction.addToBackStack(tag);
        }
        transaction.commit();
    }
}
