/*
 * Chooses whether the plot streams live samples or replays a recording.
 */
package com.dorsazo.ui.graph

enum class EkoGraphAction
{
    waveform, playback
}
