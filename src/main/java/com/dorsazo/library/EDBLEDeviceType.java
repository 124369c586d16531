package com.dorsazo.library;

import android.bluetooth.le.ScanResult;
import android.os.ParcelUuid;
import android.util.Log;
import android.util.Pair;

import com.welie.blessed.BluetoothPeripheral;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Enum representing the different types of devices and bootloaders accepted by the library.
 */
public enum EDBLEDeviceType {
    /**
     * Enum representing an unknown device discovered by the library.
     */
    UNKNOWN(),
    /**
     * Enum representing an Eko CORE.
     */
    CORE(),

    /**
     * Enum representing a DUO
     */
    DUO(),

    /**
     * Enum representing an Eko CORE 2.
     */
    CORE2(),

    /**
     * Enum representing a DFU bootloader for the Eko CORE 2.
     */
    CORE2_DFU(),

    /**
     * Enum representing a DUO 1.5
     */
    DUO_1_5(),

    /**
     * Enum representing a DFU bootloader for the DUO 1.5
     */
    DUO_1_5_DFU();


    /**
     * Returns a hard-coded int associated with this enum-class type. Used to convert an enum type to an int if needed in the SDK
     *
     * @return an int value associated with this device type; -1 if enum type not found.
     */
    public int getIntValue() {
        // These codes must match fromIntValue; change both together, or stored ints will map to a
        // different type.
        switch (this) {
            case CORE:
                return 4;

            case DUO:
                return 5;

            case CORE2:
                return 6;

            case CORE2_DFU:
                return 7;

            case DUO_1_5:
                return 8;

            case DUO_1_5_DFU:
                return 9;

            case UNKNOWN:
            default:
                return -1;
        }
    }

    /**
     * If this device type is notifiable, returns a list of pairs of
     * {@link java.util.UUID} containing this peripheral's notifiable
     * characteristics.
     *
     * @return The list of pairs of notifiable characteristics.
     * Will be an empty when this peripheral does not support notifications.
     */
    public List<Pair<UUID, UUID>> getNotifyCharacteristics() {
        // Built fresh on each call, so callers may modify it. Each pair holds the characteristic
        // first, then its service.
        List<Pair<UUID, UUID>> notifiableChars = new ArrayList<>();

        switch (this) {
            case DUO:
            case CORE:
            case DUO_1_5:
                notifiableChars.add(new Pair<>(EDLibCore.CORE_DUO_CHAR_UUID, EDLibCore.CORE_DUO_SVC_UUID));
                break;

            case CORE2:
                notifiableChars.add(new Pair<>(EDLibCore.CORE2_ADPCM_CHAR_UUID, EDLibCore.CORE2_DATA_SVC_UUID));
                notifiableChars.add(new Pair<>(EDLibCore.CORE2_BATTERY_LEVELS_CHAR_UUID, EDLibCore.CORE2_BATTERY_LEVELS_SVC_UUID));
                notifiableChars.add(new Pair<>(EDLibCore.CORE2_VOLUME_CHAR_UUID, EDLibCore.CORE2_DATA_SVC_UUID));
                notifiableChars.add(new Pair<>(EDLibCore.CORE2_RECORDING_STATE_CHAR_UUID, EDLibCore.CORE2_DATA_SVC_UUID));
                notifiableChars.add(new Pair<>(EDLibCore.CORE2_FILTER_SETTING_CHAR_UUID, EDLibCore.CORE2_DATA_SVC_UUID));

                break;


            // Both bootloaders notify on the CORE2 bootloader characteristic.
            case CORE2_DFU:
            case DUO_1_5_DFU:
                notifiableChars.add(new Pair<>(EDLibCore.CORE2_BOOTLOADER_CHAR_UUID, EDLibCore.CORE2_BOOTLOADER_SVC_UUID));
                break;

            case UNKNOWN:
            default:
                break;
        }

        return notifiableChars;
    }


    /**
     * Reverses getIntValue only for 4 to 9 and -1; every other int becomes UNKNOWN.
     */
    public static EDBLEDeviceType fromIntValue(int value) {

        switch (value) {
            case 4:
                return EDBLEDeviceType.CORE;

            case 5:
                return EDBLEDeviceType.DUO;

            case 6:
                return EDBLEDeviceType.CORE2;

            case 7:
                return EDBLEDeviceType.CORE2_DFU;

            case 8:
                return EDBLEDeviceType.DUO_1_5;

            case 9:
                return EDBLEDeviceType.DUO_1_5_DFU;

            case -1:
            default:
                return EDBLEDeviceType.UNKNOWN;
        }
    }

    /**
     * Takes its decision from the first advertised service that matches. Note that the EKO
     * bootloader service maps to CORE2_DFU.
     */
    static EDBLEDeviceType from(BluetoothPeripheral peripheral, ScanResult scanResult) {
        List<ParcelUuid> uuids = scanResult.getScanRecord().getServiceUuids();
        Log.d("FIRMWARE", "Is this DFU? ");
        // the first advertised service that identifies a device type decides it
        for (ParcelUuid uuid : uuids) {
            // Both sides are lower-cased, so letter case in the advertised UUID does not matter.
            String desc = uuid.getUuid().toString().toLowerCase();
            Log.d("FIRMWARE", "Detected service " + desc);
            if (desc.equals(EDLibCore.CORE2_DATA_SVC_UUID.toString().toLowerCase())) {
                return CORE2;
            } else if (desc.equals(EDLibCore.EKO_BOOTLOADER_SVC_UUID.toString().toLowerCase())) {
                return CORE2_DFU;
            } else if (desc.equals(EDLibCore.CORE_DUO_SVC_UUID.toString().toLowerCase())) {

                // The shared CORE/DUO service is told apart by name. Without a name, or with a
                // name that matches neither check, the loop moves on to the next service.
                if (peripheral.getName() != null) {
                    if (peripheral.getName().toLowerCase().contains("eko core")) {
                        return EDBLEDeviceType.CORE;
                    } else if (peripheral.getName().toLowerCase().contains("eko duo")) {
                        // A Duo whose name contains "dfu" on the shared service is reported as the
                        // DUO 1.5 bootloader.
                        if (peripheral.getName().toLowerCase().contains("dfu")) {
                            return DUO_1_5_DFU;
                        } else {
                            return DUO;
                        }
                    }
                }
            } else if (desc.equals(EDLibCore.DUO_1_5_SVC_ID.toString().toLowerCase())) {
                return DUO_1_5;
            } else if (desc.equalsIgnoreCase(EDLibCore.DUO_1_5_DFU_SVC_ID.toString().toLowerCase())) {
                Log.d("FIRMWARE", "Detected service of a DUO 1.5 DFU - Sending DUO 1.5 DFU as type");
                return DUO_1_5_DFU;
            }
        }

        // Reached when no service identifies a type, including the shared service with an
        // unmatched name.
        return EDBLEDeviceType.UNKNOWN;
    }
}
