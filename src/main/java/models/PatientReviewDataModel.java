/*
 * Caches one review-data response in a static instance that the first getInstance call creates and
 * onClearData drops, after which a new empty instance is built on demand. setList replaces the
 * cached instance outright, so the object passed in becomes what every later getInstance call
 * returns.
 */
package models;

import activities.BaseActivity;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import listener.ClearAllModelsListener;

public class PatientReviewDataModel implements ClearAllModelsListener{

    private static PatientReviewDataModel _instance;
    public Response response = new Response();

    private PatientReviewDataModel(){
        BaseActivity.addClearDataListener(this);
    }

    public static PatientReviewDataModel getInstance()
    {
        if (_instance == null)
            _instance = new PatientReviewDataModel();
        return _instance;
    }

    public void setList(PatientReviewDataModel _obj) {
        _instance = _obj;
    }

    @Override
    public boolean onClearData() {
        _instance = null;
        return true;
    }


    public class Response
    {
        /**
         * Starts as an empty list, so callers can iterate it before any response arrives.
         */
        public ArrayList<Data> data = new ArrayList<>();
        /**
         * Gson fills this field from the JSON key "msg".
         */
        @SerializedName("msg")
        public String message;
        public String code;
    }

    public static class Data
    {

        public ArrayList<Values> values = new ArrayList<>();
        public String title;
        /**
         * Has no SerializedName, so Gson fills it only from a key literally named isSelected.
         */
        public boolean isSelected;

    }
    public static class Values
    {
        public String name;
        public String title;
        public String value;
    }
}
