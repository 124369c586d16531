/*
 * Callback contract reporting whether Bluetooth is currently enabled.
 */
package fragments.deviceIntegration.iHealth.interfaces;

public interface BluetoothStateListener {
    void bluetoothStatus(boolean isEnabled);
}
