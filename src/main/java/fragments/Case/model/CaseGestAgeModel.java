/*
 * Keeps a process-wide, lazily created holder for a gestational-age response, with a code, a
 * message and the EDD, weeks and days fields. setList swaps in a parsed response, getInstance
 * reads it, and onClearData drops it so the next access starts fresh.
 */
package fragments.Case.model;

import activities.BaseActivity;

import com.google.gson.annotations.SerializedName;

import listener.ClearAllModelsListener;

public class CaseGestAgeModel implements ClearAllModelsListener {

    private static CaseGestAgeModel _obj;

    public Response response;

    public CaseGestAgeModel() {

        response = new Response();

        // Each construction registers the new object as a clear-data listener with BaseActivity.
        BaseActivity.addClearDataListener(this);

    }

    public static CaseGestAgeModel getInstance() {
        if (_obj == null) {
            _obj = new CaseGestAgeModel();
        }

        return _obj;
    }

    /**
     * Replaces the shared instance with the given object. The parameter name notwithstanding, it
     * takes a CaseGestAgeModel.
     */
    public void setList(CaseGestAgeModel calForDateModel) {

        _obj = calForDateModel;

    }

    @Override
    public boolean onClearData() {

        // Code and message are blanked on the old object before the shared reference is dropped.
        _obj.response.code = "";
        _obj.response.message = "";
        _obj = null;
        return true;
    }

    /**
     * Checks only that data is non-null on the shared instance. Response's initializer creates an
     * empty Data, so a freshly constructed model passes even though its edd, weeks and days are
     * all null.
     */
    public boolean isDataValid() {

        return CaseGestAgeModel.getInstance().response.data != null;
    }

    public class Response {

        @SerializedName("code")
        public String code;

        @SerializedName("msg")
        public String message;

        public Data data;

        {
            data = new Data();
        }
    }

    public class Data {

        public String edd;
        public String weeks;
        public String days;
    }

}
