/*
 * Describes one implantable device record as Gson reads it from JSON, together with its change-log
 * entries and linked procedures. SerializedName maps the snake_case keys onto camelCase fields,
 * and fields without it, such as created_by or udi_di, must match the JSON key exactly. Most
 * values, including several flags, are kept as text. The class is Serializable, so whole records
 * can go through Java serialization.
 */
package fragments.ImplantableDevices.model;

import com.google.gson.annotations.SerializedName;

import fragments.ProcedureOrders.model.Procedure;

import java.io.Serializable;
import java.util.ArrayList;

@SuppressWarnings("unused")
public class ImplantableDevice implements Serializable {

    public String di;

    public String udi;

    /**
     * Kept as text, like isImplantable and isSupplied below and unlike the boolean flags further
     * down, so callers compare strings rather than test a boolean.
     */
    @SerializedName("implant_flag")
    public String implantableFlag;

    public String id;

    public String description;

    @SerializedName("device_name")
    public String deviceName;

    @SerializedName("is_implantable")
    public String isImplantable;

    @SerializedName("mri_safety")
    public String mriSafety;

    @SerializedName("is_supplied")
    public String isSupplied;

    public String active;

    public String created;

    @SerializedName("expiration_date")
	public String expirationDate;

    @SerializedName("version_number")
	public String versionNumber;

    public String created_by;

    public String updated;

    public String updated_by;

    @SerializedName("company_name")
	public String companyName;

    @SerializedName("brand_name")
	public String brandName;

    public String comments;

    @SerializedName("device_for_measure_title")
	public String deviceForMeasureTitle;

    @SerializedName("implantable_device_id")
    public String implantableDeviceId;

    public String udi_di;

    @SerializedName("lot_number")
    public String lotNumber;

    @SerializedName("serial_number")
    public String serialNumber;

    @SerializedName("manufacturing_date")
    public String manufacturingDate;

    @SerializedName("recorded_date")
	public String recordedDate;

    public String pid;

    @SerializedName("change_log")
	public ArrayList<ChangeLog> changeLog;

    @SerializedName("procedure_objects")
	public ArrayList<Procedure> procedureObjects;

    @SerializedName("practice_id")
	public String practiceId;

    @SerializedName("donation_id")
	public String donationId;

    @SerializedName("issuing_agency")
	public String issuingAgency;

    /**
     * Gson leaves these primitives false when their key is missing from the JSON.
     */
    @SerializedName("is_expired")
	public boolean isExpired;

    @SerializedName("nrl_labeled")
	public boolean nrlLabeled;

    @SerializedName("device_hctp")
	public boolean deviceHctp;

    /**
     * Filled from the device_for_measure key, while device_for_measure_title goes to
     * deviceForMeasureTitle.
     */
    @SerializedName("device_for_measure")
	public String trackerSlug;

	public String updated_by_name;

	public String created_by_name;

    public String imei;

    /**
     * With no SerializedName, Gson sets these only from keys named isChecked and isExpanded;
     * otherwise they start false.
     */
    public boolean isChecked;

    public boolean isExpanded;

    /**
     * Non-static inner class for one change-log entry, recording a field's old and new value and
     * who created the entry.
     */
    public class ChangeLog {

        public String id;
        public String created_by;
        @SerializedName("old_value")
        public String oldValue;
        @SerializedName("new_value")
        public String newValue;
        public String message;
        @SerializedName("field_type")
        public String fieldType;
        @SerializedName("field_updated")
        public String fieldUpdated;
        @SerializedName("patient_device_id")
        public String patientDeviceId;
        public boolean active;
        public String created;
        public String created_by_name;
    }

}
