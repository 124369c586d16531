/*
 * Keeps the consent being added, edited, deleted or viewed in the advance-directive consent flow
 * as one shared instance, with flags marking which of those modes is active. Each instance
 * registers itself with BaseActivity when built, so a global clear calls onClearData, which drops
 * the shared copy. The next getInstance then builds and registers a fresh instance with all flags
 * false. The is...Valid checks read through getInstance and guard each step down to the field they
 * test.
 */
package fragments.AWV.advanceDirective.models;

import activities.BaseActivity;

import fragments.CCM.EnrollmentWizard.models.AddConsentModel;

import listener.ClearAllModelsListener;

import util.utilities.TextUtils;

public class DirectiveConsentDataModel implements ClearAllModelsListener {

    public AddConsentModel addConsentModel;
    private static DirectiveConsentDataModel _obj;

    //flags for the add consent flow
    public boolean isEditing = false;
    public boolean isDeleting = false;
    public boolean isViewDocument = false;

    public static DirectiveConsentDataModel getInstance(){
        if(_obj == null){
            _obj = new DirectiveConsentDataModel();
        }
        return _obj;
    }

    //registers this model to be cleared with all other models
    public DirectiveConsentDataModel(){
        // Runs on every construction, including each rebuild after a clear, so each new instance
        // joins the clear-all list.
        BaseActivity.addClearDataListener(this);
    }

    @Override
    public boolean onClearData() {
        _obj.addConsentModel = null;
        _obj = null;
        return true;
    }

    public boolean isDataValid(){
        return getInstance().addConsentModel != null;
    }

    /**
     * True when a type is set but the id fails TextUtils.isValidValues, meaning a consent chosen
     * in the flow that has not yet been given an id.
     */
    public boolean isValidNewConsentType(){
        return (getInstance().addConsentModel != null && TextUtils.isValidValues(getInstance().addConsentModel.type)
        && (!TextUtils.isValidValues(getInstance().addConsentModel.id)));
    }

    public boolean isValidConsentType(){
        return (getInstance().addConsentModel != null && TextUtils.isValidValues(getInstance().addConsentModel.type));
    }

    public boolean isValidDescription(){
        return (getInstance().addConsentModel != null && TextUtils.isValidValues(getInstance().addConsentModel.description));
    }

    public boolean isValidStartDate(){
        return (getInstance().addConsentModel != null && TextUtils.isValidValues(getInstance().addConsentModel.startDate));
    }

    public boolean isValidEndDate(){
        return (getInstance().addConsentModel != null && TextUtils.isValidValues(getInstance().addConsentModel.endDate));
    }

    public boolean isValidCustodian(){
        return (getInstance().addConsentModel != null && getInstance().addConsentModel.custodian != null);
    }

    public boolean isValidEmail(){
        return (isValidCustodian() && getInstance().addConsentModel.custodian.email != null && !getInstance().addConsentModel.custodian.email.isEmpty());
    }

    public boolean isValidZipCode(){
        return (isDataValid() && isValidCustodian() && getInstance().addConsentModel.custodian.zipCode != null && !getInstance().addConsentModel.custodian.zipCode.isEmpty());
    }

    public boolean isValidPhone(){
        // Only checks that the phone object exists; its fields are not inspected.
        return (isDataValid() && isValidCustodian() && getInstance().addConsentModel.custodian.phone != null);
    }

    public boolean isValidFax(){
        // Fax is read from the custodian's phone object, so that object must exist before the fax
        // text is tested.
        return (isValidCustodian() && getInstance().addConsentModel.custodian.phone != null && getInstance().addConsentModel.custodian.phone.fax != null
        && !getInstance().addConsentModel.custodian.phone.fax.isEmpty());
    }

}
