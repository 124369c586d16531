/*
 * Lazily created singleton holding the parsed create-user reply: code, message and a Patient. Each
 * instance registers itself with BaseActivity as a clear-data listener.
 */
package fragments.Patients.PatientInvite.Util.models;

import activities.BaseActivity;

import com.google.gson.annotations.SerializedName;

import listener.ClearAllModelsListener;

import models.Patient;

public class CreateUserResponseModel implements ClearAllModelsListener {
    private static CreateUserResponseModel _obj;

    public Response response = new Response();

    public CreateUserResponseModel() {
        BaseActivity.addClearDataListener(this);
    }

    public static CreateUserResponseModel getInstance() {
        return (_obj == null) ? (_obj = new CreateUserResponseModel()) : _obj;
    }

    @SuppressWarnings("unused")
    public void setList(CreateUserResponseModel obj) {
        _obj = obj;
    }

    @Override
    public boolean onClearData() {
        // Works on the static _obj rather than this; dropping it makes the next getInstance()
        // build a fresh model.
        _obj.response.code = "";
        _obj.response.message = "";
        _obj = null;
        return true;
    }

    public boolean isValidObject() {
        // Counts as valid only when the reply's data was parsed into a Patient.
        return getInstance().response.data != null;
    }

    public class Response {
        @SerializedName("code")
        public String code;

        @SerializedName("msg")
        public String message;

        public Patient data;
    }
}
