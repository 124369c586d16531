/*
 * Holds note templates in one lazily created shared instance. Each Template carries ordered
 * Section entries, and each Section carries optional FormData items. getInstance builds the
 * instance on first use, setList swaps in a parsed replacement and onClearData drops it.
 * isTemplateDataValid checks the shared template list for entries.
 */
package models.NewNote;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

import listener.ClearAllModelsListener;

public class NoteTemplatesModel implements ClearAllModelsListener, Serializable {

    /**
     * Fixed serial version for Java serialization of the outer object; Section declares its own.
     */
    private static final long serialVersionUID = 1;

    private static NoteTemplatesModel instance;

    public static NoteTemplatesModel getInstance() {
        if (instance == null) {
            instance = new NoteTemplatesModel();
        }
        return instance;
    }

    public void setList(NoteTemplatesModel obj) {
        instance = obj;
    }

    @Override
    public boolean onClearData() {
        // Drops the shared instance and then returns false, not true.
        instance = null;
        return false;
    }

    private NoteTemplatesModel() {

    }

    public Response response = new Response();

    /**
     * Non-static inner classes hold a reference to their enclosing NoteTemplatesModel, and Java
     * serialization writes that object along with them.
     */
    public class Response implements Serializable {
        public String code;
        public String msg;
        @SerializedName("data")
        public ArrayList<Template> templateList = new ArrayList<>();
    }

    public class Template implements Serializable {
        public String id;
        public String title;
        public String description;
        public String user_id;
        public String practice_id;
        public String updated;
        public String created;
        public String deleted;
        public ArrayList<Section> sections = new ArrayList<>();
    }

    public class Section implements Serializable {
        private static final long serialVersionUID = 1;
        public String note_text;
        public String section_title;
        public String filter;
        public String from;
        public String default_value;
        public String section_title_id;
        public String slug;
        public String sort_order;
        @SerializedName("form_data")
        public ArrayList<FormData> formDataList;
        /**
         * extra_data is typed Object, so Gson gives it in generic form (map, list, string or
         * number). extraArrayData has no annotation and matches the key extraArrayData.
         */
        public Object extra_data;
        public ArrayList<Object> extraArrayData;
    }

    public class FormData implements Serializable {
        public String default_value;
        public String slug;
        public String selected;
    }

    public boolean isTemplateDataValid() {
        return getInstance().response.templateList != null && !getInstance().response.templateList.isEmpty();
    }
}
