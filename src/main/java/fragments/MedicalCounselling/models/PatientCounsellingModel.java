/*
 * Holds one shared Gson-mapped response listing a patient's counselling entries (id, date,
 * encounter, pid and provider name), with a single check for a non-empty list. setList swaps in a
 * parsed instance, and onClear resets it to an empty one.
 */
package fragments.MedicalCounselling.models;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class PatientCounsellingModel {

    private static PatientCounsellingModel instance = new PatientCounsellingModel();

    public class Response {
        @SerializedName("msg")
        public String message;
        public ArrayList<PatientCounselling> data;
        public String code;
    }

    public static class PatientCounselling {
        private static final long serialVersionUID = 1L;
        public String id;
        public String date;
        public String encounter;
        public String pid;

        @SerializedName("provider_name")
        public String providerName;
    }

    public Response response = new Response();

    public static PatientCounsellingModel getInstance() {
        if (instance == null)
            instance = new PatientCounsellingModel();
        return instance;
    }

    private PatientCounsellingModel() {
    }

    public void setList(PatientCounsellingModel _obj) {
        PatientCounsellingModel.instance = _obj;
    }

    public void onClear() {
        instance = null;
        instance = new PatientCounsellingModel();
    }

    /**
     * True only when the shared instance holds a non-null, non-empty data list.
     */
    public boolean isValidData() {
        return ((getInstance()) != null
                && getInstance().response.data != null
                && !getInstance().response.data.isEmpty());
    }
}
