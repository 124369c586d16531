/*
 * Models one copay or advance payment read from and written to JSON, with method, card or cheque
 * details and ledger references. The amount is private and read through getAmount, which
 * BillCharge uses when choosing the copay and advance amounts to show. The class has an implicit
 * no-arg constructor, so Gson keeps the initialised defaults for any key missing from the JSON.
 */
package fragments.ESuperBill.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import util.utilities.TextUtils;

public class Copay implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Private so that reads go through the fallback in getAmount. Gson still binds it from the
     * amount key by reflection.
     */
    private String amount;
    public String id;
    public String comments = "";
    public String type;
    public String paid = "";
    @SerializedName("copay_type")
    public String copayType = "";
    @SerializedName("card_type")
    public String cardType;
    @SerializedName("amount_paid_credit")
    public String amountPaidCredit = "";
    @SerializedName("amount_paid_debit")
    public String amountPaidDebit = "";
    @SerializedName("check_date")
    public String chequeDate;
    @SerializedName("check_number")
    public String chequeNumber;
    @SerializedName("card_number")
    public String cardNumber;
    @SerializedName("card_expiry_date")
    public String cardExpiryDate;
    public String method;
    public String bank;
    @SerializedName("appointment_id")
    public String appointmentId = "";
    @SerializedName("billing_charge_id")
    public String billing_charge_id = "";
    @SerializedName("card_type_id")
    public String card_type_id = "";
    @SerializedName("charge_id")
    public String chargeId;
    @SerializedName("copay_amount")
    public String copayAmount;
    @SerializedName("copay_and_advance_id")
    public String copay_and_advance_id = "";
    @SerializedName("expiry_date")
    public String expiry_date = "";
    @SerializedName("is_active")
    public boolean is_active = true;
    /**
     * Defaults to true, so BillCharge.getDefaultAdvance picks the first advance that does not
     * carry an explicit false.
     */
    @SerializedName("is_default")
    public boolean is_default = true;
    @SerializedName("is_paid")
    public boolean is_paid = false;
    @SerializedName("omni_paid")
    public boolean omni_paid = false;
    @SerializedName("ledger_account_id")
    public String ledger_account_id = "";
    @SerializedName("ledger_account_name")
    public String ledger_account_name = "";
    @SerializedName("patient_id")
    public String patient_id = "";
    @SerializedName("payment_type_id")
    public String payment_type_id = "";
    @SerializedName("payment_date")
    public String paymentDate;

    /**
     * Falls back when amount is not valid text. For example, amount null with amountPaidDebit 25
     * returns 25.
     */
    public String getAmount() {
        return TextUtils.isTextValid(amount)?amount:TextUtils.getValidText(amountPaidDebit);
    }

    public void setAmount(String fieldText) {
        amount = fieldText;
    }

}
