/*
 * Holds the response to an organization add or update in one shared instance, with Gson mapping
 * msg to message and data to org. getInstance creates the instance lazily, and setList swaps in a
 * parsed object. Each constructed object registers with BaseActivity as a clear-data listener, and
 * onClearData blanks the code and message and then drops the instance.
 */
package fragments.Hospice.models;

import activities.BaseActivity;

import com.google.gson.annotations.SerializedName;

import listener.ClearAllModelsListener;

public class AddOrgModel implements ClearAllModelsListener {
    private static AddOrgModel _obj;
    public Response response = new Response();

    public static AddOrgModel getInstance() {
        if (_obj == null) {
            _obj = new AddOrgModel();
        }
        return _obj;
    }

    public AddOrgModel() {
        BaseActivity.addClearDataListener(this);
    }

    public void setList(AddOrgModel obj) {
        _obj = obj;
    }

    @Override
    public boolean onClearData() {
        _obj.response.code = "";
        _obj.response.message = "";
        _obj = null;
        return true;
    }

    /**
     * Checks the current singleton, not this object, for a returned organization.
     */
    public boolean isValidOrg(){
        return getInstance().response.org != null;
    }

    public class Response{
        public String code;
        @SerializedName("msg")
        public String message;
        @SerializedName("data")
        public Organization org;
    }
}
