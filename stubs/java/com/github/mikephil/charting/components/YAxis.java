// Stand-in for MPAndroidChart's com.github.mikephil.charting.components.YAxis (3.0.x API): a vertical axis, left or
// right. Without a set minimum or maximum its range leaves 10% of the data's range free below and above.
package com.github.mikephil.charting.components;

public class YAxis extends AxisBase {

    public enum YAxisLabelPosition {
        /** Labels outside the chart area, beside the axis. */
        OUTSIDE_CHART
    }

    private float spaceTop = 10f;

    /** Labels are always drawn outside the chart area. */
    public void setPosition(YAxisLabelPosition position) {
    }

    /** Room left above the highest value, in percent of the data's range. */
    public void setSpaceTop(float percent) {
        spaceTop = percent;
    }

    public void calculate(float dataMin, float dataMax) {
        calculate(dataMin, dataMax, 0.1f, spaceTop / 100f);
    }
}
