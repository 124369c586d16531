/*
 * Deprecated mutable record of one device's type, firmware version, serial number, hardware
 * revision, extended-MTU support, charging status and RSSI.
 */
package com.dorsazo.library.models

import com.dorsazo.library.EDLibCore

@Deprecated(
    message = "DeviceInfo is deprecated. Please migrate to consuming data from EDLibCore's EDStateManager instance."
)
/**
 * Every property has a default, so DeviceInfo() needs no arguments; nullable fields start null
 * except supportsExtendedMTU (false) and chargingStatus (Unknown), and rssi starts at 0.
 */
data class DeviceInfo (
    var type: EDLibCore.PeripheralType? = null,
    var firmwareVersion: String? = null,
    var serialNumber: String? = null,
    var hardwareRevision: String? = null,
    var supportsExtendedMTU: Boolean? = false,
    var chargingStatus: EDLibCore.EDChargingStatus? = EDLibCore.EDChargingStatus.Unknown,
    var rssi: Int = 0,
) {
    companion object {
        const val NOT_APPLICABLE = "N/A"
        const val CORE_2_FW_1_6_0 = "1.6.0"
    }
}
