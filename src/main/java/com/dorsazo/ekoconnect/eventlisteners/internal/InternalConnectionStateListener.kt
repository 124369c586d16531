/*
 * Maps connection state callbacks from the device library onto the module's own connection state
 * values and sends each mapped value to an optional external listener and to a shared LiveData.
 * The listener is called directly on the calling thread first, while the LiveData update is posted
 * to the main thread.
 */
package com.dorsazo.ekoconnect.eventlisteners.internal

import android.content.Context
import android.util.Log
import androidx.lifecycle.MutableLiveData
import com.dorsazo.ekoconnect.data.entities.device.ECConnectionState
import com.dorsazo.ekoconnect.eventlisteners.external.ECDeviceConnectionStateListener
import com.dorsazo.library.EDLibCore
import com.dorsazo.library.interfaces.EDConnectionStateListener

internal class InternalConnectionStateListener(
    val context: Context?,
    private val connectionStateListener: ECDeviceConnectionStateListener?,
    private val connectionStateLiveData: MutableLiveData<ECConnectionState>
) : EDConnectionStateListener {

    override fun onConnectionStateChanged(currentConnectionState: EDLibCore.EDLibCoreConnectionState?) {
        Log.d(TAG, "Device status: $currentConnectionState")

        // Only Connected, Connecting and UserInitiatedDisconnect have their own mapping; null and
        // every other library state become NOT_CONNECTED.
        val connectionState = when (currentConnectionState) {
            EDLibCore.EDLibCoreConnectionState.Connected -> ECConnectionState.CONNECTED
            EDLibCore.EDLibCoreConnectionState.Connecting -> ECConnectionState.CONNECTING
            EDLibCore.EDLibCoreConnectionState.UserInitiatedDisconnect -> ECConnectionState.USER_INITIATED_DISCONNECT
            else -> ECConnectionState.NOT_CONNECTED
        }

        connectionStateListener?.onConnectionStateChanged(connectionState)
        connectionStateLiveData.postValue(connectionState)
    }

    companion object {
        private const val TAG = "InternalConnectionStateListener"
    }
}
