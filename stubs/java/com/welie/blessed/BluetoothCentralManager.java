// Stand-in for com.welie.blessed.BluetoothCentralManager (blessed-android 2.x): scans for and connects to Bluetooth
// LE peripherals. This build reaches no Bluetooth device: a scan finds nothing, a connection attempt is reported as
// failed, and an auto-connect waits for a device that never appears. Methods are overridable (tests mock it).
package com.welie.blessed;

import android.content.Context;
import android.os.Handler;

import java.util.UUID;

public class BluetoothCentralManager {

    private final BluetoothCentralManagerCallback callback;
    private final Handler callbackHandler;

    public BluetoothCentralManager(Context context, BluetoothCentralManagerCallback callback, Handler callbackHandler) {
        this.callback = callback;
        this.callbackHandler = callbackHandler;
    }

    public void scanForPeripheralsWithServices(UUID[] serviceUUIDs) {
    }

    public void stopScan() {
    }

    /** A peripheral for the address, whether or not such a device is around. */
    public BluetoothPeripheral getPeripheral(String address) {
        return new BluetoothPeripheral(this, address);
    }

    /** No device answers, so the callback hears that the connection failed. */
    public void connectPeripheral(BluetoothPeripheral peripheral, BluetoothPeripheralCallback peripheralCallback) {
        callbackHandler.post(() -> callback.onConnectionFailed(peripheral, HciStatus.CONNECTION_FAILED_ESTABLISHMENT));
    }

    /** Waits for the device to come into range, which in this build it never does. */
    public void autoConnectPeripheral(BluetoothPeripheral peripheral, BluetoothPeripheralCallback peripheralCallback) {
    }

    /** Nothing is connected or connecting, so there is nothing to cancel. */
    public void cancelConnection(BluetoothPeripheral peripheral) {
    }

    /** Works around Android's pairing dialog showing behind the app; there is no pairing here. */
    public void startPairingPopupHack() {
    }

    public void close() {
    }
}
