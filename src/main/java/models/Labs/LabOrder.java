/*
 * Holds one lab order as read from JSON by Gson, with SerializedName mapping snake_case keys onto
 * the fields. It also carries nested lab observations, result files, reviews, linked problems,
 * billing details, goals, a label block and the patient. A few methods derive values from the raw
 * fields: a normalized encounter, the import-type check and whether a result may be added. Two
 * orders are equal when their ids match, whatever their other fields hold. clone is shallow, so a
 * copy shares every list and nested object with the order it came from.
 */
package models.Labs;

import com.google.gson.annotations.SerializedName;

import fragments.CCM.Interventions.radiology.ResultFile;
import fragments.CCM.Interventions.radiology.ResultRemarks;
import fragments.CCM.PlanWizard.models.InsuranceMeta;
import fragments.CCM.problems.models.ProblemData;

import java.io.Serializable;
import java.util.ArrayList;

import models.CCMGoalsModel;
import models.Patient;

import util.utilities.DateTimeUtil;
import util.utilities.TextUtils;

public class LabOrder implements Serializable, Cloneable {

    /**
     * A fixed version id means Java serialization checks against this constant rather than a hash
     * computed from the class shape.
     */
    public static final long serialVersionUID = 1L;

    public String id;
    public String code;
    public String title;
    public String status;
    public String system;
    public String location;
    @SerializedName("updated_by")
    public String updatedBy;
    public String encounter;
    public String pid;
    public String date;
    @SerializedName("date_ordered")
    public String dateOrdered;
    @SerializedName("lab_order_id")
    public String labOrderId;
    @SerializedName("lab_observation_id")
    public String labObservationId;
    @SerializedName("lab_test_id")
    public String labTestId;
    /**
     * Filled from the JSON key observation_id, not a test_id key. LabSearchFragment also copies a
     * picked observation's id into the matching field of LabObservation.
     */
    @SerializedName("observation_id")
    public String testId;
    @SerializedName("result_status_text")
    public String resultStatusText;
    @SerializedName("result_status")
    public String resultStatus;
    @SerializedName("order_number")
    public String orderNumber;
    @SerializedName("order_datetime")
    public String orderDatetime;
    @SerializedName("lab_id")
    public String labId;
    @SerializedName("lab_npi")
    public String labNpi;
    @SerializedName("lab_ppid")
    public String labPpid;
    public boolean signed;
    public boolean acknowledged;
    @SerializedName("has_result")
    public boolean hasResult;
    @SerializedName("import_type")
    public String importType;
    @SerializedName("created_by")
    public String createdBy;
    @SerializedName("updated_by_name")
    public String updatedByName;
    public String created;
    public String updated;
    @SerializedName("status_text")
    public String statusText;
    @SerializedName("lab_name")
    public String labName;
    @SerializedName("accession_number")
    public String accessionNumber;
    public boolean reviewed;
    public String created_by_name;
    public boolean checked;
    public String patient_instructions;

    @SerializedName("associated_intervention")
    public String associatedIntervention;

    @SerializedName("health_conditions")
    public String healthConditions;
    @SerializedName("provider_name")
    public String providerName;
    @SerializedName("provider_id")
    public String providerId;
    @SerializedName("practice_id")
    public String practiceId;
    @SerializedName("health_conditions_name")
    public String healthConditionsName;
    @SerializedName("ordering_provider_id")
    public String orderingProviderId;
    @SerializedName("assign_to_name")
    public String assignToName;
    @SerializedName("assign_to")
    public String assignTo;
    @SerializedName("ordering_provider_name")
    public String orderingProviderName;
    public String abnormal_count;

    /**
     * The JSON key is LabTests, but the elements are read as LabObservation objects.
     */
    @SerializedName("LabTests")
    public ArrayList<LabObservation> LabObservations;
    @SerializedName("ResultFiles")
    public ArrayList<ResultFile> resultFiles;
    public ArrayList<ResultRemarks> Reviews;
    @SerializedName("health_conditions_objs")
    public ArrayList<ProblemData> healthConditionsObjs;

    public String comments;
    public boolean active;
    @SerializedName("short_desc")
    public String shortDescription;
    @SerializedName("long_desc")
    public String longDescription;
    @SerializedName("bill_to")
    public String billTo;
    @SerializedName("bill_to_details")
    public ArrayList<InsuranceMeta> billToDetails;
    public Label label;
    public Patient patient;
    public boolean fromExtraction;

    @SerializedName("can_cancel")
    public boolean canCancel;
    @SerializedName("can_delete")
    public boolean canDelete;
    @SerializedName("can_unsign")
    public boolean canUnsign;
    @SerializedName("linked_with_awv")
    public String linkedWithAwv;
    @SerializedName("other_encounter_order")
    public boolean otherEncounterOrder;
    @SerializedName("linked_lab")
    public boolean linkedLab;
    /**
     * Starts as an empty list when the object is built through its constructor.
     */
    @SerializedName("goals")
    public ArrayList<CCMGoalsModel.GoalData> goalData = new ArrayList<>();
    @SerializedName("no_cancel_reason")
    public String noCancelReason;
    @SerializedName("no_unsign_reason")
    public String noUnsignReason;
    @SerializedName("no_delete_reason")
    public String noDeleteReason;
    @SerializedName("sent")
    public boolean sent;
    public boolean cancelled;
    @SerializedName("location_id")
    public String locationId;
    @SerializedName("assigned_to_specialty")
    public String assignedToSpecialty;
    @SerializedName("ordering_provider_specialty")
    public String orderingProviderSpecialty;
    @SerializedName("allow_manual_results")
    public boolean allowManualResults;

    /**
     * Starts empty for the same reason as goalData, and has no SerializedName, so its JSON key
     * would be value itself.
     */
    public ArrayList<LabValue> value = new ArrayList<>();

    /**
     * Returns the encounter only when it is non-null, non-empty and not "0", and otherwise returns
     * "". For example, null, "" and "0" all give "", while "152" is returned unchanged. Callers
     * therefore never need their own null check.
     */
    public String getEncounter() {
        return encounter != null && !encounter.isEmpty() && !encounter.equalsIgnoreCase("0") ? encounter : "";
    }

    /**
     * True when importType matches "XLU" under TextUtils.areTwoStrEqIgnore.
     */
    public boolean isImportXlu() {
        return TextUtils.areTwoStrEqIgnore(importType, "XLU");
    }

    /**
     * False only when the order is acknowledged and allowManualResults is also true. Any other
     * pair gives true: for example acknowledged=true with allowManualResults=false, or
     * acknowledged=false with either value.
     */
    public boolean canAddResult() {
        return !acknowledged || !allowManualResults;
    }

    /**
     * Compares ids alone, through TextUtils.areTwoStringEqual, and ignores every other field.
     * Lookups such as indexOf on a list of orders therefore match by id. Any object that is not a
     * LabOrder, including null, gives false.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj instanceof LabOrder) {
            LabOrder lib = (LabOrder) obj;
            return TextUtils.areTwoStringEqual(id, lib.id);
        }
        return false;
    }

    /**
     * Object.clone copies only the field values. The lists, label and patient are shared with the
     * original, so adding to a list on the copy also changes the original. The catch cannot run in
     * practice because the class implements Cloneable; the exception is still wrapped as unchecked
     * to satisfy the compiler.
     */
    @Override
    public LabOrder clone() {
        try {
            LabOrder clonedObject = (LabOrder) super.clone();
            return clonedObject;
        } catch (CloneNotSupportedException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Produces the formatted orderDatetime, then " - ", then the lab name passed through
     * TextUtils.getValidText.
     */
    @Override
    public String toString() {
        return DateTimeUtil.getDisplayDateTimeFAMPM(orderDatetime) +
                " - " + TextUtils.getValidText(labName);
    }

    /**
     * Patient and order details grouped for a label. orderNumber has no SerializedName, so unlike
     * its snake_case siblings its JSON key is orderNumber itself.
     */
    public static class Label {

        @SerializedName("order_datetime")
        public String orderDatetime;
        @SerializedName("ordering_provider_name")
        public String orderingProviderName;
        public String orderNumber;
        @SerializedName("patient_name")
        public String patientName;
        @SerializedName("patient_dob")
        public String patientDob;
        @SerializedName("patient_sex")
        public String patientSex;
        @SerializedName("patient_mrn")
        public String patientMrn;
        @SerializedName("patient_pid")
        public String patientPid;
    }
}
