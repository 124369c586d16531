/*
 * Keeps a paged list of summary notes in one shared instance. getInstance creates it lazily,
 * setList swaps it out, appendList merges later pages into it, and onClearData drops it so the
 * next getInstance starts empty. All list helpers act on the shared instance rather than the
 * receiver.
 */
package fragments.NewNote.summaryNote.models;

import com.google.gson.annotations.SerializedName;

import fragments.Fax.models.PaginationMetaModel;

import java.util.ArrayList;

import listener.ClearAllModelsListener;

import util.utilities.listAdapterUtil.ListUtil;

public class NoteListModel implements ClearAllModelsListener{

    public Response response;

    private static NoteListModel instance = null;

    private NoteListModel() {
        response = new Response();
    }

    @Override
    public boolean onClearData() {
        instance = null;
        return true;
    }


    public static NoteListModel getInstance() {
        if (instance == null) {
            instance = new NoteListModel();
        }
        return instance;
    }

    public void setList(NoteListModel noteListModel){
        instance = noteListModel;
    }

    /**
     * Adds each incoming note that is not already present. contains relies on equals, which
     * SummaryNote does not override here, so only the very same object is skipped and a separately
     * parsed copy of an existing note is added again.
     */
    public void appendList(NoteListModel noteListModel){
        for(SummaryNote summaryNote : noteListModel.response.noteList){
            if(!getInstance().response.noteList.contains(summaryNote)){
                getInstance().response.noteList.add(summaryNote);
            }
        }
    }

    /**
     * Removal is skipped when the shared list fails ListUtil's validity check.
     */
    public void removeNote(SummaryNote selectedNote){
        if(isValidData()){
            getInstance().response.noteList.remove(selectedNote);
        }
    }

    public boolean isValidMeta(){
        return getInstance().response.meta != null;
    }

    public boolean isValidData(){
        return ListUtil.isValidList(getInstance().response.noteList);
    }

    public static class Response{
        @SerializedName("code")
        public String code;

        @SerializedName("msg")
        public String message;

        @SerializedName("meta")
        public PaginationMetaModel meta;

        @SerializedName("data")
        public ArrayList<SummaryNote> noteList;

        /**
         * Starts with an empty list, so appendList and removeNote have a list to work on before
         * any response is set.
         */
        public Response(){
            noteList = new ArrayList<>();
        }
    }

    public static class SummaryNote{

        @SerializedName("id")
        public String id;

        @SerializedName("pid")
        public String pid;

        @SerializedName("note")
        public String note;

        @SerializedName("created")
        public String created;

        @SerializedName("created_name")
        public String createdName;

        @SerializedName("read")
        public String read;

        public SummaryNote(){

        }
    }
}
