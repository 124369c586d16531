/*
 * Keeps the parsed reply to an add-immunization request (code, message and saved record) as one
 * lazily created shared instance. Each new instance registers with BaseActivity, so a clear-data
 * pass blanks code and message and drops the shared instance. setList swaps in a parsed object.
 */
package fragments.Immunization.models;

import activities.BaseActivity;

import com.google.gson.annotations.SerializedName;

import listener.ClearAllModelsListener;

public class AddImmunizationResponseModel implements ClearAllModelsListener {

    private static AddImmunizationResponseModel _obj;

    public Response response;

    public AddImmunizationResponseModel() {
        response = new Response();
        BaseActivity.addClearDataListener(this);
    }

    public static AddImmunizationResponseModel getInstance() {
        if (_obj == null) {
            _obj = new AddImmunizationResponseModel();

        }
        return _obj;
    }

    public void setList(AddImmunizationResponseModel obj) {
        _obj = obj;
    }

    @Override
    public boolean onClearData() {

        _obj.response.code = "";
        _obj.response.message = "";
        _obj = null;

        return true;
    }

    public boolean isValidObject() {
        return getInstance().response.data != null ? true : false;
    }

    public class Response {
        @SerializedName("code")
        public String code;
        @SerializedName("msg")
        public String message;
        public ImmunizationListItemModel data;

    }

    public String getRecordId() {
        // Falls back to "" when the reply carries no record, so callers never get a null id here.
        return getInstance().isValidObject() ? getInstance().response.data.id : "";
    }
}
