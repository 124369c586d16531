/*
 * Holds note templates, each wrapping a titled template with its list of NoteSection entries,
 * shared through a lazily created instance that setList replaces and onClearData drops.
 */
package models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

import listener.ClearAllModelsListener;

public class NoteTemplateModel implements ClearAllModelsListener,
        Serializable {

    private static NoteTemplateModel _instance;
    public Response response = new Response();

    public static NoteTemplateModel getInstance() {
        if (null == _instance) {
            // Built with the implicit constructor, which does not register with BaseActivity as
            // the other models' constructors do.
            _instance = new NoteTemplateModel();
        }
        return _instance;
    }

    public void setList(NoteTemplateModel _obj) {
        _instance = _obj;
    }

    @Override
    public boolean onClearData() {
        _instance = null;
        return true;
    }

    /***********************************************
     * Response Data
     ***********************************************/

    public class Response {
        public String code, msg;

        @SerializedName("data")
        public ArrayList<NoteTemplate> noteTemplatesArray = new ArrayList<NoteTemplate>();
    } // Response Class Ends

    public class NoteTemplate implements Serializable {

        /**
         * Each list entry wraps its template under the JSON key NotesTemplate.
         */
        @SerializedName("NotesTemplate")
        public Template template = new Template();

    }

    public class Template implements Serializable {
        public String id;
        public String title;
        public String user_id;
        public String created;
        public String updated;
        public String deleted;

        /**
         * The JSON key note fills the template's section list.
         */
        @SerializedName("note")
        public ArrayList<NoteSection> noteSectionList = new ArrayList<NoteSection>();
    }

}
