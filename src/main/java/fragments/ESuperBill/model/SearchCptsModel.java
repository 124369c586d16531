/*
 * Holds CPT search results in one shared instance that setList replaces. Each instance registers
 * with BaseActivity's clear-data hook, and onClearData drops the shared object so the next
 * getInstance() returns one with a null response.
 */
package fragments.ESuperBill.model;

import activities.BaseActivity;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import listener.ClearAllModelsListener;

public class SearchCptsModel implements ClearAllModelsListener {

    private static SearchCptsModel _obj;

    public SearchCptsModel() {
        BaseActivity.addClearDataListener(this);
    }

    public static SearchCptsModel getInstance() {
        if (_obj == null) {
            _obj = new SearchCptsModel();
        }
        return _obj;
    }

    public void setList(SearchCptsModel list) {
        _obj = list;
    }

    public Response response;

    public static class Response {
        @SerializedName("msg")
        public String message;
        public String code;
        public ArrayList<CptSearchModel> data;
    }

    /**
     * Drops the shared object, not this, and returns true every time.
     */
    @Override
    public boolean onClearData() {
        _obj = null;
        return true;
    }
}
