/*
 * Converts between the app's device models (ECScanResult, ECDevice, ECDeviceType) and the BLE
 * library's models (EDBLEDevice, EDBLEDeviceType, EDPeripheral). The two enum-mapping functions
 * are the hub: every conversion of a scan result or peripheral passes its type through them before
 * building the object on the other side. A type with no counterpart falls back to Unknown on the
 * app side or UNKNOWN on the library side.
 */
package com.dorsazo.ekoconnect.utils

import com.dorsazo.ekoconnect.data.entities.device.ECCore2Device
import com.dorsazo.ekoconnect.data.entities.device.ECDevice
import com.dorsazo.ekoconnect.data.entities.device.ECDeviceType
import com.dorsazo.ekoconnect.data.entities.device.ECScanResult
import com.dorsazo.library.EDBLEDevice
import com.dorsazo.library.EDBLEDeviceType
import com.dorsazo.library.EDPeripheral

object ConversionUtils {

        /**
         * The type is passed as the library enum's intValue, so an app type with no library match
         * is sent as UNKNOWN's integer.
         */
        fun toEDBLEDevice(device: ECScanResult): EDBLEDevice {
            return EDBLEDevice(
                device.name,
                device.address,
                toEDBleDeviceType(device.type).intValue,
                device.rssi
            )}

        fun toEkoScanResult(device: EDBLEDevice): ECScanResult {
            return ECScanResult(device.name, device.address, fromEDBleDeviceType(device.type), device.rssi)
        }

        /**
         * Library DUO_1_5 pairs with app DUO2, and toEDBleDeviceType below reverses this. CORE,
         * DUO, DUO2 and CORE2 therefore round-trip unchanged, while every other value collapses to
         * Unknown.
         */
        fun fromEDBleDeviceType(type: EDBLEDeviceType): ECDeviceType {
            return when (type) {
                EDBLEDeviceType.CORE -> ECDeviceType.CORE
                EDBLEDeviceType.DUO -> ECDeviceType.DUO
                EDBLEDeviceType.DUO_1_5 -> ECDeviceType.DUO2
                EDBLEDeviceType.CORE2 -> ECDeviceType.CORE2
                else -> ECDeviceType.Unknown
            }
        }

        fun toEDBleDeviceType(type: ECDeviceType): EDBLEDeviceType {
            return when (type) {
                ECDeviceType.CORE -> EDBLEDeviceType.CORE
                ECDeviceType.DUO -> EDBLEDeviceType.DUO
                ECDeviceType.DUO2 -> EDBLEDeviceType.DUO_1_5
                ECDeviceType.CORE2 -> EDBLEDeviceType.CORE2
                else -> EDBLEDeviceType.UNKNOWN
            }
        }

        /**
         * Only peripherals that map to CORE2 become ECCore2Device, which adds the active noise
         * cancellation flag; every other type becomes a plain ECDevice. Both branches pass false
         * as the fourth argument, leave the two slots after rssi null and narrow batteryLevel with
         * toInt(). They differ in the boolean after filterMode, which is true for CORE2 and false
         * otherwise.
         */
        fun toEkoDevice(peripheral: EDPeripheral): ECDevice {
            return when (fromEDBleDeviceType(peripheral.type)) {
                ECDeviceType.CORE2 -> {
                    ECCore2Device(
                        fromEDBleDeviceType(peripheral.type),
                        peripheral.name,
                        peripheral.address,
                        false,
                        peripheral.volumeLevel,
                        peripheral.batteryLevel.toInt(),
                        peripheral.rssi,
                        null,
                        null,
                        peripheral.filterMode,
                        true,
                        peripheral.activeNoiseCancellationEnabled
                    )
                }
                else -> {
                    return ECDevice(
                        fromEDBleDeviceType(peripheral.type),
                        peripheral.name,
                        peripheral.address,
                        false,
                        peripheral.volumeLevel,
                        peripheral.batteryLevel.toInt(),
                        peripheral.rssi,
                        null,
                        null,
                        peripheral.filterMode,
                        false,
                    )
                }
            }
        }
}
