/*
 * Callback contract for connection state changes, whose argument may be null.
 */
package com.dorsazo.ekoconnect.eventlisteners.external

import com.dorsazo.ekoconnect.data.entities.device.ECConnectionState

interface ECDeviceConnectionStateListener{
  fun onConnectionStateChanged(currentConnectionState: ECConnectionState?)
}
