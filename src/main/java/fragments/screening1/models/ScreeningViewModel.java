/*
 * Shared singleton holding the screenings listed by ScreeningViewFragment1. That fragment's
 * callback stores each response through setList and reads response.data to fill its list. Each
 * ScreeningView row carries the ids, creation time, user name and type name shown in a list row.
 */
package fragments.screening1.models;

import activities.BaseActivity;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

import listener.ClearAllModelsListener;

public class ScreeningViewModel implements ClearAllModelsListener {

    private static ScreeningViewModel _obj = null;


    public Response response;


    public class Response {
        public String code;

        @SerializedName("msg")
        public String message;
        public ArrayList<ScreeningView> data;

        public Response() {
            data = new ArrayList<>();
        }

    }

    /***
     * Call back when all models need to clear their data
     */
    public boolean onClearData() {

        _obj = null;
        return true;
    }

    public class ScreeningView implements Serializable {
        private static final long serialVersionUID = 1L;

        public String id;
        public String pid;
        public String created;
        public String created_by;
        public String user_name;
        public String screening_type_id;
        public String screen_type_name;
        public String form_title;
    }

    /**
     * A fresh model starts with an empty data list and hands itself to
     * BaseActivity.addClearDataListener. onClearData then nulls the shared instance, and
     * getInstance rebuilds it on the next call.
     */
    public ScreeningViewModel() {
        response = new Response();
        BaseActivity.addClearDataListener(this);
    }

    public static ScreeningViewModel getInstance() {
        if (_obj == null)
            _obj = new ScreeningViewModel();
        return _obj;

    }

    public void setList(ScreeningViewModel obj) {
        _obj = obj;
    }
}
