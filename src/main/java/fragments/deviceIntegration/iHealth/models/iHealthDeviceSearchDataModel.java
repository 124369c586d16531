/*
 * Keeps one shared list of devices found during a scan. A new entry replaces any earlier entry
 * with the same MAC, and devices that already carry link data go to the front. getDevices and
 * getDevice return an empty list or null instead of failing when nothing is stored. onClear
 * empties the list and drops the shared instance, so the next getInstance starts afresh.
 */
package fragments.deviceIntegration.iHealth.models;

import java.util.ArrayList;

import util.utilities.TextUtils;
import util.utilities.listAdapterUtil.ListUtil;

public class iHealthDeviceSearchDataModel {
    private static iHealthDeviceSearchDataModel ourInstance = new iHealthDeviceSearchDataModel();
    ArrayList<DeviceCharacteristicModel> devices;

    public static iHealthDeviceSearchDataModel getInstance() {
        if (ourInstance == null) {
            ourInstance = new iHealthDeviceSearchDataModel();
        }
        return ourInstance;
    }

    private iHealthDeviceSearchDataModel() {
        devices = new ArrayList<>();
    }

    public void addDevice(DeviceCharacteristicModel item) {
        if (item == null) {
            return;
        }
        if (devices == null) {
            devices = new ArrayList<>();
        }
        // Drops any earlier entry with the same MAC, so a re-scanned device appears once and
        // carries its newest data.
        devices.removeIf(obj -> TextUtils.isValidValues(obj.getDeviceMac(), item.getDeviceMac())
                && TextUtils.areTwoStringEqual(obj.getDeviceMac(), item.getDeviceMac()));
        // Linked devices are inserted at index 0, so they are listed before unlinked ones, with
        // the most recently added linked device first.
        if (item.isValidLinkedData()) {devices.add(0, item);} else {devices.add(item);}
    }

    public ArrayList<DeviceCharacteristicModel> getDevices() {
        return isValidDevices() ? devices : new ArrayList<>();
    }

    public void onClear() {
        if (devices != null) {
            devices.clear();
        }
        ourInstance = null;
    }

    public DeviceCharacteristicModel getDevice(int pos) {
        // Returns null for a position past the end; pos must not be negative.
        return pos < getDevices().size() ? getDevices().get(pos) : null;
    }


    public void clearDevices() {
        if (isValidDevices()) {
            getInstance().devices.clear();
        }
    }

    public boolean isValidDevices() {
        return ListUtil.isValidList(getInstance().devices);
    }


}
