// Stand-in for the support library's PagerAdapter: supplies the pages of a ViewPager and tells
// it when they changed.
package android.support.v4.view;

import android.view.ViewGroup;

public abstract class PagerAdapter {
    private ViewPager pager;

    void setPager(ViewPager pager) {
        this.pager = pager;
    }

    /** The number of pages. */
    public abstract int getCount();

    /** The pager showing this adapter rebuilds its pages. */
    public void notifyDataSetChanged() {
        // Rebuilds every page, whereas the library asks getItemPosition and keeps the pages that
        // did not change.
        if (pager != null) {
            pager.dataSetChanged();
        }
    }

    /** Puts the page for the position into the container; the object standing for that page. */
    protected abstract Object instantiateItem(ViewGroup container, int position);

    /** Takes the page made by instantiateItem out of the container. */
    protected abstract void destroyItem(ViewGroup container, int position, Object page);
}
