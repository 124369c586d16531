/*
 * Collects samples until capacity is reached, then returns their rounded average and clears. With
 * the default of 8, a stream of 4000 per second yields 500 averages per second. Calls in between
 * return null, and any exception returns 0.
 */
package com.dorsazo.ui.graph

import java.util.concurrent.ConcurrentLinkedQueue
import kotlin.math.roundToInt

class EkoSyncedDownsampler(private val capacity: Int = 8) {

    private val queue = ConcurrentLinkedQueue<Short>()

    fun downsample( pcgSample: Short ): Short? {
        return try {
            queue.add(pcgSample)
            if (queue.size == capacity) {
                val average = queue.average().roundToInt().toShort()
                queue.clear()
                average
            } else {
                null
            }
        } catch (e: Exception) {
            0
        }
    }

    fun reset() = queue.clear()
}
