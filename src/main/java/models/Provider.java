/*
 * Describes one provider or user as parsed from server JSON, with display helpers for its name and
 * speciality. The transient contact and address fields are left out of Java serialization, and
 * under Gson's default rules out of JSON mapping as well, so they exist only in memory.
 */
package models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import util.utilities.ProviderUtil;
import util.utilities.TextUtils;

public class Provider implements Serializable, Cloneable {
    private static final long serialVersionUID = 1L;

    public String id, name, title, role, locationId,
            locationName, gender, file, age;
    public transient String npi, email, phone, address, fax;
    @SerializedName("lname")
    public String lastName;
    @SerializedName("fname")
    public String firstName;
    @SerializedName("full_name")
    public String fullName;
    @SerializedName("jid")
    public String callingId;

    public String getFormatFullName() {
        return ProviderUtil.getFullName(title, firstName, "", lastName, suffix);
    }

    /**
     * Uses the server's full_name when it is valid text. Otherwise it builds a name from title,
     * first name, last name and suffix, with an empty middle name.
     */
    public String getValidFullName() {
        String name = fullName;
        if (!TextUtils.isTextValid(fullName)) name = getFormatFullName();
        return name;
    }

    public String suffix, user_id, specialty, nameConcatenated;
    public transient String dea, state, city, zip, street;
    @SerializedName("DOB")
    public String dob;
    @SerializedName("phonecell")
    public String phoneCell;
    @SerializedName("provider_nadean")
    public String nadean;
    @SerializedName("user_type")
    public String userType;
    @SerializedName("user_type_name")
    public String userTypeName;
    @SerializedName("speciality_id")
    public String specialityId;
    @SerializedName("speciality_title")
    public String specialityTitle;

    public String toString() {
        return name;
    }

    public String getSpeciality() {
        return TextUtils.getValidText(specialty);
    }

    /**
     * Object.clone copies each field by reference, and every field here is a String.
     */
    public Provider clone() {
        Provider provider = null;
        try {
            provider = (Provider) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new RuntimeException(e);
        }
        return provider;
    }

}
