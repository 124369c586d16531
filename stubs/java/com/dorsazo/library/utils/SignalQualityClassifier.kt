// Stand-in for part of the renamed stethoscope SDK (com.dorsazo.library) missing from the copy in the tree: the base
// of the signal quality classifiers, which window the samples and run a TensorFlow Lite model (modelName, from the
// app's assets) on them. No model and no model runtime are part of this build, so initialize() reports the
// classifier not ready and classify() answers with no result.
package com.dorsazo.library.utils

import android.content.Context
import java.nio.FloatBuffer

abstract class SignalQualityClassifier(context: Context?, private val setupCompletion: (Boolean) -> Unit) {

    /** Runs the model: reads the input buffer and fills the output buffer. */
    interface Interpreter {
        fun run(input: Any, output: Any)
    }

    protected var rollingDataWindowSize = 0
    protected var downsampleQuantity = 1
    protected var refreshRate = 1
    protected var refreshPeriod = 1
    protected var initializationPeriod = 0
    protected var modelName = ""
    protected lateinit var interpreter: Interpreter

    private val context = context?.applicationContext
    private val window = ArrayDeque<Float>()
    private var samplesSeen = 0

    abstract fun doAntiAliasing(samples: List<Double>): DoubleArray

    abstract fun classifyInternal(data: FloatBuffer, completion: (Int, Float, Boolean) -> Unit)

    /** Prepares the model named by modelName and tells the setup callback whether the classifier is ready. */
    protected fun initialize() {
        val modelPresent = try {
            context?.assets?.open(modelName)?.close() != null
        } catch (e: java.io.IOException) {
            false
        }
        // A model could be read, but there is no runtime here to run it.
        setupCompletion(modelPresent && ::interpreter.isInitialized)
    }

    /** Adds a sample to the rolling window; returns the window each time a refresh period has passed, else null. */
    fun processSample(sample: Short): List<Float>? {
        window.addLast(sample.toFloat())
        if (window.size > rollingDataWindowSize) {
            window.removeFirst()
        }
        samplesSeen++
        if (window.size < rollingDataWindowSize || samplesSeen < initializationPeriod || samplesSeen % refreshPeriod != 0) {
            return null
        }
        return window.toList()
    }

    /** Anti-aliases and downsamples the window and runs the model on it; (0, 0, false) while not ready. */
    fun classify(samples: FloatArray, count: Int, completion: (Int, Float, Boolean) -> Unit) {
        if (!::interpreter.isInitialized) {
            completion(0, 0f, false)
            return
        }
        val filtered = doAntiAliasing(samples.take(count).map { it.toDouble() })
        val buffer = FloatBuffer.allocate((filtered.size + downsampleQuantity - 1) / downsampleQuantity)
        for (i in filtered.indices step downsampleQuantity) {
            buffer.put(filtered[i].toFloat())
        }
        buffer.rewind()
        classifyInternal(buffer, completion)
    }
}
