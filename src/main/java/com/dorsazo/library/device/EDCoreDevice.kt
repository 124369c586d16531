/*
 * Drives one connected peripheral whose ADPCM audio arrives as notifications on a single GATT
 * characteristic, and writes volume and codec-reset commands back to that characteristic.
 * Construction injects dependencies and installs an ADPCM manager. Service discovery sets up the
 * connection timer and subscribes to notifications. Each notification then restarts that timer and
 * passes its bytes to processADPCM. Commands use write-without-response, so the device sends no
 * GATT reply.
 */
package com.dorsazo.library.device

import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattService
import android.util.Log
import com.dorsazo.library.ADPCMManager
import com.dorsazo.library.AudioInterface
import com.dorsazo.library.Core2ADPCMManager
import com.dorsazo.library.CoreADPCMManager
import com.dorsazo.library.EDLibCore
import com.welie.blessed.BluetoothCentralManager
import com.welie.blessed.BluetoothPeripheral
import com.welie.blessed.GattStatus
import com.welie.blessed.WriteType
import java.util.UUID

/**
 * Handles Data Packets Coming In From Peripheral
 */
class EDCoreDevice(libCore: EDLibCore, peripheral: BluetoothPeripheral?, bluetoothCentralManager: BluetoothCentralManager?)
    : EDDevice(libCore, peripheral, bluetoothCentralManager) {

    companion object {
        val TAG = "EDCoreDevice"

        val CORE_DUO_SVC_UUID = UUID.fromString("5bf6e500-9999-11e3-a116-0002a5d5c51b".uppercase())
        val CORE_DUO_CHAR_UUID = UUID.fromString("ba9c5360-9999-11e3-966f-0002a5d5c51b".uppercase())
        /**
         * Highest volume level this device reports through maxVolume; EDDuoDevice uses 11.
         */
        val MAX_VOLUME = 6
    }

    init {
        edLibCore.component.inject(this)
        // Installed at construction, so the fallback in onServicesDiscovered runs only if
        // adpcmManager has become null by discovery time.
        adpcmManager = CoreADPCMManager(libCore, this, internalDataListener)
    }

    override var maxVolume: Int = MAX_VOLUME

    override fun onServicesDiscovered(peripheral: BluetoothPeripheral) {
        Log.e(EDCore2Device.TAG, "Discovering services in device ${javaClass.name}")

        // Runs only when no manager exists at discovery; it creates one and resets the shared
        // audio output.
        adpcmManager?:run{
            adpcmManager = Core2ADPCMManager(edLibCore, this, dataListener)
            AudioInterface.getInstance().resetAudio()
        }

        // Created here; onCharacteristicUpdate restarts it on every notification.
        createConnectionTimer(6000L)

        val coreDuoService: BluetoothGattService? = peripheral.getService(CORE_DUO_SVC_UUID)
        // Without this service nothing is subscribed, so no notifications or timer restarts
        // follow.
        coreDuoService?.run {
            setupNotifyCharacteristics()
        }

    }

    override fun onNotificationStateUpdate(peripheral: BluetoothPeripheral, characteristic: BluetoothGattCharacteristic, status: GattStatus) {
        onNotificationStateUpdateInternal(peripheral, characteristic, CORE_DUO_CHAR_UUID, status)
    }

    override fun onCharacteristicUpdate(peripheral: BluetoothPeripheral, value: ByteArray, characteristic: BluetoothGattCharacteristic, status: GattStatus) {
        // Cancelling and then starting restarts the timer, so it can expire only after
        // notifications stop arriving.
        cancelConnectionTimer()
        startConnectionTimer()

        processADPCM(value)
    }

    /**
     * Builds command and Sends Set Volume Command to Connected Peripheral
     *
     * @param volumeLevel Volume level to send
     */
    override fun setDeviceVolumeLevel(volumeLevel: Int): Boolean {
        // Byte 1 holds the level offset by 128 and masked to 8 bits: volume 3 gives 131, stored as
        // the signed byte -125. Bytes 2 and 3 stay zero.
        var command = byteArrayOf(0x0, ((volumeLevel + 128) and 0xff).toByte(), 0x0, 0x0)
        val commandShift = 0x00
        // OR with 0 leaves the value unchanged, so byte 0 is the current sequence number, which is
        // then advanced.
        command[commandShift] = (commandShift or sequenceNumber.toInt()).toByte()
        incSequenceNumber()

        // Returns false when there is no peripheral or no characteristic; the sequence number has
        // already advanced in either case.
        val characteristic = peripheral?.getCharacteristic(CORE_DUO_SVC_UUID, CORE_DUO_CHAR_UUID) ?: return false
        return peripheral?.writeCharacteristic(characteristic, command, WriteType.WITHOUT_RESPONSE) ?: false
    }

    override fun sendAdpcmResetFromAdpcmManager(sequenceNumber: Byte) {
        // Posted to the handler, so the reset is built and written on the handler's thread; it
        // returns quietly if the peripheral or manager is gone by then.
        handler.post(Runnable {
            val connectedPeripheral: BluetoothPeripheral = peripheral ?: return@Runnable
            val adpcmManager: ADPCMManager = adpcmManager ?: return@Runnable
            // Decoders are reinitialized only while not rendering, so an active decode is left
            // alone.
            if (!adpcmManager.isRendering) {
                adpcmManager.initializeDecoders()
            }

            val command: ByteArray = adpcmManager.createCodecResetPacket(sequenceNumber)

            // EDDuoDevice's UUIDs hold the same strings as this class's own.
            val characteristic = connectedPeripheral.getCharacteristic(EDDuoDevice.CORE_DUO_SVC_UUID, EDDuoDevice.CORE_DUO_CHAR_UUID)
            // The manager's sequence number advances even when the characteristic is missing and
            // nothing is written.
            adpcmManager.incSequenceNumber()
            characteristic?.let {
                Log.d(javaClass.name, "jmz Sending Codec Reset to device with seq # " + sequenceNumber);
                connectedPeripheral.writeCharacteristic(characteristic, command, WriteType.WITHOUT_RESPONSE)
            }
        })
    }
}
