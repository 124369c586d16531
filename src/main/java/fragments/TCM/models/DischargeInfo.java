/*
 * A Gson-mapped record of one discharge. It holds discharge and admission dates, codes and
 * locations, the contact-attempt count, follow-up flags stored as strings, audit fields, nested
 * lists of contacts, problems, appointments, encounters, referrals and labs, and medication data.
 * It is Serializable, and clone makes a shallow copy, so the copy and the original share every
 * list and the medications object.
 */
package fragments.TCM.models;

import com.google.gson.annotations.SerializedName;

import fragments.CCM.problems.models.ProblemData;
import fragments.Calendar.models.Appointment;
import fragments.Referral.model.ReferralsObject;
import fragments.eRx.models.ErxMedData;
import fragments.encounter.models.EncounterData;

import java.io.Serializable;
import java.util.ArrayList;

import models.Labs.LabOrder;

public class DischargeInfo implements Serializable, Cloneable {
    /**
     * A fixed serialVersionUID keeps serialized data readable as long as the fields stay
     * compatible.
     */
    public static final long serialVersionUID = 1L;
    /**
     * These three fields have no annotation, so they map to JSON keys of the same names. The list
     * adapter shows complexity as High only for "high" and as Moderate for any other value.
     */
    public String id, pid, complexity;
    @SerializedName("discharge_date")
    public String dischargeDate;
    @SerializedName("discharge_source")
    public String dischargeSource;
    @SerializedName("discharge_from")
    public String dischargeFrom;
    @SerializedName("discharge_from_location")
    public String dischargeFromLocation;
    @SerializedName("discharge_to")
    public String dischargeTo;
    @SerializedName("discharge_to_location")
    public String dischargeToLocation;
    @SerializedName("admission_date")
    public String admissionDate;
    @SerializedName("admission_to")
    public String admissionTo;
    @SerializedName("admission_location")
    public String admissionLocation;
    @SerializedName("admission_comments")
    public String admissionComments;
    /**
     * This is a primitive int, so a record built without this key keeps 0.
     */
    @SerializedName("no_of_contacts")
    public int numberOfContact;
    @SerializedName("contacted_success")
    public String contactedSuccess;
    /**
     * These yes/no answers are kept as raw strings, and nothing here reads their values.
     */
    @SerializedName("is_medication_change")
    public String isMedicationChange;
    @SerializedName("is_patient_need_referal")
    public String isPatientNeedReferal;
    @SerializedName("is_patient_need_lab")
    public String isPatientNeedLab;
    @SerializedName("tcm_visit")
    public String tcmVisit;
    public String provider, status;
    public String notes, created;
    @SerializedName("created_by")
    public String createdBy;
    public String updated;
    @SerializedName("updated_by")
    public String updatedBy;
    @SerializedName("is_deleted")
    public String isDeleted;
    @SerializedName("is_active")
    public String isActive;
    @SerializedName("contact_info")
    public ArrayList<TCMContactModel> contactInfo = new ArrayList<>();
    @SerializedName("problems")
    public ArrayList<ProblemData> problems = new ArrayList<>();
    @SerializedName("appointments")
    public ArrayList<Appointment> appointments = new ArrayList<>();
    @SerializedName("encounters")
    public ArrayList<EncounterData> encounters = new ArrayList<>();
    @SerializedName("referrals")
    public ArrayList<ReferralsObject> referrals = new ArrayList<>();
    @SerializedName("labs")
    public ArrayList<LabOrder> labs = new ArrayList<>();
    @SerializedName("medications")
    public ErxMedData medications = new ErxMedData();

    @Override
    public DischargeInfo clone() {
        try {
            return (DischargeInfo) super.clone();
        } catch (CloneNotSupportedException e) {
            // This cannot happen while the class implements Cloneable, and it is rethrown
            // unchecked so callers need no try block.
            throw new RuntimeException(e);
        }
    }
}
