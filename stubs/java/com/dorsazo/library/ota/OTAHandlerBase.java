// Stand-in for part of the renamed stethoscope SDK (com.dorsazo.library) missing from the copy in the tree:
// a firmware update handler, which writes a firmware file to the device's
// bootloader one command at a time and moves on as the bootloader answers.
package com.dorsazo.library.ota;

import android.bluetooth.BluetoothGattCharacteristic;
import android.content.Context;
import android.os.Bundle;

public abstract class OTAHandlerBase {

    protected final Context mContext;
    protected final EDOTAManager mManager;
    protected final BluetoothGattCharacteristic mCharacteristic;
    protected final String mFilePath;

    protected OTAHandlerBase(Context context, EDOTAManager manager, BluetoothGattCharacteristic characteristic,
                             String filePath) {
        mContext = context;
        mManager = manager;
        mCharacteristic = characteristic;
        mFilePath = filePath;
    }

    /** Reads the firmware file and sends the first bootloader command. */
    public abstract void prepareFileWrite();

    /** Handles the bootloader's answer (extras of OTAResponseReceiver) to the command sent in the given state. */
    public abstract void processOTAStatus(String state, Bundle extras);
}
