/*
 * Holds an evaluation-and-management code category, with its nested EMCode entries taken from
 * subcodes_objects. It adds a display string and a typed copy on top of BaseModel.
 */
package fragments.ESuperBill.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import models.BaseModel;

import util.utilities.Constants;
import util.utilities.TextUtils;

public class EMCategory extends BaseModel {
    public String description;
    public String id;
    @SerializedName("code_range")
    public String codeRange;
    @SerializedName("subcodes")
    public String subCodes;
    @SerializedName("subcodes_objects")
    public ArrayList<EMCode> enmCodes;

    /**
     * Joins codeRange and description around Constants.COLON; getValidText stands in for either
     * part when it is missing.
     */
    public String toString() {
        return TextUtils.getValidText(codeRange) + Constants.COLON + TextUtils.getValidText(description);
    }

    /**
     * Delegates to the inherited clone(Object) helper and returns it typed as EMCategory.
     */
    @Override
    public EMCategory clone() {
        return clone(this);
    }
}
