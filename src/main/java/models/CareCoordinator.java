/*
 * Plain Serializable record for one care coordinator's contact details, filled by Gson. Only
 * created_by_name and phone_landline are renamed; the other fields match their keys.
 */
package models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class CareCoordinator implements Serializable
{
    private static final long serialVersionUID = 1L;
    public String id;

    public String country;

    public String created;
    public String updated;

    /**
     * Holds the creator's name from created_by_name, not an id.
     */
    @SerializedName("created_by_name")
    public String createdBy;
    public String email;
    public String city;
    public String fax;

    public String speciality;

    public String timing;

    public String postal_code;

    /**
     * The key phone_landline has no underscore between land and line, while the field name adds
     * one.
     */
    @SerializedName("phone_landline")
    public String phone_land_line;
    public String state;
    public String npi;
    public String phone_mobile;
    public String street;
    public String name;
    public String person_of_contact;
    public String mailing_address;
    public String house_no;
}
