/*
 * Keeps the insurance entry fields of an enrollment, plus extracted data carrying front and back
 * uuids, in a lazily created shared instance that onClearData discards.
 */
package fragments.PatientEnrollment.models;

import fragments.Demographic.models.insurances.InsUtilModel;
import fragments.PatientEnrollment.utils.customIdScanner.InsuranceExtractedData;

import listener.ClearAllModelsListener;

public class AddPatEnrollmentInsuranceModel implements ClearAllModelsListener {

    private static AddPatEnrollmentInsuranceModel ourInstance;

    public boolean isAddClicked;

    /**
     * Plan, address and date fields start as empty strings, while priority, state, relationship,
     * plan type and zip start null, so readers must handle both.
     */
    public String
            planId = "",
            planName = "",
            priority,
            priorityTitle,
            mSelectedState,
            addressID = "",
            addressName = "",
            mSelectedRelationship,
            mSelectedRelationshipTitle,
            planType,
            expiryDate = "",
            effectiveDate = "",
            zipCode;

    public InsuranceExtractedData extractedData;

    public InsUtilModel.Data mSelectedTitle;

    public InsUtilModel.Data mSelectedGender;

    public static AddPatEnrollmentInsuranceModel getInstance() {
        if (ourInstance == null) {
            ourInstance = new AddPatEnrollmentInsuranceModel();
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

    /**
     * Returns an empty string when no extracted data is held on the shared instance, otherwise its
     * back uuid; getFrontUuid works the same way for the front.
     */
    public String getBackUuid() {
        if (getInstance().extractedData != null) {
            return getInstance().extractedData.getBackUuid();
        } else {
            return "";
        }
    }

    public String getFrontUuid() {
        if (getInstance().extractedData != null) {
            return getInstance().extractedData.getFrontUuid();
        } else {
            return "";
        }
    }
}
