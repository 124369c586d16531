/*
 * Holds the parsed reply of an add-note request in one shared instance. getInstance creates that
 * instance lazily and setList replaces it with a Gson-parsed object. isValidData checks the shared
 * instance, not the receiver, for a data block.
 */
package fragments.NewNote.summaryNote.models;

import com.google.gson.annotations.SerializedName;

public class NoteAddModel {

    public Response response;

    private static NoteAddModel instance = null;

    private NoteAddModel() {
        response = new Response();
    }

    public static NoteAddModel getInstance() {
        if (instance == null) {
            instance = new NoteAddModel();
        }
        return instance;
    }

    /**
     * Replaces the static instance, so later getInstance calls return the passed object no matter
     * which object this is called on.
     */
    public void setList(NoteAddModel noteAddModel){
        instance = noteAddModel;
    }

    public boolean isValidData(){
        return getInstance().response.data != null;
    }

    public static class Response{
        @SerializedName("code")
        public String code;

        @SerializedName("msg")
        public String message;

        @SerializedName("data")
        public Data data;

        public Response(){
            data = new Data();
        }
    }

    public static class Data{
        @SerializedName("id")
        public String id;

        @SerializedName("progress_note_count")
        public int progressNoteCount;
    }
}
