/*
 * Mutable peripheral state, open so device types can subclass it and fix their own maxVolume,
 * which defaults to 11.
 */
package com.dorsazo.ekoconnect.data.entities.device

open class ECDevice(
    var type: ECDeviceType = ECDeviceType.Unknown,
    var name: String? = null,
    var address: String? = null,
    var paired: Boolean = false,
    var volume: Int = 0,
    var batteryLevel: Int = 0,
    var rssi: Int = 0,
    var mcuSerial: String? = null,
    var firmwareVersion: String? = null,
    var filterMode: Int? = null,
    var automaticNoiseCancellationAvailable: Boolean = false,
    val maxVolume: Int = 11
) {

    /**
     * Copied from mcuSerial once at construction; later changes to either one do not reach the
     * other.
     */
    @Deprecated("Use mcuSerial instead")
    var serialNumber: String? = mcuSerial

}
