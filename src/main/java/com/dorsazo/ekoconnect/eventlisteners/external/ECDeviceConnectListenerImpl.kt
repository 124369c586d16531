package com.dorsazo.ekoconnect.eventlisteners.external

import android.content.Context
import android.util.Log
import androidx.lifecycle.MutableLiveData
import com.dorsazo.ekoconnect.data.entities.device.ECDevice

/**
 * The caller owns connectedDevice and observes it; this listener only writes to it.
 */
class ECDeviceConnectListenerImpl(
  private val context: Context?,
  private val connectedDevice: MutableLiveData<ECDevice>
): ECDeviceConnectListener {

  /**
   * Called when device is connected.
   *
   * @param device Device that connected
   */
  override fun connectedToDevice(device: ECDevice?) {
    // postValue accepts calls from any thread; a null device here also clears the observed value.
    connectedDevice.postValue(device)
  }

  /**
   * Called when device failed to connect for any reason.
   *
   * @param errorDescription text description of the error
   * @param device Device that errored out
   * @param reason reason code for why error happened
   */
  override fun failedToConnectToDevice(errorDescription: String?, device: ECDevice?, reason: String?) {
    // Failures are only logged, so the observed device is left unchanged.
    Log.d(TAG, "Device connection failed: $device due to $errorDescription caused by $reason")
  }

  /**
   * Called when device disconnects.
   *
   * @param device Device that disconnected
   * @param reason reason code for why error happened
   */
  override fun deviceDidDisconnect(device: ECDevice?, reason: String?) {
    // Disconnect always clears the value to null, whatever device or reason is passed.
    connectedDevice.postValue(null)
  }

  companion object{
    private const val TAG = "ECDeviceConnectListenerImpl"
  }
}
