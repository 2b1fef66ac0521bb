// Stand-in for the support library's DrawerLayout: a FrameLayout whose first child is the content
// and whose second child is the drawer pane, shown when open and gone when closed. A tap outside
// the open pane closes it.
package android.support.v4.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Unlike the support DrawerLayout, which slides its pane in with an animation over a dimmed scrim
 * and opens it on an edge swipe, this pane just turns visible or gone at once and ignores swipes.
 */
public class DrawerLayout extends FrameLayout {
    public static final int LOCK_MODE_UNLOCKED = 0;
    public static final int LOCK_MODE_LOCKED_CLOSED = 1;

    public interface DrawerListener {
        void onDrawerStateChanged(int newState);

        /** 0 closed, 1 open. */
        void onDrawerSlide(View drawerView, float slideOffset);
        void onDrawerOpened(View drawerView);
        void onDrawerClosed(View drawerView);
    }

    private final List<DrawerListener> listeners = new ArrayList<>();
    private boolean closingByTap;

    public DrawerLayout(Context context) {
        super(context);
    }

    public DrawerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onViewAdded(View child) {
        super.onViewAdded(child);
        if (child == pane()) {
            child.setVisibility(GONE);
        }
    }

    private View pane() {
        return getChildCount() > 1 ? getChildAt(1) : null;
    }
    public void addDrawerListener(DrawerListener listener) {
        listeners.add(listener);
    }

    /** Whether the pane on that side (START or LEFT, the pane's side) is open. */
    public boolean isDrawerOpen(int gravity) {
        View pane = pane();
        if (pane == null || pane.getVisibility() != VISIBLE) {
            return false;
        }
        int paneGravity = ((LayoutParams) pane.getLayoutParams()).gravity;
        if (paneGravity == LayoutParams.UNSPECIFIED_GRAVITY) {
            paneGravity = Gravity.START;
        }
        int direction = getLayoutDirection();
        return (Gravity.getAbsoluteGravity(paneGravity, direction) & Gravity.HORIZONTAL_GRAVITY_MASK)
                == (Gravity.getAbsoluteGravity(gravity, direction) & Gravity.HORIZONTAL_GRAVITY_MASK);
    }
    /**
     * Listeners hear onDrawerSlide with 1 and then onDrawerOpened at once, inside this call; the
     * support class reports them as the slide runs and ends, and also calls onDrawerStateChanged,
     * which this stub never calls. Any view is accepted here, while the support class throws
     * IllegalArgumentException for a view that is not a drawer.
     */
    public void openDrawer(View drawerView) {
        if (drawerView.getVisibility() == VISIBLE) {
            return;
        }
        drawerView.setVisibility(VISIBLE);
        for (DrawerListener listener : new ArrayList<>(listeners)) {
            listener.onDrawerSlide(drawerView, 1f);
            listener.onDrawerOpened(drawerView);
        }
    }
    public void closeDrawer(View drawerView) {
        if (drawerView.getVisibility() != VISIBLE) {
            return;
        }
        drawerView.setVisibility(GONE);
        for (DrawerListener listener : new ArrayList<>(listeners)) {
            listener.onDrawerSlide(drawerView, 0f);
            listener.onDrawerClosed(drawerView);
        }
    }

    /** LOCK_MODE_LOCKED_CLOSED closes the pane; the pane opens only through openDrawer. */
    public void setDrawerLockMode(int lockMode) {
        View pane = pane();
        if (lockMode == LOCK_MODE_LOCKED_CLOSED && pane != null) {
            closeDrawer(pane);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        View pane = pane();
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            closingByTap = pane != null && pane.getVisibility() == VISIBLE
                    && (ev.getX() < pane.getLeft() || ev.getX() >= pane.getRight()
                    || ev.getY() < pane.getTop() || ev.getY() >= pane.getBottom());
        }
        return closingByTap || super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!closingByTap) {
            return super.onTouchEvent(ev);
        }
        if (ev.getActionMasked() == MotionEvent.ACTION_UP) {
            closingByTap = false;
            closeDrawer(pane());
        } else if (ev.getActionMasked() == MotionEvent.ACTION_CANCEL) {
            closingByTap = false;
        }
        return true;
    }
}
