/*
 * Keeps the paged list of progress notes as a serializable singleton that the clear-data broadcast
 * discards. setList replaces the whole singleton with a freshly parsed page. appendList merges a
 * further page into the current one and skips entries already present. Response starts with an
 * empty list and a Meta, so isValidData is false until notes arrive.
 */
package models;

import activities.BaseActivity;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

import listener.ClearAllModelsListener;

public class ProgressNote implements Serializable, ClearAllModelsListener {
    private static final long serialVersionUID = 1L;
    public Response response;
    private static ProgressNote instance;

    private ProgressNote() {
        response = new Response();
        BaseActivity.addClearDataListener(ProgressNote.this);
    }

    public static ProgressNote getInstance() {
        if (instance == null) {
            instance = new ProgressNote();
        }
        return instance;
    }

    public void setList(ProgressNote progressNote) {
        instance = progressNote;
    }

    /**
     * Duplicates are found with contains, and Data does not override equals, so only the very same
     * object counts as present, not an equal note from another page. Both the argument and the
     * current singleton need non-null lists.
     */
    public void appendList(ProgressNote progressNote) {
        for (Data data : progressNote.response.data) {
            if (!instance.response.data.contains(data)) {
                instance.response.data.add(data);
            }
        }
    }

    public boolean onClearData() {
        instance = null;
        return true;
    }

    public boolean isValidData() {
        return getInstance().response.data != null && !getInstance().response.data.isEmpty();
    }

    public class Response implements Serializable {
        private static final long serialVersionUID = 1L;
        public String msg;
        public String code;
        public ArrayList<Data> data;
        public Meta meta;

        public Response() {
            data = new ArrayList<>();
            meta = new Meta();
        }
    }

    public class Data implements Serializable, Cloneable {
        private static final long serialVersionUID = 1L;
        @SerializedName("Note")
        public Note note;
        @SerializedName("NoteSection")
        public ArrayList<NoteSection> noteSectionsList = new ArrayList<>();

        public Data() {
            note = new Note();
        }

        /**
         * This is a shallow copy: the clone shares the same Note and section list as the original,
         * so edits to either show in both.
         */
        @Override
        public Data clone() {
            try {
                return (Data) super.clone();
            } catch (CloneNotSupportedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    public class Meta {
        public int page, total, limit;
    }

    public class Note implements Serializable {
        private static final long serialVersionUID = 1L;
        public String id, created, notes_type_id, parent_id, pid, provider_name,
                user_id, in_progress, type;
    }
}
