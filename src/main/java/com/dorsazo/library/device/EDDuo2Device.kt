/*
 * Duo-family device that inherits all connection, ADPCM, filter and volume behaviour from
 * EDDuoDevice, including its DUO type and 20-byte packet length, and adds only its own TAG.
 */
package com.dorsazo.library.device

import com.dorsazo.library.EDLibCore
import com.dorsazo.library.device.functionality.ECGEnabledDevice
import com.dorsazo.library.device.functionality.FilterEnabledDevice
import com.welie.blessed.BluetoothCentralManager
import com.welie.blessed.BluetoothPeripheral

open class EDDuo2Device (libCore: EDLibCore, peripheral: BluetoothPeripheral?, bluetoothCentralManager: BluetoothCentralManager?) :
        EDDuoDevice(libCore, peripheral, bluetoothCentralManager), ECGEnabledDevice, FilterEnabledDevice {
    companion object {
        val TAG = "EDDuo2Device"
    }
}
