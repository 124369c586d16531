/*
 * Holds the list of note section titles as NoteSection entries, shared through a lazily created
 * instance that setList replaces and onClearData drops.
 */
package models;

import activities.BaseActivity;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

import listener.ClearAllModelsListener;

public class NoteSectionTitleModel implements ClearAllModelsListener,
        Serializable {

    private static NoteSectionTitleModel _instance;
    public Response response = new Response();

    private NoteSectionTitleModel() {
        // Registers for global clears; each new instance registers again.
        BaseActivity.addClearDataListener(this);
    }

    public static NoteSectionTitleModel getInstance() {
        if (_instance == null) {
            _instance = new NoteSectionTitleModel();
        }
        return _instance;
    }

    public void setList(NoteSectionTitleModel _obj) {
        _instance = _obj;
    }

    @Override
    public boolean onClearData() {
        _instance = null;
        return true;
    }

    public class Response implements Serializable {

        public String code;

        @SerializedName("msg")
        public String message;

        /**
         * The JSON key data fills titleArrayList, which starts empty so reads before parsing see
         * no titles.
         */
        @SerializedName("data")
        public ArrayList<NoteSection> titleArrayList = new ArrayList<NoteSection>();

    }

}
