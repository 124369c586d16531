/*
 * Data holder for one preview section, with a title, HTML, a slug and note text read from
 * "note_text"; clone hands the work to the BaseModel helper.
 */
package fragments.encounter.providerNote.models;

import com.google.gson.annotations.SerializedName;

import models.BaseModel;

public class PreviewSection extends BaseModel {
    public String title;
    public String html;
    public String slug;


    @SerializedName("note_text")
    public String noteText;

    @Override
    protected PreviewSection clone() {
        return super.clone(this);
    }
}
