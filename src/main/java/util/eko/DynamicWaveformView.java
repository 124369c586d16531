/*
 * Draws a two-trace monitor view over a millimetre grid scaled to the display's physical density,
 * with an ECG trace in the upper half and an audio trace in the lower half. onSizeChanged sizes
 * two circular sample buffers to the seconds the width spans at 25 mm/s, lays out the grid and
 * every segment's x positions, computes y values through refreshPaint, then sets ready. Callers
 * push samples with forwardAudio/forwardECG, or step back with the backward methods, and then call
 * refreshPaint to recompute segment heights from the buffers. onDraw only renders the precomputed
 * line arrays, and init must run first to give the paints their widths and colours.
 */
package util.eko;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.WindowManager;

import androidx.core.content.ContextCompat;

import com.potyvideo.library.R;

import util.utilities.Logger;

public class DynamicWaveformView extends View {
    private static final String TAG = "DynamicWaveformView";

    /**
     * Paper speed: width divided by (pixels per mm × 25) gives the seconds the view spans, and
     * pixels per mm × 25 / 500 gives the spacing of one sample when 500 fill each second.
     */
    private static final double MILLIMETERS_PER_SECOND = 25;

    // Number of floats per line segment (startX, startY, stopX, stopY)
    private static final int POINTS_PER_LINE_SEGMENT = 4;


    /**
     * ECG signal amplitude corresponding to one millivolt
     */
    public static final short oneMillivoltECGSignalAmplitude = 9400;
    /**
     * Amplitude bound used to scale the signal values
     */
    private static final int MAX_AMPLITUDE = 2768;
    /**
     * The x positions of the waveform points
     */
    public float[] xCoordinates;
    /**
     * ECG counterpart of xCoordinates, one x per ECG buffer slot.
     */
    public float[] xCoordinatesECG;
    /**
     * Within this class these are zeroed by init (the ECG ones are not touched) and read only to
     * log when drawing throws.
     */
    public int drawStart, midPoint, drawEnd, drawStartECG, midPointECG, drawEndECG;

    public int height, width;
    public int splitterMargin = 20;

    public Paint waveformPencilFirst, waveformPencilSecond, gridPencil, gridPencilSmall, splitterPencil;
    /**
     * The raw integer input data from the audio/RespEcg circular queues stored in a local parallel circular queue
     */
    private int[] innerDataListAudio;
    /**
     * For a given width this comes out the same length as the audio buffer, since both sizes work
     * out to seconds × 500 slots.
     */
    private int[] innerDataListECG;

    /**
     * Index the next forwardAudio call writes to, kept in [0, length) by moveQueueHead.
     */
    private int queueHeadAudio = 0; // The current index head of the queue
    private int queueHeadECG = 0; // The current index head of the queue

    /**
     * Physical pixels per millimetre (dpi / 25.4), recomputed in both onSizeChanged and
     * refreshPaint.
     */
    private double mExactDotsPerMillimeterX;
    private double mExactDotsPerMillimeterY;

    private float[] splitterPoints;

    /**
     * Flat segment array where segment k joins samples k and k + 1 as startX, startY, stopX,
     * stopY; x values are set on resize and y values by refreshPaint.
     */
    private float[] waveformPoints;
    private float[] waveformPointsEKG;
    /**
     * These are vertical strokes (constant x, full height) every 5 mm; vertLines holds the
     * horizontal ones.
     */
    private float[] horzLines;
    private float[] vertLines;
    private float[] horzSmallLines;
    private float[] vertSmallLines;

    /**
     * Boolean to determine whether or not to show the splitter in the middle of the ui
     * (hide the line bisecting the display for example)
     */
    public boolean showSplitter;
    /**
     * Multiplier used by getPixelValueECG, derived in refreshPaint from the 1 mV amplitude.
     */
    private double ecgVerticalScaling;
    /**
     * Becomes true once onSizeChanged has allocated the buffers; forward or backward calls before
     * then index null arrays.
     */
    private boolean ready = false;
    Context context;

    public DynamicWaveformView(Context context) {
        super(context);
        this.context=context;
        waveformPencilFirst = new Paint(Paint.ANTI_ALIAS_FLAG);

        waveformPencilSecond = new Paint(Paint.ANTI_ALIAS_FLAG);

        gridPencil = new Paint(Paint.ANTI_ALIAS_FLAG);
        gridPencilSmall = new Paint(Paint.ANTI_ALIAS_FLAG);
        splitterPencil = new Paint();


    }

    public DynamicWaveformView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context=context;
        waveformPencilFirst = new Paint(Paint.ANTI_ALIAS_FLAG);

        waveformPencilSecond = new Paint(Paint.ANTI_ALIAS_FLAG);

        gridPencil = new Paint(Paint.ANTI_ALIAS_FLAG);
        gridPencilSmall = new Paint(Paint.ANTI_ALIAS_FLAG);
        splitterPencil = new Paint();
    }

    /**
     * Swaps both buffers for zero-filled arrays of the same length and rewinds both heads, but
     * does nothing before the first sizing; drawn heights stay stale until refreshPaint runs.
     */
    public void reset() {
        if (innerDataListAudio != null && innerDataListECG != null) {
            innerDataListAudio = new int[innerDataListAudio.length];
            queueHeadAudio = 0;
            innerDataListECG = new int[innerDataListECG.length];
            queueHeadECG = 0;
        }
    }

    /**
     * Throws NullPointerException if called before the first onSizeChanged.
     */
    public int getInnerDataListAudioSize(){
        return innerDataListAudio.length;
    }

    public int getInnerDataListECGSize(){
        return innerDataListECG.length;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        width = w;
        height = h;
        Logger.log("WaveformDrawer" + "onSizeChanged");
        Logger.log("width/height: " + width + " " + height );
        Logger.log("part 1");
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        wm.getDefaultDisplay().getRealMetrics(metrics);

        mExactDotsPerMillimeterX = metrics.xdpi / 25.4;
        mExactDotsPerMillimeterY = metrics.ydpi / 25.4;

        Logger.log("part 2");

        Logger.log(String.valueOf(mExactDotsPerMillimeterX));
        Logger.log(String.valueOf(mExactDotsPerMillimeterY));

        // This value is in seconds: width ÷ (pixels per mm × 25 mm/s). Example: width 1080 and
        // xdpi 400 give 15.748 px/mm and 393.7 px per second, so about 2.743 s.
        float widthInMillimetres = (float) ((float) width / (mExactDotsPerMillimeterX * MILLIMETERS_PER_SECOND));


        /**
         * assign the size an precomputed internal fields
         * based on the width of the screen (because that
         * is known to represent x seconds of time), and
         * the sampling rate to precompute internal
         * structures for displaying the waveform data
         */

        int argumentForSamplesInTheWindowForAudio = (int) (widthInMillimetres * 4000);

        // Continuing the example, 2.743 s × 4000 = 10972, and ÷ 8 gives 1371 audio slots, the same
        // count the ECG formula gives (2.743 × 500).
        int nSamplesInTheWindowForAudio = argumentForSamplesInTheWindowForAudio/8;


        //todo: make it dynamic so when size of window is changed it changes without program ending
        innerDataListAudio = new int[nSamplesInTheWindowForAudio];
        xCoordinates = new float[nSamplesInTheWindowForAudio];
        Logger.log("part 3");

        int argumentForSamplesInTheWindowECG = (int) (widthInMillimetres * 500);
        int nSamplesInTheWindowForECG = argumentForSamplesInTheWindowECG;

        innerDataListECG = new int[nSamplesInTheWindowForECG];
        xCoordinatesECG = new float[nSamplesInTheWindowForECG];

        /**
         * The array of waveform lines
         * must have 4 times the number of value
         * points organised like so: lineStartX lineStartY lineStopX lineStopY
         */
        waveformPoints = new float[(innerDataListAudio.length - 1) * POINTS_PER_LINE_SEGMENT];
        splitterPoints = new float[4];
        // Each segment array holds one segment per adjacent sample pair, so the stretch from the
        // last slot back to slot 0 is never drawn; a width holding no whole sample makes length −
        // 1 negative, and the allocation throws NegativeArraySizeException.
        waveformPointsEKG  = new float[(innerDataListECG.length - 1) * POINTS_PER_LINE_SEGMENT];

        Logger.log("part 4");

        // x positions are rewritten only when the size really changed.
        if (w != oldw || h != oldh) {
            Logger.log("part 5");
            // Pixels per sample: 393.7 / 500 ≈ 0.787 px in the example above, so 1371 samples span
            // about 1079 px.
            float mmPerSample = (float) ((mExactDotsPerMillimeterX * MILLIMETERS_PER_SECOND * 1) / 500);
            for (int i = 0; i < xCoordinates.length; i++) {
                xCoordinates[i] = i * mmPerSample;
                if (i > 0) {
                    waveformPoints[(i - 1) * 4 + 0] = xCoordinates[i - 1]; // line startX
                    waveformPoints[(i - 1) * 4 + 2] = xCoordinates[i]; // line stopX
                }
            }
            Logger.log("part 6");
            float mmPerSampleECG = (float) (mExactDotsPerMillimeterX  * MILLIMETERS_PER_SECOND * 1 / 500);
            for (int i = 0; i < xCoordinatesECG.length; i++) {
                // (i + 1) × step − step equals i × step, because mmPerSampleECG is computed the
                // same way as mmPerSample, so both traces share x positions.
                xCoordinatesECG[i] = (i + 1) * mmPerSampleECG - mmPerSample;
                if (i > 0) {
                    waveformPointsEKG[(i - 1) * 4 + 0] = xCoordinatesECG[i - 1]; // line startX
                    waveformPointsEKG[(i - 1) * 4 + 2] = xCoordinatesECG[i]; // line stopX
                }
            }
            Logger.log("part 7");
        }

        // The splitter runs vertically down the middle, inset by splitterMargin at top and bottom;
        // integer division drops half a pixel on odd widths.
        splitterPoints[0] = width / 2; // x0
        splitterPoints[1] = splitterMargin; // y0
        splitterPoints[2] = width / 2; // x1
        splitterPoints[3] = height - splitterMargin; // y1

        Logger.log("part 8");
        float smallGridLineStr = 5;
        float mmPerHorzLine = (float) (smallGridLineStr * mExactDotsPerMillimeterX);
        // Lines start at (i + 1), so none sits on x = 0, and the − 1 drops the last whole step.
        // Example: 1080 / 78.74 ≈ 13.7, giving 12 lines.
        int nHorzLines = (int) (width / mmPerHorzLine) - 1;
        horzLines = new float[4 * nHorzLines];
        for (int i = 0; i < nHorzLines; i++) {
            horzLines[4 * i + 0] = (i + 1) * mmPerHorzLine;
            horzLines[4 * i + 1] = 0;
            horzLines[4 * i + 2] = (i + 1) * mmPerHorzLine;
            horzLines[4 * i + 3] = height;
        }
        Logger.log("part 9");
        float mmPerVertLine = (float) (smallGridLineStr * mExactDotsPerMillimeterY);
        // Horizontal 5 mm lines start at y = 0, unlike the vertical ones.
        int nVertLines = (int) (height / mmPerVertLine);
        vertLines = new float[4 * nVertLines];
        for (int i = 0; i < nVertLines; i++) {
            vertLines[4 * i + 0] = 0;
            vertLines[4 * i + 1] = i * mmPerVertLine;
            vertLines[4 * i + 2] = width;
            vertLines[4 * i + 3] = i * mmPerVertLine;
        }

        Logger.log("part 10");

        float smallGridLineStrWeak = 1;
        float mmPerHorzSmallLine = (float) (smallGridLineStrWeak * mExactDotsPerMillimeterX);
        int nHorzSmallLines = (int) (width / mmPerHorzSmallLine) - 1;
        horzSmallLines = new float[4 * (nHorzSmallLines - nHorzLines)];
        // j counts only the lines actually written, so they pack from the start of the array;
        // every fifth 1 mm position is skipped because a 5 mm line already sits there.
        for (int i = 0, j = 0; i < nHorzSmallLines; i++) {
            if ((i + 1) % 5 != 0) {
                horzSmallLines[4 * j + 0] = (i + 1) * mmPerHorzSmallLine;
                horzSmallLines[4 * j + 1] = 0;
                horzSmallLines[4 * j + 2] = (i + 1) * mmPerHorzSmallLine;
                horzSmallLines[4 * j + 3] = height;
                j++;
            }
        }
        Logger.log("part 11");
        float mmPerVertSmallLine = (float) (smallGridLineStrWeak * mExactDotsPerMillimeterY);
        int nVertSmallLines = (int) (width / mmPerVertSmallLine) - 1;
        vertSmallLines = new float[4 * (nVertSmallLines - nVertLines)];
        for (int i = 0, j = 0; i < nVertSmallLines; i++) {
            if ((i + 1) % 5 != 0) {
                // The guard stops writes once the array is full, and any later candidate positions
                // are dropped.
                if (4 * j + 3 < vertSmallLines.length) {
                    vertSmallLines[4 * j + 0] = 0;
                    vertSmallLines[4 * j + 1] = (i + 1) * mmPerVertSmallLine;
                    vertSmallLines[4 * j + 2] = width;
                    vertSmallLines[4 * j + 3] = (i + 1) * mmPerVertSmallLine;
                    j++;
                }
            }
        }

        Logger.log("part 12");

        // Fills in y values for the freshly allocated zeroed buffers, so flat baselines show
        // before any samples arrive.
        refreshPaint();

        Logger.log("part 13");


        ready=true;
    }

    /**
     * Must be called before drawing for the paints to get their widths and colours; both trace
     * paints get the same blue.
     */
    public void init() {
        Logger.log("waveform drawer init");
        waveformPencilFirst.setStrokeWidth(2);
        waveformPencilFirst.setColor(ContextCompat.getColor(context, R.color.blue));
        waveformPencilSecond.setStrokeWidth(2);
        waveformPencilSecond.setColor(ContextCompat.getColor(this.context, R.color.blue));
        gridPencil.setStrokeWidth(1.5F);
        gridPencil.setColor(ContextCompat.getColor(this.context, com.zaltero.sdk.R.color.white));
        gridPencilSmall.setStrokeWidth(0F);
        gridPencilSmall.setColor(ContextCompat.getColor(this.context, com.zaltero.sdk.R.color.black));


        showSplitter = false;
        splitterPencil.setStrokeWidth(1);
        splitterPencil.setColor(ContextCompat.getColor(this.context, com.zaltero.sdk.R.color.white));
        drawStart = 0;
        midPoint = 0;
        drawEnd = 0;
    }

    /**
     * Resolves a theme attribute, following references, and returns its raw data word, which is a
     * colour only when the attribute resolves to one.
     */
    public int getColor(Context context, int id) {
        TypedValue typedValue = new TypedValue();
        context.getTheme().resolveAttribute(id, typedValue, true);
        return typedValue.data;
    }

    public void refreshPaint(){
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        wm.getDefaultDisplay().getRealMetrics(metrics);

        mExactDotsPerMillimeterX = metrics.xdpi / 25.4;
        mExactDotsPerMillimeterY = metrics.ydpi / 25.4;

        int oneMillivoltScaled = getPixelValue((int) oneMillivoltECGSignalAmplitude);
        // Example: getPixelValue clamps 9400 to 2767, which maps to height / 3 (200 when height is
        // 600), so scaling = px per mm × 10 / 200 × 10.
        ecgVerticalScaling = mExactDotsPerMillimeterY * 10 / oneMillivoltScaled * 10; //Typical resolution for ECG is 10 mm/mV

        // ECG gets +height/4 added to a zero-centred value, and audio gets +height/4 on top of
        // getPixelValue's height/2, placing the baselines at one quarter and three quarters of the
        // height.
        int m1 = -(height / 4);
        int m3 = height / 4;

        if (innerDataListECG != null)
            for (int i = 1; i < innerDataListECG.length; i++) {
                int scaledVal1 = getPixelValueECG(innerDataListECG[i - 1]);
                int scaledVal2 = getPixelValueECG(innerDataListECG[i]);

                waveformPointsEKG[(i - 1) * 4 + 1] = scaledVal1 + m3;
                waveformPointsEKG[(i - 1) * 4 + 3] = scaledVal2 + m3;
            }
        else
            Log.e("WaveformDrawer refresh:", "innerDataListECG is Null");

        if (innerDataListAudio != null)
            for (int i = 1; i < innerDataListAudio.length; i++) {
                // Compute scaled values
                int scaledVal1 = getPixelValue(innerDataListAudio[i - 1]);
                int scaledVal2 = getPixelValue(innerDataListAudio[i]);

                waveformPoints[(i - 1) * 4 + 1] = scaledVal1 - m1;
                waveformPoints[(i - 1) * 4 + 3] = scaledVal2 - m1;
            }
        else
            Log.e("WaveformDrawer refresh:", "innerDataListAudio is Null");

    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);


        // The grid is drawn before the traces so the traces sit on top.
        canvas.drawLines(horzLines, gridPencil);
        
        canvas.drawLines(vertLines, gridPencil);
        
        canvas.drawLines(horzSmallLines, gridPencilSmall);
        
        canvas.drawLines(vertSmallLines, gridPencilSmall);

        // Only the trace drawing is inside the try; a failure is logged along with the draw
        // indices, and the grid already drawn stays.
        try {
            canvas.drawLines(waveformPoints, waveformPencilFirst);
            canvas.drawLines(waveformPointsEKG, waveformPencilFirst);

        } catch (Exception e) {
            e.printStackTrace();
            Log.e("drawStart", "" + drawStart);
            Log.e("midPoint", "" + midPoint);
            Log.e("drawEnd", "" + drawEnd);
        }
    }

    /**
     * Maps a sample to a y pixel with height/2 as zero, using a sign-dependent divisor so that
     * 2767 lands exactly height/6 above centre and −2768 exactly height/6 below. Example with
     * height 600 and val 1000: 1000 × 600 / 6 = 100000, ÷ 2767 truncates to 36, so y = 300 − 36 =
     * 264.
     */
    public int getPixelValue(int val) {
        // Clamp value to the amplitude range (-2768 to 2767)
        if (val > 2767)
            val = 2767;
        else if (val < -2768)
            val = -2768;

        /**
         * The displayed wave height is a ratio of the height of the ui.
         * An amplitude of zero is centred in the ui
         * (hence the division by 2),
         * a positive amplitude is above the centre,
         * likewise for negative amplitudes.
         * the amplitude range (both positive and negative) is one sixth
         * of the ui height
         */
        return -(val * height / 6) / (val <= 0 ? MAX_AMPLITUDE : MAX_AMPLITUDE - 1) + height / 2;
    }

    public int getPixelValueECG(int val){
        // Clamp value to the amplitude range (-2768 to 2767)
        if(val > 2767)
            val = 2767;
        else if(val < -2768)
            val = -2768;

        // Same mapping without the centre offset, so 0 stays 0; the integer division truncates
        // before ecgVerticalScaling multiplies, so with height 600 a sample of 1000 becomes −36 ×
        // scaling.
        return (int) (-(val * height / 6) / (val <= 0 ? MAX_AMPLITUDE : MAX_AMPLITUDE - 1) * ecgVerticalScaling);
    }

    /**
     * Writes at the head and then advances, so successive calls fill slots left to right and wrap
     * around.
     */
    public void forwardAudio(int val) {
        innerDataListAudio[queueHeadAudio] = val;
        moveQueueHead(1);

    }

    public void forwardECG(int val){
        innerDataListECG[queueHeadECG] = val;
        moveQueueHeadECG(1);

    }

    /**
     * Steps back first and then writes, so it overwrites the slot the last forward call filled.
     */
    public void backwardAudio(int val) {
        moveQueueHead(-1);
        innerDataListAudio[queueHeadAudio] = val;

    }

    public void backwardECG(int val){
        moveQueueHeadECG(-1);
        innerDataListECG[queueHeadECG] = val;

    }

    /**
     * Positive overshoot wraps by modulo, but a negative result is corrected by adding the length
     * only once, so the head returns to range only for steps no smaller than −length. Example:
     * length 1371, head 0, step −1 gives 1370.
     */
    public void moveQueueHead(int val) {
        queueHeadAudio += val;

        if (queueHeadAudio >= innerDataListAudio.length)
            queueHeadAudio = queueHeadAudio % innerDataListAudio.length;

        if (queueHeadAudio < 0)
            queueHeadAudio = queueHeadAudio + innerDataListAudio.length;
    }

    public void moveQueueHeadECG(int val){
        queueHeadECG += val;

        if (queueHeadECG >= innerDataListECG.length)
            queueHeadECG = queueHeadECG % innerDataListECG.length;

        if (queueHeadECG < 0)
            queueHeadECG = queueHeadECG + innerDataListECG.length;
    }

    /**
     * True once the first onSizeChanged has finished laying out; it is never cleared.
     */
    public boolean isReady(){
        return ready;
    }
}
