// Stand-in for the support library's ActionBarDrawerToggle: ties a toolbar's navigation button
// and the home menu item to a DrawerLayout's pane. The navigation button's description follows
// the pane (open or close), as the real toggle's indicator does.
package android.support.v7.app;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;

/**
 * Where the support toggle draws its own animated icon that turns from three lines into an arrow,
 * this one keeps whatever navigation icon the toolbar had when the toggle was made.
 */
public class ActionBarDrawerToggle implements DrawerLayout.DrawerListener {
    private final DrawerLayout drawerLayout;
    private final Toolbar toolbar;
    private final int openDrawerContentDescRes;
    private final int closeDrawerContentDescRes;
    private final Drawable navigationIcon;
    private boolean drawerIndicatorEnabled = true;

    public ActionBarDrawerToggle(Activity activity, DrawerLayout drawerLayout, Toolbar toolbar,
                                 int openDrawerContentDescRes, int closeDrawerContentDescRes) {
        this.drawerLayout = drawerLayout;
        this.toolbar = toolbar;
        this.openDrawerContentDescRes = openDrawerContentDescRes;
        this.closeDrawerContentDescRes = closeDrawerContentDescRes;
        this.navigationIcon = toolbar.getNavigationIcon();
        toolbar.setNavigationOnClickListener(view -> {
            if (drawerIndicatorEnabled) {
                toggle();
            }
        });
    }

    /** Whether the navigation button and home item work the drawer. */
    public void setDrawerIndicatorEnabled(boolean enabled) {
        // Only the flag changes here; the support toggle also swaps the shown icon for the up
        // arrow when disabled.
        drawerIndicatorEnabled = enabled;
    }

    /** The toolbar shows its navigation icon again, its description following the pane. */
    public void syncState() {
        toolbar.setNavigationIcon(navigationIcon);
        if (drawerIndicatorEnabled) {
            toolbar.setNavigationContentDescription(drawerLayout.isDrawerOpen(Gravity.START)
                    ? closeDrawerContentDescRes : openDrawerContentDescRes);
        }
    }

    /** Toggles the drawer for the home item; true when it did. */
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item != null && item.getItemId() == android.R.id.home && drawerIndicatorEnabled) {
            toggle();
            return true;
        }
        return false;
    }

    private void toggle() {
        View pane = drawerLayout.getChildCount() > 1 ? drawerLayout.getChildAt(1) : null;
        if (pane == null) {
            return;
        }
        if (drawerLayout.isDrawerOpen(Gravity.START)) {
            drawerLayout.closeDrawer(pane);
        } else {
            drawerLayout.openDrawer(pane);
        }
    }

    /** The indicator has no animation to follow. */
    @Override
    public void onDrawerStateChanged(int newState) {
    }

    /** The indicator has no animation to follow. */
    @Override
    public void onDrawerSlide(View drawerView, float slideOffset) {
    }
    @Override
    public void onDrawerOpened(View drawerView) {
        syncState();
    }
    @Override
    public void onDrawerClosed(View drawerView) {
        syncState();
    }
}
