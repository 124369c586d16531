// Stand-in for MPAndroidChart's com.github.mikephil.charting.charts.PieChart (3.0.x API): the slices of one data set
// in a circle, each value written in its slice, an optional hole in the middle, and the legend below. Slices cannot be
// rotated or picked by touch here.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.github.mikephil.charting.components.LegendEntry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;

import java.util.ArrayList;

public class PieChart extends Chart<PieData> {

    private boolean usePercentValues;
    private boolean drawHole = true;
    private float holeRadiusPercent = 50f;
    private float transparentCircleRadiusPercent = 55f;
    private int transparentCircleColor = Color.WHITE;
    private int transparentCircleAlpha = 100;
    private float rotationAngle = 270f;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public PieChart(Context context) {
        super(context);
    }

    public PieChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Writes each slice's share of the total, in percent, instead of its value. */
    public void setUsePercentValues(boolean percent) {
        usePercentValues = percent;
    }

    public void setDrawHoleEnabled(boolean draw) {
        drawHole = draw;
    }

    /** The hole's radius in percent of the pie's. */
    public void setHoleRadius(float percent) {
        holeRadiusPercent = percent;
    }

    /** The radius of the see-through ring around the hole, in percent of the pie's. */
    public void setTransparentCircleRadius(float percent) {
        transparentCircleRadiusPercent = percent;
    }

    public void setTransparentCircleColor(int color) {
        transparentCircleColor = color;
    }

    public void setTransparentCircleAlpha(int alpha) {
        transparentCircleAlpha = alpha;
    }

    /** The angle, in degrees clockwise from 3 o'clock, where the first slice starts. */
    public void setRotationAngle(float angle) {
        rotationAngle = angle;
    }

    /** Turning the pie by touch is not offered. */
    public void setRotationEnabled(boolean enabled) {
    }

    /** No centre text is set on the chart, so there is none to draw. */
    public void setDrawCenterText(boolean draw) {
    }

    /** Slices have no labels here (entries carry only a value), so there is no slice text to draw. */
    public void setDrawSliceText(boolean draw) {
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        PieDataSet set = data == null ? null : data.getDataSet();
        if (set == null) return;
        float legendHeight = legend.getNeededHeight();
        float width = getWidth() - getPaddingLeft() - getPaddingRight();
        float height = getHeight() - getPaddingTop() - getPaddingBottom() - legendHeight;
        float radius = Math.min(width, height) / 2 - set.getSelectionShift();
        if (radius <= 0) return;
        float cx = getPaddingLeft() + width / 2, cy = getPaddingTop() + height / 2;
        RectF circle = new RectF(cx - radius, cy - radius, cx + radius, cy + radius);
        float valueRadius = drawHole ? radius * (1 + holeRadiusPercent / 100f) / 2 : radius * 0.65f;
        set.drawSlices(canvas, circle, rotationAngle, valueRadius, usePercentValues);
        if (drawHole) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(transparentCircleColor);
            paint.setAlpha(transparentCircleAlpha);
            canvas.drawCircle(cx, cy, radius * transparentCircleRadiusPercent / 100f, paint);
            paint.setColor(Color.WHITE);
            canvas.drawCircle(cx, cy, radius * holeRadiusPercent / 100f, paint);
        }
        ArrayList<LegendEntry> entries = new ArrayList<>();
        if (set.getLabel() != null && !set.getLabel().isEmpty()) {
            LegendEntry entry = new LegendEntry();
            entry.label = set.getLabel();
            entry.formColor = set.getColor(0);
            entries.add(entry);
        }
        float bottom = getHeight() - getPaddingBottom();
        legend.draw(canvas, new RectF(getPaddingLeft(), bottom - legendHeight, getWidth() - getPaddingRight(), bottom),
                entries);
    }
}
