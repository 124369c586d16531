/*
 * updateVisualizer keeps the latest byte array and asks for a redraw. onDraw then joins each pair
 * of neighbouring samples with a line segment, spacing the samples evenly across the view's width
 * around a vertical centre line.
 */
package util.utilities.soundRecorderUtil;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Draws the waveform of the audio being played, from the bytes of android.media.audiofx.Visualizer.
 */
public class PlayerVisualizerView extends View {
    private final Paint mPaint = new Paint();
    private byte[] mBytes;

    public PlayerVisualizerView(Context context) {
        this(context, null);
    }

    public PlayerVisualizerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setColor(Color.GREEN);
        mPaint.setStrokeWidth(2f);
        mPaint.setAntiAlias(true);
    }

    public void updateVisualizer(byte[] bytes) {
        mBytes = bytes;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // At least two samples are needed to draw a single segment.
        if (mBytes == null || mBytes.length < 2) {
            return;
        }
        int width = getWidth();
        int height = getHeight();
        float step = (float) width / (mBytes.length - 1);
        for (int i = 0; i < mBytes.length - 1; i++) {
            // Waveform bytes are unsigned 8-bit values with 128 as the centre. Adding 128 and
            // casting back to byte recentres them on zero: 128 maps to the middle, 0 to the top,
            // and 255 to y = 99.6 in a 100-pixel-high view.
            float y1 = height / 2f + ((byte) (mBytes[i] + 128)) * (height / 2f) / 128;
            float y2 = height / 2f + ((byte) (mBytes[i + 1] + 128)) * (height / 2f) / 128;
            canvas.drawLine(i * step, y1, (i + 1) * step, y2, mPaint);
        }
    }
}
