/*
 * Keeps one shared list of note codes, each wrapped under a "NotesCode" key. getInstance creates
 * the model on demand and setList replaces it. This model does not register with BaseActivity, so
 * it stays in place until setList swaps it out.
 */
package models;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class PatientNoteCodeModel {
    public Response response = new Response();
    private static PatientNoteCodeModel _instance;

    // Singleton
    public static PatientNoteCodeModel getInstance() {
        if (_instance == null)
            _instance = new PatientNoteCodeModel();
        return _instance;
    }

    public void setList(PatientNoteCodeModel _obj) {
        // Static assignment; null causes the next getInstance to create an empty model.
        PatientNoteCodeModel._instance = _obj;
    }

    public class Response {
        public String code;
        public String msg;
        public ArrayList<NoteCodeData> noteCodeDataArray = new ArrayList<>();
    }

    public class NoteCodeData {
        /**
         * Each array entry is an object holding one note code under this key.
         */
        @SerializedName("NotesCode")
        public NoteCode notesCode = new NoteCode();
    }

    public class NoteCode {
        public String id;
        public String user_id;
        public String title;
        public String note;
        public String created;
        public String updated;
        public String deleted;
    }

}
