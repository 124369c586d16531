/*
 * Keeps one lazily created shared EFaxConsentModel whose response carries the main and agreement
 * consent texts. setList installs a parsed object and marks it loaded, and onClearData discards it
 * so the next access starts empty.
 */
package fragments.Fax.models;

import activities.BaseActivity;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import listener.ClearAllModelsListener;

import util.utilities.TextUtils;

public class EFaxConsentModel implements ClearAllModelsListener {

    public static class EFaxConsent implements Serializable
    {
        @SerializedName("main_verbiage")
        public String mainVerbiage;
        @SerializedName("agreement_verbiage")
        public String agreementVerbiage;
    }



    public boolean isServiceDataLoaded;
    public Response response = new Response();

    private static EFaxConsentModel _obj=null;

    public EFaxConsentModel() {
        BaseActivity.addClearDataListener(this);
    }

    public static  EFaxConsentModel getInstance(){
        if(_obj==null){
            _obj = new EFaxConsentModel();
        }
        return _obj;
    }

    /**
     * Can be called on any instance to install object as the shared one.
     */
    public void setList(EFaxConsentModel object){
        _obj=object;
        object.isServiceDataLoaded = true;
    }

    @Override
    public boolean onClearData() {
        isServiceDataLoaded = false;
        if(_obj!=null){
            _obj = null;
        }
        return true;
    }

    /**
     * Reads the shared instance rather than this object, so the answer is the same whichever
     * instance it is called on. If the instance was cleared, getInstance makes a fresh one with
     * null data and this returns false.
     */
    public boolean isValidMainVerbiageText(){
        return (getInstance().response.data!=null && TextUtils.isValidValues(getInstance().response.data.mainVerbiage));
    }

    public boolean isValidAgreementVerbiageText(){
        return (getInstance().response.data!=null && TextUtils.isValidValues(getInstance().response.data.agreementVerbiage));
    }

    public static class Response{
        @SerializedName("code")
        public String code;
        @SerializedName("data")
        public EFaxConsent data;
        @SerializedName("msg")
        public String message;
    }

}
