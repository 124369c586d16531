package com.dorsazo.ui.graph

import kotlin.math.ceil

/**
 * Translates signal samples into pixel coordinates for the graph views, for both live recording and playback.
 */

object SignalDecoder {

    //region pixelation functions

    const val ECG_ONE_MILLI_VOLT_SIGNAL_AMPLITUDE = 9400

    //endregion

    //region signal type parameters

    const val pcgSampleRate = 4000

    /**
     * Both types return 0.5 samples per ms. PCG is downsampled from 4000 to 500 samples/s before
     * plotting.
     */
    internal fun sampleRateMillis(type: EkoSignalType): Double {
        return when (type) {
            EkoSignalType.ECG -> (ecgSampleRate / 1000.0)
            EkoSignalType.PCG -> (ecgSampleRate / 1000.0) // down-sampled
        }
    }

    const val ecgSampleRate = 500

    //endregion

    //region rendering support functions

    const val WAV_HEADER_SIZE_BYTES = 44

    const val ECG_MILLIS_PER_COLUMN = 200

    /**
     * This is the visible time span. For example, 16 columns of 200 ms is 3200 ms.
     */
    internal fun plottableMillis(columns: Int): Int {
        return columns * ECG_MILLIS_PER_COLUMN
    }

    internal fun pixelsPerSample(
        sampleRateMillis: Double,
        columns: Int,
        viewWidth: Int
    ): Double {
        // Width divided by the samples in one window. For example, 1600 px over 0.5 * 3200 = 1600
        // samples gives 1 px per sample.
        return 1.0 / (sampleRateMillis * plottableMillis(columns) / viewWidth)
    }

    internal fun pixelsPerSmallBox(viewWidth: Int, columns: Int): Double {
        // Each column holds five small boxes, so 1600 px over 16 columns gives 20 px per box.
        return viewWidth.toDouble() / columns / 5.0
    }

    internal fun pixelsPerMillis(
        viewWidth: Int,
        columns: Int,
        millisPerColumn: Int = ECG_MILLIS_PER_COLUMN
    ): Double {
        // ... 80 pixels / (1 * 16) = 80 / 16 = 5 px per millis
        return viewWidth.toDouble() / (columns * millisPerColumn)
    }

    internal fun pixelsPerMilliVolt(viewWidth: Int, columns: Int): Double {
        // One small box is 0.1 mV, so 20 px boxes give 200 px per mV.
        return pixelsPerSmallBox(viewWidth, columns) / 0.1
    }

    internal fun getX(
        graphAction: EkoGraphAction = EkoGraphAction.waveform,
        sampleIndex: Long,
        pixelsPerSample: Double,
        viewWidth: Int
    ): Double {
        // Waveform wraps x modulo the width so the trace sweeps across the view. Other actions
        // start one width to the right so that a translation can pull samples into view.
        val translatedX = pixelsPerSample * sampleIndex
        return when (graphAction) {
            EkoGraphAction.waveform -> {
                translatedX % (viewWidth)
            }
            else -> {
                translatedX + viewWidth
            }
        }
    }

    internal fun getY(
        signalType: EkoSignalType,
        value: Double,
        pixelsPerSmallBox: Double,
        pixelsPerMilliVolt: Double,
        verticalOffset: Double,
        viewHeight: Int,
        clamp: Boolean = false
    ): Double {
        var result = when (signalType) {
            EkoSignalType.PCG -> getPixelValueAudio(
                value,
                pixelsPerSmallBox,
                verticalOffset
            )
            else -> {
                getPixelValueECG(
                    value,
                    pixelsPerMilliVolt,
                    verticalOffset
                )
            }
        }
        // With clamp set, the result stays within 0 to viewHeight.
        if (clamp) {
            if (result > viewHeight) {
                result = viewHeight.toDouble()
            }
        }
        if (clamp) {
            if (result < 0.0) {
                result = 0.0
            }
        }
        return result
    }

    /**
     * Linearly maps [value] from [fromRange] onto [toRange], then shifts the result so that the
     * middle of [toRange] lands on [offset].
     */

    private fun interpolate(
        value: Int, /* raw value in bytes signed */
        fromRange: Pair<Int, Int> = Pair(Short.MIN_VALUE.toInt(), Short.MAX_VALUE.toInt()),
        toRange: Pair<Int, Int>, /* in pixels */
        offset: Double /* in pixels */
    ): Double {
        val start = fromRange.first
        val end = fromRange.second
        val minY = toRange.first
        val maxY = toRange.second
        // Larger values give larger y. Mapping the Short range onto 0..600, value 0 becomes
        // ceil(300.005) = 301, which is then shifted by offset - 300.
        val interpolatedPoint: Double =
            minY + (value - start).toDouble() / (end - start).toDouble() * (maxY - minY).toDouble()

        return ceil(interpolatedPoint) + (offset - maxY / 2.0)
    }

    private fun getPixelValueAudio(
        value: Double, /* raw value in bytes signed */
        pxPerSmallBox: Double,
        verticalOffset: Double
    ): Double {
        val logarithmicGain = 10
        val middleBigBox = verticalOffset
        // The gain of 10 is applied before the clamp. For example, 4000 becomes 40000 and is cut
        // to 32767.
        val valInt = value.toInt() * logarithmicGain

        // clamp the amplified value to the 16-bit signed range
        val n = when {
            valInt > Short.MAX_VALUE ->
                Short.MAX_VALUE.toInt()
            valInt < Short.MIN_VALUE ->
                Short.MIN_VALUE.toInt()
            else -> {
                valInt
            }
        }
        // The range covers six big boxes of five small ones each, so 20 px boxes give a 600 px
        // range.
        val topPixel =
            ceil((pxPerSmallBox * 5) * 6).toInt() /* 6 big boxes */
        return interpolate(n, toRange = Pair(0, topPixel), offset = middleBigBox)
    }

    internal fun plottableSamples(
        graphAction: EkoGraphAction = EkoGraphAction.waveform,
        signalType: EkoSignalType,
        columns: Int,
        millisPerColumn: Int = ECG_MILLIS_PER_COLUMN
    ): Double {
        val sampleRateMillis: Double = sampleRateMillis(signalType)
        // Waveform buffers four windows. At 16 columns, playback gets 1600 samples and waveform
        // gets 6400.
        return when (graphAction) {
            EkoGraphAction.waveform -> sampleRateMillis * columns * millisPerColumn *
                    4

            else -> sampleRateMillis * columns * millisPerColumn
        }
    }

    fun totalTimeMillis(signalType: EkoSignalType, totalSamples: Long): Double {
        val sampleRateMillis: Double = sampleRateMillis(signalType)
        // Converts a sample count to a duration. For example, 1000 samples at 0.5 per ms is 2000
        // ms.
        return totalSamples / sampleRateMillis
    }

    fun translateMillis(
        signalType: EkoSignalType,
        deltaMillis: Double,
        columns: Int,
        viewWidth: Int
    ): Double {
        return translateMillis(
            sampleRateMillis(signalType),
            deltaMillis,
            columns,
            viewWidth
        )
    }

    private fun translateMillis(
        sampleRateMillis: Double,
        deltaMillis: Double,
        columns: Int,
        viewWidth: Int
    ): Double {
        val samplesPerPixel = pixelsPerSample(sampleRateMillis, columns, viewWidth)
        // Returns the pixels moved after deltaMillis, which is width / plottableMillis per ms. For
        // example, 1600 px, 16 columns and 4000 ms give 2000 px.
        return samplesPerPixel * sampleRateMillis * deltaMillis
    }

    internal fun gapEffectMillis(signalType: EkoSignalType): Double {
        // Both rates are 0.5 per ms, so dilation is 1 and both types get 0.008.
        val dilation = sampleRateMillis(EkoSignalType.PCG) / sampleRateMillis(EkoSignalType.ECG)
        return when (signalType) {
            EkoSignalType.PCG -> 0.008 * dilation
            EkoSignalType.ECG -> 0.008
        }
    }

    internal fun centerToMiddleBigBox(viewWidth: Int, viewHeight: Int, columns: Int): Double {
        val pxPerLargeBox = pixelsPerSmallBox(viewWidth, columns) * 5
        // Rounds half the height down to whole big boxes. For example, 450 px with 100 px boxes
        // gives 200.
        val centerToSixDownBox =
            ((viewHeight / 2.0) / pxPerLargeBox).toInt() * pxPerLargeBox
        return centerToSixDownBox
    }

    /**
     * Transforms a raw ECG sample into a pixel value.
     * @param ecgVal the raw sample, clamped to the 16-bit signed range before use
     * @return the inverted pixel value, shifted by [verticalOffset]
     */

    private fun getPixelValueECG(
        ecgVal: Double, /* raw in 16-bit signed short */
        pixelsPerMilliVolt: Double,
        verticalOffset: Double
    ): Double {
        // clamp it to range before working with it
        var value = ecgVal
        // 9400 raw units equal 1 mV. At 200 px per mV, a value of 9400 sits 200 px above
        // verticalOffset.
        if (value > Short.MAX_VALUE.toInt()) {
            value = Short.MAX_VALUE.toDouble()
        } else if (value < Short.MIN_VALUE.toInt()) {
            value = Short.MIN_VALUE.toDouble()
        }
        // invert the axis so positive values go up, scale to pixels and move the origin to verticalOffset
        return (-1 * (value * pixelsPerMilliVolt) / ECG_ONE_MILLI_VOLT_SIGNAL_AMPLITUDE) +
                verticalOffset
    }

    //endregion
}
