/*
 * CORE2 peripheral that hands its constructor values to ECDevice with maxVolume fixed at 6, and
 * passes serialNumber into the base's mcuSerial slot. Unlike the base, noise cancellation defaults
 * to available, and it adds a mutable enabled flag that starts off.
 */
package com.dorsazo.ekoconnect.data.entities.device

class ECCore2Device constructor(
        type: ECDeviceType = ECDeviceType.CORE2,
        name: String? = null,
        address: String? = null,
        paired: Boolean = false,
        volume: Int = 0,
        batteryLevel: Int = 0,
        rssi: Int = 0,
        serialNumber: String? = null,
        firmwareVersion: String? = null,
        filterMode: Int? = null,
        automaticNoiseCancellationAvailable: Boolean = true,
        var automaticNoiseCancellationEnabled: Boolean = false,
): ECDevice(
        type,
        name,
        address,
        paired,
        volume,
        batteryLevel,
        rssi,
        serialNumber,
        firmwareVersion,
        filterMode,
        automaticNoiseCancellationAvailable,
        maxVolume = 6
) {

}
