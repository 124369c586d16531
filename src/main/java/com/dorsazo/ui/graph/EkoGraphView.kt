/*
 * Hosts two EkoGraphPlot views, one given the PCG signal type and one ECG, over an EkoGraphGrid,
 * plus two tinted image overlays, all inflated from one layout. Callers push sample arrays through
 * processData, which routes each array to its plot's dataSource queue and, in playback mode, asks
 * that plot to process and scroll the samples. Settings such as column count, display mode,
 * listener and graph action are held here and copied to the child views by property setters, so
 * the children must be found before any setter runs. Touches are captured by this layout and
 * become horizontal panning of the visible plots during playback.
 */
package com.dorsazo.ui.graph

import android.content.Context
import android.content.res.ColorStateList
import android.content.res.Configuration
import android.graphics.Canvas
import android.util.AttributeSet
import android.util.Log
import android.view.GestureDetector
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.view.GestureDetectorCompat
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class EkoGraphView: ConstraintLayout  {
    companion object {
        const val TAG = "ECGraphView"
        /**
         * Number of large grid columns used when the layout gives no horizontalBigBoxes attribute.
         */
        const val DEFAULT_COLUMNS = 16
    }

    private lateinit var pcgView: EkoGraphPlot
    private lateinit var ecgView: EkoGraphPlot

    private lateinit var gridView: EkoGraphGrid
    private lateinit var signalInfoText: ImageView
    private lateinit var poweredByWatermark: ImageView

    // callback variable
    var progressListener: EkoGraphViewPlaybackListener? = null
    set(listener) {
        // Stores the listener and hands the same instance to both plots, so assigning null
        // detaches it from both.
        field = listener
        pcgView.progressListener = field
        ecgView.progressListener = field
    }

    var mainsFilterLabelText = EkoMainsFilterLabel.sixty
        set(newVal) {
            // Changing the label re-runs the signal info setup to pick the matching drawable, then
            // reapplies the theme tint, because that setup always sets its own grey tint first.
            field = newVal
            setupPCGSignalInfo(signalInfoText)
            checkDarkTheme()
        }

    /**
     * Backing field read directly by processSamples, the signal info setup and the scroll
     * listener; only the private setter below pushes a new value down to the plots.
     */
    private var _graphAction = EkoGraphAction.waveform
    private var graphAction: EkoGraphAction
        get() = _graphAction
        set(newVal) {
            _graphAction = newVal
            pcgView.graphAction = _graphAction
            ecgView.graphAction = _graphAction
        }

    private var _displayMode = EkoGraphDisplayMode.audioOnly
    var displayMode: EkoGraphDisplayMode
    set(newVal) {
        Log.d(TAG, "set display mode to " + newVal)
        // Storing the value and immediately calling configureDisplay means every assignment,
        // including the one from layout attributes, updates child visibility at once.
        _displayMode = newVal
        configureDisplay(_displayMode)
    }
    get() {
        return _displayMode
    }

    private var _horizontalBigBoxes: Int = DEFAULT_COLUMNS
    private var horizontalBigBoxes: Int
        get() = _horizontalBigBoxes
        set(newVal) {
            // Pushes the same column count to the grid and both plots, then redraws.
            _horizontalBigBoxes = newVal
            gridView.columns = _horizontalBigBoxes
            pcgView.columns = _horizontalBigBoxes
            ecgView.columns = _horizontalBigBoxes
            invalidate()
        }

    constructor(context: Context) : super(context) {
        init(context, null)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        init(context, attrs)
    }

    private fun init(context: Context, attrs: AttributeSet?) {
        // Every lateinit view must be assigned before initAttributes runs, because the property
        // setters it triggers touch the grid, plots and images.
        LayoutInflater.from(context).inflate(R.layout.eko_graph_view, this, true)
        signalInfoText = findViewById<ImageView>(R.id.signalInfoText)
        poweredByWatermark = findViewById<ImageView>(R.id.poweredByWatermark)
        gridView = findViewById(R.id.ekoGridView)
        ecgView = findViewById(R.id.ecgView)
        ecgView.signalType = EkoSignalType.ECG
        pcgView = findViewById(R.id.audioView)
        pcgView.signalType = EkoSignalType.PCG

        initAttributes(attrs)
    }

    /**
     * process samples if necessary
     *
     * If graph is not for playback and graph is stopped then
     * data is simply dropped
     *
     */
    private fun processSamples(samples: ShortArray, sType: EkoSignalType, sView: EkoGraphPlot) {
        // In live waveform mode, a plot that is not PLAYING gets its whole queue cleared and the
        // new samples dropped, so data does not pile up while it is stopped.
        if (_graphAction == EkoGraphAction.waveform && sView.playbackState != EkoGraphPlaybackState.PLAYING) {
            sView.dataSource.clear()
            return
        }

        // Samples are boxed into a typed array so they can be appended to the queue in one call.
        sView.dataSource.addAll(samples.toTypedArray())

        if (graphAction == EkoGraphAction.playback) {
           // Playback work is posted to run on the UI thread; translating by half the width, e.g.
           // 400 px for an 800 px plot, shifts the trace by half a plot.
           sView.post {
               sView.processSamples()
               sView.translateX(sView.width / 2F)
           }
        }
    }

    /**
     * An interface to pass samples on to graph views with
     * assumed independence between source of samples for dataType
     */
    fun processData(pcgVals: ShortArray? = null, ecgVals: ShortArray? = null) {
        // More than 2000 queued PCG samples or more than 250 ECG samples, e.g. 2001 PCG with only
        // 10 ECG, clears both queues, not just the full one.
        if (pcgView.dataSource.size > 2000 || ecgView.dataSource.size > 250){
            Log.w(TAG, "pcgView is ${pcgView.dataSource.size} ecgView is ${ecgView.dataSource.size} dropping entire queues due to overflow")
            // The clearing is launched on the main dispatcher instead of running inline in this
            // call.
            CoroutineScope(Dispatchers.Main).launch{
                pcgView.dataSource.clear()
                ecgView.dataSource.clear()
            }
        }

        // Either array may be null, so one call can feed a single signal alone.
        if (pcgVals != null) {
            processSamples(pcgVals, EkoSignalType.PCG, pcgView)
        }

        if (ecgVals != null) {
            processSamples(ecgVals, EkoSignalType.ECG, ecgView)
        }
    }

    fun reset() {
        pcgView.reset(true)
        ecgView.reset(true)
    }

    private fun initAttributes(attrs: AttributeSet?) {
        val typedArray = context.theme.obtainStyledAttributes(
            attrs, R.styleable.EkoGraphView, 0, 0
        )
        // Each assignment goes through its setter: columns first, then display mode, then mains
        // label; defaults are 16 columns, mode value 0 and label value 60.
        horizontalBigBoxes = typedArray.getInt(R.styleable.EkoGraphView_horizontalBigBoxes, DEFAULT_COLUMNS)
        displayMode = EkoGraphDisplayMode.fromInt(typedArray.getInt(R.styleable.EkoGraphView_displayMode, 0))
        mainsFilterLabelText = EkoMainsFilterLabel.fromInt(typedArray.getInt(R.styleable.EkoGraphView_mainsFilterLabelText, 60))

        checkDarkTheme()
    }

    private fun configureDisplay(displayMode: EkoGraphDisplayMode) {
        // Both overlays are rebuilt before visibility is chosen, since each setup sets its own
        // visibility.
        setupPoweredBy(poweredByWatermark)
        setupPCGSignalInfo(signalInfoText)
        // ECG-only shows the signal info image, audio-only hides it, and both-signals shows both
        // plots and the image.
        when (displayMode) {
            EkoGraphDisplayMode.ecgOnly -> {
                ecgView.visibility = View.VISIBLE
                pcgView.visibility = View.GONE
                signalInfoText.visibility = View.VISIBLE
            }
            EkoGraphDisplayMode.audioOnly -> {
                ecgView.visibility = View.GONE
                pcgView.visibility = View.VISIBLE
                signalInfoText.visibility = View.GONE
            }
            EkoGraphDisplayMode.audioAndECG ->  {
                ecgView.visibility = View.VISIBLE
                pcgView.visibility = View.VISIBLE
                signalInfoText.visibility = View.VISIBLE
            }
            // unhandled otherwise
            else -> {}
        }

        checkDarkTheme()
    }

    /**
     * setup the signal info view
     */
    private fun setupPCGSignalInfo(imageView: ImageView) {
        // The signal info image only shows during live waveform; in playback it is hidden whatever
        // the display mode.
        if (_graphAction == EkoGraphAction.waveform) {
            imageView.visibility = View.VISIBLE
            imageView.imageTintList =  ColorStateList.valueOf(
                ContextCompat.getColor(imageView.context, R.color.eko_x_grey_800)
            )

            // A sixty label maps to the 60 Hz drawable, fifty to the 50 Hz one, and any other
            // value to the no-filter drawable.
            val resId =
                when(mainsFilterLabelText) {
                    EkoMainsFilterLabel.sixty -> R.drawable.ic_mv_60hz_filter
                    EkoMainsFilterLabel.fifty -> R.drawable.ic_mv_50hz_filter
                    else -> R.drawable.ic_mv_none_filter
                }

            imageView.setImageDrawable(
                ContextCompat.getDrawable(imageView.context, resId)
            )
        } else {
            imageView.visibility = View.GONE
        }
    }

    private fun isEkoConnect(): Boolean{
        try {
            // Reports whether the named class can be loaded; any Error or Exception, such as the
            // class not being found, counts as false.
            Class.forName("com.dorsazo.ekoconnect.EkoConnect")
            return true
        } catch (err: Error) {
            return false
        } catch (err: Exception) {
            return false
        }
    }

    private fun setupPoweredBy(imageView: ImageView) {
        // The watermark is shown only when that class loads.
        imageView.visibility = if (isEkoConnect()) View.VISIBLE else View.GONE
        imageView.imageTintList = ColorStateList.valueOf(
            ContextCompat.getColor(imageView.context, R.color.eko_x_grey_800)
        )
        val resId =  R.drawable.ic_powerdbyeko
        imageView.setImageDrawable(
            ContextCompat.getDrawable(imageView.context, resId)
        )
    }

    /**
     * Start graph playback action
     */
    fun start() {
        Log.d(TAG, "graphAction is ${graphAction} displayMode is ${displayMode} and position is ${displayMode.position} ECG is ${ecgView.playbackState} and PCG is ${pcgView.playbackState}")

        // Each plot is started only if not already PLAYING, so calling start twice does not
        // restart a running plot.
        if (ecgView.playbackState != EkoGraphPlaybackState.PLAYING) {
            ecgView.start()
        }

        if (pcgView.playbackState != EkoGraphPlaybackState.PLAYING) {
            pcgView.start()
        }
    }

    /**
     * Pause graph playback
     */
    fun pause() {
        ecgView.pause()
        pcgView.pause()
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()

        // Only the ECG plot's state is checked, and a PAUSED ECG restarts both plots through
        // start().
        if (ecgView.playbackState == EkoGraphPlaybackState.PAUSED) {
            start()
        }

        checkDarkTheme()
        ecgView.invalidate()
        pcgView.invalidate()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()

        // Pauses both plots, but only when the ECG plot reports PLAYING.
        if (ecgView.playbackState == EkoGraphPlaybackState.PLAYING) {
            pause()
        }
    }

    override fun  onInterceptTouchEvent(ev: MotionEvent?): Boolean {
        // Returning true claims every touch, so child views never get it and all gestures arrive
        // at onTouchEvent.
        return true
    }

    private val gestureListener = object : GestureDetector.SimpleOnGestureListener() {
        override fun onScroll(e1: MotionEvent?, e2: MotionEvent, distanceX: Float, distanceY: Float): Boolean {
            Log.d(TAG, "move $distanceX pixels")
            // Panning is allowed only in playback, and only visible plots move, each by the same
            // scroll distance.
            when (_graphAction) {
                EkoGraphAction.playback -> {
                    if (ecgView.visibility == View.VISIBLE) {
                        ecgView.translateX(distanceX)
                    }
                    if (pcgView.visibility == View.VISIBLE) {
                        pcgView.translateX(distanceX)
                    }
                }
                else -> {
                    Log.d(TAG, "Panning not available when live-streaming")
                }
            }
            return true
        }
    }

    private val gestureDetector = GestureDetectorCompat(context, gestureListener)

    override fun onTouchEvent(event: MotionEvent?): Boolean {
        // Always returns true so the layout keeps receiving the rest of the gesture after the down
        // event.
        gestureDetector.onTouchEvent(event)
        return true
    }

    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)
    }

    private fun checkDarkTheme() {
        Log.d(TAG, "checking dark theme?")

        // The masked night bits select the tint: undefined or no gives grey, yes gives opaque
        // white, and any other value throws IllegalStateException.
        val tint = when (context.resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK) {
            Configuration.UI_MODE_NIGHT_UNDEFINED,
            Configuration.UI_MODE_NIGHT_NO -> {
                ColorStateList.valueOf(ContextCompat.getColor(context, R.color.eko_x_grey_800))
            }
            Configuration.UI_MODE_NIGHT_YES -> ColorStateList.valueOf(0xffffffff.toInt())
            else -> throw IllegalStateException("The Graph doesn't know for sure if light or dark theme should be applied")
        }

        // The same tint goes to both overlay images, overriding the grey set in their setup
        // methods.
        signalInfoText.imageTintList = tint
        poweredByWatermark.imageTintList = tint
    }
}
