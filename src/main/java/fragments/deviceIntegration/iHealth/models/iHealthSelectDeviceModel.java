/*
 * Holds the shared selection, which is the device the user picked and the patient linked to it.
 * The validity checks read through getInstance, so a patient counts only while a device is also
 * selected. onClear drops the device and the instance, so the next getInstance starts with
 * neither.
 */
package fragments.deviceIntegration.iHealth.models;

import models.Patient;

public class iHealthSelectDeviceModel {
    DeviceCharacteristicModel selectDevice;

    public void setSelectDevice(DeviceCharacteristicModel selectDevice) {
        this.selectDevice = selectDevice;
    }

    Patient linkedPatient;

    public Patient getLinkedPatient() {
        return linkedPatient;
    }

    public void setLinkedPatient(Patient linkedPatient) {
        this.linkedPatient = linkedPatient;
    }

    private static iHealthSelectDeviceModel ourInstance = new iHealthSelectDeviceModel();

    public static iHealthSelectDeviceModel getInstance() {
        if (ourInstance == null) {
            ourInstance = new iHealthSelectDeviceModel();
        }
        return ourInstance;
    }

    private iHealthSelectDeviceModel() {
    }

    public void onClear() {
        if (selectDevice != null) {
            selectDevice = null;
        }
        ourInstance = null;

    }


    public boolean isValidDevice() {
        return getInstance().selectDevice != null;
    }

    public boolean isValidPatient() {
        // A stored patient is ignored unless a device is selected too.
        return isValidDevice() && getInstance().linkedPatient != null;
    }

    public String getSelectedPatId() {
        // Returns an empty string unless both a device and a patient are set.
        return isValidPatient() ? getInstance().linkedPatient.pid : "";
    }
}
