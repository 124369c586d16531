/*
 * Lazily created singleton that holds the Gson-mapped result of a CCM activation call: a code, a
 * message, and the encounter id, case id and RPM status. Each new instance registers itself with
 * BaseActivity for clear-data callbacks. onClearData blanks the response text and drops the shared
 * instance.
 */
package fragments.CCM.EnrollmentWizard.models;

import activities.BaseActivity;

import com.google.gson.annotations.SerializedName;

import listener.ClearAllModelsListener;

import util.utilities.TextUtils;

public class ActivateCCMModel implements ClearAllModelsListener {
    @Override
    public boolean onClearData() {
        // Dereferences the shared instance and its response, so one must already exist through
        // getInstance or setList.
        _obj.response.code = "";
        _obj.response.message = "";
        _obj = null;
        return true;
    }

    public class Response {
        @SerializedName("code")
        public String code;
        @SerializedName("msg")
        public String message;
        public Data data = new Data();
    }

    public class Data {
        @SerializedName("encounter_id")
        public String encounterId;

        @SerializedName("case_id")
        public String caseId;

        @SerializedName("rpm_status")
        public String rpmStatus;
    }

    public ActivateCCMModel() {
        BaseActivity.addClearDataListener(this);
    }

    private static ActivateCCMModel _obj;

    public static ActivateCCMModel getInstance() {
        if (_obj == null) {
            _obj = new ActivateCCMModel();
        }
        return _obj;
    }

    public void setList(ActivateCCMModel ob){
        _obj = ob;
    }
    public Response response = new Response();

    /**
     * Reads the shared instance, not this object. It is true only when that instance's data holds
     * an encounter id that TextUtils accepts.
     */
    public boolean isValidRPMEncounter() {
        return getInstance().response != null && getInstance().response.data != null &&
                TextUtils.isValidValues(getInstance().response.data.encounterId);
    }
}
