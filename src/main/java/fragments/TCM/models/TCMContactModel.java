/*
 * A Gson-mapped contact attempt whose fields all start as empty strings. providerSpecialty has no
 * annotation, so it uses its own name as the JSON key. clone makes a shallow copy of the String
 * fields.
 */
package fragments.TCM.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class TCMContactModel implements Serializable, Cloneable {
    @SerializedName("contact_date")
    public String contactDate = "";
    @SerializedName("contact_by_title")
    public String contactByTitle = "";
    @SerializedName("contact_by")
    public String contactById = "";
    @SerializedName("contact_method")
    public String contactMethod = "";
    /**
     * The JSON key "status" fills contactStatus, and the contact list adapter binds only contacts
     * where this is non-empty.
     */
    @SerializedName("status")
    public String contactStatus = "";
    public String providerSpecialty = "";
    @SerializedName("comments")
    public String contactComments = "";

    @Override
    public TCMContactModel clone() {
        try {
            return (TCMContactModel) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new RuntimeException(e);
        }
    }
}
