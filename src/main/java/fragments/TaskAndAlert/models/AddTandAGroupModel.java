/*
 * Lazily created singleton that holds one parsed response whose data is a single TandAGroupItem.
 * Each new instance registers with BaseActivity so a clear-data event can reset it, and setList
 * swaps in a freshly deserialized object.
 */
package fragments.TaskAndAlert.models;

import activities.BaseActivity;

import com.google.gson.annotations.SerializedName;

import listener.ClearAllModelsListener;

public class AddTandAGroupModel implements ClearAllModelsListener {

    public Response response = new Response();
    private static AddTandAGroupModel _obj = null;

    public AddTandAGroupModel() {
        BaseActivity.addClearDataListener(this);
    }

    public static AddTandAGroupModel getInstance() {
        if (_obj == null)
            _obj = new AddTandAGroupModel();
        return _obj;
    }

    public void setList(AddTandAGroupModel obj) {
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
     * Checks the shared instance, not this one, so it creates an empty instance when none exists
     * and then returns false.
     */
    public boolean isValidData() {
        return getInstance().response.data != null;
    }


    public class Response {
        public String code;

        @SerializedName(value = "msg")
        public String message;

        public TandAGroupItem data;

    }
}
