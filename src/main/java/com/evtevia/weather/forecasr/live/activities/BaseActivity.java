/*
 * Every screen that extends this class gets its Context wrapped by ContextLocalizer, so layouts
 * and strings load in the app's chosen language. The location request callbacks here only log or
 * show a toast; subclasses override the ones they need. Toolbar back buttons in subclasses and the
 * hardware back key both end in onBackRequested(), so one override covers both.
 */
package com.evtevia.weather.forecasr.live.activities;

import android.content.Context;
import android.support.v7.app.AppCompatActivity;

import com.android.volley.VolleyError;
import com.evtevia.weather.forecast.local.daily.live.storm.radar.maps.R;
import com.evtevia.weather.forecasr.live.location.LocationRequestType;
import com.evtevia.weather.forecasr.live.utils.ContextLocalizer;
import com.utility.DebugLog;
import com.utility.UtilsLib;

/**
 * Base of the app's activities: applies the chosen language to every screen, receives the
 * outcome of the location requests the activity starts, and routes the back key through
 * {@link #onBackRequested()} so that subclasses can replace it.
 */
public class BaseActivity extends AppCompatActivity {

    @Override
    protected void attachBaseContext(Context base) {
        // attachBaseContext runs before onCreate, so the wrapped context is in place before any
        // resource is read.
        super.attachBaseContext(ContextLocalizer.wrap(base));
    }

    /**
     * The activity itself, used wherever a Context is needed.
     */
    public Context getAppContext() {
        return this;
    }

    /**
     * A request could not reach its service.
     */
    public void onNetworkError(VolleyError volleyError) {
        DebugLog.loge("network error: " + volleyError);
        // The same message is shown whatever the failure was; the error itself goes only to the
        // log.
        UtilsLib.showToast(this, R.string.lbl_location_not_found);
    }

    /**
     * A service answered a request with an error.
     */
    public void onRequestFailed(LocationRequestType type, int errorCode, String msg) {
        DebugLog.loge("request " + type + " failed (" + errorCode + "): " + msg);
    }

    /**
     * A service answered a request; requestId tells which request it was.
     */
    public void onRequestSucceeded(LocationRequestType type, String response, String requestId) {
        DebugLog.loge("request " + type + " succeeded: " + requestId);
    }

    @Override
    public void onBackPressed() {
        onBackRequested();
    }

    /**
     * What the back key does; by default it closes the activity.
     */
    public void onBackRequested() {
        // This is the only call into the framework's back handling. An override that returns
        // without calling super therefore keeps the screen open.
        super.onBackPressed();
    }
}
