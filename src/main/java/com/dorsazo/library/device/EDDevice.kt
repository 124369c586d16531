/*
 * Wraps one Bluetooth LE peripheral for the library. connect() registers this object with
 * EDLibCore and with the BLESSED central manager, which then sends this peripheral's GATT events
 * here as its callback. Notifications are enabled from setupNotifyCharacteristics, and
 * onNotificationStateUpdateInternal reports the device as connected once the expected
 * characteristic is subscribed. Device state such as name, RSSI, volume, battery, firmware, serial
 * number, type and connection state lives in properties whose setters post each change to a
 * matching LiveData, two of which belong to the core's device state manager. Incoming byte data is
 * split into packets for the ADPCM manager, which reads this object's state through the
 * ADPCMDependent getters, while output data goes through internalDataListener to dataListener or
 * the core's listener.
 */
package com.dorsazo.library.device

import android.bluetooth.BluetoothGattCharacteristic
import android.os.CountDownTimer
import android.os.Handler
import android.util.Log
import androidx.lifecycle.MutableLiveData
import com.dorsazo.library.ADPCMManager
import com.dorsazo.library.ADPCMPacket
import com.dorsazo.library.EDBLEDevice
import com.dorsazo.library.EDBLEDeviceType
import com.dorsazo.library.EDECGFilter
import com.dorsazo.library.EDFilterCluster
import com.dorsazo.library.EDLibCore
import com.dorsazo.library.EDPeripheral
import com.dorsazo.library.adpcm.ADPCMDependent
import com.dorsazo.library.interfaces.EDConnectionStateListener
import com.dorsazo.library.interfaces.EDDeviceConnectListener
import com.dorsazo.library.interfaces.EDPeripheralConnectListener
import com.dorsazo.library.interfaces.EDPeripheralOutputDataPointListener
import com.dorsazo.library.interfaces.EDPeripheralSignalQualityListener
import com.dorsazo.library.interfaces.EDPeripheralVolumeListener
import com.welie.blessed.BluetoothCentralManager
import com.welie.blessed.BluetoothPeripheral
import com.welie.blessed.BluetoothPeripheralCallback
import com.welie.blessed.GattStatus
import java.util.HashMap
import java.util.UUID
import javax.inject.Inject
import timber.log.Timber

/**
 * Object that represents a device that can be connected to.
 *
 * Output data of the device is passed to [dataListener], or to the output data listener of
 * [EDLibCore] when no [dataListener] is set.
 */
open class EDDevice(val edLibCore: EDLibCore,
                        protected var peripheral: BluetoothPeripheral? = null,
                        var bluetoothCentralManager: BluetoothCentralManager?
) : BluetoothPeripheralCallback(), EDConnectionStateListener, ADPCMDependent {

    /**
     * Set by createConnectionTimer and null until then, so cancelConnectionTimer and
     * startConnectionTimer do nothing before the first create.
     */
    private var connectionTimer: CountDownTimer? = null
    /**
     * Device types keyed by address.
     */
    private var typeMap: Map<String, EDBLEDeviceType> = HashMap()

    /** The name of the device we are using.
     *  Also set from [device].*/
    var name : String? = null
        set(value) {
            field = value
            Log.e(TAG, "Name is now $value")
            // postValue may be called from any thread and delivers on the main thread; if several
            // values are posted before delivery, observers see only the last one.
            nameLiveData.postValue(value)
        }

    var address: String? = null

    /** RSSI*/
    var rssi : Int = 0
        set(value) {
            field = value
            Log.e(TAG, "rssi is now $value")
            rssiLiveData.postValue(value)
        }

    /**
     * The device this object is using.
     */
    var device: EDBLEDevice? = null
        set(value) {
            field = value
            // Setting a null device also sets name to null.
            name = value?.name
        }

    /**
     * Open so a subclass can supply its own maximum; volume is not clamped to these bounds in this
     * class.
     */
    open var maxVolume: Int = 0
    var minVolume:Int = 0

    /**
     * Receives the output data of this device.
     */
    var dataListener: EDPeripheralOutputDataPointListener? = null

    /**
     * Gets called on connect and disconnect attempts. Can be useful for updating UI
     */
    var connectListener: EDDeviceConnectListener? = null
    /**
     * Receives signal quality updates; handed to the ADPCM processing.
     */
    var signalQualityListener: EDPeripheralSignalQualityListener? = null

    /**
     * Declared before firmwareVersionLiveData and serialNumberLiveData because Kotlin runs
     * property initializers in declaration order, and both of those read this value.
     */
    private val deviceStateManager = edLibCore.deviceStateManager
    /**
     * Decodes the ADPCM packets received from the device.
     */
    protected var adpcmManager: ADPCMManager? = null

    /**
     * Bound to the main looper, so the notification retries posted here, and work posted on the
     * handler handed out by getADPCMHandler, run on the UI thread.
     */
    var handler: Handler = Handler(edLibCore.context.mainLooper)
    /**
     * Type of this device.
     */
    var type : EDBLEDeviceType = EDBLEDeviceType.UNKNOWN
        set(value) {field  = value
        // The type also selects notifyCharacteristics and the result of
        // getPeripheralTypeUsedByADPCM.
        peripheralTypeLiveData.postValue(value)}
    /**
     * Holds the connection state of this device.
     */
    var connectionState: EDLibCore.EDLibCoreConnectionState = EDLibCore.EDLibCoreConnectionState.NotConnected
        set(value) {
            field = value
            Log.e(TAG, "Connection state is now $value")
            connectionStateLiveData.postValue(value)
        }
    /**
     * Hold the volume level of the device
     */
     var volume = 0
        set(value) {
            field = value
            Log.e(TAG, "Volume is now $value")
            volumeLevelLiveData.postValue(value)
        }
    /**
     * Hold the firmware version of device
     */
    var firmwareVersion : String? = null
        set(value) {
            field = value
            Log.e(TAG, "Firmware version is now $value")
            firmwareVersionLiveData.postValue(value)
        }
    var serialNumber : String? = null
        set(value) {
            field = value
            Log.e(TAG, "Serial number is now $value")
            serialNumberLiveData.postValue(value)
        }

    val nameLiveData: MutableLiveData<String> = MutableLiveData()
    /**
     * Starts at NotConnected to match the field's default, so observers get a value before any
     * change.
     */
    val connectionStateLiveData: MutableLiveData<EDLibCore.EDLibCoreConnectionState> = MutableLiveData(EDLibCore.EDLibCoreConnectionState.NotConnected)

    /**
     * Owned by the core's device state manager, so firmware changes on this device reach anyone
     * observing that manager.
     */
    val firmwareVersionLiveData = deviceStateManager.firmwareVersionLiveData
    val peripheralTypeLiveData: MutableLiveData<EDBLEDeviceType> = MutableLiveData()
    val serialNumberLiveData = deviceStateManager.serialNumberLiveData
    val volumeLevelLiveData: MutableLiveData<Int> = MutableLiveData()
    val batteryLevelLiveData: MutableLiveData<Int> = MutableLiveData()
    val rssiLiveData: MutableLiveData<Int> = MutableLiveData()


    /**
     * Field injection: reading filter before the injector has run throws
     * UninitializedPropertyAccessException.
     */
    @Inject
    lateinit var filter: EDFilterCluster

    /**
     * Starts at 1 rather than 0 until the device reports a level.
     */
    var batteryLevel: Int = 1
        set(value) {
            field = value
            Log.e(TAG, "Battery level is now $value")
            batteryLevelLiveData.postValue(value)
        }
    /**
     * To keep track of the last sequence number to know if we missed any packets.
     */
    var sequenceNumber: Int = 0
    /**
     * Registered with the core in connect(); turns core callbacks into this device's state and
     * forwards them to connectListener with this EDDevice in place of the EDPeripheral.
     */
    private val connectionListener: EDPeripheralConnectListener =  object : EDPeripheralConnectListener {
        override fun connectedToDevice(peripheral: EDPeripheral) {
            sendAdpcmResetFromAdpcmManager(0)
            this@EDDevice.connectListener?.connectedToDevice(this@EDDevice)
        }

        override fun failedToConnectToDevice(
            adtLocalizedString: String,
            peripheral: EDPeripheral,
            peripheralType: String
        ) {
            // The failed state is set before the listener runs, so the listener can already read
            // it.
            connectionState = EDLibCore.EDLibCoreConnectionState.FailedConnection
            this@EDDevice.connectListener?.failedToConnectToDevice(adtLocalizedString,this@EDDevice,peripheralType)
        }

        override fun deviceDidDisconnect(peripheral: EDPeripheral, disconnectMessage: String) {
            connectionState = EDLibCore.EDLibCoreConnectionState.NotConnected
            // Stops the connection timeout so it cannot call cancelConnection after the link is
            // already gone.
            cancelConnectionTimer()
            this@EDDevice.connectListener?.deviceDidDisconnect(this@EDDevice, disconnectMessage)
        }
    }
    /**
     * Passes the output data on to [dataListener], or to the output data listener of [EDLibCore]
     * when no [dataListener] is set.
     */
    protected val internalDataListener: EDPeripheralOutputDataPointListener = object : EDPeripheralOutputDataPointListener {

        // Every method here checks dataListener on each call, so setting or clearing it switches
        // the target from the next data point on; if both it and the core listener are null, the
        // data is dropped.
        override fun deviceOutputtedFilteredAudioDataPoint(audioData: ShortArray) {
            if (dataListener != null) {
                dataListener?.deviceOutputtedFilteredAudioDataPoint(audioData)
            } else {
                edLibCore.outputDataListener?.deviceOutputtedFilteredAudioDataPoint(audioData)
            }
        }

        override fun deviceOutputtedFilteredAudioByte(audioData: ByteArray) {
            if (dataListener != null) {
                dataListener?.deviceOutputtedFilteredAudioByte(audioData)
            } else {
                edLibCore.outputDataListener?.deviceOutputtedFilteredAudioByte(audioData)
            }
        }

        override fun deviceOutputtedFilteredECGDataPoint(ecgData: ShortArray) {
            if (dataListener != null) {
                dataListener?.deviceOutputtedFilteredECGDataPoint(ecgData)
            } else {
                edLibCore.outputDataListener?.deviceOutputtedFilteredECGDataPoint(ecgData)
            }
        }

        override fun deviceOutputtedFilteredECGByte(ecgData: ByteArray) {
            if (dataListener != null) {
                dataListener?.deviceOutputtedFilteredECGByte(ecgData)
            } else {
                edLibCore.outputDataListener?.deviceOutputtedFilteredECGByte(ecgData)
            }
        }

        override fun deviceOutputtedUnfilteredAudioShort(ecgData: ShortArray) {
            if (dataListener != null) {
                dataListener?.deviceOutputtedUnfilteredAudioShort(ecgData)
            } else {
                edLibCore.outputDataListener?.deviceOutputtedUnfilteredAudioShort(ecgData)
            }
        }

        override fun deviceOutputtedUnfilteredAudioByte(ecgData: ByteArray) {
            if (dataListener != null) {
                dataListener?.deviceOutputtedUnfilteredAudioByte(ecgData)
            } else {
                edLibCore.outputDataListener?.deviceOutputtedUnfilteredAudioByte(ecgData)
            }
        }

        override fun deviceOutputtedUnfilteredECGShort(ecgData: ShortArray) {
            if (dataListener != null) {
                dataListener?.deviceOutputtedUnfilteredECGShort(ecgData)
            } else {
                edLibCore.outputDataListener?.deviceOutputtedUnfilteredECGShort(ecgData)
            }
        }

        override fun deviceOutputtedUnfilteredECGByte(ecgData: ByteArray) {
            if (dataListener != null) {
                dataListener?.deviceOutputtedUnfilteredECGByte(ecgData)
            } else {
                edLibCore.outputDataListener?.deviceOutputtedUnfilteredECGByte(ecgData)
            }
        }

        override fun deviceOutputtedData(filteredData: java.util.HashMap<String, ShortArray>) {
            if (dataListener != null) {
                dataListener?.deviceOutputtedData(filteredData)
            } else {
                edLibCore.outputDataListener?.deviceOutputtedData(filteredData)
            }
        }

        override fun onRecordingCommandReceived() {
            if (dataListener != null) {
                dataListener?.onRecordingCommandReceived()
            } else {
                edLibCore.outputDataListener?.onRecordingCommandReceived()
            }
        }
    }

    /**
     * Sends reported levels through the volume setter, so volumeLevelLiveData is updated too.
     */
    private val volumeListener: EDPeripheralVolumeListener = EDPeripheralVolumeListener {
        volume = it
    }
    open fun connect() {
        // Nothing happens unless both device and peripheral are set.
        device?.apply {

            // Registers for core state changes so onConnectionStateChanged keeps connectionState
            // in step with the core.
            edLibCore.addConnectionStateListener(this@EDDevice)

            peripheral?.apply {
                // Set the connection listener
                edLibCore.setConnectListener(connectionListener)
                // Scanning stops before the connect request; this object is passed as the
                // peripheral callback, so GATT events for this peripheral arrive here.
                bluetoothCentralManager?.stopScan()
                bluetoothCentralManager?.connectPeripheral(this, this@EDDevice)

                Log.e(TAG, "Initialized filter")

                Log.e(TAG, "LOOK WHO CONNECTED?!?!")
            }
        }
    }
    /**
     * Cancels the connection to the device.
     */
    open fun disconnect() {
        // Delegates to the core; connectionState changes only when the core reports back through
        // connectionListener or onConnectionStateChanged.
        edLibCore.cancelDeviceConnection()
    }

    /**
     * Clears the connect, output data and volume listeners of the core.
     */
    open fun destroy() {
        // Detaches this device's callbacks from the core; a later connect() sets the connect
        // listener again.
        edLibCore.setConnectListener(null)
        edLibCore.setOutputDataListener(null)
        edLibCore.setVolumeListener(null)
    }
    /**
     * Gets called when connection state changes and sets this device to the same state.
     */
    override fun onConnectionStateChanged(currentConnectionState: EDLibCore.EDLibCoreConnectionState?) {
        // A null state is ignored, leaving the previous one in place.
        currentConnectionState?.let {
            connectionState = currentConnectionState
        }
    }




    /**
     * Creates a convenient timer to let the connection process timeout.
     * @param time Time to the CountdownTimer
     * Has two functions cancel and start. To cancel and start the timer.
     */
    fun createConnectionTimer(time: Long) {
        Log.i(EDLibCore.TAG, "Creating connection timer for $type")
        // Ticks every 1001 ms, but onTick does nothing and only onFinish has an effect; each call
        // replaces the stored timer.
        connectionTimer = object : CountDownTimer(time, 1001) {
            override fun onTick(millisUntilFinished: Long) {
            }

            override fun onFinish() {
                Log.d(EDLibCore.TAG, "Connection Timeout")
                // If peripheral is null, the timeout ends without any action.
                peripheral?.apply {
                    connectionTimer?.cancel()
                    cancelConnection()
                }
            }
        }.also {
            // Starts immediately; a later startConnectionTimer restarts the countdown from its
            // full duration, as CountDownTimer.start does.
            it.start()
        }
    }

    /**
     * Cancel connection timer created when calling [createConnectionTimer]
     */
    fun cancelConnectionTimer() = connectionTimer?.cancel()

    /**
     * Start the connection timer.
     */
    fun startConnectionTimer() = connectionTimer?.start()

    fun setupNotifyCharacteristics() {
        // Each pair holds the characteristic UUID first and the service UUID second, matching
        // getCharacteristic(service, characteristic); pairs whose characteristic is not found are
        // skipped silently, and the result of setNotify arrives later through
        // onNotificationStateUpdateInternal.
        type.notifyCharacteristics.forEach {
            Timber.i("subscribing to notifications on %s", it.first)

            peripheral?.let { peripheral ->
                peripheral.getCharacteristic(it.second, it.first)?.let { characteristic ->
                    peripheral.setNotify(characteristic, true)
                }
            }
        }
    }

    open fun setDeviceVolumeLevel(volumeLevel: Int): Boolean {
        // The base device reports that the volume could not be set; subclasses with volume control
        // override this.
        return false
    }
    /**
     * When notifications on [compareUUID] were enabled, reports the device as connected.
     * On failure, enabling the notification is retried after a second.
     */
    fun onNotificationStateUpdateInternal(peripheral: BluetoothPeripheral, characteristic: BluetoothGattCharacteristic,
                                          compareUUID: UUID,
                                          status: GattStatus) {
        if (status == GattStatus.SUCCESS) {
            // The UUIDs are compared as strings, ignoring case; success on any other
            // characteristic does nothing here.
            if (characteristic.uuid.toString().equals(compareUUID.toString(), ignoreCase = true)) {
                // Restarts the timeout rather than stopping it, which gives the remaining setup a
                // fresh countdown.
                startConnectionTimer()

                // The EDPeripheral carries the peripheral's name and address, while its type and
                // last field are fixed values instead of this device's type.
                val edPeripheral = EDPeripheral(peripheral.name, peripheral.address,
                    EDBLEDeviceType.fromIntValue(0), 0)
                edLibCore.connectListener?.connectedToDevice(edPeripheral)
                // Publishes this EDDevice as the core's connected device.
                edLibCore.connectedDeviceLiveData.postValue(this)
            }
        } else {
            // Only characteristics listed for this type are retried; each retry runs on the
            // main-thread handler after 1000 ms and is scheduled again on every further failure,
            // with no limit.
            type.notifyCharacteristics.forEach {
                if (characteristic.uuid == it.first) {
                    handler.postDelayed({
                        peripheral.setNotify(characteristic, true)
                    }, 1000)
                }
            }
        }
    }

    protected fun processADPCM(value: ByteArray) {
        adpcmManager?.let { manager ->
            val packetSize = manager.packetLength
            // Integer division drops trailing bytes that do not fill a packet; for example, 45
            // bytes with packetLength 20 give 2 packets (bytes 0–19 and 20–39), and the last 5
            // bytes are ignored.
            val packetAmount = value.size / packetSize

            for (i in 0 until packetAmount) {
                val data = value.copyOfRange(i * packetSize, i*packetSize + packetSize)

                val adpcmPacket = ADPCMPacket(data)
                // Packets are passed in their order within value, together with the current
                // peripheral.
                adpcmManager?.receivePacket(adpcmPacket, peripheral)
            }
        }
    }

    /**
     * Increase the sequence number to the next value.
     */
    fun incSequenceNumber() {
        // Keeps the value in 0..15, starting from 0: for example, 14 becomes 15, and 15 wraps to
        // 0.
        sequenceNumber = (sequenceNumber + 1) % 0x10

    }


    /**
     * These ADPCMDependent getters let the ADPCM code read this device's state at the moment it
     * asks, without holding copies.
     */
    override fun getADPCMConnectionState(): EDLibCore.EDLibCoreConnectionState {
        return connectionState
    }

    override fun getADPCMSignalQualityListener(): EDPeripheralSignalQualityListener? {
        return signalQualityListener
    }

    override fun getADPCMHandler(): Handler? {
        return handler
    }

    /**
     * This class gives the ADPCM code no ECG filter.
     */
    override fun getECGFilterUsedByADPCM(): EDECGFilter? {
        return null
    }



    /**
     * Returns the core's filter cluster, not the injected filter field.
     */
    override fun getAudioFilterUsedByADPCM(): EDFilterCluster {
        return edLibCore.filter
    }

    override fun getFirmwareVersionUsedByADPCM(): String? {
        return firmwareVersion
    }

    /**
     * Get the type of the device being used by the ADPCM Class
     */
    override fun getPeripheralTypeUsedByADPCM(): EDLibCore.PeripheralType {
        // A when used as an expression over the enum must be exhaustive, so a new EDBLEDeviceType
        // constant needs a branch here before this compiles.
        return when (type) {
            EDBLEDeviceType.UNKNOWN -> EDLibCore.PeripheralType.noPeripheralPaired
            EDBLEDeviceType.CORE -> EDLibCore.PeripheralType.EkoCore
            EDBLEDeviceType.CORE2_DFU -> EDLibCore.PeripheralType.EkoCore2DFU
            EDBLEDeviceType.CORE2 -> EDLibCore.PeripheralType.EkoCore2
            EDBLEDeviceType.DUO -> EDLibCore.PeripheralType.EkoDuo
            EDBLEDeviceType.DUO_1_5 -> EDLibCore.PeripheralType.EkoDuo1_5
            EDBLEDeviceType.DUO_1_5_DFU -> EDLibCore.PeripheralType.EkoDuo1_5_DFU
        }
    }

    override fun sendAdpcmResetFromAdpcmManager(sequenceNumber: Byte) {
        TODO("Not yet implemented")
    }




    companion object {
        /**
         * Tag for this class's Log calls; the timer messages use EDLibCore.TAG instead.
         */
        const val TAG: String = "EDDevice"
    }
    private fun getTypeFor(address: String): EDBLEDeviceType? {
        return typeMap[address]
    }
}
