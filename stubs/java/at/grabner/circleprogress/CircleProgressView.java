// Stand-in for at.grabner.circleprogress.CircleProgressView: a ring that shows a value out of a maximum as an arc,
// or spins an arc while work goes on. Without a text mode the centre shows the value as a percentage; TEXT mode leaves
// the centre to the caller (no text is set on it here). Colours and sizes are set in code (XML attributes are not read).
package at.grabner.circleprogress;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.view.View;

public class CircleProgressView extends View {

    private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint rimPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF circle = new RectF();
    private int[] barColors = {0xFF009688};
    private float maxValue = 100f;
    private float value;
    private float spinSpeed = 2.8f;
    private boolean spinning;
    private float spinAngle;
    private boolean showTextWhileSpinning = true;
    private TextMode textMode;
    private ValueAnimator valueAnimator;

    public CircleProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        barPaint.setStyle(Paint.Style.STROKE);
        barPaint.setStrokeCap(Paint.Cap.ROUND);
        barPaint.setStrokeWidth(8 * density);
        rimPaint.setStyle(Paint.Style.STROKE);
        rimPaint.setStrokeWidth(8 * density);
        rimPaint.setColor(0x22000000);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(14 * density);
        textPaint.setColor(Color.BLACK);
    }

    public void spin() {
        spinning = true;
        invalidate();
    }

    public void stopSpinning() {
        spinning = false;
        invalidate();
    }

    public float getSpinSpeed() {
        return spinSpeed;
    }

    /** Degrees the spinning arc moves per frame. */
    public void setSpinSpeed(float spinSpeed) {
        this.spinSpeed = spinSpeed;
    }

    public void setShowTextWhileSpinning(boolean show) {
        showTextWhileSpinning = show;
        invalidate();
    }

    public void setMaxValue(float maxValue) {
        this.maxValue = maxValue;
        invalidate();
    }

    public void setValue(float value) {
        if (valueAnimator != null) valueAnimator.cancel();
        this.value = value;
        invalidate();
    }

    /** Moves the arc from one value to another over the given time in milliseconds. */
    public void setValueAnimated(float from, float to, long durationMs) {
        if (valueAnimator != null) valueAnimator.cancel();
        valueAnimator = ValueAnimator.ofFloat(from, to);
        valueAnimator.setDuration(durationMs);
        valueAnimator.addUpdateListener(a -> {
            value = (Float) a.getAnimatedValue();
            invalidate();
        });
        valueAnimator.start();
    }

    public void setTextMode(TextMode textMode) {
        this.textMode = textMode;
        invalidate();
    }

    /** Several colours make a gradient along the arc. */
    public void setBarColor(int... colors) {
        barColors = colors;
        barPaint.setShader(null);
        invalidate();
    }

    public void setBarWidth(int width) {
        barPaint.setStrokeWidth(width);
        requestLayout();
    }

    public void setRimColor(int color) {
        rimPaint.setColor(color);
        invalidate();
    }

    public void setRimWidth(int width) {
        rimPaint.setStrokeWidth(width);
        requestLayout();
    }

    public void setTextSize(int size) {
        textPaint.setTextSize(size);
        invalidate();
    }

    public void setTextColor(int color) {
        textPaint.setColor(color);
        invalidate();
    }

    /** Seek mode lets the user drag the value; this stand-in never takes values from touch. */
    public void setSeekModeEnabled(boolean enabled) {
    }

    /** There is no unit text in this stand-in, so it stays hidden either way. */
    public void setUnitVisible(boolean visible) {
    }

    /** 48dp where the layout leaves the size open. */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int size = Math.round(48 * getResources().getDisplayMetrics().density);
        setMeasuredDimension(resolveSize(size, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        barPaint.setShader(null);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float stroke = Math.max(barPaint.getStrokeWidth(), rimPaint.getStrokeWidth());
        float size = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(),
                getHeight() - getPaddingTop() - getPaddingBottom()) - stroke;
        if (size <= 0) return;
        float cx = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;
        float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        circle.set(cx - size / 2, cy - size / 2, cx + size / 2, cy + size / 2);
        if (barColors.length > 1 && barPaint.getShader() == null) {
            barPaint.setShader(new SweepGradient(cx, cy, barColors, null));
        } else if (barColors.length == 1) {
            barPaint.setColor(barColors[0]);
        }
        canvas.drawArc(circle, 0, 360, false, rimPaint);
        if (spinning) {
            canvas.drawArc(circle, spinAngle, 60, false, barPaint);
            spinAngle = (spinAngle + spinSpeed) % 360;
            postInvalidateOnAnimation();
        } else if (maxValue > 0) {
            canvas.drawArc(circle, -90, 360 * Math.min(value, maxValue) / maxValue, false, barPaint);
        }
        if (spinning && !showTextWhileSpinning) return;
        if (textMode != TextMode.TEXT) {
            String centre = Math.round(maxValue > 0 ? value * 100 / maxValue : 0) + "%";
            canvas.drawText(centre, cx, cy - (textPaint.descent() + textPaint.ascent()) / 2, textPaint);
        }
    }
}
