/*
 * Lets callers learn when an EDDevice connects, fails to connect or disconnects.
 */
package com.dorsazo.library.ble

import com.dorsazo.library.device.EDDevice

interface EDDeviceConnectionCallback {
    fun onConnectedDevice(device: EDDevice)
    fun onConnectionFailed(device: EDDevice)
    fun onDisconnectedDevice(device: EDDevice)
}
