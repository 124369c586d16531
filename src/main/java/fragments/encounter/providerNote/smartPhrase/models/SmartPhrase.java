/*
 * Describes one smart phrase record for Gson: annotated fields map snake_case JSON keys and the
 * rest match by name. isChecked holds a selection flag, and clone hands the copying to the base
 * model.
 */
package fragments.encounter.providerNote.smartPhrase.models;

import com.google.gson.annotations.SerializedName;

import models.BaseModel;

public class SmartPhrase extends BaseModel {
    public String id;
    public String user_id;
    public String section;
    public String title;
    public String keywords;
    public String icd10;
    @SerializedName("phrase_text")
    public String phraseText;
    public String created;
    public String updated;
    @SerializedName("created_by")
    public String createdBy;
    @SerializedName("updated_by")
    public String updatedBy;
    @SerializedName("practice_id")
    public String practiceId;
    public boolean isChecked;

    @Override
    public SmartPhrase clone() {
        return super.clone(this);
    }
}
