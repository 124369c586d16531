/*
 * Receives a device's battery level, passed as a float value.
 */
package com.dorsazo.library.interfaces;

public interface EDPeripheralBatteryLevelListener {
    public void deviceUpdatedBatteryLevel(float batteryLevel);
}
