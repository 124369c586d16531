/*
 * Callback interface for an EDDevice's connection outcomes: a successful connection, a failed
 * attempt with description and reason, or a disconnection with reason.
 */
package com.dorsazo.library.interfaces

import com.dorsazo.library.device.EDDevice

interface EDDeviceConnectListener {
    fun connectedToDevice(device: EDDevice)
    fun failedToConnectToDevice(errorDescription: String, device: EDDevice, reason: String)
    fun deviceDidDisconnect(device: EDDevice, reason: String)
}
