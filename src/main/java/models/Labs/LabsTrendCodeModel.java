/*
 * Keeps one shared list of lab trend points behind getInstance, replaced by setList and dropped by
 * onClearData. Each construction registers the instance with BaseActivity's clear-data listeners,
 * so a global clear forces the next getInstance to start from an empty list.
 */
package models.Labs;

import activities.BaseActivity;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import listener.ClearAllModelsListener;

public class LabsTrendCodeModel implements ClearAllModelsListener {

    public Response response;
    private static LabsTrendCodeModel instance;

    private LabsTrendCodeModel() {
        response = new Response();
        BaseActivity.addClearDataListener(this);
    }

    public static LabsTrendCodeModel getInstance() {
        if (instance == null)
            instance = new LabsTrendCodeModel();
        return instance;
    }

    public void setList(LabsTrendCodeModel obj) {
        instance = obj;
    }

    @Override
    public boolean onClearData() {
        instance = null;
        return true;
    }


    public class Response {
        public String code;

        @SerializedName("msg")
        public String message;

        public ArrayList<TrendData> data = new ArrayList<>();
    }

    /**
     * One point of a trend. lab_code is read from the "result_code" key, while result_text,
     * timestamp and value use their own names, all as text.
     */
    public static class TrendData{
        @SerializedName("result_code")
        public String lab_code;
        public String result_text;
        public String timestamp;
        public String value;
    }
}
