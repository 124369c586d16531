// Stand-in for MPAndroidChart's com.github.mikephil.charting.formatter.IValueFormatter (3.0.x API): turns a data value
// into the text drawn at its point. The last argument is the chart's drawing area (in the library, its viewport).
package com.github.mikephil.charting.formatter;

import android.graphics.RectF;

import com.github.mikephil.charting.data.Entry;

public interface IValueFormatter {

    String getFormattedValue(float value, Entry entry, int dataSetIndex, RectF contentRect);
}
