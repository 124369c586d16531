/*
 * Lazily created singleton holding the consent being added, edited or viewed, with flags for the
 * edit, delete and view-document modes. Each instance registers itself for clear-data callbacks.
 * The validators read the shared instance's addConsentModel and return false whenever it is null.
 */
package fragments.CCM.EnrollmentWizard.models;

import activities.BaseActivity;

import listener.ClearAllModelsListener;

import util.utilities.TextUtils;

public class PlanConsentDataModel implements ClearAllModelsListener {
    private static PlanConsentDataModel _obj;

    public PlanConsentDataModel() {
        BaseActivity.addClearDataListener(this);
    }

    public static PlanConsentDataModel getInstance() {
        if (_obj == null) {
            _obj = new PlanConsentDataModel();
        }
        return _obj;
    }

    @Override
    public boolean onClearData() {
        _obj = null;
        return true;
    }

    public AddConsentModel addConsentModel;
    /**
     * The mode flags start false and are reset only when onClearData discards the instance and a
     * new one is created.
     */
    public boolean isEditing = false;
    public boolean isDeleting = false;
    public boolean isViewDocument = false;

    /**
     * An existing consent is recognised by a valid id. isValidNewConsentType is the counterpart:
     * it needs a type and no id.
     */
    public boolean isDataValid() {
        return (getInstance().addConsentModel != null &&
                TextUtils.isValidValues(getInstance().addConsentModel.id));
    }

    public boolean isValidNewConsentType() {
        return (getInstance().addConsentModel != null &&
                TextUtils.isValidValues(getInstance().addConsentModel.type) &&
                !TextUtils.isValidValues(getInstance().addConsentModel.id));
    }

    public boolean isValidConsentType() {
        return (getInstance().addConsentModel != null &&
                TextUtils.isValidValues(getInstance().addConsentModel.type));
    }

    public boolean isValidDescription() {
        return (getInstance().addConsentModel != null &&
                TextUtils.isValidValues(getInstance().addConsentModel.description));
    }

    public boolean isValidStartDate() {
        return (getInstance().addConsentModel != null &&
                TextUtils.isValidValues(getInstance().addConsentModel.startDate));
    }

    public boolean isValidEndDate() {
        return (getInstance().addConsentModel != null &&
                TextUtils.isValidValues(getInstance().addConsentModel.endDate));
    }

    private boolean isValidCustodian() {
        return (getInstance().addConsentModel != null &&
                getInstance().addConsentModel.custodian != null);
    }

    public boolean isValidEmail() {
        return (isValidCustodian() &&
                TextUtils.isValidValues(getInstance().addConsentModel.custodian.email));
    }

    /**
     * Unlike isValidEmail, the zip, phone and fax checks also require isDataValid, so they return
     * false for a consent that has no id yet.
     */
    public boolean isValidZipCode() {
        return (isDataValid() && isValidCustodian() &&
                TextUtils.isValidValues(getInstance().addConsentModel.custodian.zipCode));
    }

    public boolean isValidPhone() {
        return (isDataValid() && isValidCustodian() &&
                getInstance().addConsentModel.custodian.phone != null);
    }

    /**
     * Builds on isValidPhone, so a null phone object gives false before fax is read.
     */
    public boolean isValidFax() {
        return (isValidPhone() &&
                TextUtils.isValidValues(getInstance().addConsentModel.custodian.phone.fax));
    }

    /**
     * Category id and status use TextUtils.isTextValid, a different check from the isValidValues
     * used by the other validators.
     */
    public boolean isValidCatId() {
        return (getInstance().addConsentModel != null &&
                TextUtils.isTextValid(getInstance().addConsentModel.categoryId));
    }

    public boolean isValidStatus() {
        return (getInstance().addConsentModel != null &&
                TextUtils.isTextValid(getInstance().addConsentModel.status));
    }
}
