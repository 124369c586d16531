/*
 * addAmplitude appends to a list that is trimmed to as many lines as fit the width. onDraw lays
 * those lines out LINE_WIDTH pixels apart, each as a vertical stroke centred on the view's middle.
 * The size comes from onSizeChanged, so before the first layout mWidth is 0 and no trimming
 * happens.
 */
package util.utilities.soundRecorderUtil;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;

/**
 * Draws the recent recording amplitudes as vertical lines, newest on the right, scrolling left
 * as new ones are added.
 */
public class RecorderVisualizerView extends View {
    private static final int LINE_WIDTH = 2;
    private static final int LINE_SCALE = 75;
    private final ArrayList<Float> mAmplitudes = new ArrayList<>();
    private final Paint mLinePaint = new Paint();
    private int mWidth;
    private int mHeight;

    public RecorderVisualizerView(Context context) {
        this(context, null);
    }

    public RecorderVisualizerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mLinePaint.setColor(Color.GREEN);
        mLinePaint.setStrokeWidth(LINE_WIDTH);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        mWidth = w;
        mHeight = h;
    }

    /**
     * Only empties the list. Nothing is redrawn until invalidate is called.
     */
    public void clear() {
        mAmplitudes.clear();
    }

    /**
     * Adds one amplitude, as from MediaRecorder.getMaxAmplitude; call invalidate to redraw.
     */
    public void addAmplitude(int amplitude) {
        mAmplitudes.add((float) amplitude);
        // A 300-pixel width fits 150 lines, so adding the 151st amplitude removes the oldest one.
        int maxLines = mWidth / LINE_WIDTH;
        while (maxLines > 0 && mAmplitudes.size() > maxLines) {
            mAmplitudes.remove(0);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int middle = mHeight / 2;
        // The start is placed so the newest line sits LINE_WIDTH pixels from the right edge: 150
        // lines in 300 pixels start at x = 0.
        float x = mWidth - mAmplitudes.size() * LINE_WIDTH;
        for (float amplitude : mAmplitudes) {
            // Dividing by LINE_SCALE and capping at half the height keeps every line inside the
            // view. An amplitude of 7500 gives 100, drawn from middle + 100 up to middle - 100.
            float scaled = Math.min(amplitude / LINE_SCALE, middle);
            canvas.drawLine(x, middle + scaled, x, middle - scaled, mLinePaint);
            x += LINE_WIDTH;
        }
    }
}
