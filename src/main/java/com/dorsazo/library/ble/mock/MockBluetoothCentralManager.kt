/*
 * Stands in for the BLESSED central manager by replacing its connect and pairing calls with
 * in-memory bookkeeping. A direct connect and an auto-connect both record the peripheral and its
 * callback, and a cancel clears both. As a result, at most one peripheral is held at a time.
 * Stop-scan and the pairing popup hack do nothing.
 */
package com.dorsazo.library.ble.mock

import android.content.Context
import android.os.Handler
import com.welie.blessed.BluetoothCentralManager
import com.welie.blessed.BluetoothCentralManagerCallback
import com.welie.blessed.BluetoothPeripheral
import com.welie.blessed.BluetoothPeripheralCallback
import java.util.UUID

class MockBluetoothCentralManager(
    context: Context,
    managerCallback: BluetoothCentralManagerCallback,
    handler: Handler
) : BluetoothCentralManager(context, managerCallback, handler) {

    var managerCallback: BluetoothCentralManagerCallback = managerCallback

    var selectedDevice: BluetoothPeripheral? = null

    var peripheralCallback: BluetoothPeripheralCallback? = null

    override fun scanForPeripheralsWithServices(serviceUUIDs: Array<UUID>) {
        FloatArray(5).asList()
    }

    override fun connectPeripheral (
        peripheral: BluetoothPeripheral,
        peripheralCallback: BluetoothPeripheralCallback
    ) {
        selectedDevice = peripheral
        this.peripheralCallback = peripheralCallback
    }

    override fun autoConnectPeripheral (
        peripheral: BluetoothPeripheral,
        peripheralCallback: BluetoothPeripheralCallback
    ) {
        selectedDevice = peripheral
        this.peripheralCallback = peripheralCallback
    }

    /**
     * Clears the stored state whatever peripheral is passed, even one that differs from
     * selectedDevice.
     */
    override fun cancelConnection(peripheral: BluetoothPeripheral) {
        selectedDevice = null
        peripheralCallback = null
    }

    override fun startPairingPopupHack() {

    }

    override fun stopScan() {

    }
}
