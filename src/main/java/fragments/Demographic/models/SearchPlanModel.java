/*
 * Holds the shared list of plans returned by a plan search, each with an id, a name and a plan
 * type. setList installs a parsed object as the single shared instance and marks it loaded, and
 * onClearData resets the flag and drops it.
 */
package fragments.Demographic.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

import listener.ClearAllModelsListener;

import util.utilities.listAdapterUtil.ListUtil;

public class SearchPlanModel implements Serializable, ClearAllModelsListener {

    private static final long serialVersionUID = 1L;

    public Response response;

    public boolean isServiceDataLoaded;

    private static SearchPlanModel _obj = null;

    private SearchPlanModel() {
        response = new Response();
    }

    public static SearchPlanModel getInstance() {
        if (_obj == null)
            _obj = new SearchPlanModel();
        return _obj;
    }

    public void setList(SearchPlanModel obj) {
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
        // Uses ListUtil.isValidList, where the other list models call isValidArrayList.
        return ListUtil.isValidList(getInstance().response.data);
    }

    public class Response {

        @SerializedName("msg")
        public String message;
        public String code;
        public ArrayList<Data> data;

    }

    public class Data {

        public String id;
        public String name;
        /**
         * The plan_type key arrives in snake case and is stored as planType.
         */
        @SerializedName("plan_type")
        public String planType;

        @Override
        public String toString() {
            // toString returns the name as the display text.
            return name;
        }
    }
}
