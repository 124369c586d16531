/*
 * Drives a Duo peripheral. ADPCM audio arrives as notifications on one GATT characteristic, and
 * filter-mode and codec-reset commands are written back to it. The filter mode is kept as an int
 * in filterMode and mirrored to observers through filterModeLiveData. It changes when the library
 * core reports a Duo filter mode through the registered listener, not when setFilterMode writes.
 * Construction registers that listener and installs a DuoADPCMManager, and destroy unregisters it.
 * Discovery sets up the connection timer and subscribes, and each notification restarts the timer
 * before decoding.
 */
package com.dorsazo.library.device

import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattService
import android.util.Log
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.dorsazo.library.ADPCMManager
import com.dorsazo.library.AudioInterface
import com.dorsazo.library.DuoADPCMManager
import com.dorsazo.library.EDBLEDeviceType
import com.dorsazo.library.EDECGFilter
import com.dorsazo.library.EDLibCore
import com.dorsazo.library.EDLibCore.EDCore2FilterMode
import com.dorsazo.library.EDLibCore.EDDuoFilterMode
import com.dorsazo.library.device.functionality.ECGEnabledDevice
import com.dorsazo.library.device.functionality.FilterEnabledDevice
import com.dorsazo.library.interfaces.EDPeripheralFilterModeListener
import com.welie.blessed.BluetoothCentralManager
import com.welie.blessed.BluetoothPeripheral
import com.welie.blessed.GattStatus
import com.welie.blessed.WriteType
import java.util.UUID

open class EDDuoDevice (libCore: EDLibCore, peripheral: BluetoothPeripheral?, bluetoothCentralManager: BluetoothCentralManager?) :
        EDDevice(libCore, peripheral, bluetoothCentralManager), ECGEnabledDevice, FilterEnabledDevice {
    companion object {
        val TAG = "EDDuoDevice"
        val CORE_DUO_SVC_UUID = UUID.fromString("5bf6e500-9999-11e3-a116-0002a5d5c51b".uppercase())
        val CORE_DUO_CHAR_UUID = UUID.fromString("ba9c5360-9999-11e3-966f-0002a5d5c51b".uppercase())
        val MAX_VOLUME: Int = 11

    }

    /**
     * Each assignment posts the matching EDDuoFilterMode, so observers receive it asynchronously
     * on the main thread; assigning the same value posts it again.
     */
    override var filterMode: Int = 0
        set(value) {
            field = value
            _filterModeLiveData.postValue(EDDuoFilterMode.duoFilterModeFromInt(value))
        }
    /**
     * The mutable backing is internal, so code outside the module only sees the read-only
     * filterModeLiveData.
     */
    internal var _filterModeLiveData = MutableLiveData<EDDuoFilterMode>()
    val filterModeLiveData: LiveData<EDDuoFilterMode> = _filterModeLiveData

    /**
     * Eleven levels here, against six on EDCoreDevice.
     */
    override var maxVolume: Int = MAX_VOLUME

    // Must be initialized before init registers it with the library core
    private val filterModeListener = object : EDPeripheralFilterModeListener {
        override fun deviceUpdatedFilterMode(mode: EDDuoFilterMode) {
            // Converts the reported enum back to the int form that filterMode stores and that
            // setFilterMode writes.
            this@EDDuoDevice.filterMode = EDDuoFilterMode.modeFromFilterMode(mode)
        }
        // ANC and Core2 filter-mode reports are ignored by this device.
        override fun deviceUpdatedANC(ancOnOrOff: Boolean) = Unit
        override fun deviceUpdatedFilterMode(filterMode: EDCore2FilterMode) = Unit
    }

    init {
        edLibCore.component.inject(this)
        // The core keeps this listener, and through it this device, until destroy removes it.
        edLibCore.addFilterModeListener(filterModeListener)
        adpcmManager = DuoADPCMManager(libCore, this, internalDataListener)
        // EDDuo2Device keeps this type because it does not set its own.
        type = EDBLEDeviceType.DUO
    }

    override fun onServicesDiscovered(peripheral: BluetoothPeripheral) {
        Log.e(TAG, "Discovering services in device ${javaClass.name}")

        adpcmManager ?: run {
            adpcmManager = DuoADPCMManager(edLibCore, this, dataListener)
            AudioInterface.getInstance().resetAudio()
        }

        createConnectionTimer(6000L)

        val coreDuoService: BluetoothGattService? = peripheral.getService(CORE_DUO_SVC_UUID)
        coreDuoService?.run {
            setupNotifyCharacteristics()
        }
    }

    override fun onNotificationStateUpdate(peripheral: BluetoothPeripheral, characteristic: BluetoothGattCharacteristic, status: GattStatus) {
        onNotificationStateUpdateInternal(peripheral, characteristic, CORE_DUO_CHAR_UUID, status)
    }

    override fun onCharacteristicUpdate(peripheral: BluetoothPeripheral, value: ByteArray, characteristic: BluetoothGattCharacteristic, status: GattStatus) {
        cancelConnectionTimer()
        // Restarting on each packet means the timer fires only after notifications stop.
        startConnectionTimer()

        processADPCM(value)
    }

    open fun setFilterMode(mode: EDDuoFilterMode) {
        val characteristic = peripheral?.getCharacteristic(CORE_DUO_SVC_UUID, CORE_DUO_CHAR_UUID)
        // The command is a single byte holding this index; the listener, not this method, updates
        // filterMode.
        val idx = EDDuoFilterMode.modeFromFilterMode(mode)
        // With no peripheral or characteristic the call does nothing and reports no failure.
        characteristic?.let {
            peripheral?.writeCharacteristic(
                    it,
                    byteArrayOf(idx.toByte()),
                    WriteType.WITHOUT_RESPONSE
            )
        }
    }

    override fun destroy() {
        // Removed before the superclass teardown so the core stops calling back into this device.
        edLibCore.removeFilterModeListener(filterModeListener)
        super.destroy()
    }

    override fun getECGFilterUsedByADPCM(): EDECGFilter {
        // The ADPCM path uses the library core's shared filter rather than one per device.
        return edLibCore.ecgFilter
    }

    override fun sendAdpcmResetFromAdpcmManager(sequenceNumber: Byte) {
        handler.post(Runnable {
            val connectedPeripheral: BluetoothPeripheral = peripheral ?: return@Runnable
            val adpcmManager: ADPCMManager = adpcmManager ?: return@Runnable
            if (!adpcmManager.isRendering) {
                adpcmManager.initializeDecoders()
            }

            val command: ByteArray = adpcmManager.createCodecResetPacket(sequenceNumber)

            val characteristic = connectedPeripheral.getCharacteristic(CORE_DUO_SVC_UUID, CORE_DUO_CHAR_UUID)
            // Advances even when the characteristic is missing and no reset is sent.
            adpcmManager.incSequenceNumber()
            characteristic?.let {
                Log.d(javaClass.name, "jmz Sending Codec Reset to device with seq # " + sequenceNumber);
                connectedPeripheral.writeCharacteristic(characteristic, command, WriteType.WITHOUT_RESPONSE)
            }
        })
    }

    open fun getPacketLength(): Int {
        // Open, so subclasses can report a different packet size.
        return 20
    }
}
