/*
 * Calls doFrame on every display frame, because each callback reposts whatever callback currently
 * holds. Choreographer.getInstance() is per-thread, so start and stop belong on the same Looper
 * thread.
 */
package com.dorsazo.ui.graph

import android.view.Choreographer

class SyncedRenderer(val doFrame: (Long) -> Unit) {

    private var callback = Choreographer.FrameCallback {} // NOOP default

    fun start() {
        callback = Choreographer.FrameCallback { frameTimeNanos ->
            doFrame.invoke(frameTimeNanos)
            Choreographer.getInstance().postFrameCallback(callback)
        }
        Choreographer.getInstance().postFrameCallback(callback)
    }

    fun stop() {
        Choreographer.getInstance().removeFrameCallback(callback)
        // Once this no-op is in place, a frame already running reposts nothing that does work.
        callback = Choreographer.FrameCallback {} // switch back to NOOP
    }

}
