/*
 * Keeps one process-wide instance of a response that carries a list of note sections, created on
 * demand by getInstance and replaced by setList. Each constructed instance registers with
 * BaseActivity for clear-data callbacks, and onClearData drops the shared instance so the next
 * getInstance builds an empty one.
 */
package fragments.encounter.providerNote.models;

import activities.BaseActivity;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import listener.ClearAllModelsListener;

import util.utilities.listAdapterUtil.ListUtil;

public class NoteAudioAttachModel implements ClearAllModelsListener {

    /**
     * Shared instance; the validity checks read through getInstance rather than this.
     */
    private static NoteAudioAttachModel _obj;

    public Response response;


    public static class Response {
        public String code;

        @SerializedName("msg")
        public String message;

        public ArrayList<ProviderNoteSection> data;

    }

    public NoteAudioAttachModel() {
        BaseActivity.addClearDataListener(this);
    }

    //Calling this get method automatically Initialize new one object with empty data
    public static NoteAudioAttachModel getInstance() {
        if (_obj == null) {
            _obj = new NoteAudioAttachModel();
        }

        return _obj;
    }

    public void setList(NoteAudioAttachModel obj) {
        _obj = obj;
    }

    @Override
    public boolean onClearData() {
        if (_obj.response != null) {
            _obj.response.code = "";
            _obj.response.message = "";
        }
        _obj = null;

        return true;
    }

    /**
     * response starts null here, so a fresh instance reports invalid until setList installs a
     * parsed one.
     */
    public boolean isValidData() {
        return getInstance().response != null && ListUtil.isValidArrayList(getInstance().response.data);
    }




    public boolean isValidNotes() {
        return isValidData() && ListUtil.isValidList(getInstance().response.data);
    }


}
