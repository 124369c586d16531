/*
 * Keeps the pending patient request response as a lazily created shared instance that registers
 * with BaseActivity for clearing. A pending request counts as found exactly when that instance's
 * data is non-null. onClearData blanks the code and message and drops the instance, and setList
 * puts another one in its place.
 */
package fragments.PatientEnrollment.models;

import activities.BaseActivity;

import com.google.gson.annotations.SerializedName;

import listener.ClearAllModelsListener;

import models.BaseModel;

public class PendingPatientPseRequestModel extends BaseModel implements ClearAllModelsListener {
    public Response response = new Response();

    private static PendingPatientPseRequestModel _obj;
    public static PendingPatientPseRequestModel getInstance() {
        if (_obj == null) {
            _obj = new PendingPatientPseRequestModel();
        }
        return _obj;
    }
    public PendingPatientPseRequestModel() {
        BaseActivity.addClearDataListener(this);
    }


    public void setList(PendingPatientPseRequestModel obj) {
        _obj = obj;
    }

    @Override
    public boolean onClearData() {
        _obj.response.code = "";
        _obj.response.message = "";
        _obj = null;
        return true;
    }


    public boolean isValidData(){
        return getInstance().response.data != null;
    }

    /**
     * Neither code nor message is consulted here, only the presence of data.
     */
    public boolean pendingRequestFound(){
        return getInstance().isValidData();
    }




    public static class Response{
        public String code;
        @SerializedName("msg") public String message;
        public PatEnrData data;
    }


}
