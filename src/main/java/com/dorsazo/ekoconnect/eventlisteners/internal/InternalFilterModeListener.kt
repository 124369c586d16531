/*
 * Applies filter mode and noise cancellation callbacks from the device library to the device in an
 * optional shared LiveData, and forwards each raw value to an optional external listener. Before
 * being stored, filter mode values are converted with the matching enum's modeFromFilterMode. The
 * device is reposted only when one is held, so an empty LiveData stays empty.
 */
package com.dorsazo.ekoconnect.eventlisteners.internal

import androidx.lifecycle.MutableLiveData
import com.dorsazo.ekoconnect.data.entities.device.ECCore2Device
import com.dorsazo.ekoconnect.data.entities.device.ECDevice
import com.dorsazo.ekoconnect.eventlisteners.external.ECFilterModeListener
import com.dorsazo.library.EDLibCore
import com.dorsazo.library.interfaces.EDPeripheralFilterModeListener

class InternalFilterModeListener(
    private val connectedDevice: MutableLiveData<ECDevice>?,
    val listener: ECFilterModeListener?
) : EDPeripheralFilterModeListener {

    override fun deviceUpdatedFilterMode(filterMode: EDLibCore.EDDuoFilterMode?) {
        val currentDevice = connectedDevice?.value

        currentDevice?.filterMode = EDLibCore.EDDuoFilterMode.modeFromFilterMode(filterMode)
        if (currentDevice != null) {
            connectedDevice?.postValue(currentDevice)
        }

        listener?.deviceUpdatedFilterMode(filterMode)
    }

    override fun deviceUpdatedFilterMode(filterMode: EDLibCore.EDCore2FilterMode?) {
        val currentDevice = connectedDevice?.value

        currentDevice?.filterMode = EDLibCore.EDCore2FilterMode.modeFromFilterMode(filterMode)
        if (currentDevice != null) {
            connectedDevice?.postValue(currentDevice)
        }

        listener?.deviceUpdatedFilterMode(filterMode)
    }

    override fun deviceUpdatedANC(ancOnOrOff: Boolean) {
        // The nullable cast lets a missing device through but throws ClassCastException for a held
        // device that is not an ECCore2Device.
        val currentDevice = connectedDevice?.value as ECCore2Device?

        currentDevice?.automaticNoiseCancellationEnabled = ancOnOrOff
        if (currentDevice != null) {
            connectedDevice?.postValue(currentDevice)
        }

        listener?.deviceUpdatedANC(ancOnOrOff)
    }
}
