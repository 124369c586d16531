/*
 * Holds the shared list of insurance plans from the service, each with an id, a name and a plan
 * type. getInstance, setList and onClearData manage one static instance, and isDataValid checks
 * the current instance's list through ListUtil.
 */
package fragments.Demographic.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

import listener.ClearAllModelsListener;

import util.utilities.listAdapterUtil.ListUtil;

public class InsurancePlanModel implements Serializable
        , ClearAllModelsListener{


    private static final long serialVersionUID = 1L;

    public Response response;

    public boolean isServiceDataLoaded;

    private static InsurancePlanModel _obj = null;

    private InsurancePlanModel() {
        response = new Response();
    }

    public static InsurancePlanModel getInstance() {
        if (_obj == null)
            _obj = new InsurancePlanModel();
        return _obj;
    }

    public void setList(InsurancePlanModel obj) {
        _obj = obj;
        _obj.isServiceDataLoaded = true;
    }

    @Override
    public boolean onClearData() {
        _obj.isServiceDataLoaded = false;
        _obj = null;
        return true;
    }

    public boolean isDataValid () {
        // Reads the shared instance, so it answers for whatever setList last installed.
        return ListUtil.isValidArrayList(getInstance().response.data);
    }

    public class Response {

        @SerializedName("msg")
        public String message;
        public String code;
        public ArrayList<InsurancePlanData> data;

    }


    public class InsurancePlanData {

        public String id;
        /**
         * The JSON key "name" is stored as planName, which toString returns as the display text.
         */
        @SerializedName("name")
        public String planName;

        @SerializedName("plan_type")
        public String planType;


        @Override
        public String toString() {
            return planName;
        }
    }
}
