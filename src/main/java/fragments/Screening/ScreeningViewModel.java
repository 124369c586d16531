/*
 * Holds the latest screening-list response as a process-wide singleton, which
 * ScreeningViewFragment fills through setList and reads through getInstance. Each new instance
 * registers itself with BaseActivity as a clear-data listener. When data is cleared, the singleton
 * is dropped and the next getInstance starts with an empty Response.
 */
package fragments.Screening;

import activities.BaseActivity;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

import listener.ClearAllModelsListener;

public class ScreeningViewModel implements ClearAllModelsListener {
    private static ScreeningViewModel _obj;
    public Response response;

    public ScreeningViewModel() {
        response = new Response();
        BaseActivity.addClearDataListener(this);
    }

    public static ScreeningViewModel getInstance() {
        if (_obj == null) {
            _obj = new ScreeningViewModel();
        }
        return _obj;
    }

    /**
     * Replaces the singleton with the given object instead of copying its fields.
     */
    public void setList(ScreeningViewModel obj) {
        _obj = obj;
    }

    @Override
    public boolean onClearData() {
        _obj = null;
        return true;
    }

    public class Response {
        @SerializedName("msg")
        public String message;
        public String code;
        public ArrayList<ScreeningView> data = new
                ArrayList<ScreeningView>();
    }

    public class ScreeningView implements Serializable {
        private static final long serialVersionUID = 1L;
        public String id;
        public String pid;
        public String screening_type_id;
        public String screen_type_name;
        public String form_title;
        public String created;
        public String created_by;
        public String user_name;
    }
}
