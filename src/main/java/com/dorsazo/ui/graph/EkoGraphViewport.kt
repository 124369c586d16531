/*
 * Builds a flat float array of line segments from a window of 16-bit samples, four floats per
 * segment (start x, start y, end x, end y). updateLayoutViewport must run first. It stores the
 * mode, signal type, view size and column count, and derives pixel scales from SignalDecoder into
 * fields that updateDisplayViewport reads. Each display call allocates a fresh zero-filled array
 * and picks a sample range from the progress. It writes one segment per sample at the sample index
 * times four, modulo the array length.
 */
package com.dorsazo.ui.graph

import android.util.SizeF
import kotlin.math.ceil

class EkoGraphViewport() {
    private var ekoGraphAction: EkoGraphAction = EkoGraphAction.waveform
    private var ekoSignalType: EkoSignalType = EkoSignalType.PCG
    private var viewSize: SizeF = SizeF(0f, 0f)
    private var pixelsPerMilliVolt: Double = 0.0
    /**
     * Extra samples per millisecond, added only in waveform mode. SignalDecoder gives 0.008 for
     * both signal types, so the rate used there is 0.508 instead of 0.5.
     */
    private var liveGapEffect: Double = 0.0
    var columns = 16
    private var pixelsPerSmallBox: Double = 0.0
    private var sampleRate: Double = 0.0
    private var pixelsPerSample: Double = 0.0
    private var plottableSamples: Double = 0.0
    private var plottableMillis: Int = 0

    /**
     * With 16 columns and a 1600 px wide view in playback, this gives 0.5 samples per ms, 1 px per
     * sample, 20 px per small box, 200 px per millivolt, 1600 plottable samples and 3200 plottable
     * ms.
     */
    fun updateLayoutViewport( ekoGraphAction: EkoGraphAction, ekoSignalType: EkoSignalType, viewSize: SizeF, columns: Int ): FloatArray {
        this.ekoGraphAction = ekoGraphAction
        this.ekoSignalType = ekoSignalType
        this.viewSize = viewSize
        this.columns = columns
        val width = viewSize.width.toInt()
        liveGapEffect = when(ekoGraphAction) {
            EkoGraphAction.waveform -> SignalDecoder.gapEffectMillis(ekoSignalType)
            else -> 0.0
        }
        sampleRate = SignalDecoder.sampleRateMillis(ekoSignalType) + liveGapEffect
        pixelsPerSample = SignalDecoder.pixelsPerSample(sampleRate, columns, width)
        pixelsPerSmallBox = SignalDecoder.pixelsPerSmallBox(width, columns)
        plottableSamples = SignalDecoder.plottableSamples(ekoGraphAction, ekoSignalType, columns)
        plottableMillis = SignalDecoder.plottableMillis(columns)
        pixelsPerMilliVolt = SignalDecoder.pixelsPerMilliVolt(width, columns)
        return emptyViewport(ekoGraphAction, ekoSignalType, columns)
    }

    private fun emptyViewport(
        ekoGraphAction: EkoGraphAction,
        ekoSignalType: EkoSignalType,
        columns: Int
    ): FloatArray {
        // In waveform mode the plottable count is four times the playback one: at 16 columns that
        // is 25600 floats, against 6400.
        return FloatArray(
            ceil(
                SignalDecoder.plottableSamples(
                    ekoGraphAction,
                    ekoSignalType,
                    columns
                )
            ).toInt() * 4
        )
    }

    fun updateDisplayViewport(
        progressInMillis: Double,
        dataSource: ArrayDeque<Short>,
        verticalOffset: Double = viewSize.height/2.0
    ): FloatArray {
        val width = viewSize.width.toInt()
        // Stays 0 until progress passes the plottable window, then moves at 0.5 samples per ms: at
        // 16 columns, 4000 ms gives ceil(800 × 0.5) = 400.
        val location = when {
            progressInMillis < plottableMillis -> {
                0
            }
            else -> {
                ceil((progressInMillis - plottableMillis) * SignalDecoder.sampleRateMillis(ekoSignalType)).toInt()
            }
        }
        // Waveform covers only the sample at location. Playback runs from location to location
        // plus the plottable count, capped at the last index, e.g. 400 + 1600 = 2000.
        val top = when(ekoGraphAction) {
            EkoGraphAction.waveform -> location
            EkoGraphAction.playback -> {
                val topCandidate = location + plottableSamples
                if (topCandidate >= dataSource.size - 1) {
                    (dataSource.size - 1)
                } else {
                    topCandidate.toInt()
                }
            }
        }
        val points = this.emptyViewport(ekoGraphAction, ekoSignalType, columns)
        if (dataSource.isEmpty()) return points
        var previousPoint: Pair<Double, Double>? = null
        // Uses the base rate without the gap effect. In playback at 16 columns and 1600 px the
        // shift is 0.5 px per ms, so at 4000 ms sample 400 (x = 400 + 1600) lands at 0 and sample
        // 2000 lands at 1600.
        val translationMillis = SignalDecoder.translateMillis(ekoSignalType, progressInMillis, columns, width).toFloat()
        for (location in (location..top)) {
            val signalPoint = dataSource[location].toDouble()
            // Only the first pass computes a start point; later passes reuse the previous end, so
            // segments join.
            if (previousPoint == null) {
                previousPoint = Pair(
                    SignalDecoder.getX(
                        ekoGraphAction,
                        location.toLong(),
                        pixelsPerSample,
                        width
                    ),
                    SignalDecoder.getY(
                        ekoSignalType,
                        signalPoint,
                        pixelsPerSmallBox,
                        pixelsPerMilliVolt,
                        verticalOffset,
                        viewSize.height.toInt(),
                        true
                    )
                )
            }
            val prevX = previousPoint.first
            val prevY = previousPoint.second
            val nextX = SignalDecoder.getX(
                ekoGraphAction,
                (location + 1).toLong(),
                pixelsPerSample,
                width
            )
            val nextY = SignalDecoder.getY(
                ekoSignalType,
                dataSource.getOrNull(location + 1)?.toDouble() ?: signalPoint,
                pixelsPerSmallBox,
                pixelsPerMilliVolt,
                verticalOffset,
                viewSize.height.toInt(),
                true
            )
            val pointsIndex = location * 4
            points[pointsIndex % points.size] = prevX.toFloat() - translationMillis
            points[(pointsIndex + 1) % points.size] = prevY.toFloat()
            if (nextX >= prevX) {
                points[(pointsIndex + 2) % points.size] = nextX.toFloat() - translationMillis
                points[(pointsIndex + 3) % points.size] = nextY.toFloat()
            } else {
                // x wrapped around: repeat the previous point instead of drawing back across the view
                points[(pointsIndex + 2) % points.size] = prevX.toFloat() - translationMillis
                points[(pointsIndex + 3) % points.size] = prevY.toFloat()
            }
            previousPoint = Pair(nextX, nextY)
        }
        return points
    }

}
