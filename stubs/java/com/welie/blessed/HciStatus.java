// Stand-in for com.welie.blessed.HciStatus (blessed-android 2.x): why a connection failed or ended.
package com.welie.blessed;

public enum HciStatus {
    /** No link to the device could be made. */
    CONNECTION_FAILED_ESTABLISHMENT
}
