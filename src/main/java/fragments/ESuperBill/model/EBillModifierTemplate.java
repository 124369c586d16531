/*
 * Models one practice modifier code parsed from JSON, with its description, active flag, practice
 * id and audit fields.
 */
package fragments.ESuperBill.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class EBillModifierTemplate implements Serializable {

    /**
     * A fixed serialVersionUID keeps serialized instances readable across builds as long as the
     * fields stay compatible.
     */
    private static final long serialVersionUID = 1L;

    public String description;
    public String id;
    @SerializedName("modifier_code")
    public String modifierCode;
    @SerializedName("is_active")
    public boolean isActive;
    @SerializedName("practice_id")
    public String pracId;
    @SerializedName("updated")
    public String updated;
    @SerializedName("updated_by")
    public String updatedBy;
    @SerializedName("created_by")
    public String createdBy;
    @SerializedName("created")
    public String created;

}
