/*
 * Display mode choices, each with an integer position used for lookup.
 */
package com.dorsazo.ui.graph

enum class EkoGraphDisplayMode(val position: Int)
{
    audioOnly(position = 0),
    ecgOnly(position = 1),
    audioAndECG(position = 2);

    companion object
    {
        // Scans the modes by position; numbers that match none, such as 3 or -1, return audioOnly.
        fun fromInt(num: Int): EkoGraphDisplayMode
        {
            for (mode in values())
            {
                if (mode.position == num)
                {
                    return mode
                }
            }
            return audioOnly
        }
    }
}
