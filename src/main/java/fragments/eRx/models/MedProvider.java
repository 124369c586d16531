/*
 * Serializable and cloneable Gson model of a provider's identity, address and contact details,
 * keyed by the JSON names in the annotations.
 */
package fragments.eRx.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class MedProvider implements Serializable,Cloneable {
    private static final long serialVersionUID = 1L;

    @SerializedName("id")
    public String id;

    @SerializedName("name")
    public String name;

    @SerializedName("street")
    public String street;

    @SerializedName("streetb")
    public String streetb;

    @SerializedName("city")
    public String city;

    @SerializedName("state")
    public String state;

    @SerializedName("phone")
    public String phone;

    /**
     * No annotation, so Gson reads it from the key fax.
     */
    public String fax;

    @SerializedName("npi")
    public String npi;

    @SerializedName("dea")
    public String dea;

    @SerializedName("sex")
    public String sex;

    @SerializedName("zip")
    public String zip;

    @SerializedName("email")
    public String email;

    @SerializedName("phonecell")
    public String phonecell;

    @SerializedName("phonew1")
    public String phonew1;

    @SerializedName("phonew2")
    public String phonew2;

    @SerializedName("rcopia_username")
    public String rcopiaUsername;


    /**
     * Object.clone makes a shallow field-by-field copy; since every field is a String, reassigning
     * a field on the copy leaves the original unchanged. The class implements Cloneable, which is
     * why the checked exception is only wrapped.
     */
    @Override
    public MedProvider clone() {
        try {
            return (MedProvider) super.clone();
        } catch (CloneNotSupportedException e) {
            // Should never happen
            throw new RuntimeException(e);
        }
    }

}
