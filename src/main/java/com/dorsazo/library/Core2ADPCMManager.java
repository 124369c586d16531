/*
 * ADPCM manager variant for 17-byte packets. It reads a 4-bit sequence number from the first byte
 * and passes it, with volume index 1, to the shared processPacket logic of ADPCMManager. A codec
 * reset reply is recognised by the top bit of the first byte, and the reset request is a single
 * byte.
 */
package com.dorsazo.library;

import android.util.Log;

import com.dorsazo.library.adpcm.ADPCMDependent;
import com.dorsazo.library.interfaces.EDPeripheralOutputDataPointListener;
import com.welie.blessed.BluetoothPeripheral;

public class Core2ADPCMManager extends ADPCMManager {

    public static final String TAG = "Core2ADPCMManager";


    public Core2ADPCMManager(EDLibCore libCore,
                             ADPCMDependent dependent,
                             EDPeripheralOutputDataPointListener datalistener) {
        super(libCore, dependent, datalistener);
    }

    @Override
    public void receivePacket(ADPCMPacket packet, BluetoothPeripheral peripheral) {
        byte sequenceNumber = packet.bytes[0];
        // Keeps the low four bits, so sequence numbers run from 0 to 15. A first byte of 0x3A
        // yields 0x0A, that is 10.
        sequenceNumber &= 0x0F;
        byte volumeIndex = 1;

        processPacket(packet, sequenceNumber, volumeIndex, peripheral);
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
        // An empty packet is never a reset reply. Otherwise the top bit of byte 0 decides, so 0x85
        // counts as one and 0x05 does not.
        return (packet.length != 0) && ((packet[0] & 0x80) != 0);
    }

    @Override
    public byte[] createCodecResetPacket(byte sequenceNumber) {
        // The array returned by the superclass is discarded, and only the call itself takes effect
        // here.
        super.createCodecResetPacket(sequenceNumber);
        Log.e(TAG, "Creating codec reset packet for Core2");

        // The single byte is 0x40 combined with the sequence number. With the 4-bit sequence 5,
        // the byte is 0x45.
        byte[] request = new byte[1];

        request[0] = 0x40;
        request[0] |= sequenceNumber;
        return request;
    }
}
