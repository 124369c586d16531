// Stand-in for iam.thevoid.batteryview.BatteryView: a battery outline filled to the charge level, in the fill colour
// given as a colour resource.
package iam.thevoid.batteryview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

public class BatteryView extends View {

    private final Paint outline = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint fill = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private int level;
    private int infillColorRes;

    public BatteryView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        outline.setStyle(Paint.Style.STROKE);
        outline.setStrokeWidth(2 * density);
        outline.setColor(Color.DKGRAY);
        fill.setColor(Color.GREEN);
    }

    /** The charge in percent, 0 to 100. */
    public void setBatteryLevel(int level) {
        this.level = Math.max(0, Math.min(100, level));
        invalidate();
    }

    public int getInfillColorRes() {
        return infillColorRes;
    }

    public void setInfillColorRes(int colorRes) {
        infillColorRes = colorRes;
        fill.setColor(ContextCompat.getColor(getContext(), colorRes));
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        setMeasuredDimension(resolveSize(Math.round(40 * density), widthMeasureSpec),
                resolveSize(Math.round(20 * density), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float stroke = outline.getStrokeWidth();
        float tip = getWidth() / 12f;
        rect.set(stroke / 2, stroke / 2, getWidth() - tip - stroke / 2, getHeight() - stroke / 2);
        canvas.drawRoundRect(rect, stroke, stroke, outline);
        canvas.drawRect(getWidth() - tip, getHeight() / 3f, getWidth(), getHeight() * 2 / 3f, fill);
        float inset = stroke * 1.5f;
        rect.set(inset, inset, inset + (getWidth() - tip - 2 * inset) * level / 100f, getHeight() - inset);
        canvas.drawRect(rect, fill);
    }
}
