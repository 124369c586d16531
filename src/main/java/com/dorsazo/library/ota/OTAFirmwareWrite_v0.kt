/*
 * Builds firmware-update command packets and writes them to a BLE GATT characteristic through
 * EDOTAManager.writeOTABootLoaderCommand. Each public method fills one frame with a fixed layout:
 * 0x01, a command code, a two-byte little-endian payload length, the payload, a two-byte
 * little-endian checksum, and a final 0x17. The checksum comes from
 * ConvertUtils.calculateCheckSum2. Its type is parsed from a hex string, and it is computed before
 * the checksum bytes are filled in. The class keeps no state between calls, so the order of
 * commands is left to the caller.
 */
package com.dorsazo.library.ota

import android.bluetooth.BluetoothGattCharacteristic
import android.util.Log
import com.dorsazo.library.utils.ConvertUtils

/**
 * Both properties are fixed at construction, and every command method writes its packet to
 * otaCharacteristic through otaManager.
 */
class OTAFirmwareWrite_v0 (val otaCharacteristic: BluetoothGattCharacteristic, val otaManager: EDOTAManager) {

    companion object {
        const val TAG = "OTAFirmwareWrite_v0"
    }

    // 生成的packet中长度与checksum均为小端格式
    private val RADIX_HEX = 16
    /**
     * Count of bytes after the checksummed region: the two checksum bytes and the final 0x17.
     * packetSize minus this is the index where the checksum starts.
     */
    private val NON_CHECKSUMMABLE_SIZE = 3

    // firmware VERIFY_CHECKSUM 校验固件checksum
    fun OTAVerifyCheckSumCmd(checkSumType: String) {
        // An empty payload gives 7 bytes: a 4-byte header, 2 checksum bytes and 1 trailing byte,
        // so checkSumOffset is 4.
        val packetSize = 7
        val checkSumOffset = packetSize - NON_CHECKSUMMABLE_SIZE
        val packet = ByteArray(packetSize)
        packet[0] = 0x01
        packet[1] = 0x31
        packet[2] = 0x00  // 数据长度
        packet[3] = 0x00
        // Computed while indices 4 to 6 are still zero, so the checksum bytes never feed into
        // their own value.
        val checkSum = ConvertUtils.calculateCheckSum2(checkSumType.toInt(RADIX_HEX), packet, checkSumOffset)
        // Low byte first: a checksum of 0x1234 puts 0x34 at index 4 and 0x12 at index 5.
        packet[4] = checkSum.toByte()
        packet[5] = (checkSum shr 8).toByte()
        packet[6] = 0x17
        Log.d(TAG, "OTAVerifyCheckSumCmd")
        otaManager.writeOTABootLoaderCommand(otaCharacteristic, packet)
    }

    // firmware GET_FLASH_SIZE 获取flash大小
    fun OTAGetFlashSizeCmd(checkSumType: String, data: ByteArray) {
        // Payload length plus 7 framing bytes, so a 2-byte payload gives a 9-byte packet and
        // checkSumOffset 6.
        val packetSize = data.size + 7
        val checkSumOffset = packetSize - NON_CHECKSUMMABLE_SIZE
        val packet = ByteArray(packetSize)
        packet[0] = 0x01
        packet[1] = 0x32
        // Only the low 16 bits of the size fit into indices 2 and 3, so the length field matches
        // the payload only up to 65535 bytes.
        packet[2] = data.size.toByte()
        packet[3] = (data.size shr 8).toByte()
        var index = 4
        data.forEach { datum ->
            packet[index++] = datum
        }
        val checkSum = ConvertUtils.calculateCheckSum2(checkSumType.toInt(RADIX_HEX), packet, checkSumOffset)
        packet[index++] = checkSum.toByte()
        packet[index++] = (checkSum shr 8).toByte()
        packet[index] = 0x17
        Log.d(TAG, "OTAGetFlashSizeCmd")
        otaManager.writeOTABootLoaderCommand(otaCharacteristic, packet)
    }

    // firmware ENTER_BOOTLOADER 进入bootloading模式
    fun OTAEnterBootLoaderCmd(checkSumType: String, securityKey: ByteArray?) {
        // Byte.SIZE_BYTES is 1, so this is the key length. A null key gives a zero-length payload
        // and a 7-byte packet.
        val securitySize = securityKey?.let { it.size * Byte.SIZE_BYTES } ?: 0
        val packetSize = securitySize + 7
        val checkSumOffset = packetSize - NON_CHECKSUMMABLE_SIZE
        val packet = ByteArray(packetSize)
        packet[0] = 0x01
        packet[1] = 0x38
        packet[2] = securitySize.toByte()
        packet[3] = (securitySize shr 8).toByte()
        var index = 4
        // 安全密钥按逆序写入
        securityKey?.let {
            // Copies from the last key byte down to the first, so a key [A, B, C] lands as C, B, A
            // at indices 4 to 6.
            var sIndex = securityKey.size - 1
            while (sIndex >= 0) {
                packet[index++] = securityKey[sIndex--]
            }
        }
        val checkSum = ConvertUtils.calculateCheckSum2(checkSumType.toInt(RADIX_HEX), packet, checkSumOffset)
        packet[index++] = checkSum.toByte()
        packet[index++] = (checkSum shr 8).toByte()
        packet[index] = 0x17
        Log.e(TAG, "OTAEnterBootLoaderCmd")
        otaManager.writeOTABootLoaderCommand(otaCharacteristic, packet)
    }

    // firmware GET_APP_STATUS 获取固件的状态
    fun OTAGetAppStatusCmd(checkSumType: String, appId: Byte) {
        // The one-byte payload is appId, so the length field is 0x01, 0x00 and the packet is 8
        // bytes in total.
        val packetSize = 8
        val checkSumOffset = packetSize - NON_CHECKSUMMABLE_SIZE
        val packet = ByteArray(packetSize)
        packet[0] = 0x01
        packet[1] = 0x33
        packet[2] = 0x01
        packet[3] = 0x00
        packet[4] = appId
        val checkSum = ConvertUtils.calculateCheckSum2(checkSumType.toInt(RADIX_HEX), packet, checkSumOffset)
        packet[5] = checkSum.toByte()
        packet[6] = (checkSum shr 8).toByte()
        packet[7] = 0x17
        Log.d(TAG, "OTAGetAppStatusCmd")
        otaManager.writeOTABootLoaderCommand(otaCharacteristic, packet)
    }

    // firmware SET_ACTIVE_APP 设置活动运行的固件区
    fun OTASetActiveAppCmd(checkSumType: String, appId: Byte) {
        // Same 8-byte layout as OTAGetAppStatusCmd; only the command code 0x36 differs.
        val packetSize = 8
        val checkSumOffset = packetSize - NON_CHECKSUMMABLE_SIZE
        val packet = ByteArray(packetSize)
        packet[0] = 0x01
        packet[1] = 0x36
        packet[2] = 0x01
        packet[3] = 0x00
        packet[4] = appId
        val checkSum = ConvertUtils.calculateCheckSum2(checkSumType.toInt(RADIX_HEX), packet, checkSumOffset)
        packet[5] = checkSum.toByte()
        packet[6] = (checkSum shr 8).toByte()
        packet[7] = 0x17
        Log.d(TAG, "OTASetActiveAppCmd")
        otaManager.writeOTABootLoaderCommand(otaCharacteristic, packet)
    }

    // firmware SEND_DATA 发送固件数据
    fun OTASendDataCmd(checksumType: String, data: ByteArray) {
        // Same framing as OTAGetFlashSizeCmd with command 0x37. The caller decides how much
        // firmware data goes into one packet.
        val packetSize = data.size + 7
        val checkSumOffset = packetSize - NON_CHECKSUMMABLE_SIZE
        val packet = ByteArray(packetSize)
        packet[0] = 0x01
        packet[1] = 0x37
        packet[2] = data.size.toByte()
        packet[3] = (data.size shr 8).toByte()
        var index = 4
        data.forEach { datum ->
            packet[index++] = datum
        }
        val checkSum = ConvertUtils.calculateCheckSum2(checksumType.toInt(RADIX_HEX), packet, checkSumOffset)
        packet[index++] = checkSum.toByte()
        packet[index++] = (checkSum shr 8).toByte()
        packet[index] = 0x17
        Log.d(TAG, "OTASendDataCmd send size--->$packetSize")
        otaManager.writeOTABootLoaderCommand(otaCharacteristic, packet)
    }

    // firmware PROGRAM_ROW 写入flash row
    fun OTAProgramRowCmd(checkSumType: String, rowMSB: Long, rowLSB: Long, arrayID: Int, data: ByteArray) {
        // The payload is arrayID, rowMSB, rowLSB, then the row data. A 128-byte row gives length
        // 131 (0x83, 0x00), a 138-byte packet and checkSumOffset 135.
        val packetSize = (3 + data.size) + 7
        val checkSumOffset = packetSize - NON_CHECKSUMMABLE_SIZE
        val packet = ByteArray(packetSize)
        packet[0] = 0x01
        packet[1] = 0x39
        packet[2] = (3 + data.size).toByte()
        // shr binds more loosely than +, so this shifts the whole sum 3 + data.size.
        packet[3] = (3 + data.size shr 8).toByte()
        packet[4] = arrayID.toByte()
        // toByte keeps only the lowest 8 bits of each Long row value.
        packet[5] = rowMSB.toByte()
        packet[6] = rowLSB.toByte()
        var index = 7
        data.forEach { datum ->
            packet[index++] = datum
        }
        val checkSum = ConvertUtils.calculateCheckSum2(checkSumType.toInt(RADIX_HEX), packet, checkSumOffset)
        packet[index++] = checkSum.toByte()
        packet[index++] = (checkSum shr 8).toByte()
        packet[index] = 0x17
        Log.d(TAG, "OTAProgramRowCmd send size--->$packetSize")
        otaManager.writeOTABootLoaderCommand(otaCharacteristic, packet)
    }

    // firmware VERIFY_ROW 验证flash row
    fun OTAVerifyRowCmd(checkSumType: String, rowMSB: Long, rowLSB: Long, model: OTAFlashRowModel_v0) {
        // Fixed 10-byte packet whose 3-byte payload is the array id and the two row bytes, with no
        // row data.
        val packetSize = 10
        val checkSumOffset = packetSize - NON_CHECKSUMMABLE_SIZE
        val packet = ByteArray(packetSize)
        packet[0] = 0x01
        packet[1] = 0x3A
        packet[2] = 3
        packet[3] = 0x00
        // Only arrayId is read from the model; the row bytes come from the rowMSB and rowLSB
        // parameters.
        packet[4] = model.arrayId.toByte()
        packet[5] = rowMSB.toByte()
        packet[6] = rowLSB.toByte()
        val checkSum = ConvertUtils.calculateCheckSum2(checkSumType.toInt(RADIX_HEX), packet, checkSumOffset)
        packet[7] = checkSum.toByte()
        packet[8] = (checkSum shr 8).toByte()
        packet[9] = 0x17
        Log.d(TAG, "OTAVerifyRowCmd")
        otaManager.writeOTABootLoaderCommand(otaCharacteristic, packet)
    }

    // firmware EXIT_BOOTLOADER 离开bootloading模式
    fun OTAExitBootloaderCmd(checkSumType: String) {
        val packetSize = 7
        val checkSumOffset = packetSize - NON_CHECKSUMMABLE_SIZE
        val packet = ByteArray(packetSize)
        packet[0] = 0x01
        packet[1] = 0x3B
        packet[2] = 0x00 // 数据长度
        packet[3] = 0x00
        val checkSum = ConvertUtils.calculateCheckSum2(checkSumType.toInt(RADIX_HEX), packet, checkSumOffset)
        packet[4] = checkSum.toByte()
        packet[5] = (checkSum shr 8).toByte()
        packet[6] = 0x17
        Log.d(TAG, "OTAExitBootloaderCmd")
        // Unlike every other command here, this passes true as a third argument to
        // writeOTABootLoaderCommand.
        otaManager.writeOTABootLoaderCommand(otaCharacteristic, packet, true)
    }
}
