// Stand-in for MPAndroidChart's com.github.mikephil.charting.formatter.PercentFormatter (3.0.x API): writes a value
// with one decimal and a percent sign, e.g. "42.0 %".
package com.github.mikephil.charting.formatter;

import android.graphics.RectF;

import com.github.mikephil.charting.data.Entry;

import java.text.DecimalFormat;

public class PercentFormatter implements IValueFormatter {

    private final DecimalFormat format = new DecimalFormat("###,###,##0.0");

    public PercentFormatter() {
    }

    @Override
    public String getFormattedValue(float value, Entry entry, int dataSetIndex, RectF contentRect) {
        return format.format(value) + " %";
    }
}
