// Stand-in for com.welie.blessed.BluetoothPeripheral (blessed-android 2.x): a Bluetooth LE device known by its
// address. No device is ever connected in this build, so it has no services and every GATT request is refused
// (returns false).
package com.welie.blessed;

import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;

import java.util.UUID;

public class BluetoothPeripheral {

    private final BluetoothCentralManager central;
    private final String address;

    BluetoothPeripheral(BluetoothCentralManager central, String address) {
        this.central = central;
        this.address = address;
    }

    public String getAddress() {
        return address;
    }

    /** The advertised name; null, as the device was never seen. */
    public String getName() {
        return null;
    }

    public BluetoothGattService getService(UUID serviceUUID) {
        return null;
    }

    public BluetoothGattCharacteristic getCharacteristic(UUID serviceUUID, UUID characteristicUUID) {
        return null;
    }

    public boolean readCharacteristic(BluetoothGattCharacteristic characteristic) {
        return false;
    }

    public boolean writeCharacteristic(BluetoothGattCharacteristic characteristic, byte[] value, WriteType writeType) {
        return false;
    }

    public boolean setNotify(BluetoothGattCharacteristic characteristic, boolean enable) {
        return false;
    }

    public boolean isNotifying(BluetoothGattCharacteristic characteristic) {
        return false;
    }

    public boolean requestConnectionPriority(ConnectionPriority priority) {
        return false;
    }

    public boolean requestMtu(int mtu) {
        return false;
    }

    public boolean readRemoteRssi() {
        return false;
    }

    public boolean clearServicesCache() {
        return false;
    }

    public void cancelConnection() {
        central.cancelConnection(this);
    }
}
