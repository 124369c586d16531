/*
 * Keeps one shared list of lab recommendations behind getInstance, along with trimester text and
 * key. setList replaces it, appendList merges a later response into it without duplicates, and
 * onClearData drops it. Each construction registers the instance with BaseActivity's clear-data
 * listeners.
 */
package models.Labs;

import activities.BaseActivity;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import listener.ClearAllModelsListener;

public class RecommendTestListModel implements ClearAllModelsListener {

    public Response response;
    private static RecommendTestListModel _obj;

    public RecommendTestListModel() {
        response = new Response();
        BaseActivity.addClearDataListener(this);
    }

    public static RecommendTestListModel getInstance() {
        if (_obj == null) _obj = new RecommendTestListModel();
        return _obj;
    }

    public void setList(RecommendTestListModel obj) {
        // Writes the static field through an instance, so this replaces the shared model for all
        // callers.
        this._obj = obj;
    }

    @Override
    public boolean onClearData() {
        _obj = null;
        return true;
    }

    public boolean isValidData() {
        // Tests only that data is non-null; an empty or null recommendation list still passes.
        return getInstance().response.data != null;
    }

    public void appendList(RecommendTestListModel obj) {
        // Both obj's list and the shared list must be non-null. Entries already present, as judged
        // by LabRecommended.equals through contains, are skipped, and new ones keep their incoming
        // order at the end. Each contains call scans the whole shared list.
        for (LabRecommended labRecommended : obj.response.data.labRecommList) {
            if (!getInstance().response.data.labRecommList.contains(labRecommended)){
                getInstance().response.data.labRecommList.add(labRecommended);
            }
        }
    }

    public static class Response {
        @SerializedName("code")
        public String code;
        @SerializedName("msg")
        public String message;
        public Data data;
    }

    public static class Data {
        @SerializedName("trimester")
        public String trimestrs;

        @SerializedName("trimester_key")
        public String trimestrKey;

        @SerializedName("recommendations_by_labs")
        public ArrayList<LabRecommended> labRecommList;
    }
}
