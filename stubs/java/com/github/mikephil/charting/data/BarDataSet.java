// Stand-in for MPAndroidChart's com.github.mikephil.charting.data.BarDataSet (3.0.x API): bars, each stacked from its
// entry's values, the stack's parts coloured with the set's colours in turn.
package com.github.mikephil.charting.data;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;

import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;

import java.util.List;

public class BarDataSet extends DataSet<BarEntry> implements IBarDataSet {

    /** Set by BarData: the bar width in x units. */
    float barWidth = 0.85f;

    public BarDataSet(List<BarEntry> entries, String label) {
        super(entries, label);
    }

    @Override
    public float getYMin() {
        return Math.min(0f, super.getYMin());
    }

    @Override
    public void draw(Canvas canvas, Matrix toPixels, RectF content) {
        paint.setStyle(Paint.Style.FILL);
        paint.setPathEffect(null);
        RectF bar = new RectF();
        for (BarEntry e : entries) {
            float base = 0f;
            float[] stack = e.getYVals();
            for (int j = 0; j < stack.length; j++) {
                // Negative parts stack on the running total in this stub, while the library stacks
                // negative parts downward from zero, apart from the positive ones.
                bar.set(e.getX() - barWidth / 2, base + stack[j], e.getX() + barWidth / 2, base);
                toPixels.mapRect(bar);
                paint.setColor(getColor(j));
                canvas.drawRect(bar, paint);
                base += stack[j];
            }
        }
    }

    @Override
    public void drawHighlight(Canvas canvas, Matrix toPixels, RectF content, Entry e) {
        RectF bar = new RectF(e.getX() - barWidth / 2, e.getY(), e.getX() + barWidth / 2, 0f);
        toPixels.mapRect(bar);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(getHighlightColor());
        paint.setAlpha(120);
        canvas.drawRect(bar, paint);
    }
}
