/*
 * Mutable flags saved and loaded as one object; each one turns a background feature on or off.
 */
package com.evtevia.weather.forecasr.live.models;

/**
 * The background-feature switches stored as one object under KEY_SETTINGS.
 */
public class Settings {
    public boolean isDailyNotification;
    public boolean isOngoingNotification;
    public boolean isLockScreen;
}
