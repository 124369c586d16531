/*
 * Holds the shared, replaceable parsed reply for a patient's psychosocial screening list, with the
 * same lifecycle as the list model: lazy getInstance, setList to swap in a parsed reply, and
 * onClearData to drop it.
 */
package fragments.PsychoSocial;

import activities.BaseActivity;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

import listener.ClearAllModelsListener;

/**
 * 描述：Social View Model
 */
public class PsychoSocialViewModel implements ClearAllModelsListener {

    private static PsychoSocialViewModel _obj;

    public Response response = new Response(); // new object

    public PsychoSocialViewModel() {
        // Every instance registers as a clear-data listener, so clearing through any of them
        // resets the shared copy.
        BaseActivity.addClearDataListener(this);
    }

    public static PsychoSocialViewModel getInstance() {
        if (_obj == null) {
            _obj = new PsychoSocialViewModel();
        }
        return _obj;
    }

    /**
     * The receiver is not used; obj becomes the shared copy returned by later getInstance calls.
     */
    public void setList(PsychoSocialViewModel obj) {
        _obj = obj;
    }

    @Override
    public boolean onClearData() {
        _obj = null;
        return true;
    }

    public class Response {
        public String code;
        @SerializedName("msg")
        public String message;

        /**
         * Starts empty so a fresh model reads as having no rows.
         */
        public ArrayList<PsychoSocialView> data = new ArrayList<>();
    }

    public class PsychoSocialView implements Serializable {
        private static final long serialVersionUID = 1L;

        public String id;
        public String pid;
        public String screening_type_id;
        public String created;
        public String created_by;
        public String form_title;
        public String screen_type_name;
        public String user_name;
    }
}
