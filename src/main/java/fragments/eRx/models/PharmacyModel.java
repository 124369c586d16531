/*
 * Pharmacy record filled by Gson. Snake-case JSON keys are mapped to camel-case fields, and every
 * value, flags included, is kept as a String. It is Serializable so it can be passed as a whole,
 * and Cloneable so it can be copied.
 */
package fragments.eRx.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class PharmacyModel implements Serializable, Cloneable {
    private static final long serialVersionUID = 1L;

    public PharmacyModel() {

    }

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

    /**
     * Yes/no attributes such as 24-hour, retail and mail-order are kept as the raw Strings
     * received, not converted to booleans. Any check against them must compare text.
     */
    @SerializedName("is_24_hour")
    public String is24Hour;

    @SerializedName("retail")
    public String isRetail;

    @SerializedName("mail_order")
    public String isMailOrder;

    @SerializedName("cancel_rx")
    public String isCancelRx;

    @SerializedName("kiosk")
    public String isKiosk;

    @SerializedName("compounding")
    public String isCompounding;

    @SerializedName("level3")
    public String isLevel3;

    @SerializedName("long_term_care")
    public String isLongTermCare;

    @SerializedName("electronic")
    public String isElectronic;

    @SerializedName("can_receive_controlled_substance")
    public String isConSubReceiver;

    /**
     * The pharmacy type is a single String, not a list of type models.
     */
    @SerializedName("pharmacy_type")
    public String pharmType;

    @SerializedName("zip_code")
    public String zipCode;

    @SerializedName("primary_phone_type")
    public String primaryPhonetype;

    @SerializedName("phone_additional1")
    public String phoneAdditional1;
    @SerializedName("phone_additional2")
    public String phoneAdditional2;
    @SerializedName("phone_additional3")
    public String phoneAdditional3;

    @SerializedName("phone_additional_type1")
    public String phoneAdditionalType1;
    @SerializedName("phone_additional_type2")
    public String phoneAdditionalType2;
    @SerializedName("phone_additional_type3")
    public String phoneAdditionalType3;

    /**
     * Coordinates arrive as one String and are not split into latitude and longitude here.
     */
    public String coordinates;

    @SerializedName("in_house_dispensing")
    public String isHouseDesp;

    @SerializedName("specialty")
    public String isSpecialty;

    @SerializedName("is_process")
    public String isProcess;

    /**
     * Specialties are kept as one String, unlike the list of speciality objects in the
     * search-fields model.
     */
    @SerializedName("pharmacy_specialties")
    public String pharmacySpecialties;

    @SerializedName("durable_medical_equipment")
    public String isDurMedEquipment;

    public String email;

    /**
     * The field name differs from its key "transmit_method"; the key is what Gson matches.
     */
    @SerializedName("transmit_method")
    public String transitMethod;

    /**
     * Every field is a String, so the shallow Object.clone copy shares only immutable values and
     * acts as an independent copy.
     */
    @Override
    public PharmacyModel clone() {
        try {
            // call clone in Object.
            return (PharmacyModel) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new RuntimeException(e);
        }
    }

}
