/*
 * Holds one pharmacy record: address, contact numbers with their types, transmission settings and
 * identifiers. @SerializedName maps snake_case JSON keys onto camelCase fields, and toString gives
 * the pharmacy's name.
 */
package models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class PatientPharmacy implements Serializable {

    /**
     * Fixed version id, so serialized forms stay compatible while the field layout is unchanged.
     */
    private static final long serialVersionUID = 1L;

    /**
     * id, name, the address lines, state, city and email have no annotation and are read by their
     * own names.
     */
    public String id;
    public String name;
    public String address1;
    public String address2;
    public String state;
    public String city;

    @SerializedName("zip_code")
    public String zipCode;

    @SerializedName("primary_fax")
    public String primaryFax;

    @SerializedName("phone_additional1")
    public String phoneAdditional1;

    @SerializedName("phone_additional_type1")
    public String phoneAdditionalType1;

    @SerializedName("phone_additional2")
    public String phoneAdditional2;

    @SerializedName("phone_additional_type2")
    public String phoneAdditionalType2;

    @SerializedName("phone_additional3")
    public String phoneAdditional3;

    @SerializedName("phone_additional_type3")
    public String phoneAdditionalType3;

    @SerializedName("primary_phone")
    public String primaryPhone;

    @SerializedName("primary_phone_type")
    public String primaryPhoneType;

    @SerializedName("transmit_method")
    public String transmitMethod;

    @SerializedName("script_version")
    public String scriptVersion;

    @SerializedName("pharmacy_id")
    public String pharmacyId;

    @SerializedName("pharmacy_specialties")
    public String pharmacySpecialties;

    /**
     * The field name is plural, but the JSON key is the singular "pharmacy_type".
     */
    @SerializedName("pharmacy_type")
    public String pharmacyTypes;

    public String email;


    /**
     * Returns name unchanged, so a pharmacy whose name is missing gives null.
     */
    @Override
    public String toString() {
        return name;
    }
}
