/*
 * Reports OTA manager state changes, a progress counter and error messages as text.
 */
package com.dorsazo.library.interfaces;

import com.dorsazo.library.ota.EDOTAManager;

public interface EDOTAUpdateListener {
    public void otaManagerChangedState(EDOTAManager.EDOTAManagerState newState);
    public void otaProgress(int targetCounter);
    public void otaError(String errorText);
}
