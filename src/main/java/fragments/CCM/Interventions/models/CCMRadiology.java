/*
 * Serializable, cloneable record of one radiology order and its result as exchanged with the
 * server. It covers status, ordering and assigned providers, billing, linked health conditions,
 * goals, diagnoses, result files and review flags. Two orders are equal when their ids match, so
 * list lookups such as contains treat a refetched copy as the same order. Small helper methods
 * turn raw fields into yes or no checks.
 */
package fragments.CCM.Interventions.models;

import com.google.gson.annotations.SerializedName;

import fragments.CCM.Interventions.radiology.ResultFile;
import fragments.CCM.Interventions.radiology.SearchRadiology;
import fragments.CCM.PlanWizard.models.InsuranceMeta;
import fragments.CCM.problems.models.ProblemData;

import java.io.Serializable;
import java.util.ArrayList;

import models.CCMGoalsModel;
import models.Labs.ICDDataModel;

import util.utilities.TextUtils;
import util.utilities.listAdapterUtil.ListUtil;

public class CCMRadiology implements Serializable, Cloneable {

    public String pid;
    public String encounter;
    public String id;
    @SerializedName("status_text")
    public String statusText;
    @SerializedName("location_name")
    public String locationName;
    @SerializedName("location_id")
    public String locationId;
    public String status;
    @SerializedName("order_number")
    public String orderNumber;
    public String updated;
    public String created;

    @SerializedName("order_provider_id")
    public String orderProviderId;

    @SerializedName("accession_number")
    public String accessionNumber;

    @SerializedName("can_delete")
    public boolean canDelete;
    public String urgency;


    @SerializedName("ordering_provider_name")
    public String orderingProviderName;

    @SerializedName("created_by_name")
    public String createdByName;

    @SerializedName("assigned_to")
    public String assignedTo;

    @SerializedName("assigned_to_specialty")
    public String assignedToSpecialty;

    @SerializedName("assigned_to_name")
    public String assignedToName;

    @SerializedName("health_conditions")
    public String healthConditions;

    @SerializedName("health_conditions_name")
    public String healthConditionsName;


    @SerializedName("datetime")
    public String dateTime;

    @SerializedName("ordering_provider_specialty")
    public String orderingProviderSpecialty;

    @SerializedName("bill_to")
    public String billTo;

    @SerializedName("no_delete_reason")
    public String noDeleteReason;

    @SerializedName("radiology_practice_name")
    public String radiologyPracticeName;

    @SerializedName("radiology_practice_id")
    public String radiologyPracticeId;

    @SerializedName("bill_to_detail")
    public ArrayList<InsuranceMeta> billToDetail;

    @SerializedName("linked_order")
    public boolean linkedOrder;

    /**
     * Stored as a string, while the other can_ flags in this class are booleans.
     */
    @SerializedName("can_save_results")
    public String canSaveResults;

    public String code;

    @SerializedName("has_result")
    public boolean hasResult;


    @SerializedName("no_unsign_reason")
    public String noUnsignReason;

    @SerializedName("can_unsign")
    public boolean canUnsign;

    @SerializedName("acknowledged")
    public boolean acknowledged;


    /**
     * Unlike the lists in CCMEducation, these list fields have no initial value, so they stay null
     * when the reply omits the key; check for null before iterating.
     */
    @SerializedName("health_conditions_objs")
    public ArrayList<ProblemData> healthConditionList;

    @SerializedName("radiology_data")
    public ArrayList<SearchRadiology> radiologyData;

    @SerializedName("goals")
    public ArrayList<CCMGoalsModel.GoalData> goalData;


    @SerializedName("test_id")
    public String testId;
    @SerializedName("MetaFiles")
    public ArrayList<ResultFile> metaFiles;

    @SerializedName("hl7_result")
    public String hl7Result;
    public String test;
    @SerializedName("practice_id")
    public String practiceId;

    @SerializedName("other_encounter_order")
    public boolean otherEncounterOrder;


    @SerializedName("result_notes")
    public String resultNotes;


    @SerializedName("reviewed")
    public boolean reviewed;

    public boolean sent;

    public boolean signed;

    @SerializedName("result_status_text")
    public String resultStatusText;

    @SerializedName("result_status")
    public String resultStatus;

    @SerializedName("updated_by")
    public String updatedBy;

    @SerializedName("radiology_send_orders")
    public String radiologySendOrders;

    @SerializedName("encounter_icds")
    public ArrayList<ICDDataModel> diagnosisList;

    /**
     * Converts the raw radiologySendOrders string with TextUtils.getBoolFromStr, which decides
     * which strings count as true.
     */
    public boolean isRadSendOrder() {
        return TextUtils.getBoolFromStr(radiologySendOrders);
    }

    public boolean checked;

    @SerializedName("linked_with_awv")
    public String linkedWithAwv;


    /**
     * Renders as "Order Number #" plus orderNumber, for example "Order Number #1024"; a null
     * orderNumber prints as "Order Number #null".
     */
    @Override
    public String toString() {

        return "Order Number #" + this.orderNumber;

    }


    /**
     * Compares only id, so two orders with the same id but different status are equal; null or any
     * object of another type is never equal.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj instanceof CCMRadiology) {
            return TextUtils.areTwoStringEqual(id, ((CCMRadiology) obj).id);
        }
        return false;
    }

    /**
     * Object.clone makes a shallow copy. Strings and flags are copied, but list fields such as
     * radiologyData, goalData and diagnosisList are the same objects in both copies, so editing
     * one copy's list changes the other. The checked exception is rethrown unchecked so callers
     * need no try block.
     */
    @Override
    public CCMRadiology clone() {
        try {
            return (CCMRadiology) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * An assignee id of exactly "0" counts as unassigned: "0" gives false, while "12" gives true
     * if TextUtils accepts it.
     */
    public boolean isValidAssignTo() {
        return (TextUtils.isValidValues(assignedTo) && !assignedTo.equalsIgnoreCase("0"));
    }


    /**
     * Delegates to ListUtil.isValidArrayList, so a null diagnosis list counts as having no
     * diagnoses.
     */
    public boolean isValidDiagnosis() {
        return (ListUtil.isValidArrayList(diagnosisList));
    }


    public boolean isSentOrSigned() {
        return (TextUtils.areTwoStringEqual(status, "sent") || TextUtils.areTwoStringEqual(status, "singed"));
    }
}
