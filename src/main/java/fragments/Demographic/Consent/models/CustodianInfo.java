/*
 * Holds a custodian's name, contact and address details parsed from JSON, with the short keys
 * fname, mname and lname mapped to full field names.
 */
package fragments.Demographic.Consent.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class CustodianInfo implements Serializable {

    public String title;
    @SerializedName("fname")
    public String firstName;
    @SerializedName("mname")
    public String middleName;
    @SerializedName("lname")
    public String lastName;
    public String email;
    public String city;
    public String state;
    public String country;
    /**
     * A nested object that holds the several phone numbers.
     */
    public CustodianPhone phone;
    @SerializedName("address_line1")
    public String addressLine1;
    @SerializedName("address_line2")
    public String addressLine2;
    public String zipCode;
}
