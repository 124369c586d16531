// Stand-in for MPAndroidChart's com.github.mikephil.charting.data.PieDataSet (3.0.x API): the slices of a pie, each
// in the set's next colour, with a gap between slices.
package com.github.mikephil.charting.data;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;

import com.github.mikephil.charting.components.ComponentBase;

import java.util.List;

public class PieDataSet extends DataSet<PieEntry> {

    private float sliceSpace;
    private float selectionShift = ComponentBase.dp(18f);

    public PieDataSet(List<PieEntry> entries, String label) {
        super(entries, label);
    }

    /** The gap between slices, in dp. */
    public void setSliceSpace(float spaceDp) {
        sliceSpace = ComponentBase.dp(spaceDp);
    }

    /** How far out a picked slice moves, in dp; the pie is drawn that much smaller to leave room. */
    public void setSelectionShift(float shiftDp) {
        selectionShift = ComponentBase.dp(shiftDp);
    }

    public float getSelectionShift() {
        return selectionShift;
    }

    /** A pie has no x/y plane; PieChart draws it with drawSlices instead. */
    @Override
    public void draw(Canvas canvas, Matrix toPixels, RectF content) {
    }

    /**
     * Draws the slices in the circle from the start angle, and each slice's value at valueRadius from the centre;
     * with percent, values are shares of the total in percent.
     */
    public void drawSlices(Canvas canvas, RectF circle, float startAngle, float valueRadius, boolean percent) {
        float total = 0f;
        for (PieEntry e : entries) total += Math.abs(e.getY());
        if (total == 0f) return;
        float radius = circle.width() / 2;
        float gapDegrees = (float) Math.toDegrees(sliceSpace / radius);
        float angle = startAngle;
        paint.setStyle(Paint.Style.FILL);
        for (int i = 0; i < entries.size(); i++) {
            float sweep = 360f * Math.abs(entries.get(i).getY()) / total;
            if (sweep == 0f) continue;
            paint.setColor(getColor(i));
            float gap = entries.size() > 1 ? Math.min(gapDegrees, sweep / 2) : 0f;
            canvas.drawArc(circle, angle + gap / 2, sweep - gap, true, paint);
            angle += sweep;
        }
        if (!isDrawValuesEnabled()) return;
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(getValueTextSize());
        paint.setColor(getValueTextColor());
        angle = startAngle;
        for (int i = 0; i < entries.size(); i++) {
            PieEntry e = entries.get(i);
            float sweep = 360f * Math.abs(e.getY()) / total;
            if (sweep == 0f) continue;
            double mid = Math.toRadians(angle + sweep / 2);
            float x = circle.centerX() + (float) Math.cos(mid) * valueRadius;
            float y = circle.centerY() + (float) Math.sin(mid) * valueRadius;
            float value = percent ? Math.abs(e.getY()) / total * 100f : e.getY();
            canvas.drawText(formatValue(value, e, 0, circle), x, y - (paint.ascent() + paint.descent()) / 2, paint);
            angle += sweep;
        }
    }
}
