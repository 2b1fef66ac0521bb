/*
 * An immutable pair of an instruction text and an image resource id, read by the guide pages; the
 * text is stored as given, not as a resource id.
 */
package com.evtevia.weather.forecasr.live.widget_guide;

/**
 * One page of the add-a-widget guide: the instruction text and its picture.
 */
public class GuideStep {

    private final String text;
    private final int imageRes;

    public GuideStep(String text, int imageRes) {
        this.text = text;
        this.imageRes = imageRes;
    }

    public String getText() {
        return text;
    }

    public int getImageRes() {
        return imageRes;
    }
}
