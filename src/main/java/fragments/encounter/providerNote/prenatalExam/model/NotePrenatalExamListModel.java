/*
 * Keeps the loaded list of prenatal exam records as a replaceable singleton, with a flag telling
 * whether a response has been stored. JSON keys come from the SerializedName annotations or else
 * the field names. Each new instance registers itself with BaseActivity, so a global clear resets
 * the shared one and drops it. removeItem and isValidData act on the instance returned by
 * getInstance, not on the receiver.
 */
package fragments.encounter.providerNote.prenatalExam.model;

import activities.BaseActivity;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

import listener.ClearAllModelsListener;

import util.utilities.listAdapterUtil.ListUtil;

public class NotePrenatalExamListModel implements ClearAllModelsListener {

    public Response response;
    public boolean isDataLoaded = false;
    private static NotePrenatalExamListModel _obj;

    /**
     * Every construction adds a listener, so instances built by getInstance and those built by
     * parsing are each registered.
     */
    public NotePrenatalExamListModel() {
        response = new Response();
        BaseActivity.addClearDataListener(this);
    }

    public static NotePrenatalExamListModel getInstance() {
        if (_obj == null) {
            _obj = new NotePrenatalExamListModel();
        }
        return _obj;
    }

    public void setList(NotePrenatalExamListModel obj) {
        // The flag is set on the incoming object because it becomes the shared one.
        _obj = obj;
        obj.isDataLoaded = true;
    }


    @Override
    public boolean onClearData() {
        _obj.response.code = "";
        _obj.response.message = "";
        _obj.isDataLoaded = false;
        _obj = null;
        return true;
    }

    public void removeItem(ExamData data) {
        if (data != null && getInstance().isValidData()) {
            // ArrayList.remove matches with equals, which ExamData does not override, so only that
            // same object is removed, not one with equal fields.
            getInstance().response.data.remove(data);
        }
    }

    public boolean isValidData() {
        return ListUtil.isValidList(NotePrenatalExamListModel.getInstance().response.data);
    }

    public class Response {
        @SerializedName("code")
        public String code;
        @SerializedName("msg")
        public String message;
        public ArrayList<ExamData> data;

        public Response() {
            data = new ArrayList<>();
        }
    }

    public class ExamData implements Serializable {

        @SerializedName("fundal_height")
        public String fundalHeight = "";
        @SerializedName("preterm_labour_symtom")
        public String pretermLaborSymptom = "";
        @SerializedName("preterm_labour_symtom_title")
        public String pretermLaborSymptomTitle = "";
        public String dilation;
        public String effacement;
        public String station;
        @SerializedName("fatal_movement")
        public String fetalMov = "";
        public String presentation;
        @SerializedName("user_id")
        public String userId = "";
        @SerializedName("provider_name")
        public String providerName = "";
        public String id;
        public String created;
        public String updated;
        /**
         * Local selection state for the list rows; it stays false unless the JSON carries a
         * "checked" key.
         */
        public boolean checked = false;
        public String edema;
        public String gulcose;
        public String albumin;
        public String fhr;
        public String comments;
        @SerializedName("travel_history")
        public String travelHistory = "";
    }


}
