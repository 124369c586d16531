/*
 * Turns battery level callbacks from the device library into a whole number, stores it on the
 * device held in the shared LiveData, reposts that device and passes the number on to an optional
 * external listener.
 */
package com.dorsazo.ekoconnect.eventlisteners.internal

import android.util.Log
import androidx.lifecycle.MutableLiveData
import com.dorsazo.ekoconnect.data.entities.device.ECDevice
import com.dorsazo.ekoconnect.eventlisteners.external.ECBatteryLevelListener
import com.dorsazo.library.interfaces.EDPeripheralBatteryLevelListener

internal class InternalBatteryLevelListener(
    private val connectedDevice: MutableLiveData<ECDevice>,
    private val batteryLevelListener: ECBatteryLevelListener?
) : EDPeripheralBatteryLevelListener {

    override fun deviceUpdatedBatteryLevel(batteryLevel: Float) {
        Log.d("Battery", "New battery level: $batteryLevel")
        // toInt truncates toward zero, so 87.9 becomes 87.
        val batteryLevelInt = batteryLevel.toInt()

        val updatedDevice = connectedDevice.value
        updatedDevice?.batteryLevel = batteryLevelInt

        connectedDevice.postValue(updatedDevice)
        batteryLevelListener?.onBatteryLevelUpdate(batteryLevelInt)
    }
}
