package com.evtevia.weather.forecasr.live.network;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.android.volley.VolleyError;
import com.evtevia.weather.forecast.local.daily.live.storm.radar.maps.R;
import com.evtevia.weather.forecasr.live.activities.BaseActivity;
import com.evtevia.weather.forecasr.live.location.LocationRequestType;
import com.utility.SharedPreference;

import java.io.IOException;

/**
 * Looks up the current place by the device's IP address at the IP-location service (setting
 * KEY_IP_LOCATION_SERVER_URL). The reply reaches the activity on the main thread:
 * onRequestSucceeded with the JSON body, onRequestFailed with the HTTP status, or onNetworkError
 * when the service could not be reached.
 */
public class IpLocationRequester {
    private final BaseActivity listener;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private boolean running;

    public IpLocationRequester(BaseActivity listener) {
        this.listener = listener;
    }

    /** True from start until the listener has been called. */
    public boolean isRunning() {
        return running;
    }

    public void start(Context context) {
        if (running) {
            return;
        }
        running = true;
        String url = SharedPreference.getString(context, "KEY_IP_LOCATION_SERVER_URL",
                context.getString(R.string.ip_location_server_url_default));
        String failedMessage = context.getString(R.string.lbl_location_not_found);
        new Thread(() -> {
            try {
                String body = new HttpClient().get(url);
                finish(() -> listener.onRequestSucceeded(LocationRequestType.CURRENT_LOCATION_IP, body, ""));
            } catch (HttpClient.HttpStatusException e) {
                finish(() -> listener.onRequestFailed(LocationRequestType.CURRENT_LOCATION_IP,
                        e.getStatusCode(), failedMessage));
            } catch (IOException e) {
                finish(() -> listener.onNetworkError(new VolleyError(e)));
            }
        }).start();
    }

    private void finish(Runnable report) {
        mainHandler.post(() -> {
            running = false;
            report.run();
        });
    }
}
