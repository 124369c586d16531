/*
 * Pharmacy details attached to a prescription, mapped by Gson and kept entirely as Strings.
 * Whether the pharmacy can receive controlled substances is also text. It is Cloneable, and
 * because every field is immutable, its shallow clone works as an independent copy.
 */
package fragments.eRx.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class PrescriptionPharmacy implements Cloneable, Serializable {

    public String id;

    public String name;

    @SerializedName("primary_phone")
    public String primaryPhone;

    @SerializedName("primary_fax")
    public String primaryFax;

    public String address1;
    public String address2;
    public String city;
    public String state;
    @SerializedName("zip_code")
    public String zipCode;
    /**
     * The key "pharmacy_type" feeds a field named in the plural; it holds a single String.
     */
    @SerializedName("pharmacy_type")
    public String pharmacyTypes;
    @SerializedName("can_receive_controlled_substance")
    public String canReceivContrSubs;
    @SerializedName("script_version")
    public String scriptVersion;

    @Override
    public PrescriptionPharmacy clone() {
        try {
            // Object.clone copies the String references, and since Strings cannot change, editing
            // the clone's fields never affects the original.
            return (PrescriptionPharmacy) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new RuntimeException(e);
        }
    }
}
