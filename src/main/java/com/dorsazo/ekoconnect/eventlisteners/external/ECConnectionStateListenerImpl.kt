/*
 * Logs every connection state callback and republishes non-null states through LiveData so
 * observers see the latest device state.
 */
package com.dorsazo.ekoconnect.eventlisteners.external

import android.util.Log
import androidx.lifecycle.MutableLiveData
import com.dorsazo.ekoconnect.data.entities.device.ECConnectionState

class ECConnectionStateListenerImpl : ECDeviceConnectionStateListener {

  val deviceConnectionState: MutableLiveData<ECConnectionState> = MutableLiveData()

  override fun onConnectionStateChanged(currentConnectionState: ECConnectionState?) {
    Log.d(TAG, "New connection state: $currentConnectionState")
    // Null states are only logged, so observers keep the previous value.
    if(currentConnectionState != null){
      deviceConnectionState.postValue(currentConnectionState)
    }
  }

  companion object{
    private const val TAG = "ECDeviceConnectionStateListenerImpl"
  }
}
