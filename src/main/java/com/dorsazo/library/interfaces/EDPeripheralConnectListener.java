/*
 * Reports a connection, a failed attempt with its device ID and error text, and a disconnect with
 * error text.
 */
package com.dorsazo.library.interfaces;

import com.dorsazo.library.EDPeripheral;

public interface EDPeripheralConnectListener {
    public void connectedToDevice(EDPeripheral peripheral);
    public void failedToConnectToDevice(String edID, EDPeripheral peripheral, String errorText);
    public void deviceDidDisconnect(EDPeripheral peripheral, String errorText);
}
