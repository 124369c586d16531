/*
 * Holds billing and service-type metadata as a lazily created shared instance that registers with
 * BaseActivity for clearing. Unlike a Response set up at construction, response here starts null.
 * For that reason isDataValid checks both response and data before the other checks read through
 * them. getPrimaryCat searches the service type categories for the one titled Primary Care.
 */
package fragments.PatientEnrollment.models;

import activities.BaseActivity;

import com.google.gson.annotations.SerializedName;

import fragments.Demographic.models.insurances.InsUtilModel;

import java.util.ArrayList;

import listener.ClearAllModelsListener;

import models.BaseModel;

import util.utilities.TextUtils;
import util.utilities.listAdapterUtil.ListUtil;

public class PseEhrMetaListModel extends BaseModel implements ClearAllModelsListener {
    public Response response;
    private static PseEhrMetaListModel _obj;
    public static PseEhrMetaListModel getInstance() {
        if (_obj == null) {
            _obj = new PseEhrMetaListModel();
        }
        return _obj;
    }
    public PseEhrMetaListModel() {
        BaseActivity.addClearDataListener(this);
    }


    public void setList(PseEhrMetaListModel obj) {
        _obj = obj;
    }

    @Override
    public boolean onClearData() {
        _obj = null;
        return true;
    }



    /**
     * Billing counts as enabled when data exists and billingMode passes TextUtils.isValidValues;
     * the mode's actual value is never compared.
     */
    public boolean isBillingEnabled(){
        return getInstance().isDataValid() && TextUtils.isValidValues(getInstance().response.data.billingMode);
    }

    /**
     * Returns the first category whose title equals Primary Care ignoring case, or null when none
     * matches. It reads response, data and the category list directly, so all three must be
     * present before calling.
     */
    public InsUtilModel.Data getPrimaryCat(){
        for (InsUtilModel.Data data : getInstance().response.data.serviceTypeCategories){
            if (TextUtils.areTwoStrEqIgnore(data.title, "Primary Care")) return data;
        }
        return null;
    }

    public boolean isValidServiceTypeCodes(){
        return isDataValid() && ListUtil.isValidList(getInstance().response.data.serviceTypeCodes);

    }

    public boolean isValidServiceTypeCategories(){
        return isDataValid() && ListUtil.isValidList(getInstance().response.data.serviceTypeCategories);

    }



    /**
     * Guards on response as well as data because response has no initial value and stays null
     * until a model holding a response is set.
     */
    public boolean isDataValid(){
        return getInstance().response!=null && getInstance().response.data != null;
    }


    public static class Response{
        public String code;
        @SerializedName("msg") public String message;
        public PseMetaData data;
    }

    public static class PseMetaData{
        @SerializedName("billing_mode") public String billingMode;

        @SerializedName("eligibility") public boolean eligibility;
        @SerializedName("service_type_codes") public ArrayList<InsUtilModel.Data> serviceTypeCodes;
        @SerializedName("service_type_categories") public ArrayList<InsUtilModel.Data> serviceTypeCategories;
    }


}
