package com.dorsazo.ekoconnect.eventlisteners.external

import com.dorsazo.ekoconnect.data.entities.device.ECDevice

/**
 *
 * Listener for connection/disconnection related events.
 *
 */
public interface ECDeviceConnectListener {

  /**
   * Called when device failed to connect for any reason.
   *
   * @param errorDescription text description of the error
   * @param device Device that errored out
   * @param reason reason code for why error happened
   */
  fun failedToConnectToDevice(errorDescription: String?, device: ECDevice?, reason: String?)

  /**
   * Called when device is connected.
   *
   * @param device Device that connected
   */
  fun connectedToDevice(device: ECDevice?)

  /**
   * Called when device disconnects.
   *
   * @param device Device that disconnected
   * @param reason reason code for why error happened
   */
  fun deviceDidDisconnect(device: ECDevice?, reason: String?)
}
