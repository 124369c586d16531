/*
 * Models one calendar appointment as Gson reads it, mapping snake_case keys onto Java fields, with
 * nested provider, patient, encounter, billing, copay, task and triage data. Helper methods derive
 * display values (cancel reason, encounter type, comment history) and pick the first provider or
 * patient from their lists. Other helpers answer validity questions before callers touch nested
 * objects. Transient flags hold UI state that neither Gson nor Java serialization carries, and
 * clone makes a shallow copy that shares every nested object and list with the original.
 */
package fragments.Calendar.models;

import com.google.gson.annotations.SerializedName;

import fragments.CCM.PlanWizard.models.InsuranceMeta;
import fragments.Calendar.oakmed.models.LastNextAppointment;
import fragments.ESuperBill.model.BillCharge;
import fragments.ESuperBill.model.Copay;
import fragments.TaskAndAlert.models.TaskAndAlertModel;
import fragments.encounter.models.EncounterData;

import java.io.Serializable;
import java.util.ArrayList;

import models.Patient;
import models.Provider;

import util.utilities.Constants;
import util.utilities.TextUtils;
import util.utilities.listAdapterUtil.ListUtil;

public class Appointment implements Serializable, Cloneable {
    private static final long serialVersionUID = 1L;

    public String id;
    @SerializedName("user_id")
    public String userId;
    /**
     * getProvider uses only the first entry, so the list order decides which provider an
     * appointment reports.
     */
    public ArrayList<Provider> providers;
    @SerializedName("location_id")
    public String locationId;
    @SerializedName("startdate")
    public String startDate;
    @SerializedName("start_time")
    public String startTime;

    @SerializedName("startTime_ampm")
    public String startTimeAmPm;
    @SerializedName("enddate")
    public String endDate;

    @SerializedName("endTime_ampm")
    public String endTimeAmPm;
    public String title;
    public String duration;

    @SerializedName("duration_formated")
    public String durationFormatted;

    public String reason;
    public String comments;
    public String encounter;

    /**
     * Transient, so Gson and Java serialization both exclude it, and it is false again after any
     * deserialization.
     */
    public transient boolean fromProNote = false;
    public String status;
    @SerializedName("reason_title")
    public String reasonTitle = "";
    public String role;
    @SerializedName("provider_color")
    public String providerColor;
    @SerializedName("encounter_type")
    public String encounterType;
    @SerializedName("encounter_type_title")
    public String encounterTypeTitle;

    @SerializedName("encounter_type_color")
    public String encounterTypeColor;

    @SerializedName("role_color")
    public String roleColor;
    @SerializedName("encounter_type_text_color")
    public String encTypeTxtColor;

    @SerializedName("triage_label_color")
    public String triageLabelColor;

    @SerializedName("appointment_status_color")
    public String appointmentStatusColor;

    @SerializedName("appointment_status_text_color")
    public String appointmentStatusTextColor;

    @SerializedName("triage_label")
    public String triageLabel;

    @SerializedName("location_name")
    public String locationName;

    @SerializedName("encounter_type_awv")
    public boolean encTypeAwv;

    @SerializedName("appointment_type_id")
    public String appointmentTypeId;

    @SerializedName("appointment_type_title")
    public String appointmentTypeTitle;

    @SerializedName("conf_call")
    public String conCall;
    @SerializedName("week_days")
    public String weekDays;
    @SerializedName("is_recurring")
    public String isRecurring;
    @SerializedName("repeat_until")
    public String repeatUntil;
    @SerializedName("repeat_until_val")
    public String repeatUntilVal;
    @SerializedName("repeat_frequency")
    public String repeatFrequency;
    @SerializedName("repeat_unit")
    public String repeatUnit;
    @SerializedName("provider_role")
    public String providerRole;
    @SerializedName("notify_user")
    public String notifyUser;
    @SerializedName("snomed_code")
    public String snoMedCode;
    public String created;
    @SerializedName("matching_patients")
    public ArrayList<Patient> matchingPatients;
    public ArrayList<Patient> patients;

    /**
     * Transient UI state that resets to false whenever the object is rebuilt from JSON or from a
     * serialized stream.
     */
    public transient boolean isSectionOpen = false;
    @SerializedName("encounter_data")
    public EncounterData encounterData;
    @SerializedName("cancelled_reason")
    public String cancelReason;
    @SerializedName("cancelled_reason_text")
    public String cancelReasonText;

    @SerializedName("visit_request")
    public VisitRequest visitRequest;
    /**
     * Declared as Object, so Gson stores whatever generic structure the JSON holds here instead of
     * a typed class.
     */
    @SerializedName("initiated_by")
    public Object initiatedBy;

    @SerializedName("triage_history")
    public ArrayList<TriageComment> commentHistory;

    @SerializedName("dialogue_id")
    public String callingDialogId;
    public String pid;

    @SerializedName("is_active")
    public boolean isActive;

    @SerializedName("no_external_guest")
    public String externalGuestCount;

    @SerializedName("external_guest_detail")
    public ArrayList<ExternalUser> externalUsers;

    @SerializedName("is_deleted")
    public boolean isDeleted;

    @SerializedName("ChargeSheet")
    public BillCharge chargeBill;
    public boolean isChecked;
    public boolean mapped;

    @SerializedName("Task")
    public ArrayList<TaskAndAlertModel> tasks;

    @SerializedName("follow_up_text")
    public String encFollowUpText = "";

    @SerializedName("arrived_time")
    public String arrivedTime;

    @SerializedName("checked_in_time")
    public String checkedInTime = "";

    @SerializedName("checked_out_time")
    public String checkedOutTime = "";

    @SerializedName("completed_time")
    public String completedTime = "";
    @SerializedName("exam_room")
    public String examRoom = "";
    @SerializedName("wait_time")
    public String waitTime = "";
    @SerializedName("early_time")
    public String earlyTime = "";
    @SerializedName("exam_time")
    public String examInTime = "";
    @SerializedName("total_time")
    public String totalTime = "";
    @SerializedName("pre_exam_time")
    public String preExamInTime;
    @SerializedName("post_exam_time")
    public String postExamInTime;
    public String displayTimer;

    public transient boolean isMap = false;

    /* Advance Copay */

    @SerializedName("copay")
    public String copayAmount;

    @SerializedName("copay_data")
    public Copay copay;

    @SerializedName("copay_type")
    public String copayType;
    @SerializedName("advance")
    public String advanceAmount;

    @SerializedName("insurances_data")
    public ArrayList<InsuranceMeta> chargeInsurances;

    @SerializedName("advances_data_test")
    public ArrayList<Copay> advances;

    public boolean isValidCopay() {
        return copay != null;
    }

    /**
     * Returns the first advance flagged is_default, otherwise the first in the list; advances must
     * be non-null and non-empty, or the loop or get(0) throws.
     */
    public Copay getDefaultAdvance() {
        for (Copay advance: advances) {
            if (advance.is_default) {
                return advance;
            }
        }
        return advances.get(0);
    }

    /**
     * Joins the reason and the free text with an HTML line break when both exist, e.g. "No show"
     * and "Sick" give "No show<br>Sick". With only one present it returns that one, and it returns
     * "" when neither is valid.
     */
    public String getCancelReason() {
        if (TextUtils.isTextValid(cancelReason)) {
            String res = cancelReason;
            if (TextUtils.isTextValid(cancelReasonText)) {
                res = res + "<br>" + this.cancelReasonText;
            }
            return res;
        }

        if (TextUtils.isTextValid(this.cancelReasonText)) {
            return this.cancelReasonText;
        }
        return "";
    }

    /**
     * Matches either the type title "Dental" in any case or the type id "2", so a record with only
     * one of them set still qualifies.
     */
    public boolean isDental() {
        return TextUtils.areTwoStrEqIgnore(appointmentTypeTitle, "Dental") ||
                TextUtils.areTwoStrEqIgnore(appointmentTypeId, "2");
    }

    public boolean isProfessional() {
        return TextUtils.areTwoStrEqIgnore(appointmentTypeTitle, "Professional");
    }

    public boolean isValidBill() {
        return chargeBill != null;
    }

    /**
     * Requires both a valid encounter string and a parsed encounterData, so isEncStatusCheck never
     * dereferences a null encounterData.
     */
    public boolean isValidEnc() {
        return TextUtils.isTextValid(encounter) && encounterData != null;
    }

    /**
     * True only for a valid encounter whose status is "signed", compared without regard to case.
     */
    public boolean isEncStatusCheck() {
        if (isValidEnc()) {
            return TextUtils.areTwoStrEqIgnore(encounterData.status, "signed");
        } else return false;
    }

    public boolean isValidTasks() {
        return ListUtil.isValidList(tasks);
    }

    /**
     * Checks the encounter id with TextUtils.isPositiveInt instead of isTextValid, and does not
     * need encounterData.
     */
    public boolean isValidEncId() {
        return TextUtils.isPositiveInt(encounter);
    }

    public boolean commentHistoryValid() {
        return ListUtil.isValidList(commentHistory);
    }

    /**
     * Uses only the first history entry's comment, followed by Constants.NEW_LINE; an empty or
     * null history gives "".
     */
    public String getCommentsHistory() {
        StringBuilder stringBuilder = new StringBuilder("");
        if (commentHistoryValid()) {
            stringBuilder.append(commentHistory.get(0).comment)
                    .append(Constants.NEW_LINE);
        }
        return stringBuilder.toString();
    }

    /**
     * Returns the first provider itself, not a copy, after writing this appointment's locationId
     * and locationName into it, so the Provider object held in the list is changed. With no
     * providers, a new empty Provider is returned.
     */
    public Provider getProvider() {
        Provider provider = new Provider();
        if (ListUtil.isValidList(providers)) {
            provider = providers.get(0);
            provider.locationId = locationId;
            provider.locationName = locationName;
        }
        return provider;
    }

    /**
     * Calls getProvider twice, so the location fields are written each time; returns "" when the
     * id is not valid text.
     */
    public String getProviderId() {
        if (TextUtils.isTextValid(getProvider().id)) {
            return getProvider().id;
        } else {
            return "";
        }
    }

    /**
     * Returns the first patient from the list, or a new empty Patient, so callers need no null
     * check.
     */
    public Patient getPatient() {
        Patient patient = new Patient();
        if (ListUtil.isValidList(patients)) {
            patient = patients.get(0);
        }
        return patient;
    }

    /**
     * Callers must confirm isValidTasks first; a null or empty list throws here.
     */
    public TaskAndAlertModel getTasks() {
        return tasks.get(0);
    }

    /**
     * Prefers the title sent by the server. Otherwise the raw type is formatted by
     * TextUtils.getFormatText and then capitalised, and "" is the fallback.
     */
    public String getEncounterType() {
        if (TextUtils.isTextValid(encounterTypeTitle)) {
            return encounterTypeTitle;
        }
        if (TextUtils.isTextValid(encounterType)) {
            return TextUtils.makeFirstLetterCapital(TextUtils.getFormatText(encounterType));
        }
        return "";
    }

    public boolean isValidVisitRequest() {
        return visitRequest != null && TextUtils.isTextValid(visitRequest.id);
    }

    /**
     * Builds a separate Patient from the visit request's gender, age, dob and name; without a
     * valid request id the Patient stays empty.
     */
    public Patient getPatientByRequest() {
        Patient patient = new Patient();
        if (isValidVisitRequest()) {
            patient.gender = visitRequest.gender;
            patient.age = visitRequest.age;
            patient.dob = visitRequest.dob;
            patient.fullName = visitRequest.name;
        }
        return patient;
    }

    public boolean isValidMatchingPatients() {
        return ListUtil.isValidArrayList(matchingPatients);
    }

    public boolean isValidPatients() {
        return ListUtil.isValidArrayList(patients);
    }

    /**
     * super.clone copies field references, so providers, patients, encounterData and every other
     * nested object stay shared with the original. The exception branch cannot run because the
     * class implements Cloneable.
     */
    @Override
    public Appointment clone() {
        try {
            return (Appointment) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Appends the provider id to the id unless grouping by location, e.g. id "15" and provider "7"
     * give "157", or just "15" when grouping by location.
     */
    public String getSectionId(boolean isLocWise) {
        return new StringBuilder().append(id)
                .append(isLocWise ? "" : getProviderId()).toString();
    }

    public static class ExternalUser {
        public String email;
        @SerializedName("jid")
        public String jid;
    }

    public static class LastEncounter {
        public String encounter;
        public String id;
        public String status;
        public String date;
        public String reason;
        public String preview;
        public String type;
    }

    public class VisitRequest {
        public String id;
        public String name;
        public String phone;
        @SerializedName("first_name")
        public String firstName;
        @SerializedName("last_name")
        public String lastName;
        public String gender;
        public String age;
        public String dob;
    }

    /**
     * Recent encounter summaries sent with the appointment, each a flat LastEncounter record.
     */
    @SerializedName("last_encounters")
    public ArrayList<LastEncounter> lastEncounters;
    /**
     * Transient link to another Appointment; it is not serialized and is null after
     * deserialization.
     */
    public transient Appointment encAppointment = null;
    @SerializedName("last_next_appointment")
    public LastNextAppointment lastNextAppointment;
}
