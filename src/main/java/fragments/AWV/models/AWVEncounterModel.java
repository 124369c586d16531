/*
 * Holds the AWV encounter response, an encounter id plus the last saved wizard step, in a lazily
 * created singleton. Unlike the dashboard models it never registers with BaseActivity, so its
 * onClearData runs only when some caller invokes it directly.
 */
package fragments.AWV.models;

import com.google.gson.annotations.SerializedName;

import util.utilities.TextUtils;

public class AWVEncounterModel {

    private static AWVEncounterModel instance;
    private static final long serialVersionUID = 1L;

    public boolean isServiceDataLoaded;
    public Response response = new Response();

    private AWVEncounterModel() {
    }

    public static AWVEncounterModel getInstance() {
        if (instance == null) {
            instance = new AWVEncounterModel();
        }
        return instance;
    }

    /**
     * Not an interface override; nulling the singleton makes the next getInstance start with a
     * fresh, empty Response.
     */
    public boolean onClearData() {
        instance = null;
        return true;
    }

    public void setList(AWVEncounterModel obj) {
        AWVEncounterModel.instance = obj;
    }

    public boolean isDataValid() {
        return AWVEncounterModel.getInstance().response.data != null;
    }

    /**
     * Checks each level in turn, data then wizardSteps then lastSaved, so a partial response
     * returns false instead of throwing; the string test is left to TextUtils.isValidValues.
     */
    public boolean isValidWizardStep() {
        return isDataValid() && getInstance().response.data.wizardSteps != null && TextUtils.isValidValues(getInstance().response.data.wizardSteps.lastSaved);
    }

    public static class Response {
        @SerializedName("msg")
        public String message;

        public String code;

        public Data data;
    }

    public static class Data {
        @SerializedName("encounter_id")
        public String encounterId;

        @SerializedName("awv_wizard_steps")
        public AWVWizardSteps wizardSteps;
    }

    public static class AWVWizardSteps {
        @SerializedName("last_saved")
        public String lastSaved;
    }
}
