/*
 * Holds one shared, lazily created copy of a note response made of a Note header and a list of
 * NoteSection entries. getInstance builds it on first use, setList swaps in another object,
 * onClearData drops it, and isValidData tests the shared copy's section list. Every class here
 * implements Serializable with serialVersionUID 1, so the whole response tree can go through Java
 * serialization as one object.
 */
package models;

import activities.BaseActivity;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

import listener.ClearAllModelsListener;

import util.utilities.listAdapterUtil.ListUtil;

public class AttachmentNoteModel implements ClearAllModelsListener, Serializable {

    private static final long serialVersionUID = 1L;
    public Response response = new Response();
    private static AttachmentNoteModel _instance;

    /**
     * Package-private, so only code in the models package can construct it; each instance
     * registers for clear-data callbacks.
     */
    AttachmentNoteModel() {
        BaseActivity.addClearDataListener(this);
    }

    public static AttachmentNoteModel getInstance() {
        if (_instance == null) {
            _instance = new AttachmentNoteModel();
        }
        return _instance;
    }

    public void setList(AttachmentNoteModel obj) {
        _instance = obj;
    }

    @Override
    public boolean onClearData() {
        _instance = null;
        return true;
    }

    public boolean isValidData() {
        // Tests the shared copy rather than this object, creating an empty one through getInstance
        // if none exists.
        return ListUtil.isValidList(getInstance().response.data.noteSectionsList);
    }

    public class Data implements Serializable {
        private static final long serialVersionUID = 1L;
        @SerializedName("Note")
        public Note note = new Note();
        /**
         * Sections come from the JSON key NoteSection and start as an empty list.
         */
        @SerializedName("NoteSection")
        public ArrayList<NoteSection> noteSectionsList = new ArrayList<>();
    }

    public class Note implements Serializable {
        private static final long serialVersionUID = 1L;
        public String id;
        public String pid;
        public String created;
        public String user_id;
        public String type;
        public String parent_id;
        public String notes_type_id;
        public String provider_name;
        public String in_progress;
    }

    public class NoteSection implements Serializable {
        private static final long serialVersionUID = 1L;
        public String id;
        public String note_id;
        public String section_title_id;
        public String section_title;
        public String note;
        public String created;
        public String created_by;
    }

    public class Response implements Serializable {

        private static final long serialVersionUID = 1L;
        public String code;
        @SerializedName("msg")
        public String message;
        public Data data = new Data();
    }
}
