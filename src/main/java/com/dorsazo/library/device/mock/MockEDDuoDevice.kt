/*
 * Simulates a connected device by replaying a bundled raw resource as fixed 20-byte packets.
 * connect() loads the bytes and posts a runnable that passes three consecutive packets unchanged
 * to processADPCM every 20 ms. After 150 ms it marks the device Connected and initializes the
 * decoders. When fewer than 20 bytes remain, playback restarts at offset 0 and the ADPCM manager
 * is reset for mocking. disconnect() removes the runnable, which ends the loop.
 */
package com.dorsazo.library.device.mock

import com.dorsazo.library.EDLibCore
import com.dorsazo.library.R
import com.dorsazo.library.device.EDDuoDevice
import com.welie.blessed.BluetoothCentralManager
import com.welie.blessed.BluetoothPeripheral
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class MockEDDuoDevice(libCore: EDLibCore, bluetoothPeripheral: BluetoothPeripheral?, centralManager: BluetoothCentralManager) : EDDuoDevice(libCore, bluetoothPeripheral, centralManager) {

    var active: Boolean = true
    /**
     * Null until connect(), or when reading the resource fails; each run then does nothing but
     * reschedule.
     */
    private var packetData: ByteArray? = null
    private var audioIndex = 0

    private var sequenceNum = 1
    private var sendCodecReset = true

    init {
        name = "Mock Duo"
        batteryLevel = 100
        volume = 5
        filterMode = 0
        address = "bb:bb:bb:bb:bb:bb"
        serialNumber = "fakeserial"
    }

    /**
     * Calling this function subscribes to the audio packets to read.
     */
    override fun connect() {
        // Reapplies fixed status values, swapping the init serial for another and setting a
        // firmware version.
        batteryLevel = 100
        volume = 5
        filterMode = 0
        address = "bb:bb:bb:bb:bb:bb"
        serialNumber = "11021964"
        firmwareVersion = "3.8"

        packetData = parsePacketCaptureToByteArray()

        // Reading is posted immediately below, ahead of this delayed switch to Connected.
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
     * Only publishes the requested mode to observers.
     */
    override fun setFilterMode(mode: EDLibCore.EDDuoFilterMode) {
        _filterModeLiveData.postValue(mode)
    }

    override fun sendAdpcmResetFromAdpcmManager(sequenceNumber: Byte) {
        sequenceNum = sequenceNumber.toInt()
        sendCodecReset = true
    }

    private val readPacketsRunnable: Runnable = object : Runnable {
        override fun run() {
            for (i in 1..3) {
                packetData?.let {
                    // Trailing bytes short of a full packet are skipped. Example: with 50 bytes,
                    // packets start at 0 and 20; at 40 the check fails and reading restarts at 0.
                    // adpcmManager must be non-null here, or the assertion throws.
                    if (audioIndex + 20 > packetData!!.size) {
                        audioIndex = 0
                        adpcmManager!!.resetForMocking()
                    }

                    val startIndex = audioIndex
                    val endIndex = startIndex + 20
                    // Sent exactly as captured; no sequence byte is written into it.
                    val rangeArray = it.copyOfRange(startIndex, endIndex)
                    processADPCM(rangeArray)

                    audioIndex += 20
                }
            }

            // Reschedules itself until disconnect() removes it.
            handler.postDelayed(this, 20)
        }
    }

    private fun parsePacketCaptureToByteArray(): ByteArray? {
        // Reads the whole resource into memory; any exception is printed and yields null.
        val inputStream = edLibCore.context.resources.openRawResource(R.raw.ble_raw_five)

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
