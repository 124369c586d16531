/*
 * Gson-mapped record for one location of a practice, with snake_case keys bound through
 * SerializedName and every value a string except acceptsAssignment. It is Serializable, clone
 * returns a copy, and toString gives the name.
 */
package fragments.Practices.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class PracticeLocationData implements Serializable, Cloneable {
    private static final long serialVersionUID = 1L;

    public String id;
    public String address1;
    public String address2;
    public String city;
    public String state;
    public String country;
    public String zip;
    public String npi;
    public String slug;
    public String specialty;
    public String phone;
    @SerializedName("contact_person")
    public String contactPerson;
    @SerializedName("contact_email")
    public String contactEmail;
    @SerializedName("contact_phone")
    public String contactPhone;
    public String name;
    @SerializedName("practice_id")
    public String practiceId;
    public String created;
    @SerializedName("created_by")
    public String createdBy;
    public String updated;
    @SerializedName("updated_by")
    public String updatedBy;
    public String email;
    public String fax;
    @SerializedName("federal_ein")
    public String federalEin;
    @SerializedName("tax_id")
    public String taxId;
    @SerializedName("tax_id_type")
    public String taxIdType;
    @SerializedName("practice_type_id")
    public String practiceTypeId;
    /**
     * Primitive boolean, so it reads false when the key is absent from the JSON.
     */
    @SerializedName("accepts_assignment")
    public boolean acceptsAssignment;
    @SerializedName("clia")
    public String clia;
    @SerializedName("attn")
    public String attn;
    @SerializedName("country_code")
    public String countryCode;
    @SerializedName("primary_business_entity")
    public String primaryBusinessEntity;
    @SerializedName("pos_code")
    public String postCode;
    @SerializedName("website")
    public String website;

    /**
     * A field copy is a full copy here: the fields are immutable Strings and one boolean, so the
     * clone shares no mutable state.
     */
    @Override
    public PracticeLocationData clone() {
        try {
            return (PracticeLocationData) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public String toString() {
        // Returns name as is, so unlike PracticeData.toString a null name stays null.
        return name;
    }
}
