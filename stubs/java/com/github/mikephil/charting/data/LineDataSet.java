// Stand-in for MPAndroidChart's com.github.mikephil.charting.data.LineDataSet (3.0.x API): entries joined by a line
// (straight, stepped or a smooth curve), with optional circles at the points and a fill down to the bottom.
package com.github.mikephil.charting.data;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

import com.github.mikephil.charting.components.ComponentBase;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.util.List;

public class LineDataSet extends DataSet<Entry> implements ILineDataSet {

    public enum Mode {
        LINEAR, STEPPED, CUBIC_BEZIER
    }

    private Mode mode = Mode.LINEAR;
    private float cubicIntensity = 0.2f;
    private float lineWidth = ComponentBase.dp(1f);
    private DashPathEffect lineDash;
    private DashPathEffect highlightDash;
    private boolean drawFilled;
    private int fillColor = Color.rgb(140, 234, 255);
    private boolean drawCircles = true;
    private int circleColor = Color.rgb(140, 234, 255);
    private float circleRadius = ComponentBase.dp(4f);
    private boolean drawCircleHole = true;
    private int circleHoleColor = Color.WHITE;
    private boolean drawHorizontalHighlight = true;

    public LineDataSet(List<Entry> entries, String label) {
        super(entries, label);
    }

    public void setMode(Mode mode) {
        this.mode = mode;
    }

    /** How far a smooth curve bends, 0.05 to 1. */
    public void setCubicIntensity(float intensity) {
        cubicIntensity = Math.max(0.05f, Math.min(1f, intensity));
    }

    /** Line width in dp; 0 draws no line. */
    public void setLineWidth(float widthDp) {
        // This stub takes the width as given, so 0 draws no line; the library clamps the width to
        // between 0.2 and 10 dp.
        lineWidth = ComponentBase.dp(widthDp);
    }

    public void enableDashedLine(float lineLength, float spaceLength, float phase) {
        lineDash = dash(lineLength, spaceLength, phase);
    }

    public void enableDashedHighlightLine(float lineLength, float spaceLength, float phase) {
        highlightDash = dash(lineLength, spaceLength, phase);
    }

    public void setDrawFilled(boolean filled) {
        drawFilled = filled;
    }

    public void setFillColor(int color) {
        fillColor = color;
    }

    public void setDrawCircles(boolean draw) {
        drawCircles = draw;
    }

    public void setCircleColor(int color) {
        circleColor = color;
    }

    public void setCircleRadius(float radiusDp) {
        circleRadius = ComponentBase.dp(radiusDp);
    }

    public void setDrawCircleHole(boolean draw) {
        drawCircleHole = draw;
    }

    public void setCircleColorHole(int color) {
        circleHoleColor = color;
    }

    /** Whether a picked point also gets a horizontal line (it always gets a vertical one). */
    public void setDrawHorizontalHighlightIndicator(boolean draw) {
        drawHorizontalHighlight = draw;
    }

    // The legend draws every form as the legend's own square or circle, so the per-set line form settings below have
    // nothing to act on.

    public void setFormLineWidth(float widthDp) {
    }

    public void setFormLineDashEffect(DashPathEffect effect) {
    }

    public void setFormSize(float sizeDp) {
    }

    @Override
    public void draw(Canvas canvas, Matrix toPixels, RectF content) {
        int n = entries.size();
        if (n == 0) return;
        float[] p = new float[n * 2];
        for (int i = 0; i < n; i++) {
            p[2 * i] = entries.get(i).getX();
            p[2 * i + 1] = entries.get(i).getY();
        }
        toPixels.mapPoints(p);
        Path path = new Path();
        path.moveTo(p[0], p[1]);
        for (int i = 1; i < n; i++) {
            if (mode == Mode.STEPPED) {
                path.lineTo(p[2 * i], p[2 * i - 1]);
                path.lineTo(p[2 * i], p[2 * i + 1]);
            } else if (mode == Mode.CUBIC_BEZIER) {
                int a = Math.max(i - 2, 0), b = i - 1, d = Math.min(i + 1, n - 1);
                path.cubicTo(p[2 * b] + (p[2 * i] - p[2 * a]) * cubicIntensity,
                        p[2 * b + 1] + (p[2 * i + 1] - p[2 * a + 1]) * cubicIntensity,
                        p[2 * i] - (p[2 * d] - p[2 * b]) * cubicIntensity,
                        p[2 * i + 1] - (p[2 * d + 1] - p[2 * b + 1]) * cubicIntensity,
                        p[2 * i], p[2 * i + 1]);
            } else {
                path.lineTo(p[2 * i], p[2 * i + 1]);
            }
        }
        paint.setPathEffect(null);
        if (drawFilled) {
            Path fill = new Path(path);
            // This stub always fills down to the bottom of the content area. The library's default
            // fill stops at zero when the set has values both above and below zero. When all of
            // the set's values are negative, the library fills up to the top instead.
            fill.lineTo(p[2 * n - 2], content.bottom);
            fill.lineTo(p[0], content.bottom);
            fill.close();
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(fillColor);
            paint.setAlpha(85);
            canvas.drawPath(fill, paint);
        }
        if (lineWidth > 0) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(lineWidth);
            paint.setColor(getColor(0));
            paint.setPathEffect(lineDash);
            canvas.drawPath(path, paint);
            paint.setPathEffect(null);
        }
        if (drawCircles) {
            paint.setStyle(Paint.Style.FILL);
            for (int i = 0; i < n; i++) {
                paint.setColor(circleColor);
                canvas.drawCircle(p[2 * i], p[2 * i + 1], circleRadius, paint);
                if (drawCircleHole) {
                    paint.setColor(circleHoleColor);
                    canvas.drawCircle(p[2 * i], p[2 * i + 1], circleRadius / 2, paint);
                }
            }
        }
    }

    @Override
    public void drawHighlight(Canvas canvas, Matrix toPixels, RectF content, Entry e) {
        float[] point = {e.getX(), e.getY()};
        toPixels.mapPoints(point);
        paint.setStyle(Paint.Style.STROKE);
        // This stub always uses 1 dp for the highlight lines, while the library's default
        // highlight line width is 0.5 dp.
        paint.setStrokeWidth(ComponentBase.dp(1f));
        paint.setColor(getHighlightColor());
        paint.setPathEffect(highlightDash);
        canvas.drawLine(point[0], content.top, point[0], content.bottom, paint);
        if (drawHorizontalHighlight) canvas.drawLine(content.left, point[1], content.right, point[1], paint);
        paint.setPathEffect(null);
    }

    private static DashPathEffect dash(float lineLength, float spaceLength, float phase) {
        return new DashPathEffect(new float[]{ComponentBase.dp(lineLength), ComponentBase.dp(spaceLength)},
                ComponentBase.dp(phase));
    }
}
