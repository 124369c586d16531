/*
 * Receives a device's updated EDSignalQuality value.
 */
package com.dorsazo.library.interfaces;

import com.dorsazo.library.EDLibCore;

public interface EDPeripheralSignalQualityListener {
    public void deviceUpdatedSignalQuality(EDLibCore.EDSignalQuality newSignalQuality);
}
