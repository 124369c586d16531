/*
 * Handles connect, failed-connect and disconnect callbacks from the device library, keeping a
 * remembered device record in SharedPreferences, the shared device and state LiveData and an
 * optional external listener in step. deviceRepository is injected during construction, so
 * EkoConnect.appComponent must be set first; otherwise connectedToDevice throws on the
 * uninitialized lateinit.
 */
package com.dorsazo.ekoconnect.eventlisteners.internal

import android.content.SharedPreferences
import android.util.Log
import androidx.lifecycle.MutableLiveData
import com.dorsazo.ekoconnect.EkoConnect
import com.dorsazo.ekoconnect.data.entities.device.ECConnectionState
import com.dorsazo.ekoconnect.data.entities.device.ECDevice
import com.dorsazo.ekoconnect.eventlisteners.external.ECDeviceConnectListener
import com.dorsazo.ekoconnect.repo.DeviceRepository
import com.dorsazo.ekoconnect.utils.ConversionUtils
import com.dorsazo.library.EDBLEDevice
import com.dorsazo.library.EDLibCore
import com.dorsazo.library.EDPeripheral
import com.dorsazo.library.interfaces.EDPeripheralConnectListener
import javax.inject.Inject

class InternalPeripheralConnectListener(
    private val connectedDevice: MutableLiveData<ECDevice>,
    private val connectListener: ECDeviceConnectListener?,
    private val edLibCore: EDLibCore?,
    private val sharedPreferences: SharedPreferences,
    val connectionStateLiveData: MutableLiveData<ECConnectionState>?
) : EDPeripheralConnectListener {

    @Inject
    lateinit var deviceRepository: DeviceRepository

    init {
        EkoConnect.appComponent?.inject(this)
    }

    companion object {
        const val TAG = "InternalPeripheralConnectListener"
    }

    override fun connectedToDevice(device: EDPeripheral?) {
        device?.let {
            val savedDevice = ConversionUtils.toEkoDevice(device)
            Log.d("ConnectionListener", "Assigning $device to livedata $connectedDevice")
            Log.d("ConnectionListener", "Assigned $savedDevice to livedata $connectedDevice")

            // Remember the connected device as "<peripheral type>:<address>"
            val editor = sharedPreferences.edit()
            editor.putString(
                "com.dorsazo.connected_device_information",
                "${device.type}:${device.address}"
            )
            editor.apply()

            // The value is set rather than posted, so this callback has to run on the main thread,
            // where LiveData.setValue allows it.
            connectedDevice.value = savedDevice
            connectListener?.connectedToDevice(savedDevice)

            // This assumes the peripheral is an EDBLEDevice; any other type throws here after the
            // listener has already heard of the connection.
            val scanResult = ConversionUtils.toEkoScanResult(device as EDBLEDevice)
            deviceRepository.save(scanResult, sharedPreferences)
            deviceRepository.autoConnectLastDevice(false, sharedPreferences)
            // Device info is requested last, once the device has been published and saved.
            edLibCore?.readDeviceInfo()
        }
    }

    override fun failedToConnectToDevice(
        errorDescription: String?,
        device: EDPeripheral?,
        reason: String?
    ) {
        val editor = sharedPreferences.edit()
        // A null value removes the key, so a failed attempt leaves no remembered device.
        editor.putString("com.dorsazo.connected_device_information", null)
        editor.apply()

        connectListener?.failedToConnectToDevice(
            errorDescription,
            if (device != null) {
                ConversionUtils.toEkoDevice(device)
            } else {
                null
            },
            reason
        )
        // Only the state is reset; the held device is left as it was, unlike on disconnect.
        connectionStateLiveData?.postValue(ECConnectionState.NOT_CONNECTED)
    }

    override fun deviceDidDisconnect(device: EDPeripheral?, reason: String?) {
        val editor = sharedPreferences.edit()
        editor.putString("com.dorsazo.connected_device_information", null)
        editor.apply()

        connectListener?.deviceDidDisconnect(
            if (device != null) {
                ConversionUtils.toEkoDevice(device)
            } else {
                null
            },
            reason
        )

        // The null is posted rather than set, so this path can run on any thread; observers then
        // see no device.
        connectedDevice.postValue(null)
    }
}
