/*
 * Keeps a lazily created singleton of imported provider note sections and marks those sections
 * locked according to the current note states in NoteStateModel. The constructor registers for
 * clear-data callbacks but creates no response. response therefore stays null until setList
 * installs a parsed instance.
 */
package fragments.encounter.providerNote.models;

import activities.BaseActivity;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import listener.ClearAllModelsListener;

import util.utilities.listAdapterUtil.ListUtil;

public class ImportNoteSectionModel implements ClearAllModelsListener {
    private static ImportNoteSectionModel _obj;
    public Response response;

    public static ImportNoteSectionModel getInstance() {
        if (_obj == null) {
            _obj = new ImportNoteSectionModel();
        }
        return _obj;
    }

    public ImportNoteSectionModel() {
        BaseActivity.addClearDataListener(this);
    }

    public void setList(ImportNoteSectionModel list) {
        _obj =list;
    }

    @Override
    public boolean onClearData() {
        // response may be null here because the constructor never creates one.
        if (_obj.response != null) {
            _obj.response.code = "";
            _obj.response.message = "";
        }
        _obj = null;
        return true;
    }

    public boolean isValidData() {
        return getInstance().response != null && getInstance().response.data != null;
    }

    public void updateLockedSections() {
        // Each section whose slug equals a locked note state's id is marked locked. The flag is
        // only ever set, never cleared, so an unlocked state leaves an earlier true in place.
        if(NoteStateModel.getInstance().isValidSections() && isValidData()){
            ArrayList<NoteState> sections = NoteStateModel.getInstance().getSections();
            for(NoteState noteState : sections){
                for(ProviderNoteSection noteSection : getInstance().response.data.notes){
                    String noteStateId = noteState.getId();
                    // getId() must not return null, since equals is called on it.
                    if(noteStateId.equals(noteSection.slug) && noteState.getLocked()){
                        noteSection.isSecLocked = true;
                    }
                }
            }
        }
    }

    public boolean isValidNotes(){
        return isValidData() && ListUtil.isValidList(getInstance().response.data.notes);
    }

    public static class Response {
        public String code;
        @SerializedName("msg")
        public String message;
        public Data data = new Data();
    }
    public static class Data{
        public ArrayList<ProviderNoteSection> notes;
    }
}
