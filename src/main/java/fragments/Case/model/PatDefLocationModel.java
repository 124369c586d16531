/*
 * Holds the patient's default location response in a process-wide singleton: an id and name plus
 * default billing and pay-to provider names. The constructor registers with BaseActivity for
 * clearing, onClearData blanks code and message and drops the singleton, and isDataValid checks
 * the singleton's data rather than this instance's.
 */
package fragments.Case.model;

import activities.BaseActivity;

import com.google.gson.annotations.SerializedName;

import listener.ClearAllModelsListener;

public class PatDefLocationModel implements ClearAllModelsListener {
    private static PatDefLocationModel _obj;
    public Response response = new Response();

    public PatDefLocationModel() {
        BaseActivity.addClearDataListener(this);
    }

    public static PatDefLocationModel getInstance() {
        if (_obj == null) {
            _obj = new PatDefLocationModel();
        }
        return _obj;
    }

    public void setList(PatDefLocationModel obj) {
        _obj = obj;
    }

    @Override
    public boolean onClearData() {
        _obj.response.code = "";
        _obj.response.message = "";
        _obj = null;

        return true;
    }


    public boolean isDataValid() {
        return getInstance().response.data != null;

    }


    public class Response {

        @SerializedName("code")
        public String code;
        @SerializedName("msg")
        public String message;

        /**
         * Starts as an empty Data, so isDataValid is true on a fresh model until data is set to
         * null.
         */
        public Data data = new Data();

    }

    public class Data {
        public String id;
        public String name;
        @SerializedName("default_billing_provider_name")
        public String defBillingPrvName;
        @SerializedName("default_payto_provider_name")
        public String defPayToPrvName;


    }


}
