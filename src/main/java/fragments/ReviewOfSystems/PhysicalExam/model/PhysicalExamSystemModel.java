/*
 * Shared holder for a system list response. Like the sub-system model, it is built lazily, reset
 * by clear-data and replaced through setList.
 */
package fragments.ReviewOfSystems.PhysicalExam.model;

import activities.BaseActivity;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import listener.ClearAllModelsListener;

public class PhysicalExamSystemModel implements ClearAllModelsListener {

    private static PhysicalExamSystemModel _instance;
    public Response response = new Response();

    private PhysicalExamSystemModel() {
        BaseActivity.addClearDataListener(this);
    }

    public static PhysicalExamSystemModel getInstance() {
        if (_instance == null)
            _instance = new PhysicalExamSystemModel();

        return _instance;
    }

    public void setList(PhysicalExamSystemModel _obj) {
        _instance = _obj;
    }

    @Override
    public boolean onClearData() {
        _instance = null;
        return true;
    }

    public boolean isValidData() {
        // Judges whatever object getInstance now returns; a null or empty data list is invalid.
        return getInstance().response.data != null &&
                !getInstance().response.data.isEmpty();
    }

    public class Response {
        public String code;
        /**
         * The JSON key msg fills message.
         */
        @SerializedName("msg")
        public String message;
        public ArrayList<SystemItem> data = new ArrayList<>();
    }
}
