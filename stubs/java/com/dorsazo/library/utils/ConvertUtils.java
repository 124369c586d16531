// Stand-in for part of the renamed stethoscope SDK (com.dorsazo.library) missing from the copy in the tree:
// byte helpers of the firmware update.
package com.dorsazo.library.utils;

public class ConvertUtils {

    private ConvertUtils() {
    }

    /** The bootloader checksum of the first size bytes: type 0 the two's complement of their sum, else CRC-16/CCITT. */
    public static int calculateCheckSum2(int checkSumType, byte[] data, int size) {
        if (checkSumType == 0) {
            int sum = 0;
            for (int i = 0; i < size; i++) {
                sum += data[i] & 0xFF;
            }
            return (1 + ~sum) & 0xFFFF;
        }
        int crc = 0xFFFF;
        for (int i = 0; i < size; i++) {
            crc ^= (data[i] & 0xFF) << 8;
            for (int bit = 0; bit < 8; bit++) {
                crc = (crc & 0x8000) != 0 ? (crc << 1) ^ 0x1021 : crc << 1;
            }
        }
        return crc & 0xFFFF;
    }

    public static String byteArrayToHex(byte[] bytes) {
        StringBuilder hex = new StringBuilder();
        for (byte b : bytes) {
            hex.append(String.format("%02X ", b));
        }
        return hex.toString().trim();
    }
}
