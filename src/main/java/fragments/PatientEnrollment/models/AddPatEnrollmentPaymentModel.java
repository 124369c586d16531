/*
 * Holds the payment and copay entry fields of an enrollment, along with the chosen card type,
 * payment method and credit card, in a lazily created shared instance that onClearData discards.
 */
package fragments.PatientEnrollment.models;

import com.tenbis.library.models.CreditCard;

import fragments.ESuperBill.model.ESuperBillSettingModel;

import listener.ClearAllModelsListener;

public class AddPatEnrollmentPaymentModel implements ClearAllModelsListener {

    public String firstName, lastName, address, amount, city, mSelectedState, zipCode, phone, email, comments, date,paymentDate;

    public boolean isCopayPaid, onlinePaymentMethodBank;

    public ESuperBillSettingModel.UtilityObject selectedCreditCardTypes;

    public ESuperBillSettingModel.UtilityObject selectedPaymentMethod;

    public String selectedPaymentTitle;

    public CreditCard mSelectedCreditCard;

    private PatEnrListItemData.SummaryPayments summaryPaymentInfo;

    private static AddPatEnrollmentPaymentModel ourInstance;

    public static AddPatEnrollmentPaymentModel getInstance() {
        if (ourInstance == null) {
            ourInstance = new AddPatEnrollmentPaymentModel();
        }
        return ourInstance;
    }

    @Override
    public boolean onClearData() {
        if (ourInstance != null) {
            ourInstance = null;
        }
        return true;
    }

    public String getSelectedState() {
        return mSelectedState;
    }

    /**
     * Stores the summary on the receiver rather than through getInstance(), in a private field;
     * each call replaces it, including with null.
     */
    public void populateModelForPendingReg(PatEnrListItemData.SummaryPayments data) {
        summaryPaymentInfo = data;
    }

}
