// Stand-in for the support library's FragmentStatePagerAdapter: each page is a fragment added
// into the page's frame through the given fragment manager.
package android.support.v4.app;

import android.support.v4.view.PagerAdapter;
import android.util.SparseArray;
import android.view.ViewGroup;

public abstract class FragmentStatePagerAdapter extends PagerAdapter {
    private final FragmentManager fragmentManager;
    private final SparseArray<Fragment> registeredFragments = new SparseArray<>();

    public FragmentStatePagerAdapter(FragmentManager fragmentManager) {
        this.fragmentManager = fragmentManager;
    }

    /** A new fragment for the page at the position. */
    public abstract Fragment getItem(int position);

    /** The page fragment the pager holds for the position, or null. */
    public Fragment getRegisteredFragment(int position) {
        return registeredFragments.get(position);
    }

    @Override
    protected Object instantiateItem(ViewGroup container, int position) {
        android.app.FragmentManager manager = fragmentManager.framework();
        if (manager.isDestroyed()) {
            return null;
        }
        Fragment fragment = getItem(position);
        // Commits each page at once, whereas the library gathers page changes in one transaction
        // and commits it in finishUpdate.
        manager.beginTransaction().add(container.getId(), fragment).commitNowAllowingStateLoss();
        registeredFragments.put(position, fragment);
        return fragment;
    }

    @Override
    protected void destroyItem(ViewGroup container, int position, Object page) {
        registeredFragments.remove(position);
        android.app.FragmentManager manager = fragmentManager.framework();
        if (!manager.isDestroyed()) {
            // Removes the fragment without saving its state, which the library keeps so it can
            // restore the page later.
            manager.beginTransaction().remove((Fragment) page).commitAllowingStateLoss();
        }
    }
}
