/*
 * Keeps one shared note preview: a has_html flag string and a list of note sections, each with a
 * section title, its text and a sort order. getInstance and setList manage the shared object, and
 * it does not register for clear-data callbacks. The classes implement Serializable so the tree
 * can be written out with Java serialization.
 */
package models;

import java.io.Serializable;
import java.util.ArrayList;

public class PatientNotePreviewModel implements Serializable {
    /**
     * Fixed version id, so serialized forms stay compatible while the field layout is unchanged.
     */
    private static final long serialVersionUID = 1L;

    public Response response = new Response();
    private static PatientNotePreviewModel _instance;

    public static PatientNotePreviewModel getInstance() {
        if (_instance == null)
            _instance = new PatientNotePreviewModel();
        return _instance;
    }

    public void setList(PatientNotePreviewModel _obj) {
        PatientNotePreviewModel._instance = _obj;
    }

    /**
     * Non-static inner class, so serializing it also writes the enclosing model object it was
     * created in.
     */
    public class Response implements Serializable {
        private static final long serialVersionUID = 1L;

        public String code;
        public String msg;
        public Data data = new Data();
    }

    public class Data implements Serializable {
        public String has_html;
        /**
         * Kept in list order; sort_order is a string and is not applied here.
         */
        public ArrayList<Note> notes = new ArrayList<>();
    }

    public class Note implements Serializable {
        private static final long serialVersionUID = 1L;

        public String section_title_id;
        public String note;
        public String section_title;
        public String sort_order;
    }

}
