// Stand-in for MPAndroidChart's com.github.mikephil.charting.components.AxisBase (3.0.x API): an axis's range, labels,
// grid lines and axis line. The range follows the data unless a minimum or maximum is set.
package com.github.mikephil.charting.components;

import android.graphics.Color;

import com.github.mikephil.charting.formatter.IAxisValueFormatter;

import java.text.DecimalFormat;

public abstract class AxisBase extends ComponentBase {

    private boolean drawGridLines = true;
    private boolean drawLabels = true;
    private int axisLineColor = Color.GRAY;
    private int labelCount = 6;
    private float granularity;
    private IAxisValueFormatter valueFormatter;
    private boolean customMinimum, customMaximum;
    protected float axisMinimum, axisMaximum;

    public void setDrawGridLines(boolean draw) {
        drawGridLines = draw;
    }

    public boolean isDrawGridLinesEnabled() {
        return drawGridLines;
    }

    public void setDrawLabels(boolean draw) {
        drawLabels = draw;
    }

    public boolean isDrawLabelsEnabled() {
        return drawLabels;
    }

    public void setAxisLineColor(int color) {
        axisLineColor = color;
    }

    public int getAxisLineColor() {
        return axisLineColor;
    }

    /** About how many labels to draw; the step between them is rounded to 1, 2 or 5 times a power of ten. */
    public void setLabelCount(int count) {
        labelCount = Math.max(2, count);
    }

    /** Forcing the exact count is not offered: the rounded step is always used. */
    public void setLabelCount(int count, boolean force) {
        setLabelCount(count);
    }

    /** The smallest step between two labels. */
    public void setGranularity(float granularity) {
        this.granularity = granularity;
    }

    public void setValueFormatter(IAxisValueFormatter formatter) {
        valueFormatter = formatter;
    }

    public void setAxisMinimum(float min) {
        customMinimum = true;
        axisMinimum = min;
    }

    public void setAxisMaximum(float max) {
        customMaximum = true;
        axisMaximum = max;
    }

    public float getAxisMinimum() {
        return axisMinimum;
    }

    public float getAxisMaximum() {
        return axisMaximum;
    }

    /** Sets the range from the data's, where no minimum or maximum was set; spaceBelow/Above are fractions. */
    public void calculate(float dataMin, float dataMax, float spaceBelow, float spaceAbove) {
        float range = Math.abs(dataMax - dataMin);
        if (range == 0f) range = Math.max(Math.abs(dataMax), 1f);
        if (!customMinimum) axisMinimum = dataMin - range * spaceBelow;
        if (!customMaximum) axisMaximum = dataMax + range * spaceAbove;
        if (axisMaximum <= axisMinimum) axisMaximum = axisMinimum + 1f;
    }

    /** The values at which labels and grid lines go, all within the range. */
    public float[] labelValues() {
        float range = axisMaximum - axisMinimum;
        double raw = Math.max(range / (labelCount - 1), granularity);
        if (raw <= 0) return new float[0];
        double magnitude = Math.pow(10, Math.floor(Math.log10(raw)));
        double step = raw / magnitude > 5 ? 10 * magnitude : raw / magnitude > 2 ? 5 * magnitude
                : raw / magnitude > 1 ? 2 * magnitude : magnitude;
        step = Math.max(step, granularity);
        double first = Math.ceil(axisMinimum / step) * step;
        int n = (int) Math.floor((axisMaximum - first) / step + 1e-6) + 1;
        float[] values = new float[Math.max(n, 0)];
        for (int i = 0; i < values.length; i++) values[i] = (float) (first + i * step);
        return values;
    }

    public String formatLabel(float value) {
        if (valueFormatter != null) return valueFormatter.getFormattedValue(value, this);
        return new DecimalFormat("###,###,##0.##").format(value);
    }
}
