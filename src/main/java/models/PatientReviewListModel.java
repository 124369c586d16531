/*
 * Keeps one list of reviewed-systems entries, held as RosReviewedData, in a lazily created static
 * instance that onClearData discards. isValidData checks the instance returned by getInstance, not
 * necessarily the object it is called on. It is false both for a null list and for an empty one.
 */
package models;

import activities.BaseActivity;

import com.google.gson.annotations.SerializedName;

import fragments.ReviewOfSystems.ROS.model.RosReviewedData;

import java.util.ArrayList;

import listener.ClearAllModelsListener;

public class PatientReviewListModel implements ClearAllModelsListener {

    private static PatientReviewListModel _instance;
    public Response response = new Response();

    private PatientReviewListModel(){
        BaseActivity.addClearDataListener(this);
    }

    public static PatientReviewListModel getInstance()
    {
        if (_instance == null)
            _instance = new PatientReviewListModel();
        return _instance;
    }

    public void setList(PatientReviewListModel _obj) {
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
         * Initialized empty, so isValidData stays false until a response with at least one entry
         * is set.
         */
        public ArrayList<RosReviewedData> data = new ArrayList<>();
        @SerializedName("msg")
        public String message;
        public String code;
    }

    public boolean isValidData()
    {
        return getInstance().response.data != null && !getInstance().response.data.isEmpty();
    }

}
