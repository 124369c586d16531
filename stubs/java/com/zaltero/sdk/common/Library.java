// Stand-in for the renamed PDF SDK (com.zaltero.sdk). The SDK's licence check. It stays in force: this build holds no
// licence the SDK accepts, so every serial number and key is refused with the invalid-licence error code, and the
// app's PDF editor stops behind it.
package com.zaltero.sdk.common;

public class Library {

    /** The SDK's error code for a serial number / key pair it does not accept. */
    private static final int ERR_INVALID_LICENSE = 7;

    private Library() {
    }

    /** Unlocks the SDK for a licensed serial number and key; answers 0 on success, an error code otherwise. */
    public static int initialize(String sn, String key) {
        return ERR_INVALID_LICENSE;
    }
}
