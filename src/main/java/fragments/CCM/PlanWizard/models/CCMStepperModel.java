/*
 * Shared, lazily created holder for the stepper reply: the previous, current and next step names,
 * the steps already visited, and the last saved marker. Every new instance registers itself with
 * BaseActivity.addClearDataListener, so a global clear reaches it. setList installs a parsed
 * object, and isValidData is true only when response, data, steps and a non-empty visited list all
 * exist.
 */
package fragments.CCM.PlanWizard.models;

import activities.BaseActivity;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import listener.ClearAllModelsListener;

public class CCMStepperModel implements ClearAllModelsListener {
    private static CCMStepperModel _obj;
    public Response response = new Response();

    public CCMStepperModel() {
        // Registration happens on every construction, including the fresh instance getInstance
        // builds after a clear.
        BaseActivity.addClearDataListener(this);
    }

    public static CCMStepperModel getInstance() {
        if (_obj == null) {
            _obj = new CCMStepperModel();
        }
        return _obj;
    }

    public void setList(CCMStepperModel obj) {
        _obj = obj;
    }


    @Override
    public boolean onClearData() {
        // Blanks code and message on the held object before dropping it. Any holder of the old
        // reference then no longer sees a "0" success code.
        _obj.response.code = "";
        _obj.response.message = "";
        _obj = null;
        return true;
    }

    public boolean isValidData() {
        return getInstance().response != null && getInstance().response.data != null &&
                getInstance().response.data.steps != null && getInstance().response.data.steps.visitedSteps != null &&
                !getInstance().response.data.steps.visitedSteps.isEmpty();
    }

    public class Response {
        @SerializedName("code")
        public String code;
        @SerializedName("msg")
        public String message;
        public Data data = new Data();
    }

    public class Data {
        public Step steps = new Step();
    }

    public class Step {
        public String previous;
        public String current;
        public String next;
        @SerializedName("visited_steps")
        ArrayList<VisitStep> visitedSteps = new ArrayList<>();
        @SerializedName("last_saved")
        public String lastSaved;
    }

    public class VisitStep {
        public String step;
        @SerializedName("record_added")
        public String recordAdded;
    }
}
