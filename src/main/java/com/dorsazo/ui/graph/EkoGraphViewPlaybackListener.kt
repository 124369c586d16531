/*
 * Callbacks for a plot's playback state and progress, each tagged with the plot's signal type.
 */
package com.dorsazo.ui.graph

interface EkoGraphViewPlaybackListener
{
    fun onPlaybackStateChanged(signalType: EkoSignalType,
                               newPlaybackState: EkoGraphPlaybackState
    )

    fun onProgressChanged(signalType: EkoSignalType, elapsedTimeInMillis: Double)
}
