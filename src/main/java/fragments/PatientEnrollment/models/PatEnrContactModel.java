/*
 * A serializable contact record that maps snake_case JSON keys onto fields. Relationship and
 * address type each travel as a code with a separate display title.
 */
package fragments.PatientEnrollment.models;

import com.google.gson.annotations.SerializedName;

import fragments.CCM.support.model.ContactPhoneModel;

import java.io.Serializable;

public class PatEnrContactModel implements Serializable{
    public String fname;
    public String lname;
    public ContactPhoneModel phone;

    public String relationship;

    @SerializedName("relationship_title")
    public String relationshipTitle;

    @SerializedName("address_type")
    public String addressType;

    @SerializedName("address_type_title")
    public String addressTypeTitle;

}
