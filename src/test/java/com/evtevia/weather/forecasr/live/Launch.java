/*
 * A single manual run with no assertions. It starts the two local HTTP services on free ports,
 * points the app's URL settings at them, builds MainActivity and moves the looper 10 s forward. It
 * then walks the decor view and every dialog still showing, printing their non-empty visible
 * texts. Finally it draws the decor view into an ARGB bitmap and saves it as a PNG. The services
 * are stopped in finally even when a step throws.
 */
package com.evtevia.weather.forecasr.live;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;
import com.utility.SharedPreference;

import java.io.FileOutputStream;
import java.time.Duration;

import localservices.IpLocationService;
import localservices.WeatherService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * The start: brings up the local stand-in services, launches the home screen under Robolectric with
 * the real application, lets the splash run out, prints the screen's texts (and those of the dialogs
 * shown) and writes a screenshot (-Dscreenshot=path, default target/home.png).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch {

    @Test
    public void start() throws Exception {
        HttpServer weather = WeatherService.start(0);
        HttpServer ipLocation = IpLocationService.start(0);
        android.content.Context app = RuntimeEnvironment.getApplication();
        SharedPreference.setString(app, "KEY_WEATHER_SERVER_URL", "http://127.0.0.1:" + weather.getAddress().getPort());
        SharedPreference.setString(app, "KEY_IP_LOCATION_SERVER_URL", "http://127.0.0.1:" + ipLocation.getAddress().getPort() + "/json");
        try {
            Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            // Ten seconds of looper time, longer than launchHome's 8 s; there is no wait for the
            // IP lookup here.
            runFor(10_000);
            View root = activity.getWindow().getDecorView();
            printTexts(root);
            // The shown-dialogs list keeps dismissed dialogs too, hence the isShowing filter.
            for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                if (dialog.isShowing()) {
                    System.out.println("dialog:");
                    printTexts(dialog.getWindow().getDecorView());
                }
            }
            // Uses the decor view's laid-out size; the NATIVE graphics mode makes draw produce
            // real pixels.
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            // The target folder must already exist, because FileOutputStream does not create it.
            String path = System.getProperty("screenshot", "target/home.png");
            try (FileOutputStream out = new FileOutputStream(path)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("screenshot: " + path);
        } finally {
            weather.stop(0);
            ipLocation.stop(0);
        }
    }

    /** Runs the main looper for the given time in small steps, so work of background threads lands. */
    static void runFor(long millis) throws InterruptedException {
        // Each step moves the clock 100 ms and sleeps 5 ms of real time, so 10 000 ms takes 100
        // steps.
        for (long t = 0; t < millis; t += 100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(5);
        }
    }

    private static void printTexts(View view) {
        // A hidden view is skipped along with its whole subtree, even children marked visible.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("text: " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
