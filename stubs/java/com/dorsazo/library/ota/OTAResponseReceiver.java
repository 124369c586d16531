// Stand-in for part of the renamed stethoscope SDK (com.dorsazo.library) missing from the copy in the tree:
// turns the bootloader's raw answer (EXTRA_BYTE_VALUE: 0x01, status, length,
// data, checksum, 0x17) into a status broadcast for EDOTAManager, posted so it follows the write that caused it.
package com.dorsazo.library.ota;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.Arrays;

public abstract class OTAResponseReceiver extends BroadcastReceiver {

    static final String EXTRA_STATUS = "EXTRA_STATUS";
    static final String EXTRA_DATA = "EXTRA_DATA";

    private final Handler mHandler = new Handler(Looper.getMainLooper());

    /** The action of the status broadcast this receiver sends. */
    protected abstract String statusAction();

    @Override
    public void onReceive(Context context, Intent intent) {
        byte[] value = intent.getByteArrayExtra("EXTRA_BYTE_VALUE");
        Intent status = new Intent(statusAction());
        if (value != null && value.length >= 7) {
            int length = (value[2] & 0xFF) | (value[3] & 0xFF) << 8;
            status.putExtra(EXTRA_STATUS, value[1] & 0xFF);
            status.putExtra(EXTRA_DATA, Arrays.copyOfRange(value, 4, Math.min(4 + length, value.length)));
        } else {
            status.putExtra(EXTRA_STATUS, -1);
        }
        mHandler.post(() -> context.sendBroadcast(status));
    }

    /** Drops status broadcasts not yet sent. */
    public void cancelTimer() {
        mHandler.removeCallbacksAndMessages(null);
    }
}
