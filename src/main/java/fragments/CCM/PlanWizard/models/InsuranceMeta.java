/*
 * Insurance record read from the server, with every value kept as a string. It implements
 * Serializable for passing between screens and Cloneable for copies. selected is transient, so
 * Java serialization skips it and Gson ignores it by default.
 */
package fragments.CCM.PlanWizard.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import util.utilities.TextUtils;

public class InsuranceMeta implements Serializable, Cloneable {
    private static final long serialVersionUID = 1;
    public String id;
    public String pid;
    public String type;
    public String date;
    public String provider;
    @SerializedName("policy_number")
    public String policyNumber;
    public String copay;
    @SerializedName("active")
    public String active;
    public String priority;

    @SerializedName("type_ordinal")
    public String typeOrdinal;

    @SerializedName("insurance_id")
    public String insuranceId;
    @SerializedName("subscriber_relationship")
    public String subscriberRelationship;
    @SerializedName("expiry_date")
    public String expiryDate;
    @SerializedName("patient_name")
    public String patientName;
    @SerializedName("appointment_id")
    public String appointmentId;
    @SerializedName("copay_amount")
    public String copayAmount;
    @SerializedName("responsible_party")
    public String responsibleParty;
    @SerializedName("charge_id")
    public String charge_id;
    @SerializedName("insurance_type")
    public String insuranceType;
    @SerializedName("self_pay")
    public String selfPay;
    @SerializedName("plan_type")
    public String planType;
    @SerializedName("plan_id")
    public String planId;
    @SerializedName("plan_name")
    public String planName;
    @SerializedName("is_default")
    public String isDefault;
    @SerializedName("provider_name")
    public String providerName;
    /**
     * UI selection state. It is copied by clone but not carried through serialization.
     */
    transient public boolean selected;

    @Override
    public InsuranceMeta clone() {
        try {
            // super.clone gives a shallow copy. Every field is a String or a boolean, so the copy
            // shares only immutable values.
            return (InsuranceMeta) super.clone();
        } catch (CloneNotSupportedException e) {
            // The checked exception is wrapped so callers need no try block.
            throw new RuntimeException(e);
        }
    }

    public String getId() {
        // Prefers insuranceId when TextUtils.isTextValid accepts it, and otherwise falls back to
        // id. For example, insuranceId "" with id "7" returns "7", assuming isTextValid rejects
        // empty text.
        if (TextUtils.isTextValid(insuranceId)) {
            return insuranceId;
        }
        return id;
    }
}
