/*
 * Holds the parsed result of an add-visit-reason request as one lazily created shared instance,
 * with a VisitReason as its data. The lifecycle matches the other response models: the constructor
 * registers a clear-data listener, setList swaps the shared object, and onClearData blanks code
 * and message before dropping it. isValidData requires non-null data whose slug passes
 * TextUtils.isValidValues.
 */
package fragments.encounter.models;

import activities.BaseActivity;

import com.google.gson.annotations.SerializedName;

import listener.ClearAllModelsListener;

import util.utilities.TextUtils;

public class AddReasonDataModel implements ClearAllModelsListener {
    private static AddReasonDataModel _obj;
    public Response response = new Response();

    public class Response {
        @SerializedName("code")
        public String code;
        @SerializedName("msg")
        public String message;
        public VisitReason data; }
    public static AddReasonDataModel getInstance() {
        if (_obj == null) {
            _obj = new AddReasonDataModel();
        }
        return _obj;
    }

    public AddReasonDataModel() {
        BaseActivity.addClearDataListener(this);
    }

    /**
     * Makes item the object that every later getInstance call returns.
     */
    public void setList(AddReasonDataModel item) {
        _obj = item;
    }

    @Override
    public boolean onClearData() {
        _obj.response.code = "";
        _obj.response.message = "";
        _obj = null;
        return true;
    }

    public boolean isValidData() {
        return getInstance().response.data != null
                && TextUtils.isValidValues(getInstance().response.data.slug);
    }

}
