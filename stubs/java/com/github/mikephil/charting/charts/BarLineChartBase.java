// Stand-in for MPAndroidChart's com.github.mikephil.charting.charts.BarLineChartBase (3.0.x API): a chart on an x/y
// plane with an x axis, a left and a right y axis (values are plotted against the left one), grid lines and labels.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.github.mikephil.charting.components.ComponentBase;
import com.github.mikephil.charting.components.LegendEntry;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.DataSet;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;

import java.util.ArrayList;
import java.util.List;

/**
 * Lays out the chart area from the offsets, the y label widths and the legend height. It maps data
 * values into that area with one vertically flipped matrix, then draws the grid background, the
 * axes, the clipped data sets, the highlight, the value texts and the legend, in that order.
 */
public abstract class BarLineChartBase<T extends ChartData<? extends DataSet<? extends Entry>>> extends Chart<T> {

    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis();
    private final YAxis axisRight = new YAxis();
    private boolean drawGridBackground;
    private float minOffset = ComponentBase.dp(15f);
    private int maxVisibleValueCount = 100;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF content = new RectF();
    private final Matrix toPixels = new Matrix();

    public BarLineChartBase(Context context) {
        super(context);
    }

    public BarLineChartBase(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    public void setDrawGridBackground(boolean draw) {
        drawGridBackground = draw;
    }

    /** Space kept free on every side of the chart area, in dp. */
    public void setMinOffset(float offsetDp) {
        minOffset = ComponentBase.dp(offsetDp);
    }

    /** Values are written at the points only while the data has fewer entries than this. */
    public void setMaxVisibleValueCount(int count) {
        maxVisibleValueCount = count;
    }

    // Dragging and scaling are not offered: the chart always shows the whole range, so these have nothing to change.

    public void setDragEnabled(boolean enabled) {
    }

    public void setScaleEnabled(boolean enabled) {
    }

    public void setPinchZoom(boolean enabled) {
    }

    public void fitScreen() {
    }

    /** Extra room on each side of the x range, in x units (half a bar for bar charts). */
    protected float xRangePadding() {
        return 0f;
    }

    @Override
    public void notifyDataSetChanged() {
        if (data == null || data.getDataSets().isEmpty() || data.getEntryCount() == 0) return;
        xAxis.calculate(data.getXMin() - xRangePadding(), data.getXMax() + xRangePadding(), 0f, 0f);
        axisLeft.calculate(data.getYMin(), data.getYMax());
        // Unlike the library, which sets the right axis's range from only the data sets bound to
        // it, the right axis here takes the range of all data, the same as the left.
        axisRight.calculate(data.getYMin(), data.getYMax());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (data == null || data.getEntryCount() == 0) return;
        float left = minOffset + labelWidth(axisLeft), right = minOffset + labelWidth(axisRight);
        float bottom = minOffset + legend.getNeededHeight();
        if (xAxis.isEnabled() && xAxis.isDrawLabelsEnabled() && xAxis.getPosition() == XAxis.XAxisPosition.BOTTOM) {
            bottom += xAxis.getTextSize() + ComponentBase.dp(4f);
        }
        content.set(getPaddingLeft() + left, getPaddingTop() + minOffset,
                getWidth() - getPaddingRight() - right, getHeight() - getPaddingBottom() - bottom);
        if (content.width() <= 0 || content.height() <= 0) return;
        toPixels.setRectToRect(new RectF(xAxis.getAxisMinimum(), axisLeft.getAxisMinimum(),
                xAxis.getAxisMaximum(), axisLeft.getAxisMaximum()), content, Matrix.ScaleToFit.FILL);
        toPixels.postScale(1f, -1f, 0f, content.centerY());

        if (drawGridBackground) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(Color.rgb(240, 240, 240));
            canvas.drawRect(content, paint);
        }
        drawXAxis(canvas);
        drawYAxis(canvas, axisLeft, true);
        drawYAxis(canvas, axisRight, false);

        canvas.save();
        canvas.clipRect(content);
        List<? extends DataSet<? extends Entry>> sets = data.getDataSets();
        for (DataSet<? extends Entry> set : sets) set.draw(canvas, toPixels, content);
        if (highlight != null && highlight.getDataSetIndex() < sets.size()) {
            Entry e = getEntryForHighlight(highlight);
            if (e != null) sets.get(highlight.getDataSetIndex()).drawHighlight(canvas, toPixels, content, e);
        }
        canvas.restore();
        if (data.getEntryCount() < maxVisibleValueCount) {
            for (int i = 0; i < sets.size(); i++) {
                if (sets.get(i).isDrawValuesEnabled()) sets.get(i).drawValues(canvas, toPixels, content, i);
            }
        }

        List<LegendEntry> entries = new ArrayList<>();
        for (DataSet<? extends Entry> set : sets) {
            if (set.getLabel() != null && !set.getLabel().isEmpty()) {
                LegendEntry entry = new LegendEntry();
                entry.label = set.getLabel();
                entry.formColor = set.getColor(0);
                entries.add(entry);
            }
        }
        legend.draw(canvas, new RectF(content.left, getHeight() - getPaddingBottom() - minOffset
                - legend.getNeededHeight(), content.right, getHeight() - getPaddingBottom() - minOffset), entries);
    }

    private float labelWidth(YAxis axis) {
        if (!axis.isEnabled() || !axis.isDrawLabelsEnabled()) return 0f;
        paint.setTextSize(axis.getTextSize());
        float width = 0f;
        for (float v : axis.labelValues()) width = Math.max(width, paint.measureText(axis.formatLabel(v)));
        return width + ComponentBase.dp(5f);
    }

    private void drawXAxis(Canvas canvas) {
        if (!xAxis.isEnabled()) return;
        float[] point = new float[2];
        paint.setTextSize(xAxis.getTextSize());
        paint.setTextAlign(Paint.Align.CENTER);
        boolean inside = xAxis.getPosition() == XAxis.XAxisPosition.BOTTOM_INSIDE;
        float labelY = inside ? content.bottom - ComponentBase.dp(3f)
                : content.bottom + ComponentBase.dp(2f) + xAxis.getTextSize();
        for (float v : xAxis.labelValues()) {
            point[0] = v;
            toPixels.mapPoints(point);
            if (xAxis.isDrawGridLinesEnabled()) {
                line(canvas, Color.rgb(220, 220, 220), point[0], content.top, point[0], content.bottom);
            }
            if (xAxis.isDrawLabelsEnabled()) {
                String label = xAxis.formatLabel(v);
                float half = paint.measureText(label) / 2;
                float x = Math.max(half, Math.min(getWidth() - half, point[0]));
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(xAxis.getTextColor());
                canvas.drawText(label, x, labelY, paint);
            }
        }
        line(canvas, xAxis.getAxisLineColor(), content.left, content.bottom, content.right, content.bottom);
    }

    private void drawYAxis(Canvas canvas, YAxis axis, boolean leftSide) {
        if (!axis.isEnabled()) return;
        float scale = content.height() / (axis.getAxisMaximum() - axis.getAxisMinimum());
        paint.setTextSize(axis.getTextSize());
        paint.setTextAlign(leftSide ? Paint.Align.RIGHT : Paint.Align.LEFT);
        for (float v : axis.labelValues()) {
            float y = content.bottom - (v - axis.getAxisMinimum()) * scale;
            if (axis.isDrawGridLinesEnabled()) line(canvas, Color.rgb(220, 220, 220), content.left, y, content.right, y);
            if (axis.isDrawLabelsEnabled()) {
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(axis.getTextColor());
                float x = leftSide ? content.left - ComponentBase.dp(4f) : content.right + ComponentBase.dp(4f);
                canvas.drawText(axis.formatLabel(v), x, y - (paint.ascent() + paint.descent()) / 2, paint);
            }
        }
        float x = leftSide ? content.left : content.right;
        line(canvas, axis.getAxisLineColor(), x, content.top, x, content.bottom);
    }

    private void line(Canvas canvas, int color, float x0, float y0, float x1, float y1) {
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(ComponentBase.dp(1f));
        paint.setColor(color);
        canvas.drawLine(x0, y0, x1, y1, paint);
    }

    /**
     * Unlike the library, which first narrows to the entries at the x value nearest the touch and
     * then picks among them by pixel distance, here every entry of every set is ranked by straight
     * pixel distance from the touch.
     */
    @Override
    protected Highlight getHighlightByTouchPoint(float x, float y) {
        if (data == null) return null;
        Highlight best = null;
        double bestDistance = maxHighlightDistance;
        float[] point = new float[2];
        List<? extends DataSet<? extends Entry>> sets = data.getDataSets();
        for (int i = 0; i < sets.size(); i++) {
            for (Entry e : sets.get(i).getEntries()) {
                point[0] = e.getX();
                point[1] = e.getY();
                toPixels.mapPoints(point);
                double distance = Math.hypot(point[0] - x, point[1] - y);
                if (distance <= bestDistance) {
                    bestDistance = distance;
                    best = new Highlight(e.getX(), e.getY(), i);
                }
            }
        }
        return best;
    }
}
