/*
 * Holds an OB visit history response as a lazily created singleton registered for app-wide data
 * clearing. Each VisitHistory row records one visit: its ids, gestational age and date, blood
 * pressure, weight, exam findings, urine results and comments. Every field is a string except
 * three.
 */
package fragments.OBGynae.model;

import activities.BaseActivity;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import listener.ClearAllModelsListener;

import util.utilities.listAdapterUtil.ListUtil;

public class OBVisitHistoryModel implements ClearAllModelsListener {

    private static OBVisitHistoryModel _obj;

    public Response response;

    public static OBVisitHistoryModel getInstance() {
        if (_obj == null)
            _obj = new OBVisitHistoryModel();

        return _obj;
    }

    public void setList(OBVisitHistoryModel _obj) {
        OBVisitHistoryModel._obj = _obj;
    }

    public OBVisitHistoryModel() {
        response = new Response();
        BaseActivity.addClearDataListener(this);
    }

    @Override
    public boolean onClearData() {
        _obj.response.message = "";
        _obj.response.code = "";
        _obj = null;
        return true;
    }

    /**
     * Validity depends only on the singleton's visit list; Response has no constructor, so the
     * list is null until a parsed response is installed.
     */
    public boolean isDataValid() {
        return ListUtil.isValidArrayList(getInstance().response.data);
    }


    public class Response {
        @SerializedName("msg")
        public String message;
        public String code;
        @SerializedName("data")
        public ArrayList<VisitHistory> data;
    }

    public class VisitHistory {
        public String id;
        public String pid;
        public String encounter_id;
        public String user_id;
        public String gest_age;
        public String date;
        /**
         * Declared as Object, so Gson stores whatever JSON type arrives, number or string, and
         * readers cannot assume a String.
         */
        public Object systolic;
        public Object diastolic;
        public Object weight;
        public String fundal_height;
        public String fhr;
        public String fatal_movement;
        public String presentation;
        public String dilation;
        public String effacement;
        public String station;
        public String preterm_labour_symtom;
        public String preterm_labour_symtom_title;
        public String albumin;
        public String gulcose;
        public String edema;
        public String comments;
        public String created;
        public String updated;
    }
}
