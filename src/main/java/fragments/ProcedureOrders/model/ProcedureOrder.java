/*
 * Describes one procedure order as Gson reads it from JSON. An order carries ids, its location,
 * the ordering and assigned providers with their names, health conditions and dates. It also holds
 * status texts, permission flags with their reasons, and the list of procedure items. It is
 * Serializable, and the SerializedName annotations map snake_case keys onto camelCase fields.
 */
package fragments.ProcedureOrders.model;

import com.google.gson.annotations.SerializedName;

import fragments.CCM.problems.models.ProblemData;

import java.io.Serializable;
import java.util.ArrayList;

public class ProcedureOrder implements Serializable {

    /**
     * Fixed version id for Java serialization; changing it stops instances serialized under the
     * old value from loading.
     */
    public static final long serialVersionUID = 1L;

    /**
     * Fields without SerializedName, like this one, use their own name as the JSON key.
     */
    public boolean checked;

    @SerializedName("has_result")
    public boolean hasResult;

    public String pid;

    public String id;

    @SerializedName("location_id")
    public String locationId; // site Id

    @SerializedName("location_name")
    public String location;

    @SerializedName("order_datetime")
    public String orderDatetime;

    @SerializedName("order_number")
    public String orderNumber;

    public String comments;

    @SerializedName("created_by")
    public String createdBy;

    @SerializedName("created_by_name")
    public String createdByName;

    @SerializedName("date_ordered")
    public String dateOrdered;

    /**
     * Filled from order_provider; only the id arrives here, and the name comes separately in
     * orderingProviderName.
     */
    @SerializedName("order_provider")
    public String orderingProviderId;

    @SerializedName("order_provider_name")
    public String orderingProviderName;

    @SerializedName("assign_to")
    public String assignTo;


    @SerializedName("assign_to_name")
    public String assignToName;

    /**
     * Health conditions arrive in three forms: this string, a display name, and the parsed
     * ProblemData list below.
     */
    @SerializedName("health_conditions")
    public String healthConditions;

    @SerializedName("health_conditions_name")
    public String healthConditionsName;
    @SerializedName("health_conditions_objs")
    public ArrayList<ProblemData> healthConditionsObjs;

    public String title;

    public String status;

    public String system;

    /**
     * Taken from observation_id, the same key as Procedure.testId.
     */
    @SerializedName("observation_id")
    public String testId;

    public String code;

    public boolean sent;

    @SerializedName("short_desc")
    public String shortDescription;

    @SerializedName("long_desc")
    public String longDescription;

    @SerializedName("provider_id")
    public String providerId;

    @SerializedName("provider_name")
    public String providerName;

    @SerializedName("practice_id")
    public String practiceId;

    public boolean signed;
    public boolean reviewed;

    @SerializedName("status_text")
    public String statusText;

    public String created;

    @SerializedName("updated_by")
    public String updatedBy;

    @SerializedName("updated_by_name")
    public String updatedByName;

    public String updated;

    @SerializedName("no_delete_reason")
    public String noDeleteReason;

    @SerializedName("result_status")
    public String resultStatus;

    /**
     * Paired with noDeleteReason; canUnsign and noUnsignReason below follow the same pattern.
     */
    @SerializedName("can_delete")
    public boolean canDelete;

    @SerializedName("can_unsign")
    public boolean canUnsign;

    @SerializedName("no_unsign_reason")
    public String noUnsignReason;

    public boolean acknowledged;


    @SerializedName("other_encounter_order")
    public boolean otherEncounterOrder;

    @SerializedName("linked_with_awv")
    public String linkedWithAwv;


    public boolean active;

    /**
     * The order's items, each parsed as a Procedure with its own result and modifiers.
     */
    @SerializedName("procedure_items")
    public ArrayList<Procedure> procedures;

    public String patient_instructions;

    @SerializedName("result_status_text")
    public String resultStatusText;

    @SerializedName("assigned_to_specialty")
    public String assignedToSpecialty;

    @SerializedName("ordering_provider_specialty")
    public String orderingProviderSpecialty;
}
