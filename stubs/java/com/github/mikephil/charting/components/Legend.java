// Stand-in for MPAndroidChart's com.github.mikephil.charting.components.Legend (3.0.x API): a row of coloured forms
// with labels, drawn centred below the chart. Its entries are, in order of preference, those set with setCustom,
// those set with setExtra, or one per data set.
package com.github.mikephil.charting.components;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import java.util.ArrayList;
import java.util.List;

public class Legend extends ComponentBase {

    public enum LegendPosition {
        BELOW_CHART_CENTER
    }

    public enum LegendForm {
        SQUARE, CIRCLE
    }

    private LegendForm form = LegendForm.SQUARE;
    private float formSize = dp(8f);
    private float xEntrySpace = dp(6f);
    private float formToTextSpace = dp(5f);
    private List<LegendEntry> custom;
    private List<LegendEntry> extra;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    /** The legend always sits below the chart, centred. */
    public void setPosition(LegendPosition position) {
    }

    /** The legend is always drawn below the chart, never over it. */
    public void setDrawInside(boolean inside) {
    }

    public void setForm(LegendForm form) {
        this.form = form;
    }

    public void setXEntrySpace(float spaceDp) {
        xEntrySpace = dp(spaceDp);
    }

    public void setFormToTextSpace(float spaceDp) {
        formToTextSpace = dp(spaceDp);
    }

    public void setCustom(List<LegendEntry> entries) {
        custom = entries;
    }

    public void setExtra(int[] colors, String[] labels) {
        extra = new ArrayList<>();
        for (int i = 0; i < Math.min(colors.length, labels.length); i++) {
            extra.add(new LegendEntry(labels[i], colors[i]));
        }
    }

    /** The height the legend needs below the chart, 0 when it is off. */
    public float getNeededHeight() {
        return isEnabled() ? Math.max(formSize, getTextSize()) + dp(8f) : 0f;
    }

    /** Draws the entries centred in the area, one row; fromData is used when no entries were set. */
    public void draw(Canvas canvas, RectF area, List<LegendEntry> fromData) {
        if (!isEnabled()) return;
        List<LegendEntry> entries = custom != null ? custom : extra != null ? extra : fromData;
        paint.setTextSize(getTextSize());
        float width = 0;
        for (LegendEntry e : entries) {
            width += formSize + formToTextSpace + paint.measureText(label(e)) + xEntrySpace;
        }
        float x = area.centerX() - (width - xEntrySpace) / 2, cy = area.centerY();
        for (LegendEntry e : entries) {
            paint.setColor(e.formColor);
            if (form == LegendForm.CIRCLE) {
                canvas.drawCircle(x + formSize / 2, cy, formSize / 2, paint);
            } else {
                canvas.drawRect(x, cy - formSize / 2, x + formSize, cy + formSize / 2, paint);
            }
            x += formSize + formToTextSpace;
            paint.setColor(getTextColor());
            canvas.drawText(label(e), x, cy - (paint.ascent() + paint.descent()) / 2, paint);
            x += paint.measureText(label(e)) + xEntrySpace;
        }
    }

    private static String label(LegendEntry e) {
        return e.label == null ? "" : e.label;
    }
}
