// Stand-in for com.ihealth.communication.manager.iHealthDevicesCallback (iHealth device SDK): what the devices manager
// reports to a registered client. Every method does nothing unless overridden. Status codes are the manager's
// DEVICE_STATE_* constants.
package com.ihealth.communication.manager;

import java.util.Map;

public abstract class iHealthDevicesCallback {

    public void onScanDevice(String mac, String deviceType, int rssi, Map manufactorData) {
    }

    public void onDeviceConnectionStateChange(String mac, String deviceType, int status, int errorID) {
    }

    /** The manager reports through this one; by default it passes the change on without the extra data. */
    public void onDeviceConnectionStateChange(String mac, String deviceType, int status, int errorID,
                                              Map manufactorData) {
        onDeviceConnectionStateChange(mac, deviceType, status, errorID);
    }

    public void onUserStatus(String username, int userStatus) {
    }

    public void onDeviceNotify(String mac, String deviceType, String action, String message) {
    }

    public void onScanError(String errorInfo, long reconnectTime) {
    }

    public void onScanFinish() {
    }
}
