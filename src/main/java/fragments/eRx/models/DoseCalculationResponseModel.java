/*
 * Singleton for the server's dose calculation result. setList installs the deserialized instance,
 * onClearData discards it, and isValidData reports whether the shared instance received a data
 * block. Data holds every figure as a string: per-dose and per-day amounts in mg and mcg,
 * concentration-based values, and the message texts shown alongside them.
 */
package fragments.eRx.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import listener.ClearAllModelsListener;

public class DoseCalculationResponseModel implements Serializable, ClearAllModelsListener {
    private static DoseCalculationResponseModel _obj;
    private static final long serialVersionUID = 1L;
    public Response response = new Response();

    private DoseCalculationResponseModel() {
    }

    public static DoseCalculationResponseModel getInstance() {
        if (_obj == null)
            _obj = new DoseCalculationResponseModel();
        return _obj;
    }

    public void setList(DoseCalculationResponseModel obj) {
        _obj = obj;
    }

    @Override
    public boolean onClearData() {
        _obj = null;
        return true;
    }

    public boolean isValidData() {
        return getInstance().response.data != null;
    }

    /**
     * All amounts are strings, so any arithmetic or formatting needs parsing by the caller. Gson
     * leaves a field null when its key is absent.
     */
    public class Data {
        @SerializedName("mg_per_dose")
        public String mgPerDose;
        @SerializedName("concentration_dose_msg")
        public String consDoseMsg;
        @SerializedName("mg_per_day")
        public String mgPerDay;
        @SerializedName("dose_msg")
        public String doseMsg;
        @SerializedName("concentration_per_day")
        public String consPerDay;
        @SerializedName("mcg_per_day")
        public String mcgPerDay;
        @SerializedName("administration_msg")
        public String adminMsg;
        @SerializedName("concentration_messages_heading")
        public String consMsgHead;
        @SerializedName("concentration_administration_msg")
        public String consAdminMsg;
        @SerializedName("concentration_per_dose")
        public String consPerDose;
        @SerializedName("mcg_per_dose")
        public String mcgPerDose;
    }

    /**
     * msg is mapped to message; data stays null when the key is absent, which isValidData detects.
     */
    public class Response {
        public Data data;
        public String code;
        @SerializedName("msg")
        public String message;
    }
}
