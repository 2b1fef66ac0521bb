/*
 * Tests the launch on top of AppTestSupport. The first test runs a full launch and waits for the
 * stored current address. It then checks that the splash and the spinner are gone, that the
 * location permission was requested, and that the pager holds the add-location page, the current
 * place and the ad entry. The second test destroys the activity before any looper time passes and
 * checks that the delayed splash work never starts the location flow.
 */
package com.evtevia.weather.forecasr.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.TextView;

import com.evtevia.weather.forecast.local.daily.live.storm.radar.maps.R;
import com.evtevia.weather.forecasr.live.adapter.HomePagerAdapter;
import com.evtevia.weather.forecasr.live.custom.CustomViewPager;
import com.evtevia.weather.forecasr.live.database.ApplicationModules;
import com.evtevia.weather.forecasr.live.fragments.AddLocationPageFragment;
import com.evtevia.weather.forecasr.live.models.location.Address;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The launch, from the splash to the home pager. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest extends AppTestSupport {

    @Test
    public void launchEndsSplashAndShowsPagerWithAddLocationPageAndAdEntryLast() throws Exception {
        MainActivity activity = launchHome();
        // launchHome waits only until the request finishes; the address can be stored later, so
        // this waits for it too.
        waitFor(() -> ApplicationModules.getCurrentAddress(activity) != null);

        assertEquals(View.GONE, activity.findViewById(R.id.rl_splash).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.progress_loading).getVisibility());
        // The location flow started after the splash: it asked for the location permission.
        assertTrue(shadowOf(activity).getLastRequestedPermission().requestedPermissions[0].contains("LOCATION"));

        CustomViewPager pager = activity.findViewById(R.id.pager);
        HomePagerAdapter adapter = (HomePagerAdapter) pager.getAdapter();
        // The IP lookup found the current address: page 1 is it, the ad entry is last.
        Address current = ApplicationModules.getCurrentAddress(activity);
        assertEquals("New York,United States", current.getFormatted_address());
        // Three pages: add-location at 0, the current place, and the ad entry.
        assertEquals(3, adapter.getCount());
        assertEquals(0, pager.getCurrentItem());
        assertTrue(adapter.getRegisteredFragment(0) instanceof AddLocationPageFragment);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.indicatorHome).getVisibility());
        assertEquals(activity.getString(R.string.txt_advertisement),
                ((TextView) activity.findViewById(R.id.tvTitle)).getText().toString());
        // Famous cities are seeded from the asset.
        assertFalse(ApplicationModules.getInstants().getFamousCities(activity).isEmpty());
    }

    @Test
    public void splashTimerEndsWithTheScreen() throws Exception {
        // Runs the whole lifecycle down to destroy before any looper time passes.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().pause().stop().destroy().get();
        // 8 s covers the splash delay that launchHome lets run out.
        runFor(8_000);
        // The splash did not run out on the gone screen: no location flow was started.
        assertNull(shadowOf(activity).getLastRequestedPermission());
    }
}
