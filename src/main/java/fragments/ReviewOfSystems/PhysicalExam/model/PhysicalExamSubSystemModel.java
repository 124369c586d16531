/*
 * Shared holder for a sub-system list response. It is created lazily, registered for clear-data,
 * dropped on clear and replaceable whole through setList, and its data list starts empty rather
 * than null.
 */
package fragments.ReviewOfSystems.PhysicalExam.model;

import activities.BaseActivity;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import listener.ClearAllModelsListener;

public class PhysicalExamSubSystemModel implements ClearAllModelsListener {

    private static PhysicalExamSubSystemModel _instance;
    public Response response = new Response();

    private PhysicalExamSubSystemModel() {
        BaseActivity.addClearDataListener(this);
    }

    public static PhysicalExamSubSystemModel getInstance() {
        if (_instance == null)
            _instance = new PhysicalExamSubSystemModel();

        return _instance;
    }

    public void setList(PhysicalExamSubSystemModel _obj) {
        _instance = _obj;
    }

    @Override
    public boolean onClearData() {
        _instance = null;
        return true;
    }

    /**
     * Reads the current singleton, so after setList it checks the swapped-in object; false when
     * data is null or empty.
     */
    public boolean isValidData() {
        return getInstance().response.data != null &&
                !getInstance().response.data.isEmpty();
    }

    public class Response {
        public String code;
        @SerializedName("msg")
        public String message;
        public ArrayList<SystemItem> data = new ArrayList<>();
    }
}
