/*
 * Drives a Core 2 Bluetooth LE peripheral. It writes volume, ANC and filter settings to GATT
 * characteristics, and it turns reads, notifications and write callbacks into device properties.
 * onServicesDiscovered makes sure an ADPCM manager exists, arms the connection timer and queues
 * the first reads. Those reads come back through onCharacteristicUpdate, which restarts the timer
 * and dispatches on the characteristic UUID. The ancEnabled and filterMode setters push each
 * change to LiveData. A filter-mode listener links the device to the library core; it is
 * registered in init and removed in destroy.
 */
package com.dorsazo.library.device

import android.bluetooth.BluetoothGattCharacteristic
import android.util.Log
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.dorsazo.library.AudioInterface
import com.dorsazo.library.Core2ADPCMManager
import com.dorsazo.library.EDBLEDeviceType
import com.dorsazo.library.EDLibCore
import com.dorsazo.library.device.functionality.ANCEnabledDevice
import com.dorsazo.library.device.functionality.FilterEnabledDevice
import com.dorsazo.library.interfaces.EDPeripheralFilterModeListener
import com.welie.blessed.BluetoothCentralManager
import com.welie.blessed.BluetoothPeripheral
import com.welie.blessed.GattStatus
import com.welie.blessed.WriteType
import java.util.Locale
import java.util.UUID

open class EDCore2Device(libCore: EDLibCore, peripheral: BluetoothPeripheral?, bluetoothCentralManager: BluetoothCentralManager?) :
    EDDevice(libCore, peripheral, bluetoothCentralManager), ANCEnabledDevice, FilterEnabledDevice {

    companion object {
        val CORE2_DATA_SVC_UUID = UUID.fromString("F1DE0EF3-6E8F-4FA6-B538-5BD318BDBCCB")

        val CORE2_ADPCM_CHAR_UUID = UUID.fromString("C320D257-D7BE-46AC-9A37-7A4EDFA84BCE")

        val CORE2_PCM_CHAR_UUID = UUID.fromString("C2148E84-CB1F-4A05-9ED0-832A1E9FB336")

        val CORE2_VOLUME_CHAR_UUID = UUID.fromString("34696772-1597-429D-A2E3-5C036F9F39DE")

        val CORE2_HEARTBEAT_TYPE_CHAR_UUID = UUID.fromString("611CA734-3C3D-4FF7-B908-3587E127DB41")

        val CORE2_RECORDING_STATE_CHAR_UUID = UUID.fromString("CD54FB7B-61A4-40A4-A34A-E6CFEAE11AA6")

        val CORE2_RECORDING_DURATION_CHAR_UUID = UUID.fromString("8CED7DE2-6D15-4E8C-932D-C2BE048146DA")

        val CORE2_PAIRING_FAILURE_CHAR_UUID = UUID.fromString("40B90C02-9306-4DCF-94BD-4CC71515026A")

        val CORE2_FILTER_SETTING_CHAR_UUID = UUID.fromString("75F0A9DA-183D-4CE6-BC9B-334812D40A1E") // filter

        val CORE2_ANC_ENABLE_CHAR_UUID = UUID.fromString("E6EA3564-D144-4DD3-A884-C9AAA3BFCC19") // ANC

        val CORE2_BATTERY_LEVELS_SVC_UUID = UUID.fromString("0000180F-0000-1000-8000-00805F9B34FB")

        val CORE2_BATTERY_LEVELS_CHAR_UUID = UUID.fromString("00002A19-0000-1000-8000-00805F9B34FB")

        val CORE2_DFU_CHAR_UUID = UUID.fromString("00060001-f8ce-11e4-abf4-0002a5d5c51b".uppercase(Locale.ROOT)) //  DFU Update Characteristic

        val CORE2_DFU_START_SVC_UUID       = UUID.fromString("C2D4F30F-E149-43F5-B1B5-B31E7C2EF5D4")
        val CORE2_DFU_START_CHAR_UUID      = UUID.fromString("31DDCAB1-2788-4AF0-B019-9307CEBFAF53")
        val CORE2_BOOTLOADER_SVC_UUID      = UUID.fromString("00060000-F8CE-11E4-ABF4-0002A5D5C51B")
        val CORE2_BOOTLOADER_CHAR_UUID     = UUID.fromString("00060001-F8CE-11E4-ABF4-0002A5D5C51B")

        /**
         * Upper bound that setDeviceVolumeLevel clamps to, through maxVolume.
         */
        val MAX_VOLUME = 6

        val TAG = "EDCore2Device"
    }

    /**
     * Setter posts to LiveData, so it can be called from any thread; observers get the latest
     * value on the main thread, and several posts made before delivery collapse into one.
     */
    override var ancEnabled: Boolean = false
        set(value) {
            field = value
            ancLiveData.postValue(value)
        }
    override var ancLiveData: MutableLiveData<Boolean?> = MutableLiveData()

    /**
     * Holds the raw byte value; the setter converts it with core2FilterModeFromInt before posting,
     * so observers see the enum, not the int.
     */
    override var filterMode: Int = 0
        set(value) {
            field = value
            _filterModeLiveData.postValue(EDLibCore.EDCore2FilterMode.core2FilterModeFromInt(value))
        }
    internal var _filterModeLiveData: MutableLiveData<EDLibCore.EDCore2FilterMode> = MutableLiveData()
    val filterModeLiveData: LiveData<EDLibCore.EDCore2FilterMode> = _filterModeLiveData

    // Must be initialized before the init block registers it with the library core
    private val filterModeListener: EDPeripheralFilterModeListener = object : EDPeripheralFilterModeListener {
        // Called by the library core; it goes through the ancEnabled setter, so the field and the
        // LiveData stay in step.
        override fun deviceUpdatedANC(ancOnOrOff: Boolean) {
            ancEnabled = ancOnOrOff
        }
        // Duo filter updates are ignored; only the Core 2 overload acts.
        override fun deviceUpdatedFilterMode(filterMode: EDLibCore.EDDuoFilterMode) {}
        override fun deviceUpdatedFilterMode(filterMode: EDLibCore.EDCore2FilterMode) {
            // Posts the mode directly without touching the filterMode field, so that int can lag
            // behind what observers see.
            _filterModeLiveData.postValue(filterMode)
        }
    }

    override var maxVolume = MAX_VOLUME

    /**
     * Assigns adpcmManager at construction, so the null check in onServicesDiscovered only builds
     * a new manager if it has been cleared since.
     */
    init {
        edLibCore.component.inject(this)
        edLibCore.addFilterModeListener(filterModeListener)
        adpcmManager = Core2ADPCMManager(libCore, this, internalDataListener)
        type = EDBLEDeviceType.CORE2
    }


    /**
     * Unregisters before the superclass teardown, so the core stops calling back into this
     * instance.
     */
    override fun destroy() {
        edLibCore.removeFilterModeListener(filterModeListener)
        super.destroy()
    }

    override fun setDeviceVolumeLevel(volumeLevel: Int): Boolean {
        // Clamps to 0..maxVolume; for example 9 becomes 6, -2 becomes 0 and 4 stays 4.
        val sanitizedLevel = if (volumeLevel > maxVolume) maxVolume else if (volumeLevel < 0) 0 else volumeLevel
        val charValue = byteArrayOf(sanitizedLevel.toByte())
        // The sequence number is advanced even when the write below is skipped.
        incSequenceNumber()
        val characteristic = peripheral?.getCharacteristic(CORE2_DATA_SVC_UUID, CORE2_VOLUME_CHAR_UUID)
        // Stays false when there is no peripheral or characteristic; otherwise it is whatever
        // writeCharacteristic returns.
        var success = false
        if (characteristic != null) {
            success = peripheral?.writeCharacteristic(characteristic, charValue, WriteType.WITH_RESPONSE) ?: false
        }
        return success
    }

    /**
     * Leaves ancEnabled unchanged; the local state follows in onCharacteristicWrite once the write
     * callback arrives.
     */
    override fun setANCEnabled(enabled: Boolean) {
        val characteristic = peripheral?.getCharacteristic(EDLibCore.CORE2_DATA_SVC_UUID, EDLibCore.CORE2_ANC_ENABLE_CHAR_UUID)
        if (characteristic != null) {
            val valueByte = (if (enabled) { 1 } else { 0 }).toByte()
            val charValue = byteArrayOf(valueByte)
            Log.v(TAG, "Setting ANC state to $valueByte")
            peripheral?.writeCharacteristic(characteristic, charValue, WriteType.WITH_RESPONSE)
        }
    }

    open fun setFilterMode(mode: EDLibCore.EDCore2FilterMode) {
        val characteristic = peripheral?.getCharacteristic(EDLibCore.CORE2_DATA_SVC_UUID, EDLibCore.CORE2_FILTER_SETTING_CHAR_UUID)
        // The mapped mode is narrowed to a single byte by toByte before it is written; filterMode
        // is updated later by the write callback.
        val filterSettingByte = EDLibCore.EDCore2FilterMode.modeFromFilterMode(mode)
        if (characteristic != null) {
            peripheral?.writeCharacteristic(characteristic, byteArrayOf(filterSettingByte.toByte()), WriteType.WITH_RESPONSE)
        }
    }

    override fun onServicesDiscovered(peripheral: BluetoothPeripheral) {
        Log.e(TAG, "Discovering services in device ${this::class.java.name}")
        // When a new manager is built, the filter and the shared audio output are reset too, so no
        // decoding state carries over.
        if (adpcmManager == null) {
            adpcmManager = Core2ADPCMManager(edLibCore, this, dataListener)
            filter.reset()
            AudioInterface.getInstance().resetAudio()
        }

        // Arms the connection timer; onCharacteristicUpdate cancels and restarts it on every
        // update, so a steady stream of updates keeps resetting it.
        createConnectionTimer(10000)

        // If it's a Core 2 device send device info commands
        var service = peripheral.getService(EDLibCore.DEVICE_INFO_SVC_UUID)
        if (service != null) {
            // request for firmware version
            Log.d(TAG, "requesting core2 device info")

            val characteristic = peripheral.getCharacteristic(EDLibCore.DEVICE_INFO_SVC_UUID, EDLibCore.FIRMWARE_VERSION_CHAR_UUID)
            if (characteristic != null) {
                peripheral.readCharacteristic(characteristic)
            }
        }

        // Core Data Service
        service = peripheral.getService(CORE2_DATA_SVC_UUID)

        if (service != null) {  // For Core2 devices read data information
            // Notifications are set up before the first reads are queued.
            setupNotifyCharacteristics()

            // gets the initial value of volume level of the device
            val charac1 = peripheral.getCharacteristic(CORE2_DATA_SVC_UUID, CORE2_VOLUME_CHAR_UUID)
            if (charac1 != null) {
                peripheral.readCharacteristic(charac1)
            }

            val charac2: BluetoothGattCharacteristic? = peripheral.getCharacteristic(CORE2_DATA_SVC_UUID, CORE2_ANC_ENABLE_CHAR_UUID)
            if (charac2 != null) {
                peripheral.readCharacteristic(charac2)
            }
        }

        service = peripheral.getService(CORE2_BATTERY_LEVELS_SVC_UUID)
        if (service != null) {
            val charac = peripheral.getCharacteristic(CORE2_BATTERY_LEVELS_SVC_UUID, CORE2_BATTERY_LEVELS_CHAR_UUID)
            if (charac != null) {
                peripheral.readCharacteristic(charac)
            }
        }

        service = peripheral.getService(EDLibCore.DEVICE_INFO_SVC_UUID)
        if (service != null) {
            val characteristic = peripheral.getCharacteristic(EDLibCore.DEVICE_INFO_SVC_UUID, EDLibCore.SERIAL_NUMBER_CHAR_UUID)
            if (characteristic != null) {
                peripheral.readCharacteristic(characteristic)
            } else {
                // Set only when the device info service exists but has no serial number
                // characteristic; if the service is missing, serialNumber is left as it was.
                serialNumber = "N/A"
            }
        }

    }

    override fun onNotificationStateUpdate(peripheral: BluetoothPeripheral, characteristic: BluetoothGattCharacteristic, status: GattStatus) {
        // Passes the ADPCM UUID as the characteristic that the shared handler should watch.
        onNotificationStateUpdateInternal(peripheral, characteristic, CORE2_ADPCM_CHAR_UUID, status)
    }

    override fun onCharacteristicUpdate(peripheral: BluetoothPeripheral, value: ByteArray, characteristic: BluetoothGattCharacteristic, status: GattStatus) {
        cancelConnectionTimer()
        startConnectionTimer()

        // Single-byte cases read value[0], so an empty value array throws; UUIDs with no branch
        // are ignored.
        when (characteristic.uuid) {
            // Bootloader characteristic updates are ignored
            CORE2_BOOTLOADER_CHAR_UUID -> {}
            // Audio data
            CORE2_ADPCM_CHAR_UUID -> processADPCM(value)
            // Battery
            CORE2_BATTERY_LEVELS_CHAR_UUID -> batteryLevel = value[0].toInt()
            // Volume
            CORE2_VOLUME_CHAR_UUID -> volume = value[0].toInt()

            CORE2_FILTER_SETTING_CHAR_UUID -> filterMode = value[0].toInt()

            CORE2_ANC_ENABLE_CHAR_UUID -> ancEnabled = value[0] > 0
            // Firmware version
            EDLibCore.FIRMWARE_VERSION_CHAR_UUID -> {
                // Reads the characteristic's stored value from offset 0 as a string.
                val raw = characteristic.getStringValue(0)

                val noNonAscii = raw.replace("[^\\x00-\\x7F]".toRegex(), "")
                val noControl = noNonAscii.replace("[\\p{Cntrl}&&[^\r\n\t]]".toRegex(), "")
                firmwareVersion = noControl.trim()
            }

            // Recording state is matched but not acted on.
            CORE2_RECORDING_STATE_CHAR_UUID -> {}
        }
    }

    /**
     * Copies the first byte that was written into the matching property, which posts it to
     * LiveData.
     */
    override fun onCharacteristicWrite(peripheral: BluetoothPeripheral, value: ByteArray, characteristic: BluetoothGattCharacteristic, status: GattStatus) {
        if (characteristic.uuid == EDLibCore.CORE2_ANC_ENABLE_CHAR_UUID) {
            ancEnabled = value[0] > 0
        }
        if (characteristic.uuid == EDLibCore.CORE2_FILTER_SETTING_CHAR_UUID) {
            filterMode = value[0].toInt()
        }
    }

    /**
     * Stores the signal strength reported by the read-RSSI callback.
     */
    override fun onReadRemoteRssi(peripheral: BluetoothPeripheral, rssi: Int, status: GattStatus) {
        this.rssi = rssi
    }

    override fun sendAdpcmResetFromAdpcmManager(sequenceNumber: Byte) {
        // Runs on the handler's thread; peripheral and manager are copied into locals so the null
        // checks still hold inside the lambda.
        handler.post {
            val mPeriph = peripheral
            val manager = adpcmManager
            if (mPeriph != null && manager != null) {
                // Decoders are initialized only while the manager is not rendering, so audio that
                // is playing keeps its decoder state.
                if (!manager.isRendering) {
                    manager.initializeDecoders()
                }
                // The packet uses the sequence number passed in, and the manager's own counter is
                // advanced afterwards, even if the characteristic is missing.
                val adpcmCodecResetPacketBytes = manager.createCodecResetPacket(sequenceNumber)
                val adpcmChar: BluetoothGattCharacteristic? = mPeriph.getCharacteristic(EDLibCore.CORE2_DATA_SVC_UUID, EDLibCore.CORE2_ADPCM_CHAR_UUID)
                manager.incSequenceNumber()
                if (adpcmChar != null) {
                    Log.d(TAG, "jmz Sending Codec Reset to device with seq # $sequenceNumber")
                    // Sent without response, as for audio data, so no write callback confirms it.
                    mPeriph.writeCharacteristic(adpcmChar, adpcmCodecResetPacketBytes, WriteType.WITHOUT_RESPONSE)
                }
            }
        }

    }

}
