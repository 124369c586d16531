/*
 * Describes one addendum on a note: its authors, timestamps, a single file, and a list of attached
 * documents that can be looked up by title.
 */
package fragments.encounter.providerNote.models;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import models.Document;

import util.utilities.TextUtils;
import util.utilities.listAdapterUtil.ListUtil;

public class NoteAddendum {
    public String id;
    public String addendum;
    public String attachments;
    public String created;
    @SerializedName("created_by")
    public String createdBy;
    public String modified;
    @SerializedName("modified_by")
    public String modifiedBy;
    @SerializedName("note_id")
    public String noteId;
    public String provider;
    @SerializedName("user_id")
    public String userId;
    public Document file;
    public ArrayList<Document> files  =new ArrayList<>();

    /**
     * Returns the titles in list order, or null rather than an empty list when there are no files.
     */
    public ArrayList<String> getFileNames() {
        if(ListUtil.isValidList(files)){
            ArrayList<String> names = new ArrayList<>(files.size());
            files.forEach(doc-> names.add(doc.title));
            return names;
        }
        return null;
    }

    /**
     * Returns the first file whose title matches, ignoring case; a blank title or no match gives
     * null.
     */
    public Document getDocumentByTitle(String title){
        if (ListUtil.isValidList(files) && TextUtils.isTextValid(title)) {
            for(Document doc: files){
                if(TextUtils.areTwoStringEqualIgnoreCase(title, doc.title)){
                    return doc;
                }
            }
        }
        return null;
    }
}
