/*
 * Holds the signed-in user's profile as a singleton that is cleared along with the app's other
 * cached models. loadProfile builds the profile URL from the user token and sends a GET. It passes
 * the current singleton as the target type and routes the reply to a method named by the caller on
 * the activity. Response, Data and User mirror the nested JSON, with the user's record under the
 * "User" key.
 */
package models;

import activities.BaseActivity;

import android.app.Activity;

import com.google.gson.annotations.SerializedName;

import listener.ClearAllModelsListener;

import services.BaseService;
import services.CallBack;

import util.utilities.AppData;
import util.utilities.Urls;

public class ProviderProfileModel implements ClearAllModelsListener {
    private static ProviderProfileModel _obj;
    public Response response;

    public ProviderProfileModel() {
        response = new Response();
        BaseActivity.addClearDataListener(ProviderProfileModel.this);
    }

    public static ProviderProfileModel getInstance() {
        if (_obj == null) {
            _obj = new ProviderProfileModel();
        }
        return _obj;
    }

    public void setList(ProviderProfileModel providerProfileModel) {
        _obj = providerProfileModel;
    }

    @Override
    public boolean onClearData() {
        _obj = null;
        return true;
    }

    /**
     * mCallBackMethod names a method on the given activity, not on this model, so storing the
     * result with setList is left to the caller. Nothing checks for already loaded data, so every
     * call sends a request.
     */
    public void loadProfile(Activity activity, String mCallBackMethod) {
        BaseService mService = new BaseService(activity);
        CallBack callBack = new CallBack(activity, mCallBackMethod);
        // Urls.getUserProfileUrl is a format string whose placeholder receives the user token.
        String url = String.format(Urls.getUserProfileUrl(), AppData.getUserToken());
        mService.get(url, callBack, ProviderProfileModel.getInstance(), false);
    }

    public class Response {
        @SerializedName("code")
        public String code;
        @SerializedName("msg")
        public String message;
        public Data data;
    }

    public class Data {
        @SerializedName("User")
        public User user;
    }

    public class User {
        @SerializedName("sex")
        public String gender;
        public String email;
        @SerializedName("title")
        public String preFix;
        @SerializedName("fname")
        public String firstName;
        @SerializedName("mname")
        public String middleName;
        @SerializedName("lname")
        public String lastName;
        public String DOB;
        @SerializedName("phone_ext")
        public String phoneExt;
        public String suffix;
        @SerializedName("phonecell")
        public String phoneCell;
        @SerializedName("provider_nadean")
        public String provNadean;
        public String ssn;
        public String dea;
        public String fax;
        public String state;
        public String city;
        public String timezone;
        @SerializedName("federaldrugid")
        public String federalDrugId;
        public String street;
        public String zip;
        @SerializedName("federaltaxid")
        public String federalTaxId;
        public String phone;
        public String ein;
        public String npi;
        @SerializedName("country_code")
        public String countryCode;
        @SerializedName("tax_type")
        public String taxType;
        @SerializedName("epcs_enrollment_status")
        public String epcsEnStatus;
    }

}
