// Stand-in for MPAndroidChart's com.github.mikephil.charting.components.ComponentBase (3.0.x API): what every chart
// part (axis, legend, description) shares: whether it is drawn, and its text colour and size (size in dp).
package com.github.mikephil.charting.components;

import android.content.res.Resources;
import android.graphics.Color;

public abstract class ComponentBase {

    private boolean enabled = true;
    private int textColor = Color.BLACK;
    private float textSizePx = dp(10f);

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setTextColor(int color) {
        textColor = color;
    }

    public int getTextColor() {
        return textColor;
    }

    public void setTextSize(float sizeDp) {
        textSizePx = dp(sizeDp);
    }

    /** The text size in pixels. */
    public float getTextSize() {
        return textSizePx;
    }

    /** Density-independent pixels to pixels. */
    public static float dp(float value) {
        return value * Resources.getSystem().getDisplayMetrics().density;
    }
}
