/*
 * Holds the server's search result count in a lazily created shared instance, with fields mapped
 * by Gson @SerializedName names. Each constructed instance registers with BaseActivity's
 * clear-data listeners. setList swaps the shared instance for a parsed one.
 */
package fragments.PatientsList.models;

import activities.BaseActivity;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import listener.ClearAllModelsListener;

import models.BaseModel;

import util.utilities.listAdapterUtil.ListUtil;

public class PatSearchCountModel extends BaseModel implements ClearAllModelsListener {
    public Response response = new Response();
    private static PatSearchCountModel _obj;

    public static PatSearchCountModel getInstance() {
        if (_obj == null) {
            _obj = new PatSearchCountModel();
        }
        return _obj;
    }

    public PatSearchCountModel() {
        BaseActivity.addClearDataListener(this);
    }

    public void setList(PatSearchCountModel obj) {
        _obj = obj;
    }

    @Override
    public boolean onClearData() {
        // Works on the shared _obj, not on this: it blanks the response fields, then drops the
        // reference so the next getInstance builds a fresh, empty model.
        _obj.response.code = "";
        _obj.response.message = "";
        _obj = null;
        return true;
    }

    public static class Response {
        public String code;
        @SerializedName("msg")
        public String message;
        public Data data;
    }

    public static class Data {
        @SerializedName("count")
        public ArrayList<Count> countList;
    }

    public static class Count {
        @SerializedName("total_count")
        public int patSearchCount;
    }

    /**
     * Reads the shared instance, not this one. It returns the first entry's total_count, or 0 when
     * data is missing or the list is not valid; for example, a count list holding one entry with
     * total_count 42 yields 42.
     */
    public int getCount() {
        if (getInstance().response.data != null && ListUtil.isValidList(getInstance().response.data.countList)) {
            return getInstance().response.data.countList.get(0).patSearchCount;
        }
        return 0;
    }
}
