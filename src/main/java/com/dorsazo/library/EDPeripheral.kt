/*
 * Describes a scanned BLE peripheral: the base EDBLEDevice identity plus device details such as
 * serial number, versions, battery, volume and charging state, which start empty or at -1 until
 * something sets them. Being Serializable, an instance can be passed whole between components.
 */
package com.dorsazo.library

import java.io.Serializable

class EDPeripheral : EDBLEDevice, Serializable {

    var serialNumber: String? = null

    var firmwareVersion: String? = null

    var hardwareRevision: String? = null

    var batteryLevel: Float = -1F

    var volumeLevel: Int = -1

    var filterMode: Int = 0

    var activeNoiseCancellationEnabled: Boolean = false

    var chargingStatus: EDLibCore.EDChargingStatus = EDLibCore.EDChargingStatus.Unknown

    var supportsExtendedMTU: Boolean? = false

    constructor(device: EDBLEDevice) : this(
        device.name,
        device.address,
        device.type,
        device.rssi
    )

    /**
     * A null type maps to UNKNOWN and a null rssi maps to 0 before reaching the base constructor;
     * the copy constructor above also routes through here.
     */
    constructor(
        name: String?,
        address: String?,
        type: EDBLEDeviceType?,
        rssi: Int?
    ) : super(
        name,
        address,
        type?.intValue ?: EDBLEDeviceType.UNKNOWN.intValue,
        rssi ?: 0
    )

    fun getPeripheralType(): String {

        if (name.isNullOrBlank()) return ""

        // First two words of the advertised name, or the only one
        val deviceName = name.split(" ".toRegex()).toTypedArray()

        // Splitting on single spaces keeps empty tokens. "Alpha Beta Gamma" gives "Alpha Beta",
        // but "Alpha  Beta" with two spaces gives "Alpha " (with a trailing space).
        return if (deviceName.size > 1) {
            "${deviceName[0]} ${deviceName[1]}"
        } else {
            deviceName[0]
        }
    }

    fun isDFU(): Boolean {
        // A blank name returns false before the type is checked. Otherwise, a CORE2_DFU type, or a
        // name that contains "required" or "DFU" (matched case-sensitively), marks DFU mode.
        return if (name.isNullOrBlank()) false
        else {
            (type == EDBLEDeviceType.CORE2_DFU || type == EDBLEDeviceType.CORE2_DFU) || name.contains("required") || name.contains(
                "DFU"
            )
        }
    }

    override fun toString(): String {
        return "Name: $name, Address: $address, Type: $type, FW Version: $firmwareVersion, Serial: $serialNumber, HW Rev: $hardwareRevision, charging: $chargingStatus"
    }

}
