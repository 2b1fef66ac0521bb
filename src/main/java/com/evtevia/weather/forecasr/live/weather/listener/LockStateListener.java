/*
 * One callback; locked carries the new state, and tag is plain text with no fixed set of values
 * here.
 */
package com.evtevia.weather.forecasr.live.weather.listener;

/**
 * Told when the lock-screen feature is turned on or off, with a tag naming where the change came
 * from (for example "LOCK_HOME" or "LOCK_SETTINGS").
 */
public interface LockStateListener {
    void onLockStateChanged(boolean locked, String tag);
}
