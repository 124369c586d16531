/*
 * Receives each new EDLibCore connection state when the connection changes.
 */
package com.dorsazo.library.interfaces;

import com.dorsazo.library.EDLibCore;

public interface EDConnectionStateListener {
    public void onConnectionStateChanged(EDLibCore.EDLibCoreConnectionState newState);
}
