package com.dorsazo.ekoconnect.eventlisteners.external

/**
 * Listener for device volume change related events.
 *
 */
interface ECDeviceVolumeListener {

  /**
   * Called whenever device volume is updated.
   *
   * @param volume updated volume of the connected device
   */
  fun deviceUpdatedVolumeLevel(volume: Int)
}
