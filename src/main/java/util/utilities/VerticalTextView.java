/*
 * Draws the text rotated by swapping width and height during measurement and rotating the canvas
 * before drawing the laid-out text; setDirection triggers a new measure and redraw.
 */
package util.utilities;

import android.content.Context;
import android.graphics.Canvas;
import android.text.TextPaint;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * A label drawn turned a quarter: direction 1 reads bottom to top, any other value top to bottom.
 */
public class VerticalTextView extends AppCompatTextView {
    public static final int BOTTOM_TO_TOP = 1;
    private int mDirection = BOTTOM_TO_TOP;

    public VerticalTextView(Context context) {
        super(context);
    }

    public VerticalTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDirection(int direction) {
        mDirection = direction;
        requestLayout();
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Measures as a normal horizontal TextView with the specs swapped, then reports the result
        // transposed, so text that is 200 wide and 40 tall takes 40 by 200.
        super.onMeasure(heightMeasureSpec, widthMeasureSpec);
        setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        TextPaint paint = getPaint();
        paint.setColor(getCurrentTextColor());
        paint.drawableState = getDrawableState();
        canvas.save();
        if (mDirection == BOTTOM_TO_TOP) {
            // Moves the origin to the bottom-left before turning counter-clockwise, so the text
            // runs upward inside the view.
            canvas.translate(0, getHeight());
            canvas.rotate(-90);
        } else {
            // Moves the origin to the top-right before turning clockwise, so the text runs
            // downward.
            canvas.translate(getWidth(), 0);
            canvas.rotate(90);
        }
        canvas.translate(getCompoundPaddingLeft(), getExtendedPaddingTop());
        getLayout().draw(canvas);
        canvas.restore();
    }
}
