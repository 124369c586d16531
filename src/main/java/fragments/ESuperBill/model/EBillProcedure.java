/*
 * Holds one billed procedure line as Gson reads it from a JSON object, with @SerializedName
 * mapping snake_case keys onto the fields. It carries the service-date range, charge and units, a
 * CPT code object, and lists of linked diagnoses and modifiers. Java serialization with a fixed
 * serialVersionUID lets a whole line be passed as a single object.
 */
package fragments.ESuperBill.model;

import com.google.gson.annotations.SerializedName;

import fragments.Dental.models.DentalModifierModel;

import java.io.Serializable;
import java.util.ArrayList;

import models.Labs.ICDDataModel;

public class EBillProcedure implements Serializable {
    private static final long serialVersionUID = 1L;
    @SerializedName("ordering_provider_id")
    public boolean orderingProviderId;
    @SerializedName("charge_amount")
    public String chargeAmount;
    @SerializedName("charge_id")
    public String chargeId;
    @SerializedName("unit_type")
    public String unitType;
    @SerializedName("dos_start")
    public String dosStart;
    @SerializedName("dos_end")
    public String dosEnd;
    @SerializedName("line_note")
    public boolean lineNote;
    @SerializedName("is_self_pay")
    public boolean isSelfPay;
    @SerializedName("diagnosis_pointer")
    public ArrayList<ICDDataModel> diagnosisPointerList;
    /**
     * Fields without an annotation, such as id and unit, bind to JSON keys spelled the same as the
     * field.
     */
    public String id;
    @SerializedName("cpt_code")
    public CptSearchModel cptCode;
    public String unit;
    @SerializedName("modifiers_arr")
    public ArrayList<DentalModifierModel> modifierList;
}
