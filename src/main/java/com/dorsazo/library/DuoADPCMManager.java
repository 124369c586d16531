/*
 * ADPCM manager variant for 20-byte packets. It reads a 4-bit sequence number from the first byte,
 * passes volume index 4 to processPacket, and uses the default write type for audio. The ECG gain
 * depends on the firmware version: it is computed in the constructor and again whenever the
 * registered device-info listener reports a firmware version, and getPacketECGGain returns the
 * current value. The reset request packs the sequence number into its first byte.
 */
package com.dorsazo.library;

import android.bluetooth.BluetoothGattCharacteristic;

import com.dorsazo.library.adpcm.ADPCMDependent;
import com.dorsazo.library.interfaces.EDPeripheralDeviceInfoListener;
import com.dorsazo.library.interfaces.EDPeripheralOutputDataPointListener;
import com.dorsazo.library.models.DeviceInfo;
import com.welie.blessed.BluetoothPeripheral;

import java.util.Locale;

import timber.log.Timber;

public class DuoADPCMManager extends ADPCMManager {
    /**
     * Stays at 1 if no firmware version is available or if calibration throws before assigning a
     * value.
     */
    private float mEcgGain = 1;

    public DuoADPCMManager(EDLibCore libCore,
                           ADPCMDependent dependent,
                           EDPeripheralOutputDataPointListener datalistener) {
        super(libCore, dependent, datalistener);
        audioCharacteristicWriteType = BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT;
        // Runs before the listener is registered, so the gain first reflects whatever version the
        // dependent already reports. Later firmware callbacks recompute it.
        calibrateEcgGain();
        mLibCore.addDeviceInfoListener(listener);
    }

    /**
     * Field initializers run right after the super call and before the constructor body, so this
     * listener already exists when the constructor registers it.
     */
    private final EDPeripheralDeviceInfoListener listener = new EDPeripheralDeviceInfoListener() {
        @Override
        public void onFirmwareVersionRetrieved(String version) {
            // Of all the callbacks, only this one has an effect; the rest are empty.
            calibrateEcgGain();
        }

        @Override
        public void onChargingStatusRetrieved(EDLibCore.EDChargingStatus charging) {
        /* no-op */
        }

        @Override
        public void onDeviceInfoRetrieved(DeviceInfo deviceInfo) {
        /* no-op */
        }

        @Override
        public void onDeviceTypeRetrieved(EDLibCore.PeripheralType peripheralType) {
        /* no-op */
        }

        @Override
        public void onExtendedMTUSupportDetected(boolean isExtendedMTUSupported) {
        /* no-op */
        }

        @Override
        public void onFirmwareUpdateSupported(boolean isSupported) {
            /* no-op */
        }

        @Override
        public void onHardwareRevisionRetrieved(String version) {
            /* no-op */
        }

        @Override
        public void onSerialRetrieved(String serial) {
            /* no-op */
        }
    };

    public EDPeripheralDeviceInfoListener getDeviceInfoListener() {
        return listener;
    }

    /**
     * Picks the ECG gain from the firmware's major and minor version.
     */
    private void calibrateEcgGain() {
        // Any exception raised while reading or parsing the version leaves the previous gain
        // unchanged.
        try {
            String version = dependent.getFirmwareVersionUsedByADPCM();
            if (version != null) {
                // Lower-cases the string and strips spaces, the words eko and duo, and every v.
                // For example, "Eko DUO v3.5" becomes "eko duo v3.5", then "ekoduov3.5", then
                // "v3.5", and finally "3.5".
                version = version.toLowerCase(Locale.ROOT)
                        .replace(" ", "")
                        .replace("eko", "")
                        .replace("duo", "")
                        .replace("v.", "")
                        .replace("v", "")
                        .trim();

                // split takes a regular expression, so the dot is escaped. A missing or
                // non-numeric part stays 0: "3" gives major 3 and minor 0, and "abc" gives 0 and
                // 0.
                String[] split = version.split("\\.");
                int majorVersion = 0;
                int minorVersion = 0;
                try {
                    majorVersion = Integer.parseInt(split[0]);
                } catch (NumberFormatException | ArrayIndexOutOfBoundsException ex) {
                    Timber.d("majorVersion " + majorVersion + " not parseable to int");
                }

                try {
                    minorVersion = Integer.parseInt(split[1]);
                } catch (NumberFormatException | ArrayIndexOutOfBoundsException ex) {
                    Timber.d("minorVersion " + minorVersion + " not parseable to int");
                }

                // "2.9" gives 41, "3.3" gives 1.0, and both "3.4" and "4.0" give 1.6. An
                // unparseable version counts as major 0, so it also gets 41.
                if (majorVersion < 3) {
                    mEcgGain = 41;
                } else if ((majorVersion == 3)
                        && (minorVersion < 4)) {
                    mEcgGain = 1.0f;
                } else {
                    mEcgGain = 1.6f;
                }
            }

        } catch (Exception ex) {
            Timber.e(ex, "Attempting to get Duo version");
        }
    }


    @Override
    public void receivePacket(ADPCMPacket packet, BluetoothPeripheral peripheral){
        byte sequenceNumber = packet.bytes[0];
        sequenceNumber &= 0x0F;
        // Same low-nibble sequence layout as Core2, but with volume index 4 instead of 1.
        byte volumeIndex = 4;
        processPacket(packet, sequenceNumber, volumeIndex, peripheral);
    }

    @Override
    public float getPacketECGGain() {
        return mEcgGain;
    }

    @Override
    public int getPacketAudioGain() {
        return 1;
    }

    @Override
    public int getPacketLength() {
        return 20;
    }

    @Override
    final boolean isCodecResetResponse(byte[] packet) {
        // An empty array is never a reset reply. Otherwise bit 7 of byte 0 decides.
        return (packet.length != 0) && ((packet[0] & 0x80) != 0);
    }

    @Override
    public byte[] createCodecResetPacket(byte sequenceNumber) {
        super.createCodecResetPacket(sequenceNumber);
        Timber.e("Creating codec reset packet for Duo");
        byte[] request = new byte[4];
        request[0] = (byte) 0x80; // start with codec reset / leaky bit
        request[1] = 0;
        request[2] = 0;
        request[3] = 0; // all zero until 4th byte
        // The sequence fills the low bits under the 0x80 flag. Sequence 7 gives a first byte of
        // 0x87.
        request[0] |= sequenceNumber;
        return request;
    }
}
