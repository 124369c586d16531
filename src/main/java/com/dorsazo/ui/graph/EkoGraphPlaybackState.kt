/*
 * Playback states that the plot reports; UNKNOWN is the plot's value before start.
 */
package com.dorsazo.ui.graph

enum class EkoGraphPlaybackState
{
    PLAYING,
    PAUSED,
    COMPLETED,
    UNKNOWN
}
