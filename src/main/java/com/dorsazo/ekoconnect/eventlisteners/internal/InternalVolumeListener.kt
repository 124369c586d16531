/*
 * Stores volume updates from the device library on the device held in the shared LiveData, reposts
 * that device and forwards the volume to an optional external listener.
 */
package com.dorsazo.ekoconnect.eventlisteners.internal

import android.util.Log
import androidx.lifecycle.MutableLiveData
import com.dorsazo.ekoconnect.data.entities.device.ECDevice
import com.dorsazo.ekoconnect.eventlisteners.external.ECDeviceVolumeListener
import com.dorsazo.library.interfaces.EDPeripheralVolumeListener

internal class InternalVolumeListener(
    private val connectedDevice: MutableLiveData<ECDevice>,
    private val volumeListener: ECDeviceVolumeListener?
) : EDPeripheralVolumeListener {

    override fun deviceUpdatedVolumeLevel(volume: Int) {
        Log.d(TAG, "Volume updated to $volume")

        Log.d(TAG, "Old device: ${connectedDevice.value} in $connectedDevice")

        val updatedDevice = connectedDevice.value

        // The held device is changed in place, so the later log of connectedDevice.value already
        // shows the new volume before the post is delivered.
        updatedDevice?.volume = volume

        Log.d(TAG, "New device: ${updatedDevice}")
        Log.d(TAG, "New device in LiveData: ${connectedDevice.value}")

        connectedDevice.postValue(updatedDevice)

        volumeListener?.deviceUpdatedVolumeLevel(volume)
    }

    companion object {
        const val TAG = "InternalVolumeListener"
    }
}
