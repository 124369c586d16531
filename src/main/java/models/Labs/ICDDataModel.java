/*
 * Gson- and Serializable-mapped ICD diagnosis code, extending BaseModel, with list-display state
 * kept beside the server fields.
 */
package models.Labs;

import com.google.gson.annotations.SerializedName;

import models.BaseModel;

import util.utilities.TextUtils;

public class ICDDataModel extends BaseModel {

    @Override
    public String toString() {
        return TextUtils.getValidText(code) + " - " + TextUtils.getValidText(short_desc);
    }

    private static final long serialVersionUID = 1L;

    public int index;
    public String id;
    public String code;
    public String long_desc;
    public String short_desc;
    public String type;
    public boolean chronic;
    public boolean is_clinical;
    public String lexi_code;
    public String favorite;
    public String favorite_id;
    public boolean is_checked;
    /**
     * transient keeps this UI selection state out of both Java serialization and Gson output.
     */
    public transient boolean isSelected;
    @SerializedName ("snomed_code")
    public String snomedCode;
    @SerializedName("snomed_description")
    public String snomedDesc;

    public int position;

    @Override
    public ICDDataModel clone() {
        // Delegates copying to BaseModel.clone, passing this object.
        return super.clone(this);
    }
    //flags
    public transient String destination;
    public boolean isDxPtnSelect;

}
