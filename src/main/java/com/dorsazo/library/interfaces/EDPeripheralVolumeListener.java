/*
 * Receives a device's new volume level as an integer.
 */
package com.dorsazo.library.interfaces;

public interface EDPeripheralVolumeListener {
    public void deviceUpdatedVolumeLevel(int newVolumeLevel);
}
