/*
 * Receives filter mode changes, overloaded for EDCore2FilterMode and EDDuoFilterMode, plus
 * noise-cancelling on/off updates.
 */
package com.dorsazo.library.interfaces;

import com.dorsazo.library.EDLibCore;

public interface EDPeripheralFilterModeListener {
    public void deviceUpdatedFilterMode(EDLibCore.EDCore2FilterMode newFilterMode);
    public void deviceUpdatedFilterMode(EDLibCore.EDDuoFilterMode newFilterMode);
    public void deviceUpdatedANC(boolean noiseCancelling);
}
