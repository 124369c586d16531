/*
 * Wraps the response that returns the Human API constants as a shared, clearable singleton. Unlike
 * the other models, its data object is not created up front and stays null until a response fills
 * it. The getInstance, setList and onClearData methods follow the same create, replace and drop
 * cycle as the other ImportData models.
 */
package fragments.ImportData.models;

import activities.BaseActivity;

import com.google.gson.annotations.SerializedName;

import listener.ClearAllModelsListener;

public class HumanApiConstantsModel implements ClearAllModelsListener {

    private static HumanApiConstantsModel _obj;
    public Response response = new Response();

    public static HumanApiConstantsModel getInstance() {
        if (_obj == null) {
            _obj = new HumanApiConstantsModel();
        }
        return _obj;
    }

    public HumanApiConstantsModel() {
        // Registers with BaseActivity so a global clear resets this model.
        BaseActivity.addClearDataListener(this);
    }

    public void setList(HumanApiConstantsModel obj) {
        _obj = obj;
    }

    @Override
    public boolean onClearData() {
        _obj = null;
        return true;
    }

    public class Response {
        @SerializedName("msg")
        public String message;
        @SerializedName("code")
        public String code;
        /**
         * Remains null until a parsed response fills it, so callers must check it before reading
         * its fields.
         */
        public HumanApiConstants data;
    }
}
