/*
 * Serializable provider record as parsed by Gson, where several fields come from differently named
 * JSON keys. Besides the fields, it offers a shallow clone, a display name through toString, and
 * an owner check on the user role.
 */
package garvavo.room.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import util.utilities.ProviderUtil;
import util.utilities.TextUtils;

public class Provider implements Serializable, Cloneable {
    private static final long serialVersionUID = 1L;
    public String id;
    @SerializedName("fname")
    public String firstName;
    @SerializedName("lname")
    public String lastName;
    @SerializedName("DOB")
    public String dob;
    public String name;
    public String specialty, age;
    public String locationName, locationId;
    public String title, mname, suffix;
    @SerializedName("speciality_title")
    public String specialityTitle;
    @SerializedName("speciality_id")
    public String specialityId;
    public String file;
    public String user_id;
    public String nameConcatenated;
    @SerializedName("qb_id")
    public String callingId;
    @SerializedName("user_role")
    public String userRole;

    @Override
    public Provider clone() {
        try {
            // super.clone gives a shallow copy; the copy shares the same String objects, which
            // cannot change.
            return (Provider) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public String toString() {
        // Uses name when it is valid, else builds one with ProviderUtil.getFullName from title,
        // first, middle and last name and suffix; ProviderListModel.getOwnerPro shows this text.
        return TextUtils.isTextValid(name) ? name : ProviderUtil.getFullName(title, firstName, mname, lastName, suffix);
    }

    public String fName() {
        return TextUtils.getValidText(firstName);
    }

    public boolean isUserOwner() {
        // Owner only when userRole equals "owner" as compared by areTwoStringEqual.
        return TextUtils.areTwoStringEqual(userRole, "owner");
    }
}
