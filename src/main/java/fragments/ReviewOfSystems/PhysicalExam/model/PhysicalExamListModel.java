/*
 * Shared holder for the parsed physical-exam list response. It is created lazily, registers for
 * clear-data and is dropped on clear, and setList swaps in a whole replacement object that later
 * getInstance calls return.
 */
package fragments.ReviewOfSystems.PhysicalExam.model;

import activities.BaseActivity;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import listener.ClearAllModelsListener;

import util.utilities.AdapterUtil;
import util.utilities.TextUtils;

public class PhysicalExamListModel implements ClearAllModelsListener {

    private static PhysicalExamListModel _instance;
    public Response response = new Response();

    private PhysicalExamListModel() {
        BaseActivity.addClearDataListener(this);
    }

    public static PhysicalExamListModel getInstance() {
        if (_instance == null)
            _instance = new PhysicalExamListModel();

        return _instance;
    }

    public void setList(PhysicalExamListModel _obj) {
        _instance = _obj;
    }

    @Override
    public boolean onClearData() {
        _instance = null;
        return true;
    }

    /**
     * True only when data exists, its id passes TextUtils.isValidValues and examList passes
     * AdapterUtil.isValidItemList; a blank id fails even when exams are present.
     */
    public boolean isValidData() {
        return getInstance().response.data != null &&
                TextUtils.isValidValues(getInstance().response.data.id) &&
                AdapterUtil.isValidItemList(getInstance().response.data.examList);
    }

    public class Response {
        public String code;
        @SerializedName("msg")
        public String message;
        public PhysicalExam data = new PhysicalExam();
    }

    public static class PhysicalExam {
        @SerializedName("reviewed_by_provider")
        public String reviewedByProvider;
        public String created;
        public String pid;
        public String updated;
        public String id;

        /**
         * The JSON key exam_result fills this list, which starts empty rather than null.
         */
        @SerializedName("exam_result")
        public ArrayList<SystemItem> examList = new ArrayList<>();
    }

}
