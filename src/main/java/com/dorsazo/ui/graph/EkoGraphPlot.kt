/*
 * Draws a PCG or ECG trace in one of two modes, driven by a frame callback. In waveform mode, each
 * frame turns elapsed time into a sample budget, and populateLiveWaveform drains that many queued
 * samples from dataSource into a ring buffer of line segments that onDraw paints. In playback
 * mode, dataSource holds a whole recording; the callback advances progressInMillis and onDraw asks
 * the viewport for the segments around that position. start, pause and translateX run the callback
 * and set playbackState, and the optional listener hears state and progress on every frame.
 */
package com.dorsazo.ui.graph

import android.content.Context
import android.content.res.Configuration
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.Shader
import android.util.AttributeSet
import android.util.SizeF
import android.view.View
import kotlin.math.ceil
import kotlin.math.roundToInt

/**
 * An (x, y) position in view pixels.
 */
private typealias Point = Pair<Double, Double>

class EkoGraphPlot: View
{
    var columns = 16
    var signalType = EkoSignalType.PCG
    internal var graphAction = EkoGraphAction.waveform
    var progressListener: EkoGraphViewPlaybackListener? = null
    // In waveform mode this is a FIFO queue drained as samples are plotted; in playback mode it is
    // the whole recording, and its size sets the total duration.
    val dataSource = ArrayDeque<Short>()
    var playbackState: EkoGraphPlaybackState = EkoGraphPlaybackState.UNKNOWN
    // Number of samples still allowed to be drawn: the frame callback adds to it from elapsed
    // time, and populateLiveWaveform spends one per plotted sample.
    internal var samplesToPlot = 0
    // In playback mode this includes the half-graph margin, and listeners receive it with the
    // margin subtracted.
    internal var progressInMillis = 0.0
    private var pencilColorR = Color.BLUE
    private val viewport = EkoGraphViewport()
    private val downsampler = EkoSyncedDownsampler()
    private val linesWidth: Float = context.resources.getDimension(R.dimen.plot_line_weight)

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)
    {
        setLayerType(LAYER_TYPE_HARDWARE, null)
    }

    companion object
    {
        const val TAG = "ECGraphPlot"
    }

    // End of the last written segment; it becomes the start of the next segment, so consecutive
    // segments join.
    private var lastPoint: Point? = null
    // Count of plotted samples; it sets each sample's x position and its slot in livePoints.
    private var processedSamples: Int = 0
    // Time of the previous frame in milliseconds; 0.0 means there was no previous frame, so the
    // next frame's elapsed time is zero.
    internal var initialTimestamp = 0.0

    // The initial blue is replaced on every draw by checkDarkTheme.
    private var waveformPencil: Paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = pencilColorR
        style = Paint.Style.FILL_AND_STROKE
        strokeWidth = linesWidth
    }

    // Ring buffer in drawLines order, holding x1, y1, x2, y2 for each sample. It is sized once at
    // construction from the initial graphAction, signalType and columns, so later changes to those
    // do not resize it.
    private var livePoints =
        FloatArray(ceil(SignalDecoder.plottableSamples(graphAction, signalType, columns)).toInt())

    // The repeated 0.5 makes the colour switch sharply at the horizontal centre: the left half is
    // light grey, and the right half is black or white depending on the theme.
    private var shaderPositions = floatArrayOf(0.0F, 0.5F, 0.5F, 1.0F)
    private val shaderColorsLight = intArrayOf(Color.LTGRAY, Color.LTGRAY, Color.BLACK, Color.BLACK)
    private val shaderColorsDark = intArrayOf(Color.LTGRAY, Color.LTGRAY, Color.WHITE, Color.WHITE)
    private var shaderColors = shaderColorsLight

    override fun onDraw(canvas: Canvas?)
    {
        super.onDraw(canvas)
        checkDarkTheme(waveformPencil)
        // Waveform mode paints the ring buffer as it is. Playback mode builds the visible segments
        // around progressInMillis, using the middle big box as the ECG baseline and half the
        // height for other signals.
        if (graphAction == EkoGraphAction.waveform)
        {
            canvas?.drawLines(livePoints, waveformPencil)
        } else
        {
            val point: Double = when (signalType)
            {
                EkoSignalType.ECG ->
                {
                    SignalDecoder.centerToMiddleBigBox(width, height, columns)
                }

                else ->
                {
                    height / 2.0
                }
            }
            val path = viewport.updateDisplayViewport(progressInMillis, dataSource, point)
            canvas?.drawLines(path, waveformPencil)
        }
    }

    /**
     * Consumes queued samples while samplesToPlot allows it and writes one line segment per sample
     * into livePoints, joining the last plotted point to the point of the next queued sample.
     * */
    internal fun populateLiveWaveform()
    {
        val gapMS = SignalDecoder.gapEffectMillis(signalType)
        val sampleRate = SignalDecoder.sampleRateMillis(signalType)
        val millisPerTimeFrame = sampleRate + gapMS
        val amountOfPixelsPerSample =
            SignalDecoder.pixelsPerSample(millisPerTimeFrame, columns, width)
        val pixelsPerSmallBox = SignalDecoder.pixelsPerSmallBox(width, columns)
        val pixelsPerMillilVolt = SignalDecoder.pixelsPerMilliVolt(width, columns)

        val displayPoint = when (signalType)
        {
            EkoSignalType.ECG ->
            {
                SignalDecoder.centerToMiddleBigBox(width, height, columns)
            }

            else ->
            {
                height / 2.0
            }
        }

        val isPCGSignal = signalType == EkoSignalType.PCG
        // The loop stops when the queue is empty or the budget is spent; leftover samples wait for
        // the next frame's budget.
        while (dataSource.isNotEmpty() && samplesToPlot > 0)
        {
            // The sample is removed before downsampling; if the downsampler returns null, continue
            // drops it without spending budget or advancing processedSamples.
            val sampleY = dataSource.removeFirst()
            // DownSample only if we are rendering a PCG signal
            val adjustedSampleY =
                (if (isPCGSignal) downsampler.downsample(sampleY) else sampleY) ?: continue

            // Sample on X1 axis, could be PCG or ECG
            val pointsOfGraphWaveform: Point = lastPoint ?: Pair(
                SignalDecoder.getX(graphAction, processedSamples.toLong(), amountOfPixelsPerSample, width),
                SignalDecoder.getY(
                    signalType,
                    adjustedSampleY.toDouble(),
                    pixelsPerSmallBox,
                    pixelsPerMillilVolt,
                    displayPoint,
                    height,
                    true
                )
            )

            // While lastPoint is null, the segment starts at this sample's own position; otherwise
            // it starts where the previous segment ended.
            val firstPointSample = pointsOfGraphWaveform.first
            val secondPointSample = pointsOfGraphWaveform.second

            // Sample on X2 axis, is projected at k position on X axis
            val amountOfPixelsPerSampleNext = SignalDecoder.getX(
                graphAction,
                processedSamples + 1L,
                amountOfPixelsPerSample,
                width
            )
            // Peek siguiente del dataSource (cola FIFO) para poder tomar una pendiente
            val next = dataSource.firstOrNull() ?: adjustedSampleY
            // The end y comes from the peeked next sample, taken raw without the downsampler, or
            // from this sample when the queue is now empty.
            val yCurrentData = SignalDecoder.getY(
                signalType,
                next.toDouble(),
                pixelsPerSmallBox,
                pixelsPerMillilVolt,
                displayPoint,
                height,
                true
            )

            val mutualBy2 = Point(amountOfPixelsPerSampleNext, yCurrentData)
            lastPoint = mutualBy2
            val secondPointSamplePlusOne = mutualBy2.second
            val firstPointSamplePlusOne = mutualBy2.first
            // Each sample owns four slots starting at processedSamples * 4, wrapped by the buffer
            // size; with 400 slots, sample 100 writes slots 0 to 3 again and overwrites sample 0.
            livePoints[
                (processedSamples * 4) % livePoints.size] = firstPointSample.toFloat()      // X1
            livePoints[
                (processedSamples * 4 + 1) % livePoints.size] = secondPointSample.toFloat() // Y1
            // If the next x lies left of the current one, the segment collapses to the point (x1,
            // y1), so no line is drawn back across the view.
            if (firstPointSamplePlusOne >= firstPointSample)
            {
                livePoints[(processedSamples * 4 + 2) % livePoints.size] =
                    firstPointSamplePlusOne.toFloat()     // X2
                livePoints[(processedSamples * 4 + 3) % livePoints.size] =
                    secondPointSamplePlusOne.toFloat()     // Y2
            } else
            {
                livePoints[(processedSamples * 4 + 2) % livePoints.size] =
                    firstPointSample.toFloat()     // X1
                livePoints[(processedSamples * 4 + 3) % livePoints.size] =
                    secondPointSample.toFloat()     // Y1
            }
            processedSamples++
            samplesToPlot--
            lastPoint = Point(firstPointSamplePlusOne, secondPointSamplePlusOne)
        }
    }

    // Empties the queue only when asked, resets the downsampler, and zeroes the sample count,
    // timestamp and progress.
    internal fun reset(clearDS: Boolean = false)
    {
        if (clearDS) dataSource.clear()
        downsampler.reset()

        processedSamples = 0
        initialTimestamp = 0.0
        progressInMillis = 0.0
    }

    // Started by start and stopped by pause, each call turns the time since the previous call into
    // a sample budget or into playback progress, then redraws and notifies the listener.
    private val frameCallback = SyncedRenderer { timeInMillisReal ->

        // Convert the frame time from nanoseconds to milliseconds
        val timeInSeconds = timeInMillisReal / 1_000_000.0

        if (initialTimestamp == 0.0)
        {
            initialTimestamp = timeInSeconds
        }
        val deltaPrevDisplay = timeInSeconds - initialTimestamp
        // With 16 columns this is 1600.0; playback progress is offset by it, and listeners get
        // progressInMillis minus it.
        val marginBetweenHalfTheGraphs = (columns * 200) / 2.0
        if (graphAction == EkoGraphAction.waveform)
        {
            val gapMillis = SignalDecoder.gapEffectMillis(signalType)
            val sampleRateMillis = SignalDecoder.sampleRateMillis(signalType)
            val millisPerTimeFrame = sampleRateMillis + gapMillis
            // With no queued data, the timestamp moves to now and the frame returns before
            // redrawing or notifying, so idle time never builds up a budget.
            if (dataSource.isEmpty())
            {
                initialTimestamp = timeInSeconds
                return@SyncedRenderer
            }
            // Elapsed milliseconds are rounded up before scaling: 16.4 ms becomes 17, and with
            // millisPerTimeFrame at 2.0 that adds 34 samples.
            samplesToPlot += (ceil(deltaPrevDisplay) * millisPerTimeFrame).roundToInt()
            progressInMillis += deltaPrevDisplay
            this.populateLiveWaveform()
        } else if (graphAction == EkoGraphAction.playback)
        {
            val totalTime = SignalDecoder.totalTimeMillis(
                signalType,
                dataSource.size.toLong()
            ) + marginBetweenHalfTheGraphs
            if (progressInMillis >= totalTime)
            {
                // pause stops the callback; COMPLETED is then set and reported below in this same
                // call, and a later start rewinds.
                pause()
                playbackState = EkoGraphPlaybackState.COMPLETED
            } else
            {
                progressInMillis += deltaPrevDisplay
            }
        }
        invalidate()
        // The timestamp is stored after use, so the next frame measures only the time since this
        // one.
        initialTimestamp = timeInSeconds

        progressListener?.onPlaybackStateChanged(signalType, playbackState)
        if (graphAction == EkoGraphAction.playback)
        {
            progressListener?.onProgressChanged(signalType, progressInMillis - marginBetweenHalfTheGraphs)
        } else
        {
            progressListener?.onProgressChanged(signalType, progressInMillis)
        }
    }

    internal fun processSamples()
    {
        // Drops the 23 oldest queued samples and redraws; with fewer than 23 queued, removeFirst
        // throws NoSuchElementException.
        repeat(23)
        {
            dataSource.removeFirst()
        }
        invalidate()
    }

    // Builds a horizontal gradient across the full width at mid-height from the current theme
    // colours; because checkDarkTheme calls it on each playback draw, it is rebuilt every time.
    private fun linearShader(): Shader
    {
        return LinearGradient(
            0.0F,
            height / 2.0F,
            width.toFloat(),
            height / 2.0f,
            shaderColors,
            shaderPositions,
            Shader.TileMode.REPEAT
        )
    }

    // Reads the night-mode bits on every draw. Playback mode gets the gradient shader and waveform
    // mode gets a solid colour, and a night value other than NO, UNDEFINED or YES throws.
    private fun checkDarkTheme(paint: Paint)
    {
        val currentNightMode =
            context.resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK
        when (currentNightMode)
        {
            Configuration.UI_MODE_NIGHT_NO, Configuration.UI_MODE_NIGHT_UNDEFINED ->
            {
                shaderColors = shaderColorsLight
                pencilColorR = Color.BLACK
            }

            Configuration.UI_MODE_NIGHT_YES ->
            {
                shaderColors = shaderColorsDark
                pencilColorR = Color.WHITE
            }

            else ->
            {
                throw IllegalStateException("The Plot doesn't know for sure if light or dark theme should be applied")
            }
        }
        if (graphAction == EkoGraphAction.playback)
        {
            paint.shader = linearShader()
        } else
        {
            paint.color = pencilColorR
        }
    }

    override fun onDetachedFromWindow()
    {
        super.onDetachedFromWindow()
        // Stops the frame callback so it does not keep running after the view is detached.
        pause()
    }

    // Moves the playback position by deltaX pixels, clamped between the half-graph margin
    // and the end of the recording
    fun translateX(deltaX: Float)
    {
        // Playback is paused during the move and restarted afterwards, and initialTimestamp is
        // cleared, so the time spent moving is not added as progress.
        val isPlaying = playbackState == EkoGraphPlaybackState.PLAYING
        if (isPlaying)
        {
            this.pause()
        }
        // deltaX divided by pixels per millisecond gives milliseconds: at 0.5 px/ms a 10 px move
        // adds 20 ms, and negative deltas move back.
        val amountPixelForOneMillis: Double = SignalDecoder.pixelsPerMillis(this.width, columns)
        val dataSourceCount = this.dataSource.size
        val marginBetweenHalfTheGraphs = (columns * 200) / 2.0
        val totalTime = SignalDecoder.totalTimeMillis(
            signalType,
            dataSourceCount.toLong()
        ) + marginBetweenHalfTheGraphs

        // Add the delta
        progressInMillis += deltaX * (1 / amountPixelForOneMillis)

        // Example with 16 columns: the margin is 1600.0, so a position of 1200 is raised to 1600.
        progressInMillis = if (progressInMillis >= totalTime)
        {
            totalTime
        } else if (progressInMillis < marginBetweenHalfTheGraphs)
        {
            marginBetweenHalfTheGraphs
        } else
        {
            progressInMillis
        }

        // This also turns COMPLETED into PAUSED, so a later start resumes from the new position
        // instead of rewinding.
        playbackState = EkoGraphPlaybackState.PAUSED
        this.invalidate()
        initialTimestamp = 0.0

        if (isPlaying)
        {
            this.start()
        }
        this.progressListener?.onPlaybackStateChanged(signalType, playbackState)
        progressListener?.onProgressChanged(signalType, progressInMillis - marginBetweenHalfTheGraphs)
    }

    // Clears the timestamp so the first frame adds no time; a COMPLETED playback first rewinds to
    // half the plottable span before the callback starts.
    fun start()
    {
        initialTimestamp = 0.0
        if (playbackState == EkoGraphPlaybackState.COMPLETED)
        {
            progressInMillis =
                SignalDecoder.plottableMillis(columns) / 2.0 // half plottable section
        }
        frameCallback.start()
        playbackState = EkoGraphPlaybackState.PLAYING
        this.progressListener?.onPlaybackStateChanged(signalType, playbackState)
    }

    fun pause()
    {
        frameCallback.stop()
        // Only PLAYING becomes PAUSED; COMPLETED and UNKNOWN are kept, and the listener is
        // notified even when the state did not change.
        playbackState = if (playbackState == EkoGraphPlaybackState.PLAYING)
        {
            EkoGraphPlaybackState.PAUSED
        } else
        {
            playbackState
        }
        this.progressListener?.onPlaybackStateChanged(signalType, playbackState)
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int)
    {
        super.onSizeChanged(w, h, oldw, oldh)
        // The viewport layout is recomputed from the new size and the current action, signal type
        // and columns.
        viewport.updateLayoutViewport(graphAction, signalType, SizeF(w.toFloat(), h.toFloat()), columns)
    }
}
