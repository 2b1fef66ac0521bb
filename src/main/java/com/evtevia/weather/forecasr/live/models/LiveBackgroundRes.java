/*
 * An immutable pair chosen per weather type: the clip to play and the colour around it, so both
 * come from one lookup.
 */
package com.evtevia.weather.forecasr.live.models;

/**
 * The video clip and the matching background colour shown for one weather type.
 */
public class LiveBackgroundRes {
    /**
     * Both fields are final, set once in the constructor and never changed.
     */
    private final int videoBackgroundRes;
    private final int colorBackgroundRes;

    public LiveBackgroundRes(int videoBackgroundRes, int colorBackgroundRes) {
        this.videoBackgroundRes = videoBackgroundRes;
        this.colorBackgroundRes = colorBackgroundRes;
    }

    /** The raw resource id of the clip. */
    public int getVideoBackgroundRes() {
        return videoBackgroundRes;
    }

    /** The colour (a colour value, not a resource id) shown behind and around the clip. */
    public int getColorBackgroundRes() {
        return colorBackgroundRes;
    }
}
