/*
 * Payload-free EventBus signals; each constant names an action for subscribers.
 */
package com.evtevia.weather.forecasr.live.models;

/**
 * App-wide messages posted on the EventBus.
 */
public enum Event {
    DARK_BACKGROUND_ENABLE,
    RECREATE_APP,
    OPEN_NAV_MENU,
    CHECK_AUTO_START_MANAGER,
    WEATHER_NEWS_STATUS_CHANGED
}
