// Stand-in for MPAndroidChart's com.github.mikephil.charting.charts.BarChart (3.0.x API): bar data sets on an x/y
// plane, each bar centred on its x value with its value written above it.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.BarData;

public class BarChart extends BarLineChartBase<BarData> {

    public BarChart(Context context) {
        super(context);
    }

    public BarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** No shadow is drawn behind the bars. */
    public void setDrawBarShadow(boolean draw) {
    }

    /** Values are always written above the bars. */
    public void setDrawValueAboveBar(boolean above) {
    }

    @Override
    protected float xRangePadding() {
        return data == null ? 0f : data.getBarWidth() / 2;
    }
}
