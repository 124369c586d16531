/*
 * ADPCM manager variant for 17-byte packets. It takes the sequence number from bits 3 to 6 of the
 * second byte, uses volume index 1, and writes the audio characteristic without waiting for a
 * response. A reset reply is recognised by the top bit of the first byte. Unlike the Core2 and Duo
 * variants, the reset request is a fixed four-byte packet that carries no sequence number.
 */
package com.dorsazo.library;

import android.bluetooth.BluetoothGattCharacteristic;

import com.dorsazo.library.adpcm.ADPCMDependent;
import com.dorsazo.library.interfaces.EDPeripheralOutputDataPointListener;
import com.welie.blessed.BluetoothPeripheral;

public class CoreADPCMManager extends ADPCMManager {

    public static final String TAG = "CoreADPCMManager";

    public CoreADPCMManager(EDLibCore libCore,
                            ADPCMDependent dependent,
                            EDPeripheralOutputDataPointListener datalistener) {
        super(libCore, dependent, datalistener);
        // Assigned after the base constructor has run, so this value is the one that stands.
        audioCharacteristicWriteType = BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE;
    }

    @Override
    public void receivePacket(ADPCMPacket packet, BluetoothPeripheral peripheral){
        // Packets need at least two bytes. Masking with 0x78 keeps bits 3 to 6 and clears any sign
        // extension, and the shift brings the result into the range 0 to 15. A second byte of 0x2C
        // masks to 0x28 and shifts to 5.
        int sequenceNumber = packet.bytes[1];
        sequenceNumber &= 0x78;
        sequenceNumber = sequenceNumber >> 3;
        byte volumeIndex = 1;
        processPacket(packet, (byte) sequenceNumber, volumeIndex, peripheral);
    }

    @Override
    public int getPacketAudioGain() {
        return 1;
    }

    @Override
    public int getPacketLength() {
        return 17;
    }

    @Override
    final boolean isCodecResetResponse(byte[] packet) {
        // An empty packet is never a reset reply. Otherwise only bit 7 of the first byte is
        // tested.
        return (packet.length != 0) && ((packet[0] & 0x80) != 0);
    }

    @Override
    public byte[] createCodecResetPacket(byte sequenceNumber) {
        super.createCodecResetPacket(sequenceNumber);
        byte[] request = new byte[4];
        request[0] = (byte) 0x80;
        request[1] = 0;
        request[2] = 0;
        request[3] = 0;
        return request;
    }
}
