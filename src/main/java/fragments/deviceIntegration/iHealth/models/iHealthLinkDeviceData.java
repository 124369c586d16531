/*
 * Gson-mapped record of a device-to-patient link returned by the server. Its snake_case JSON keys
 * map to camel-case fields, and it may carry a nested patient.
 */
package fragments.deviceIntegration.iHealth.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import models.Patient;

public class iHealthLinkDeviceData implements Serializable {
    public String id;
    public String pid;
    @SerializedName("practice_id")
    public String practiceId;
    @SerializedName("device_mac")
    public String deviceMac;
    @SerializedName("device_name")
    public String deviceName;
    public String active; public String created; @SerializedName("created_by")
    public String createdBy; @SerializedName("updated_by")
    public String updatedBy; public String updated;

    /**
     * True only when the reply included a patient object.
     */
    public boolean isValidPatient() {
        return patient != null;
    }

    public Patient getPatient() {
        return patient;
    }

    private Patient patient;
}
