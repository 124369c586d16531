// Stand-in for part of the renamed stethoscope SDK (com.dorsazo.library) missing from the copy in the tree:
// the firmware update of the Duo 1.5, whose bootloader speaks the same protocol
// as the Core 2's.
package com.dorsazo.library.ota;

import android.bluetooth.BluetoothGattCharacteristic;
import android.content.Context;

public class Duo15OTAHandler extends CoreOTAHandler {

    public Duo15OTAHandler(Context context, EDOTAManager manager, BluetoothGattCharacteristic characteristic,
                           String filePath) {
        super(context, manager, characteristic, filePath);
    }
}
