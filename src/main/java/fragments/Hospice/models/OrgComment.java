/*
 * One entry in an organization's comment history, filled by Gson. clone copies the fields through
 * Object.clone, and the wrapped CloneNotSupportedException cannot occur because the class
 * implements Cloneable.
 */
package fragments.Hospice.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class OrgComment implements Serializable,Cloneable {
    public String id;
    public String comments;
    public String created;
    @SerializedName("created_by")
    public String createdBy;
    @SerializedName("created_by_user")
    public String createdByUser;

    @Override
    public OrgComment clone()  {
        try {
            return (OrgComment) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new RuntimeException(e);
        }
    }
}
