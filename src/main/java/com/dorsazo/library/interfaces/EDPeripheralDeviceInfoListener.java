/*
 * Deprecated listener that gets device details one callback per item: type, serial, hardware
 * revision, firmware version, charging status, and whether extended MTU and firmware updates are
 * supported.
 */
package com.dorsazo.library.interfaces;

import com.dorsazo.library.EDLibCore;
import com.dorsazo.library.models.DeviceInfo;

@Deprecated
public interface EDPeripheralDeviceInfoListener {
    @Deprecated
    public void onDeviceInfoRetrieved(DeviceInfo deviceInfo);
    public void onDeviceTypeRetrieved(EDLibCore.PeripheralType type);
    public void onSerialRetrieved(String serial);
    public void onHardwareRevisionRetrieved(String hardwareRevision);
    public void onFirmwareVersionRetrieved(String firmwareVersion);
    public void onExtendedMTUSupportDetected(boolean isSupported);
    public void onFirmwareUpdateSupported(boolean isSupported);
    public void onChargingStatusRetrieved(EDLibCore.EDChargingStatus chargingStatus);
}
