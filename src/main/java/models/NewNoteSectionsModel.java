/*
 * Holds a single note and its sections as parsed from the server, shared through a lazily created
 * instance that setList replaces and onClearData drops. Data joins the note header with its list
 * of NoteSection entries, and the whole tree is Serializable.
 */
package models;

import activities.BaseActivity;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

import listener.ClearAllModelsListener;

public class NewNoteSectionsModel implements Serializable,
        ClearAllModelsListener {

    /**
     * Each Serializable level fixes its serialVersionUID at 1L, so stored forms stay readable
     * while fields remain compatible.
     */
    private static final long serialVersionUID = 1L;
    private static NewNoteSectionsModel _instance;
    public Response response = new Response();

    private NewNoteSectionsModel() {
        BaseActivity.addClearDataListener(this);
    }

    public static NewNoteSectionsModel getInstance() {
        if (_instance == null) {
            _instance = new NewNoteSectionsModel();
        }
        return _instance;
    }

    public void setList(NewNoteSectionsModel _obj) {
        _instance = _obj;
    }

    @Override
    public boolean onClearData() {
        _instance = null;
        return true;
    }

    public class Response implements Serializable {
        private static final long serialVersionUID = 1L;
        public String code, msg;
        /**
         * Data, Note and the section list are created up front, so a fresh, unparsed instance can
         * be read without null checks.
         */
        public Data data = new Data();
    }

    public class Data implements Serializable {
        private static final long serialVersionUID = 1L;
        @SerializedName("Note")
        public Note note = new Note();

        @SerializedName("NoteSection")
        public ArrayList<NoteSection> noteSectionsList = new ArrayList<NoteSection>();
    }

    public class Note implements Serializable {

        private static final long serialVersionUID = 1L;
        public String id;
        public String pid;
        public String type;
        public String user_id;
        public String created;
        public String parent_id;
        public String notes_type_id;
        public String provider_name;
        public String in_progress;
    }

}
