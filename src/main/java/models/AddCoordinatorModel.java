/*
 * Holds one shared, lazily created copy of a response with a code, a message and a plain string
 * data value. getInstance creates it on first use, setList replaces it and onClearData drops it so
 * the next getInstance returns a fresh object. Each constructed instance registers with
 * BaseActivity.addClearDataListener.
 */
package models;

import activities.BaseActivity;

import com.google.gson.annotations.SerializedName;

import listener.ClearAllModelsListener;

public class AddCoordinatorModel implements ClearAllModelsListener {

    public Response response = new Response();
    private static AddCoordinatorModel _obj;

    public AddCoordinatorModel() {
        BaseActivity.addClearDataListener(this);
    }

    public static AddCoordinatorModel getInstance() {
        if (_obj == null) {
            _obj = new AddCoordinatorModel();
        }
        return _obj;
    }

    /**
     * The passed object becomes the shared copy; passing null makes the next getInstance build a
     * new one.
     */
    public void setList(AddCoordinatorModel obj) {
        _obj = obj;
    }

    @Override
    public boolean onClearData() {
        _obj = null;
        return true;
    }

    public class Response {
        @SerializedName("code")
        public String code;
        public String data;
        @SerializedName("msg")
        public String message;
    }
}
