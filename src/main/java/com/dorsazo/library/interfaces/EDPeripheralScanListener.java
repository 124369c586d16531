/*
 * Called with each EDBLEDevice that a scan finds.
 */
package com.dorsazo.library.interfaces;

import com.dorsazo.library.EDBLEDevice;

public interface EDPeripheralScanListener {
    public void foundDevice(EDBLEDevice foundDevice);
}
