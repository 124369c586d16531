package fragments.Dental.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import models.BaseModel;

import util.utilities.TextUtils;

/**
 * A dental procedure code read from JSON keys CPT_CODE and CPT_DESC_SHORT. It has a lazily created
 * static instance.
 */
public class DentalCode extends BaseModel {

    private static DentalCode instance;
    public String id;
    public String name;
    @SerializedName("default_modifier")
    public String defaultModifiers;
    @Expose(deserialize = false, serialize = false)
    public transient boolean is_checked;
    @SerializedName("CPT_DESC_SHORT")
    public String shortDesc;
    @SerializedName("CPT_CODE")
    public String dentalCode;

    public static DentalCode getInstance() {
        if (instance == null) {
            instance = new DentalCode();
        }
        return instance;
    }

    @Override
    public String toString() {
        String cpt = "";
        // The label is built from id, not dentalCode. For example, id "7" and shortDesc "Exam"
        // give "7 - Exam".
        if(TextUtils.isTextValid(id)){
            cpt = TextUtils.getValidText(id)+" - "+TextUtils.getValidText(shortDesc);
        }else{
            cpt = TextUtils.getValidText(shortDesc);
        }
        return cpt;
    }
    public String getDentalCode() {
        // Returns the singleton's dentalCode, whatever the receiving object holds.
        DentalCode model = DentalCode.getInstance();
        return model.dentalCode;
    }
}
