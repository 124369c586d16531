/*
 * Caches the visit-notes reply as a singleton that the notes request fills and the clear-data
 * broadcast discards. Unlike the waiting-list model, setList only swaps the instance and tracks no
 * loaded flag.
 */
package garvavo.room.models;

import activities.BaseActivity;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import listener.ClearAllModelsListener;

import models.BaseModel;

import util.utilities.listAdapterUtil.ListUtil;

public class VisitNoteListModel extends BaseModel implements ClearAllModelsListener {
    private static VisitNoteListModel _obj;
    public Response response;

    public VisitNoteListModel() {
        response = new Response();
        BaseActivity.addClearDataListener(this);
    }

    public static VisitNoteListModel getInstance() {
        if (_obj == null) {
            _obj = new VisitNoteListModel();
        }
        return _obj;
    }

    public void setList(VisitNoteListModel obj) {
        _obj = obj;
    }


    @Override
    public boolean onClearData() {
        // Blanks the status fields on the current singleton before dropping it, so code still
        // holding that object no longer sees the old status.
        _obj.response.code = "";
        _obj.response.message = "";
        _obj = null;
        return true;
    }

    public boolean isValidData() {
        return ListUtil.isValidList(VisitNoteListModel.getInstance().response.data);
    }

    /**
     * No constructor initialises data, so it stays null until a reply is parsed.
     */
    public class Response {
        public String code;
        @SerializedName("msg")
        public String message;
        public ArrayList<VisitNote> data;
    }

}
