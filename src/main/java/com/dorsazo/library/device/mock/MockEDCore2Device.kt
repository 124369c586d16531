/*
 * Simulates a connected device without Bluetooth by replaying bytes from a bundled raw resource as
 * audio packets. connect() loads the bytes and posts a runnable that feeds three 17-byte packets
 * into processADPCM every 20 ms. After 150 ms it marks the device Connected and initializes the
 * decoders. Each packet's first byte is overwritten with a sequence counter from 0 to 15. The top
 * bit of that byte is set on the first packet after the ADPCM manager requests a codec reset.
 * disconnect() removes the runnable, which stops the loop.
 */
package com.dorsazo.library.device.mock

import com.dorsazo.library.EDLibCore
import com.dorsazo.library.R
import com.dorsazo.library.device.EDCore2Device
import com.welie.blessed.BluetoothCentralManager
import com.welie.blessed.BluetoothPeripheral
import kotlin.math.min
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class MockEDCore2Device(libCore: EDLibCore, bluetoothPeripheral: BluetoothPeripheral?, centralManager: BluetoothCentralManager) : EDCore2Device(libCore, bluetoothPeripheral, centralManager) {
    /**
     * Holds the whole resource contents. It is null until connect(), or if reading failed; a run
     * then sends nothing but still reschedules.
     */
    private var audioData: ByteArray? = null
    private var audioIndex = 0
    private var sequenceNum = 1
    var active: Boolean = true
    /**
     * Starts true, so the very first packet carries the reset flag.
     */
    private var sendCodecReset = true

    init {
        name = "Mock Core 2"
        batteryLevel = 100
        volume = 5
        ancEnabled = true
        filterMode = 0
        address = "aa:aa:aa:aa:aa:aa"
        serialNumber = "fakeserial"
    }

    /**
     * Calling this function subscribes to the audio packets to read.
     */
    override fun connect() {
        // Reapplies fixed status values on each connect, replacing the init serial with a
        // different one and adding a firmware version.
        batteryLevel = 100
        volume = 5
        ancEnabled = true
        filterMode = 0
        address = "aa:aa:aa:aa:aa:aa"
        serialNumber = "03141992"
        firmwareVersion = "1.5.0"

        audioData = parseWavToByteArray()

        // Packet reading is posted right away below, so processADPCM can run before the state
        // turns Connected.
        CoroutineScope(Dispatchers.Main).launch {
            delay(150)
            connectionState = EDLibCore.EDLibCoreConnectionState.Connected
            adpcmManager?.initializeDecoders()
        }

        handler.post(readPacketsRunnable)
    }

    override fun disconnect() {
        handler.removeCallbacks(readPacketsRunnable)
        connectionState = EDLibCore.EDLibCoreConnectionState.NotConnected
    }

    /**
     * Only publishes the requested mode to observers; nothing is sent to hardware.
     */
    override fun setFilterMode(mode: EDLibCore.EDCore2FilterMode) {
        _filterModeLiveData.postValue(mode)
    }

    /**
     * Adopts the manager's counter value and flags the next packet as a codec reset.
     */
    override fun sendAdpcmResetFromAdpcmManager(sequenceNumber: Byte) {
        sequenceNum = sequenceNumber.toInt()
        sendCodecReset = true
    }

    private val readPacketsRunnable: Runnable = object : Runnable {
        override fun run() {
            audioData?.let {
                for (i in 1..3) {
                    // The reset flag applies to one packet only, then clears.
                    val codecResetSequenceMask = if (sendCodecReset) 0x80.toByte() else 0x00
                    sendCodecReset = false
                    val sequenceNumberByte = (codecResetSequenceMask.toInt() + sequenceNum).toByte()
                    // Example: with 100 bytes and audioIndex 90, end is 99 and the packet has 9
                    // bytes. end is then bumped to 100, so the index wraps to 0.
                    var end = min(17, it.size - 1 - audioIndex) + audioIndex
                    val packetArray = it.copyOfRange(audioIndex, end)
                    if (packetArray.size < 17) end++
                    packetArray[0] = sequenceNumberByte
                    processADPCM(packetArray)

                    val newIndex = end % it.size
                    audioIndex = newIndex

                    // The counter cycles 0 to 15, leaving the 0x80 bit free for the reset mask.
                    sequenceNum = (sequenceNum + 1) % 16
                }
            }

            handler.postDelayed(this, 20)
        }
    }

    private fun parseWavToByteArray(): ByteArray? {
        // Reads the whole resource into memory; any exception is printed and yields null.
        val inputStream = edLibCore.context.resources.openRawResource(R.raw.ble_raw_four)

        try {
            val buffer = inputStream.readBytes()
            inputStream.close()
            return buffer
        } catch (e: Exception) {
            e.printStackTrace()
            return null
        }
    }
}
