/*
 * Holds one row of a patient's charge history as parsed from JSON, with amounts kept as raw
 * strings. The amount getters format those strings as dollar text for display. toString labels the
 * row by its formatted date of service. clone gives a separate row object, and two flags track
 * selection.
 */
package fragments.ESuperBill.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import models.BaseModel;

import util.utilities.DateTimeUtil;
import util.utilities.Util;

public class ESuperBillChargeData extends BaseModel implements Serializable, Cloneable {

    @SerializedName("billing_charge_id")
    public String billingChargeId;

    @SerializedName("created_date")
    public String createdDate;

    @SerializedName("patient_name")
    public String patName;

    @SerializedName("encounter_date")
    public String encounterDate;

    @SerializedName("location_name")
    public String locationName;

    @SerializedName("provider_name")
    public String provName;

    @SerializedName("diagnosis_code")
    public String icdCodes;

    @SerializedName("cpt_codes")
    public String cptCodes;

    @SerializedName("charge_amount")
    public String chargeAmount;

    @SerializedName("procedures_codes")
    public String proceduresCodes;

    @SerializedName("ins_paid_amount")
    public String insPaidAmount;

    @SerializedName("paid")
    public String patPaidAmount;

    @SerializedName("transfer_amount")
    public String transferAmount;

    public String adjustment;

    @SerializedName("open_balance")
    public String balance;

    @SerializedName("current_responsible")
    public String currentResponsible;

    @SerializedName("current_insurance")
    public String currInsurance;

    @SerializedName("dos")
    public String dosDate;

    public String insurances;

    public boolean isSelected = false;

    @Override
    public String toString() {
        return "Charges (DOS: " + DateTimeUtil.getDisplayDate(dosDate) + " )";
    }

    /**
     * The checked CloneNotSupportedException is rethrown wrapped in a RuntimeException, so callers
     * need no try block.
     */
    @Override
    public ESuperBillChargeData clone() {

        try {
            return (ESuperBillChargeData) (super.clone());
        } catch (CloneNotSupportedException e) {
            throw new RuntimeException(e);
        }
    }


    /**
     * transient, so both Gson and Java serialization skip this flag; isSelected above is
     * serialized.
     */
    public transient boolean isChecked;

    /**
     * Returns formatted text, not the raw string; chargeAmount itself keeps the value as received.
     */
    public String getChargeAmount() {
        return getDecimalFilter(chargeAmount);
    }


    /**
     * Parses with Util.getDoubleValue and formats to two decimals after a dollar sign, so "12.5"
     * becomes "$12.50" and "3.456" rounds to "$3.46". String.format uses the default locale, so
     * the decimal separator follows device settings.
     */
    private String getDecimalFilter(String amount) {
        return String.format("$%.2f", Util.getDoubleValue(amount));
    }

    public String getPatPaidAmount() {
        return getDecimalFilter(patPaidAmount);
    }

    public String getTransferAmount() {
        return getDecimalFilter(transferAmount);
    }

    public String getBalance() {
        return getDecimalFilter(balance);
    }

    public String getAdjustment() {
        return getDecimalFilter(adjustment);
    }
}
