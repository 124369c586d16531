/*
 * Holds the list of form categories in one shared instance that getInstance creates lazily,
 * setList replaces and onClearData drops. The private constructor means other classes obtain
 * instances through getInstance.
 */
package models;

import activities.BaseActivity;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import listener.ClearAllModelsListener;

public class DynamicFormModel implements ClearAllModelsListener {

    private static DynamicFormModel _instance;
    public Response response = new Response();

    // Constructor
    private DynamicFormModel() {
        BaseActivity.addClearDataListener(this);
    }

    // Instance
    public static DynamicFormModel getInstance() {
        if (_instance == null) {
            _instance = new DynamicFormModel();
        }
        return _instance;
    }

    // Set List
    public void setList(DynamicFormModel _obj) {
        _instance = _obj;
    }

    @Override
    public boolean onClearData() {
        _instance = null;
        return true;
    }

    // Data List
    public class Response {
        public String code;
        @SerializedName("msg")
        public String message;
        public ArrayList<FormCategory> data = new ArrayList<>();
    }

    // Form Category Data
    public class FormCategory {
        public String id;
        public String name;
        public String key;
        /**
         * Plain ints, so they read 0 when nothing sets them.
         */
        public int iconId;
        public int colorId;
    }

    public boolean isValidData() {
        // True only when the shared instance's list exists and holds at least one category.
        return getInstance().response.data != null && !getInstance().response.data.isEmpty();
    }

}
