package com.dorsazo.library.utils

import android.content.Context
import java.nio.FloatBuffer

open class ECGSignalQualityClassifier(context: Context?, completion: (Boolean) -> Unit) :
    SignalQualityClassifier(context, completion) {

    external fun antiAlias(samples: DoubleArray): DoubleArray

    override fun doAntiAliasing(samples: List<Double>): DoubleArray {
        return antiAlias(samples.toDoubleArray())
    }

    init {
        rollingDataWindowSize = 999
        downsampleQuantity = 3
        refreshRate = 10
        // Integer division: 999 / 10 gives 99.
        refreshPeriod = rollingDataWindowSize / refreshRate
        // With refreshRate 10 this is 100.
        initializationPeriod = refreshRate * 10
        modelName = "ecg_sqi_medium_jp.tflite"
        // Called last so every field above is set before initialize() runs.
        initialize()
    }

    override fun classifyInternal(data: FloatBuffer, completion: (Int, Float, Boolean) -> Unit) {
        // Holds the model's three outputs, read below at indices 0 to 2.
        val outputData = FloatBuffer.allocate(3)
        interpreter.run(data, outputData)
        outputData.rewind()

        // Use the index of the highest output as the result index
        val loudestOutputValue = outputData.array().maxOrNull()
        // indexOf gives the first match, so tied maxima resolve to the lower index.
        val loudestOutputIndex = loudestOutputValue?.let {
            outputData.array().asList().indexOf(loudestOutputValue)
        } ?: 0

        // Continuous value: weighted combination of the second and third outputs
        val actualClassifierValue = ((outputData[1] + 2 * outputData[2]) / 2).toFloat()

        // This model does not have a way to differentiate old and new SQI so this value is hard coded
        completion(loudestOutputIndex, actualClassifierValue, true)
    }
}
