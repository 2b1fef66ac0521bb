/*
 * Base class for the app's Robolectric tests. Before each test it starts the weather and
 * IP-location HTTP servers on free ports and writes their loopback URLs into the settings the app
 * reads; after each test it stops both servers. Subclasses call launchHome, which builds
 * MainActivity, moves the looper clock past the splash and then polls until the IP lookup is done.
 * runFor moves the clock, while waitFor only drains tasks that are already due.
 */
package com.evtevia.weather.forecasr.live;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.evtevia.weather.forecasr.live.network.IpLocationRequester;
import com.sun.net.httpserver.HttpServer;
import com.utility.SharedPreference;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import localservices.IpLocationService;
import localservices.WeatherService;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

/** Starts the local services and points the app's settings at them; launches the home screen. */
public abstract class AppTestSupport {
    protected HttpServer weatherServer;
    protected HttpServer ipLocationServer;
    protected Context app;

    @Before
    public void startServices() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Port 0 lets the system pick a free port, and the real port is read back from the
        // server's address.
        weatherServer = WeatherService.start(0);
        ipLocationServer = IpLocationService.start(0);
        SharedPreference.setString(app, "KEY_WEATHER_SERVER_URL", "http://127.0.0.1:" + weatherServer.getAddress().getPort());
        // The IP-location URL includes the /json path; a test can overwrite this key before it
        // launches.
        SharedPreference.setString(app, "KEY_IP_LOCATION_SERVER_URL", "http://127.0.0.1:" + ipLocationServer.getAddress().getPort() + "/json");
    }

    @After
    public void stopServices() {
        weatherServer.stop(0);
        ipLocationServer.stop(0);
    }

    /** Launches the home screen, lets the splash run out and waits for the IP lookup's answer. */
    protected MainActivity launchHome() throws InterruptedException {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        runFor(8_000);
        // The requester is a private MainActivity field, so it is read by reflection; renaming
        // that field breaks every test that uses launchHome.
        IpLocationRequester ipLookup = ReflectionHelpers.getField(controller.get(), "ipLocationRequester");
        waitFor(() -> !ipLookup.isRunning());
        return controller.get();
    }

    /** Runs the main looper for the given time in small steps, so work of background threads lands. */
    protected static void runFor(long millis) throws InterruptedException {
        for (long t = 0; t < millis; t += 100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(5);
        }
    }

    /** Runs the main looper, without moving the clock, until done holds (10 s of real time at most). */
    protected static void waitFor(BooleanSupplier done) throws InterruptedException {
        // 500 rounds of 20 ms sleep cap the wait at about 10 s; idle() runs only tasks already
        // due, so posted delays never come due here.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue("waited 10 s in vain", done.getAsBoolean());
    }
}
