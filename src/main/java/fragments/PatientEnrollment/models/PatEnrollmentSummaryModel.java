/*
 * Keeps one shared enrollment summary response and answers whether each section of its data is
 * present. The model is created lazily, and each instance registers itself with BaseActivity when
 * constructed. onClearData blanks the code and message and drops the shared instance, so the next
 * getInstance builds a fresh one whose data is null. setList puts another instance in its place.
 * Every check reads through getInstance rather than this, so it tests the current shared instance
 * even when called on an older object.
 */
package fragments.PatientEnrollment.models;

import activities.BaseActivity;

import com.google.gson.annotations.SerializedName;

import listener.ClearAllModelsListener;

import models.BaseModel;

import util.utilities.TextUtils;
import util.utilities.listAdapterUtil.ListUtil;

public class PatEnrollmentSummaryModel extends BaseModel implements ClearAllModelsListener {
    public Response response = new Response();
    /**
     * Shared instance: null until the first getInstance call, and null again after onClearData.
     */
    private static PatEnrollmentSummaryModel _obj;
    public static PatEnrollmentSummaryModel getInstance() {
        if (_obj == null) {
            _obj = new PatEnrollmentSummaryModel();
        }
        return _obj;
    }
    public PatEnrollmentSummaryModel() {
        BaseActivity.addClearDataListener(this);
    }


    /**
     * Puts obj in place of the shared instance by plain assignment, so later getInstance calls and
     * every check below read obj.
     */
    public void setList(PatEnrollmentSummaryModel obj) {
        _obj = obj;
    }

    @Override
    public boolean onClearData() {
        _obj.response.code = "";
        _obj.response.message = "";

        // With the reference gone, the next getInstance creates a new model with an empty Response
        // and null data.
        _obj = null;
        return true;
    }


    /**
     * Each section check below calls this first, so a cleared or never-filled model reports false
     * rather than reading through a null data.
     */
    public boolean isDataValid(){
        return getInstance().response.data != null;
    }
    public boolean isDemographicsValid(){
        return getInstance().isDataValid() && getInstance().response.data.demographics !=null;

    }
    public boolean isInsuranceValid(){
        return getInstance().isDataValid() && getInstance().response.data.insurances !=null;

    }


    public boolean isHistoryValid(){
        return getInstance().isDataValid() && getInstance().response.data.histories !=null;

    }

    public boolean isConsentValid(){
        return getInstance().isDataValid() && getInstance().response.data.consents !=null;

    }

    /**
     * Stricter than isConsentValid: the consents object must also report a valid list through its
     * own isValidConsentList.
     */
    public boolean isConsentListValid(){
        return getInstance().isDataValid() && getInstance().response.data.consents !=null && getInstance().response.data.consents.isValidConsentList();

    }


    public boolean isFamilyMembersValid(){
        return getInstance().isDataValid() && ListUtil.isValidList(getInstance().response.data.family);

    }


    /**
     * Tests whatever getIncome returns rather than a field, so the check follows that method.
     */
    public boolean isFamilyIncomeValid(){
        return getInstance().isDataValid() && ListUtil.isValidList(getInstance().response.data.getIncome());

    }


    public boolean isDocumentsValid(){
        return getInstance().isDataValid() && ListUtil.isValidList(getInstance().response.data.documents);

    }

    /**
     * Passes amount and date together to TextUtils.isValidValues, and only after confirming that
     * payments itself is non-null.
     */
    public boolean isPaymentsValid(){
        return getInstance().isDataValid()
                && getInstance().response.data.payments!=null
                && TextUtils.isValidValues(getInstance().response.data.payments.amount, getInstance().response.data.payments.date);

    }


    /**
     * True when ListUtil.isContainedItem finds componentName in the components list, and false
     * whenever data is null.
     */
    public boolean hasComponent(String componentName){
        return getInstance().isDataValid()
                && ListUtil.isContainedItem(getInstance().response.data.components, componentName);

    }


    /**
     * Inner non-static class, so each Response belongs to an enclosing model instance.
     */
    public class Response{
        public String code;
        @SerializedName("msg") public String message;
        public PatEnrData data;
    }
}
