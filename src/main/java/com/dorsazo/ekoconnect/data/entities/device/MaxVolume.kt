package com.dorsazo.ekoconnect.data.entities.device

/**
 * Constants representing the maximum volume levels of the devices.
 */
object MaxVolume {

    /**
     * Value for Core2 maximum volume level.
     */
    const val CORE2_MAX_VOLUME = 6

    /**
     * Value for Duo maximum volume level.
     */
    const val DUO_MAX_VOLUME = 11
}
