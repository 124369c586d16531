package com.dorsazo.ekoconnect.eventlisteners.external

import com.dorsazo.ekoconnect.data.entities.device.ECScanResult

/**
 * Listener for bluetooth device scanning.
 */
public interface ECDeviceScanListener {
  /**
   * Called whenever bluetooth scanning finds a device.
   *
   * @param device the result of the scanning
   */
  fun foundDevice(device: ECScanResult?)
}
