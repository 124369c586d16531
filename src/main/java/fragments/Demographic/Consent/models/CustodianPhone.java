/*
 * Maps the phone keys "phone", "phonew1" and "phone_cell" onto home, work and mobile fields.
 */
package fragments.Demographic.Consent.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class CustodianPhone implements Serializable {

    @SerializedName("phone")
    public String home;
    @SerializedName("phonew1")
    public String work;
    @SerializedName("phone_cell")
    public String mobile;
    public String fax;
}
