/*
 * Receives BLESSED central-manager events on behalf of the library core. Every override first
 * calls the base implementation. Connection, connection-failure and discovery events then post a
 * block to a handler bound to the app's main looper. Disconnection and scan failure stop after the
 * base call.
 */
package com.dorsazo.library.ble

import android.bluetooth.le.ScanResult
import android.os.Handler
import com.dorsazo.library.EDLibCore
import com.welie.blessed.BluetoothCentralManagerCallback
import com.welie.blessed.BluetoothPeripheral
import com.welie.blessed.HciStatus
import com.welie.blessed.ScanFailure

class EDBluetoothCentralManagerCallback(
    var edLibCore: EDLibCore
) : BluetoothCentralManagerCallback() {

    /**
     * Bound to the context's main looper, so posted blocks run on the UI thread after the BLE
     * callback has returned.
     */
    var handler: Handler = Handler(edLibCore.context.mainLooper)

    override fun onConnectedPeripheral(peripheral: BluetoothPeripheral) {
        super.onConnectedPeripheral(peripheral)
        handler.post {
        }

    }

    override fun onConnectionFailed(peripheral: BluetoothPeripheral, status: HciStatus) {
        super.onConnectionFailed(peripheral, status)
        handler.post {
        }
    }

    override fun onDisconnectedPeripheral(peripheral: BluetoothPeripheral, status: HciStatus) {
        super.onDisconnectedPeripheral(peripheral, status)
    }

    override fun onDiscoveredPeripheral(
        peripheral: BluetoothPeripheral,
        scanResult: ScanResult
    ) {
        super.onDiscoveredPeripheral(peripheral, scanResult)
        handler.post {
        }
    }

    override fun onScanFailed(errorCode: ScanFailure) {
        super.onScanFailed(errorCode)

    }
}
