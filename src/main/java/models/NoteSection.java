/*
 * Holds one section of a note, with title, text, sort order, tags and a selection flag, and can be
 * copied with clone.
 */
package models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class NoteSection implements Serializable, Cloneable {
    private static final long serialVersionUID = 1L;

    @SerializedName("sort_order")
    public Integer sortOrder;
    public String placeholder;
    public String id;
    public String note_id;
    public String note;
    public String section_title_id;
    public String section_title;
    public String created_by;
    public String created;
    public boolean isChecked;

    public ArrayList<String> tags = new ArrayList<String>();

    @Override
    public NoteSection clone() {
        try {
            // The copy is shallow: the clone shares the same tags list with the original.
            return (NoteSection) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new RuntimeException(e);
        }
    }
}
