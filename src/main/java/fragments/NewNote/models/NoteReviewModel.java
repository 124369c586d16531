/*
 * Shares one lazily created holder for the note review response, whose data is a list of review
 * sections in the shape that getSectionReviewJsonData reads. The private constructor registers the
 * instance for BaseActivity's clear-data callback, and that callback drops the shared reference.
 */
package fragments.NewNote.models;

import activities.BaseActivity;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import listener.ClearAllModelsListener;

/**
 * Singleton holding the shared instance used across the application.
 */
public class NoteReviewModel implements ClearAllModelsListener {
    public Response response = new Response();
    private static NoteReviewModel _obj;

    public static NoteReviewModel getInstance() {
        if (_obj == null) {
            _obj = new NoteReviewModel();
        }
        return _obj;
    }

    private NoteReviewModel() {
        BaseActivity.addClearDataListener(this);
    }

    public void setList(NoteReviewModel obj) {
        // Before the shared instance is replaced, the old one's section list is emptied in place,
        // so any other holder of that same list sees it empty.
        if (_obj != null && _obj.response.data != null)
            _obj.response.data.clear();
        _obj = obj;
    }

    @Override
    public boolean onClearData() {
        _obj = null;
        return true;
    }

    public boolean isDataValid() {
        // Checks the shared instance from getInstance, not necessarily this object. Returns false
        // when data is null or empty.
        return (NoteReviewModel.getInstance().response.data != null && !NoteReviewModel.getInstance().response.data.isEmpty());
    }

    public class Response {
        @SerializedName("code")
        public String code;
        @SerializedName("msg")
        public String message;
        @SerializedName("data")
        public ArrayList<NoteReview> data;
    }

    public class NoteReview {
        @SerializedName("section_title_id")
        public String sectionTitleId;
        @SerializedName("section_title")
        public String sectionTitle;
        public String slug;
        @SerializedName("sort_order")
        public int sortOrder;
        @SerializedName("note_text")
        public String noteText;
        @SerializedName("extra_data")
        public ArrayList<Object> extraData;
    }
}
