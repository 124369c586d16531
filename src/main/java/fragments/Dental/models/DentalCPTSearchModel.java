/*
 * A searchable dental procedure code whose toString gives the display text "code - short
 * description". It has a lazily created static instance.
 */
package fragments.Dental.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import models.BaseModel;

import util.utilities.TextUtils;

public class DentalCPTSearchModel extends BaseModel {

    private static DentalCPTSearchModel instance;
    public String id;
    public String name;
    @SerializedName("default_modifier")
    public String defaultModifiers;
    @Expose(deserialize = false, serialize = false)
    public transient boolean is_checked;
    @SerializedName("short_description")
    public String shortDesc;
    @SerializedName("dental_code")
    public String dentalCode;

    public static DentalCPTSearchModel getInstance() {
        if (instance == null) {
            instance = new DentalCPTSearchModel();
        }
        return instance;
    }

    @Override
    public String toString() {
        String cpt = "";
        // With dentalCode "A1" and shortDesc "Exam" the text is "A1 - Exam". Without a code only
        // the short description is shown.
        if (TextUtils.isTextValid(dentalCode)) {
            cpt = TextUtils.getValidText(dentalCode) + " - " + TextUtils.getValidText(shortDesc);
        } else {
            cpt = TextUtils.getValidText(shortDesc);
        }
        return cpt;
    }

    public String getDentalCode() {
        // Reads the code from the shared singleton, not from the object this method is called on.
        DentalCPTSearchModel model = DentalCPTSearchModel.getInstance();
        return model.dentalCode;
    }

}
