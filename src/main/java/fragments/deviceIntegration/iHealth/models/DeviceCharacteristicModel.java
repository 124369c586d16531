/*
 * Holds one scanned device's name, type, selection flag and MAC, plus the server's link record
 * once it has been looked up. The MAC is stored without Constants.COLON separators, so the short
 * display suffix and the equality check both work on the bare address. Two models are equal
 * exactly when their MACs match.
 */
package fragments.deviceIntegration.iHealth.models;

import java.io.Serializable;

import util.utilities.Constants;
import util.utilities.TextUtils;

public class DeviceCharacteristicModel implements Serializable {
    String deviceName;
    long deviceType;
    boolean isSelected;
    String deviceMac;

    private iHealthLinkDeviceData linkData;

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public long getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(long deviceType) {
        this.deviceType = deviceType;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }

    public String getDeviceMac() {
        return TextUtils.getValidText(deviceMac);
    }

    public String getMacLast6Char() {
        // Keeps the last six characters of the stored MAC, so a twelve-character address gives its
        // final six. A MAC of six characters or fewer, or an invalid one, is returned as
        // getDeviceMac gives it.
        return TextUtils.isValidValues(deviceMac) && deviceMac.length() > 6 ? getDeviceMac().substring(getDeviceMac().length() - 6) : getDeviceMac();
    }

    public void setDeviceMac(String deviceMac) {
        // Removes every Constants.COLON before storing, so addresses written with or without
        // separators compare equal afterwards.
        this.deviceMac = TextUtils.isValidValues(deviceMac) && deviceMac.contains(Constants.COLON) ? deviceMac.replaceAll(Constants.COLON, "") : deviceMac;
    }


    public String getDeviceDisplayNameMac() {
        return getDeviceName() + " " + getMacLast6Char();
    }

    public void setLinkedData(iHealthLinkDeviceData data) {
        this.linkData = data;
    }

    public iHealthLinkDeviceData getLinkData() {
        return linkData;
    }

    public boolean isValidLinkedData() {
        // True once setLinkedData has stored a non-null record; iHealthDeviceSearchDataModel uses
        // this to put such devices first.
        return getLinkData() != null;
    }

    @Override
    public boolean equals(Object object) {
        if (this == object) {
            return true;
        }
        if (object == null || getClass() != object.getClass()) {
            return false;
        }
        DeviceCharacteristicModel that = (DeviceCharacteristicModel) object;
        // Only the MAC decides equality, so the same device found twice matches whatever its name,
        // type or selection.
        return TextUtils.areTwoStringEqual(getDeviceMac(), that.getDeviceMac());
    }
}
