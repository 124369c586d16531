/*
 * Holds the latest stepper reply as a shared singleton: the current, previous and next steps, the
 * visited steps with their record_added flags, the encounter and the bill info.
 * AWVStepperDataModel replaces it through setList and queries it before sending a request and
 * while handling the reply.
 */
package fragments.AWV.wizard.models;

import activities.BaseActivity;

import com.google.gson.annotations.SerializedName;

import fragments.ESuperBill.model.BillCharge;
import fragments.encounter.models.EncounterData;

import java.util.ArrayList;

import listener.ClearAllModelsListener;

public class AWVStepperModel implements ClearAllModelsListener {
    private static AWVStepperModel _obj = null;
    public Response response = new Response();

    public static AWVStepperModel getInstance() {
        if (_obj == null) {
            _obj = new AWVStepperModel();
        }
        return _obj;
    }

    public void setList(AWVStepperModel obj) {
        _obj = obj;
    }
    /**
     * Blanks code and message on the shared instance, then drops it so the next getInstance starts
     * with empty steps.
     */
    public boolean onClearData() {
        _obj.response.code = "";
        _obj.response.message = "";
        _obj = null;
        return true;
    }


    public AWVStepperModel() {
        BaseActivity.addClearDataListener(this);
    }


    public static class Response {
        @SerializedName("code")
        public String code;
        @SerializedName("msg")
        public String message;
        /**
         * Starts non-null, with an empty steps list, so isValidData returns false rather than
         * throwing before any reply arrives.
         */
        public Data data = new Data();
    }

    public static class Data {
        public EncounterData encounter;
        public Step steps = new Step();
        @SerializedName("bill_info")
        public BillCharge billCharge;
    }

    public static class Step {
        public String current;
        public String previous;
        public String next;
        @SerializedName("last_saved")
        public String lastSaved;
        @SerializedName("is_generated_esuper_bill")
        public String isGeneratedEsuperBill;
        @SerializedName("visited_steps")
        public ArrayList<VisitStep> visitedSteps = new ArrayList<>();
    }
    public static class VisitStep{
        public String step;
        @SerializedName("record_added")
        public String recordAdded;
    }

    /**
     * Scans the singleton's visited steps, matching names case-insensitively with record_added
     * equal to "1". With [{step: "awv_ros", record_added: "1"}], "AWV_ROS" gives true. If that
     * entry's record_added is "0", it gives false.
     */
    boolean isRecordExists(String stepTitle){
        for(VisitStep visitStep:getInstance().response.data.steps.visitedSteps){
            if(visitStep.step.equalsIgnoreCase(stepTitle)&&visitStep.recordAdded.equalsIgnoreCase("1")){
                return true;
            }
        }
        return false;
    }

    /**
     * Checks whether visited steps are present
     *
     * @return true if response.data.steps.visitedSteps is non-empty
     */
    public boolean isValidData() {
        // Each link is null-checked in order before the list is tested, so a reply missing any
        // level returns false.
        return (getInstance().response != null && getInstance().response.data != null && getInstance().response.data.steps != null &&
                getInstance().response.data.steps.visitedSteps!= null
                && !getInstance().response.data.steps.visitedSteps.isEmpty());
    }

    /**
     * Checks billing info is available
     *
     * @return true if response.data.billCharge is not null
     */
    public boolean isValidBillingInfo() {
        // Checks only that bill_info is present, not its contents.
        return (getInstance().response != null && getInstance().response.data != null && getInstance().response.data.billCharge!= null);
    }
}
