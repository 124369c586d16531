/*
 * Describes one procedure item as Gson reads it from JSON. An item carries its CPT and SNOMED
 * codes and descriptions, instructions and status flags, plus an optional refusal and a nested
 * result. It is Serializable, so it can go through Java serialization as a whole.
 */
package fragments.ProcedureOrders.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

import util.utilities.RefusalsUtil.models.RefusalDataModel;
import util.utilities.TextUtils;

public class Procedure implements Serializable {

    @SerializedName("procedure_item_id")
    public String procedureItemId;

    /**
     * Despite its name, this field is filled from the key procedure_id.
     */
    @SerializedName("procedure_id")
    public String procedureOrderId;

    /**
     * Fields without SerializedName, such as this one, diet and updated_by, use the field name
     * itself as the JSON key.
     */
    public boolean is_checked;

    @SerializedName("cpt_code")
    public String code;

    @SerializedName("long_desc")
    public String longDescription;

    @SerializedName("cpt_desc_short")
    public String shortDescription;

    @SerializedName("snomed_code")
    public String snomedCode;

    @SerializedName("snomed_description")
    public String snomedDescription;

    public String diet;

    public String id;

    @SerializedName("created_by")
    public String createdBy;

    @SerializedName("modifier_objects")
    public ArrayList<ProcedureOrdersSettingsModel.Modifier> modifierObjects;

    public String updated_by;


    /**
     * A plain string, kept apart from the parsed list in modifierObjects.
     */
    public String modifier;

    public String type;

    public String active;

    public String urgency;

    public String specimen;

    public String unit;

    @SerializedName("patient_instructions")
    public String patientInstructions;

    @SerializedName("procedure_instructions")
    public String procedureInstructions;

    public String updated;

    public String created;

    @SerializedName("has_result")
    public boolean hasResult;

    @SerializedName("can_save_results")
    public boolean canSaveResult;

    @SerializedName("order_datetime")
    public String orderDateTime;

    public RefusalDataModel refusal;

    @SerializedName("item_result")
    public ProcedureResult result;

    /**
     * Read from observation_id, the same key ProcedureOrder uses for its testId.
     */
    @SerializedName("observation_id")
    public String testId;



    /**
     * Any code that turns an item into text gets the short description, after it passes through
     * TextUtils.getValidText.
     */
    @Override
    public String toString() {
        return TextUtils.getValidText(shortDescription);
    }


}
