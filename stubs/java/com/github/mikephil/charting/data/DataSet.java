// Stand-in for MPAndroidChart's com.github.mikephil.charting.data.DataSet (3.0.x API): a labelled list of entries
// with its colours and value-text settings. Each kind of data set draws itself onto the chart's canvas, given the
// matrix that maps values to pixels.
package com.github.mikephil.charting.data;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;

import com.github.mikephil.charting.components.ComponentBase;
import com.github.mikephil.charting.formatter.IValueFormatter;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public abstract class DataSet<T extends Entry> {

    /**
     * Without a formatter this stub always writes one decimal, while the library's default
     * formatter picks the number of decimals from the chart's value range.
     */
    private static final DecimalFormat DEFAULT_FORMAT = new DecimalFormat("###,###,##0.0");

    protected final List<T> entries;
    private final String label;
    private List<Integer> colors = new ArrayList<>();
    private IValueFormatter valueFormatter;
    private float valueTextSize = ComponentBase.dp(9f);
    private int valueTextColor = Color.BLACK;
    private boolean drawValues = true;
    private int highlightColor = Color.rgb(255, 187, 115);
    protected final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public DataSet(List<T> entries, String label) {
        this.entries = entries == null ? new ArrayList<>() : entries;
        this.label = label;
        colors.add(Color.rgb(140, 234, 255));
    }

    public String getLabel() {
        return label;
    }

    public List<T> getEntries() {
        return entries;
    }

    public void setColor(int color) {
        colors = new ArrayList<>();
        colors.add(color);
    }

    public void setColors(List<Integer> colors) {
        // This stub copies the list, so later changes to the caller's list are not seen; the
        // library keeps the given list itself.
        this.colors = new ArrayList<>(colors);
    }

    public void setColors(int... colors) {
        this.colors = new ArrayList<>();
        for (int c : colors) this.colors.add(c);
    }

    /** The colour at an index, the colours repeating. */
    public int getColor(int index) {
        // With no colours this stub gives black, while the library indexes its list directly and
        // so throws on an empty list.
        return colors.isEmpty() ? Color.BLACK : colors.get(index % colors.size());
    }

    public void setValueFormatter(IValueFormatter formatter) {
        valueFormatter = formatter;
    }

    public void setValueTextSize(float sizeDp) {
        valueTextSize = ComponentBase.dp(sizeDp);
    }

    public void setValueTextColor(int color) {
        valueTextColor = color;
    }

    public void setDrawValues(boolean draw) {
        drawValues = draw;
    }

    public boolean isDrawValuesEnabled() {
        return drawValues;
    }

    public void setHighLightColor(int color) {
        highlightColor = color;
    }

    protected int getHighlightColor() {
        return highlightColor;
    }

    public float getXMin() {
        float min = Float.MAX_VALUE;
        for (T e : entries) min = Math.min(min, e.getX());
        return min;
    }

    public float getXMax() {
        float max = -Float.MAX_VALUE;
        for (T e : entries) max = Math.max(max, e.getX());
        return max;
    }

    public float getYMin() {
        float min = Float.MAX_VALUE;
        for (T e : entries) min = Math.min(min, e.getY());
        return min;
    }

    public float getYMax() {
        float max = -Float.MAX_VALUE;
        for (T e : entries) max = Math.max(max, e.getY());
        return max;
    }

    /** Draws the set's shapes inside the content area. */
    public abstract void draw(Canvas canvas, Matrix toPixels, RectF content);

    /** Writes each entry's value just above its point. */
    public void drawValues(Canvas canvas, Matrix toPixels, RectF content, int dataSetIndex) {
        float[] point = new float[2];
        paint.setStyle(Paint.Style.FILL);
        paint.setPathEffect(null);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(valueTextSize);
        paint.setColor(valueTextColor);
        for (T e : entries) {
            point[0] = e.getX();
            point[1] = e.getY();
            toPixels.mapPoints(point);
            if (!content.contains(point[0], point[1])) continue;
            canvas.drawText(formatValue(e.getY(), e, dataSetIndex, content), point[0],
                    point[1] - ComponentBase.dp(5f), paint);
        }
    }

    /** Marks a picked entry: a line across the content area at its x. */
    public void drawHighlight(Canvas canvas, Matrix toPixels, RectF content, Entry e) {
        float[] point = {e.getX(), e.getY()};
        toPixels.mapPoints(point);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(ComponentBase.dp(1f));
        paint.setPathEffect(null);
        paint.setColor(highlightColor);
        canvas.drawLine(point[0], content.top, point[0], content.bottom, paint);
    }

    protected String formatValue(float value, Entry e, int dataSetIndex, RectF content) {
        return valueFormatter != null ? valueFormatter.getFormattedValue(value, e, dataSetIndex, content)
                : DEFAULT_FORMAT.format(value);
    }

    protected float getValueTextSize() {
        return valueTextSize;
    }

    protected int getValueTextColor() {
        return valueTextColor;
    }
}
