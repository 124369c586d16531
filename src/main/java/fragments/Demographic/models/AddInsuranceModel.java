/*
 * Collects the choices made while adding an insurance entry, held in one shared instance that
 * screens read and write through getInstance. Most text fields start as empty strings and the
 * three State fields as fresh objects, while the relationship title, MSP type, copay, deductible,
 * deductible value and extracted data start as null. onClearData drops the instance, so the next
 * getInstance returns these defaults again.
 */
package fragments.Demographic.models;

import fragments.Demographic.models.insurances.InsCopayModel;
import fragments.Demographic.models.insurances.InsDeductibleModel;
import fragments.Demographic.models.insurances.InsMSPModel;
import fragments.Demographic.models.insurances.InsuranceModel;
import fragments.Hospice.models.State;
import fragments.PatientEnrollment.utils.customIdScanner.InsuranceExtractedData;

import listener.ClearAllModelsListener;

public class AddInsuranceModel implements ClearAllModelsListener {
    private static AddInsuranceModel instance;
    public String typeTitle = "";
    public String planId = "";
    public State mEmpSelectedState = new State();
    public State mSelectedState = new State();
    public State mPlanSelectedState = new State();
    public String planName = "";
    public String addressID = "";
    public String addressName = "";
    public String type = "";
    public String subscriberRelationshipTitle;
    public String subscriberRelationship = "";
    public InsMSPModel.Data MSPType = null;
    public InsCopayModel.Data copay = null;
    public InsDeductibleModel.Data deductible;
    public InsuranceModel.DeductibleValue deductibleValue;
    public String subTitle = "";
    public String subGender = "";
    public String planType = "";
    public String planTypeTitle = "";
    public String frontImgUUID = "";
    public String backImgUUID = "";
    public InsuranceExtractedData extractedData;
    public String signDate="";
    public String effectiveDate="";
    public String expiryDate="";
    public String dob="";

    public static AddInsuranceModel getInstance() {
        if (instance == null) {
            instance = new AddInsuranceModel();
        }
        return instance;
    }

    @Override
    public boolean onClearData() {
        // true is returned whether or not an instance existed.
        if (instance != null) {
            instance = null;
        }
        return true;
    }

    /**
     * Tells callers whether an MSP type has been chosen; copay has a matching check, while
     * deductible has none.
     */
    public boolean isValidMSPType() {
        return MSPType != null;
    }

    public boolean isValidCopayType() {
        return copay != null;
    }
}
