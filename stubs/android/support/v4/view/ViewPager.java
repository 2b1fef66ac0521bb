// Stand-in for the support library's ViewPager: a FrameLayout holding one frame per page of its
// adapter. Only the current page's frame is shown; a page is filled by the adapter the first
// time it is shown. Pages switch by setCurrentItem and by a horizontal swipe or fling.
package android.support.v4.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewParent;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class ViewPager extends FrameLayout {
    public static final int SCROLL_STATE_IDLE = 0;
    public static final int SCROLL_STATE_DRAGGING = 1;

    public interface OnPageChangeListener {
        void onPageSelected(int position);

        void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);
        void onPageScrollStateChanged(int state);
    }

    private final List<OnPageChangeListener> listeners = new ArrayList<>();
    /**
     * Only the shown page is ever filled, whereas the library also fills the neighbouring pages
     * within its offscreen limit, one on each side by default.
     */
    private final List<FrameLayout> frames = new ArrayList<>();
    /** The adapter's object for each page, null until the page was first shown. */
    private final List<Object> pages = new ArrayList<>();
    private final GestureDetector swipeDetector;
    private final int touchSlop;
    private PagerAdapter adapter;
    private int currentItem;
    private float downX;
    private float downY;
    private boolean dragging;
    private boolean flung;

    public ViewPager(Context context) {
        this(context, null);
    }

    public ViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        swipeDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                if (Math.abs(velocityX) <= Math.abs(velocityY)) {
                    return false;
                }
                flung = true;
                setCurrentItem(currentItem + (velocityX < 0 ? 1 : -1));
                return true;
            }
        });
        swipeDetector.setIsLongpressEnabled(false);
    }

    public void setAdapter(PagerAdapter adapter) {
        if (this.adapter != null) {
            dropPages();
            this.adapter.setPager(null);
        }
        this.adapter = adapter;
        currentItem = 0;
        if (adapter != null) {
            adapter.setPager(this);
            buildPages();
        }
    }

    public PagerAdapter getAdapter() {
        return adapter;
    }

    public int getCurrentItem() {
        return currentItem;
    }

    /** Shows the page at the position, kept within the adapter's pages. */
    public void setCurrentItem(int item) {
        if (adapter == null || frames.isEmpty()) {
            return;
        }
        int position = Math.max(0, Math.min(item, frames.size() - 1));
        if (position == currentItem) {
            return;
        }
        // Jumps straight to the page, whereas the library animates the scroll once the pager has
        // been laid out.
        showPage(position);
        dispatchSelected(position);
    }
    public void addOnPageChangeListener(OnPageChangeListener listener) {
        listeners.add(listener);
    }

    /** Called by the adapter's notifyDataSetChanged(): drops every page and builds them again from the adapter. */
    void dataSetChanged() {
        int previous = currentItem;
        dropPages();
        currentItem = Math.max(0, Math.min(previous, adapter.getCount() - 1));
        buildPages();
        if (currentItem != previous) {
            dispatchSelected(currentItem);
        }
    }

    private void buildPages() {
        int count = adapter.getCount();
        for (int i = 0; i < count; i++) {
            FrameLayout frame = new FrameLayout(getContext());
            frame.setId(View.generateViewId());
            frame.setVisibility(GONE);
            addView(frame, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            frames.add(frame);
            pages.add(null);
        }
        if (count > 0) {
            showPage(currentItem);
        }
    }

    private void dropPages() {
        for (int i = 0; i < frames.size(); i++) {
            if (pages.get(i) != null) {
                adapter.destroyItem(frames.get(i), i, pages.get(i));
            }
            removeView(frames.get(i));
        }
        frames.clear();
        pages.clear();
    }

    private void showPage(int position) {
        for (int i = 0; i < frames.size(); i++) {
            frames.get(i).setVisibility(i == position ? VISIBLE : GONE);
        }
        currentItem = position;
        if (pages.get(position) == null) {
            // Filled on the next turn of the main loop, once this pager is in the window and no
            // fragment transaction is running.
            FrameLayout frame = frames.get(position);
            post(() -> fillPage(frame, position));
        }
    }

    private void fillPage(FrameLayout frame, int position) {
        // A rebuild may have dropped the frame since, or an earlier post filled it already.
        if (frame.getParent() != this || pages.get(position) != null) {
            return;
        }
        pages.set(position, adapter.instantiateItem(frame, position));
    }

    private void dispatchSelected(int position) {
        for (OnPageChangeListener listener : new ArrayList<>(listeners)) {
            listener.onPageSelected(position);
            // Sends a zero offset with each selection; unlike the library, it never reports
            // offsets during a scroll or the settling state.
            listener.onPageScrolled(position, 0f, 0);
        }
    }

    private void dispatchScrollState(int state) {
        for (OnPageChangeListener listener : new ArrayList<>(listeners)) {
            listener.onPageScrollStateChanged(state);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return trackSwipe(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // The down event has already been seen by onInterceptTouchEvent.
        if (ev.getActionMasked() != MotionEvent.ACTION_DOWN) {
            trackSwipe(ev);
        }
        // Takes every event even with no adapter or no pages, whereas the library returns false in
        // that case.
        return true;
    }

    /** Follows one gesture; true while it is a horizontal drag that this pager takes over. */
    private boolean trackSwipe(MotionEvent ev) {
        swipeDetector.onTouchEvent(ev);
        float dx = ev.getX() - downX;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                dragging = false;
                flung = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (!dragging && Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(ev.getY() - downY)) {
                    // The pages stay still while dragging and only the gesture is followed,
                    // whereas the library moves the pages with the finger.
                    dragging = true;
                    ViewParent parent = getParent();
                    if (parent != null) {
                        parent.requestDisallowInterceptTouchEvent(true);
                    }
                    dispatchScrollState(SCROLL_STATE_DRAGGING);
                }
                break;
            case MotionEvent.ACTION_UP:
                // A slow drag over a third of the width also turns the page.
                if (dragging && !flung && Math.abs(dx) > getWidth() / 3f) {
                    setCurrentItem(currentItem + (dx < 0 ? 1 : -1));
                }
                endDrag();
                break;
            case MotionEvent.ACTION_CANCEL:
                endDrag();
                break;
            default:
                break;
        }
        return dragging;
    }

    private void endDrag() {
        if (dragging) {
            dragging = false;
            dispatchScrollState(SCROLL_STATE_IDLE);
        }
    }
}
