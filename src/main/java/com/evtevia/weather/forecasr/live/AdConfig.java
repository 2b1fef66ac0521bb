/*
 * Holds two static flags that other code reads to decide whether ads are shown and whether pro
 * features apply.
 */
package com.evtevia.weather.forecasr.live;

/**
 * Build switches for advertising. This is the free build: ads are on and it is not the pro
 * version. Nothing in the app changes these at run time.
 */
public final class AdConfig {
    public static boolean adsEnabled = true;
    public static boolean isProVersion = false;

    private AdConfig() {
    }
}
