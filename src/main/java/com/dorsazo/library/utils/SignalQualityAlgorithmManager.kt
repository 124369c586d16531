/*
 * Sends each audio sample through a native spectral step, and each flagged ECG sample to its
 * classifier, then publishes quality results to AudioInterface. The companion loads the native
 * library before any external call. Each classifier is built only if enabled, and PCG results are
 * skipped until its setup callback sets pcgSetupComplete. audioSequence grows on each successful
 * PCG result and on every ECG callback.
 */
package com.dorsazo.library.utils

import android.util.Log
import com.dorsazo.library.AudioInterface
import com.dorsazo.library.EDLibCore

class SignalQualityAlgorithmManager(private var lib: EDLibCore, enablePCG: Boolean, enableECG: Boolean) {
    private var ecgSetupComplete = false
    private var pcgSetupComplete = false
    companion object {
        /**
         * Runs once when the companion is first initialized, so the native filters library is
         * loaded before processSpecSample is called.
         */
        init {
            System.loadLibrary("eko-native-filters")
        }
    }

    external fun processSpecSample(sample: Double): FloatArray

    private var ecgClassifier: ECGSignalQualityClassifier? = null
    private var pcgClassifier: PCGSignalQualityClassifier? = null

    var audioSequence = 0.toLong()

    init {
        if (enableECG) {
            ecgClassifier = ECGSignalQualityClassifier(lib.context) { ecgSetupComplete = it }
        }
        if (enablePCG) {
            pcgClassifier = PCGSignalQualityClassifier(lib.context) { pcgSetupComplete = it }
        }
    }

    fun processAudioSpecSample(audioValue: Short) {
        val valsArray = processSpecSample(audioValue.toDouble())
        // Classification runs only when the native step returns values.
        if (valsArray.isNotEmpty()) {
            // PCG signal quality
            calculatePCGSignalQuality(valsArray, valsArray.size)
        }
    }

    fun processAudioSample(
        audioValue: Short,
        isECGAvailable: Boolean,
        ecgValue: Short,
        resetDecoder: Boolean
    ) {
        processAudioSpecSample(audioValue)
        if (isECGAvailable) {
            processECGSample(ecgValue, resetDecoder)
        }
    }

    private fun calculatePCGSignalQuality(samplesArray: FloatArray, count: Int): Int {
        var signalQualityValue = 0
        // Returns 0 without classifying until the PCG setup callback reports true.
        if (!pcgSetupComplete) return signalQualityValue
        pcgClassifier?.classify(samplesArray, samplesArray.size) { pcgSQIIndex, pcgSQIContinuousValue, isPCGSigQualSuccess ->
            if (!isPCGSigQualSuccess) {
                Log.e(this.toString(), "calculateSignalQuality failed")
            } else {
                // Shifted by one, so the PCG classifier's fixed index 1 is stored as 2, distinct
                // from the 0 returned on skip or failure.
                signalQualityValue = pcgSQIIndex + 1
                audioSequence++
                AudioInterface.getInstance().pcgSQIContinuousValue = pcgSQIContinuousValue
                AudioInterface.getInstance().pcgSQIIndex = signalQualityValue
                lib.registerSQI(pcgSQIContinuousValue)
            }
        }
        // Holds the callback's value only if classify calls completion before returning; otherwise
        // it stays 0.
        return signalQualityValue
    }


    /**
     * @param ecgValue ECG sample value
     * @param resetDecoder Currently unused
     *
     * Feeds each new ECG sample to the classifier and runs it once a full window is available
     */
    fun processECGSample(ecgValue: Short, resetDecoder: Boolean) {
        ecgClassifier?.let {
            // Returns early while processSample yields null, so classification runs only when a
            // window is returned.
            val ecgWindow = it.processSample(ecgValue) ?: return
            var resultCompleted = false
            it.classify(ecgWindow.toFloatArray(), ecgWindow.count()) { ecgSQIIndex, ecgSQIValue, isECGSigQualSuccess ->
                resultCompleted = isECGSigQualSuccess
                AudioInterface.getInstance().ecgSQIIndex = ecgSQIIndex
                AudioInterface.getInstance().ecgSQIValue = ecgSQIValue
                // Incremented even when the classification reports failure.
                audioSequence++
            }
        }
    }
}
