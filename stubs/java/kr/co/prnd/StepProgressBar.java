// Stand-in for kr.co.prnd.StepProgressBar: a bar split into max equal steps, the first step of them filled.
package kr.co.prnd;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class StepProgressBar extends View {

    private final Paint donePaint = new Paint();
    private final Paint todoPaint = new Paint();
    private int max = 1;
    private int step;

    public StepProgressBar(Context context, AttributeSet attrs) {
        // This stub ignores the layout's attributes and fixes the colours and the gap, unlike the
        // library, which reads its max, step and step colours from XML.
        super(context, attrs);
        donePaint.setColor(Color.rgb(0x00, 0x96, 0x88));
        todoPaint.setColor(Color.LTGRAY);
    }

    public void setMax(int max) {
        this.max = Math.max(1, max);
        invalidate();
    }

    /** How many steps are done. */
    public void setStep(int step) {
        this.step = step;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = Math.round(6 * getResources().getDisplayMetrics().density);
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float gap = 2 * getResources().getDisplayMetrics().density;
        float width = (getWidth() - gap * (max - 1)) / max;
        for (int i = 0; i < max; i++) {
            float left = i * (width + gap);
            canvas.drawRect(left, 0, left + width, getHeight(), i < step ? donePaint : todoPaint);
        }
    }
}
