/*
 * Process-wide cache of the values a service returns for a medication's sig: quantity, route,
 * interval, intake action, dosage unit and dispense unit id. Every constructed instance registers
 * itself with BaseActivity as a clear-data listener, and onClearData blanks the response code and
 * message and then drops the shared instance. The getters read the shared instance and return an
 * empty string when no data is loaded.
 */
package fragments.eRx.models;

import activities.BaseActivity;

import com.google.gson.annotations.SerializedName;

import listener.ClearAllModelsListener;

import models.BaseModel;

public class MostUsedSigModel extends BaseModel implements ClearAllModelsListener {
    private static MostUsedSigModel _obj;
    /**
     * transient, so Java serialization and, by default, Gson skip it.
     */
    public transient String medDrug;
    public Response response = new Response();

    /**
     * Runs for every instance, including ones Gson builds through this no-arg constructor, so each
     * parsed response also joins the clear-data listeners.
     */
    public MostUsedSigModel(){
        BaseActivity.addClearDataListener(this);
    }
    public static MostUsedSigModel getInstance() {
        if (_obj == null)
            _obj = new MostUsedSigModel();
        return _obj;
    }

    /**
     * Returns the existing instance when there is one, exactly like getInstance.
     */
    public static MostUsedSigModel getNewInstance() {
        if (_obj == null) {
            _obj = new MostUsedSigModel();
        }
        return _obj;
    }

    public void setList(MostUsedSigModel obj) {
        _obj = obj;
    }

    @Override
    public boolean onClearData() {
        // Code and message are blanked on the old object so anything still holding it sees empty
        // values.
        _obj.response.code = "";
        _obj.response.message = "";
        _obj = null;
        return true;
    }

    /*Start: Validation of Data*/
    public boolean isValidData() {
        return getInstance().response.data != null;
    }
    /*End: Validation of Data*/


    public String getValidQuant() {
        // When data is present, a field missing from it still comes back as null, not an empty
        // string.
        return isValidData() ? getInstance().response.data.quantity : "";
    }

    public String getValidRoute() {
        return isValidData() ? getInstance().response.data.route : "";
    }

    public String getValidInterval() {
        return isValidData() ? getInstance().response.data.interval : "";
    }

    public String getValidIntAct() {
        return isValidData() ? getInstance().response.data.intakeAction : "";
    }

    public String getValidDosageUnit() {
        return isValidData() ? getInstance().response.data.dosageUnit : "";
    }

    public String getValidDispUnitId() {
        return isValidData() ? getInstance().response.data.dispenseUnitId : "";
    }

    /**
     * Response main model
     */
    public static class Response {

        public String code;

        @SerializedName("msg")
        public String message;

        public Data data;

    }

    /**
     * Data model
     */
    public static class Data {
        public String quantity;

        public String route;

        public String interval;

        @SerializedName("intake_action")
        public String intakeAction;

        @SerializedName("dispense_unit_id")
        public String dispenseUnitId;

        @SerializedName("dosage_unit")
        public String dosageUnit;

    }
}
