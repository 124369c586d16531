// Stand-in for com.budiyev.android.codescanner.CodeScannerView: the scanner's view, a dark area with the frame the
// code is to be held in: frameSize is the frame's share of the view's shorter side, centred, with the given aspect
// ratio.
package com.budiyev.android.codescanner;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class CodeScannerView extends View {

    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float frameSize = 0.75f;
    private float ratioWidth = 1f;
    private float ratioHeight = 1f;

    public CodeScannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.BLACK);
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setColor(Color.WHITE);
        framePaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
    }

    public void setFrameSize(float size) {
        frameSize = size;
        invalidate();
    }

    public void setFrameAspectRatioWidth(float ratioWidth) {
        this.ratioWidth = ratioWidth;
        invalidate();
    }

    public void setFrameAspectRatioHeight(float ratioHeight) {
        this.ratioHeight = ratioHeight;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float side = Math.min(getWidth(), getHeight()) * frameSize;
        float width = side, height = side * ratioHeight / ratioWidth;
        if (height > side) {
            height = side;
            width = side * ratioWidth / ratioHeight;
        }
        float cx = getWidth() / 2f, cy = getHeight() / 2f;
        canvas.drawRect(cx - width / 2, cy - height / 2, cx + width / 2, cy + height / 2, framePaint);
    }
}
