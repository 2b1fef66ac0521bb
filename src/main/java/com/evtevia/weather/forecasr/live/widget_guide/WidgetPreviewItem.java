/*
 * Immutable holder that pairs a widget preview's drawable resource with its label and its
 * background resource; the constructor sets each field once and the getters only read them.
 */
package com.evtevia.weather.forecasr.live.widget_guide;

/**
 * One widget in the guide's grid: its preview picture, its label and the background drawn behind
 * the preview.
 */
public class WidgetPreviewItem {

    private final int previewRes;
    private final String label;
    private final int backgroundRes;

    public WidgetPreviewItem(int previewRes, String label, int backgroundRes) {
        this.previewRes = previewRes;
        this.label = label;
        this.backgroundRes = backgroundRes;
    }

    public int getPreviewRes() {
        return previewRes;
    }

    public String getLabel() {
        return label;
    }

    public int getBackgroundRes() {
        return backgroundRes;
    }
}
