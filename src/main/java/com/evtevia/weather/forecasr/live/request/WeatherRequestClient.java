package com.evtevia.weather.forecasr.live.request;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.evtevia.weather.forecast.local.daily.live.storm.radar.maps.R;
import com.evtevia.weather.forecasr.live.location.LocationRequestListener;
import com.evtevia.weather.forecasr.live.location.LocationRequestType;
import com.evtevia.weather.forecasr.live.network.HttpClient;
import com.utility.SharedPreference;

import java.io.IOException;

/**
 * Fetches forecasts from the weather service: GET &lt;KEY_WEATHER_SERVER_URL&gt;/forecast/lat,lng
 * and, for the hours of a given time's day, /forecast/lat,lng,timeSeconds. The request runs on its own
 * thread; onRequestStarted is called at once and the outcome on the main thread: success with
 * the JSON body, an error with the HTTP status, or, when the service could not be reached,
 * onErrorResponse for a listener that is also a Response.ErrorListener and onRequestError with code 0
 * for any other. The listener is a Context or a fragment, whose context reads the setting.
 */
public class WeatherRequestClient {
    private final LocationRequestListener listener;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public WeatherRequestClient(LocationRequestListener listener) {
        this.listener = listener;
    }

    /** The forecast now; the answer's requestId is addressName. */
    public void requestWeather(double lat, double lng, String addressName) {
        request(LocationRequestType.WEATHER_REQUEST, lat + "," + lng, addressName);
    }

    /** The hours of the local day of timeSeconds (Unix seconds); the answer's requestId is that time. */
    public void requestHourlyWeather(double lat, double lng, long timeSeconds) {
        request(LocationRequestType.WEATHER_REQUEST_HOURLY, lat + "," + lng + "," + timeSeconds,
                String.valueOf(timeSeconds));
    }

    private void request(LocationRequestType type, String place, String requestId) {
        listener.onRequestStarted();
        Context context = listenerContext();
        if (context == null) {
            listener.onRequestError(type, 0, "No context to read the weather service address from");
            return;
        }
        String baseUrl = SharedPreference.getString(context, "KEY_WEATHER_SERVER_URL",
                context.getString(R.string.weather_server_url_default));
        String url = baseUrl.replaceAll("/+$", "") + "/forecast/" + place;
        new Thread(() -> {
            try {
                String body = new HttpClient().get(url);
                mainHandler.post(() -> listener.onRequestSuccess(type, body, requestId));
            } catch (HttpClient.HttpStatusException e) {
                mainHandler.post(() -> listener.onRequestError(type, e.getStatusCode(), e.getMessage()));
            } catch (IOException e) {
                mainHandler.post(() -> reportNetworkError(type, e));
            }
        }).start();
    }

    private void reportNetworkError(LocationRequestType type, IOException e) {
        if (listener instanceof Response.ErrorListener) {
            ((Response.ErrorListener) listener).onErrorResponse(new VolleyError(e));
        } else {
            listener.onRequestError(type, 0, e.getMessage());
        }
    }

    private Context listenerContext() {
        if (listener instanceof Context) {
            return (Context) listener;
        }
        if (listener instanceof Fragment) {
            return ((Fragment) listener).getContext();
        }
        return null;
    }
}
