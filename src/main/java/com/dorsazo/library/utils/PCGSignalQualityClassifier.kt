/*
 * Configures the shared classifier base for PCG audio with an 8000-sample window and downsampling
 * by 2. It reports a fixed index and takes the quality value from the model's second output.
 */
package com.dorsazo.library.utils

import android.content.Context
import java.nio.FloatBuffer

class PCGSignalQualityClassifier(context: Context, completion: (Boolean) -> Unit) :
    SignalQualityClassifier(context, completion) {

    external fun antiAlias(samples: DoubleArray): DoubleArray

    override fun doAntiAliasing(samples: List<Double>): DoubleArray {
        return antiAlias(samples.toDoubleArray())
    }

    init {
        rollingDataWindowSize = 8000
        downsampleQuantity = 2
        refreshRate = 10
        // With these values, refreshPeriod is 8000 / 10 = 800 and initializationPeriod below is 10
        // * 2 = 20.
        refreshPeriod = rollingDataWindowSize / refreshRate
        initializationPeriod = refreshRate * 2
        modelName = "mobilenet_pcg2d_9.14.21_4sec.tflite"
        // Called last, so every field above is already set when it runs.
        initialize()
    }

    override fun classifyInternal(data: FloatBuffer, completion: (Int, Float, Boolean) -> Unit) {
        val outputData = FloatBuffer.allocate(2)
        interpreter.run(data, outputData)
        outputData.rewind()

        // The index is fixed; the SQI value is the model's second output
        completion(1, outputData[1], true)
    }
}
