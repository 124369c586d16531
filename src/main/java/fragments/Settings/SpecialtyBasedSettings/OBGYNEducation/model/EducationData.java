/*
 * Holds one education item, filled from JSON by Gson. toString supplies the display text, and
 * clone copies the item through BaseModel.
 */
package fragments.Settings.SpecialtyBasedSettings.OBGYNEducation.model;

import androidx.annotation.NonNull;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import models.BaseModel;

import util.utilities.TextUtils;

public class EducationData extends BaseModel {

    public String id;
    public String format;
    public String title;
    public String description;
    public String link;
    public ArrayList<String> languages = new ArrayList<>();
    /**
     * Maps the JSON key exactly as spelled. A non-empty value ties the item to an encounter, and
     * the adapters then do not offer removal.
     */
    @SerializedName("ecounter_id")
    public String encounterId;

    public EducationData(String title) {
        this.title = title;
    }

    @NonNull
    @Override
    public String toString() {
        // A null or invalid title shows as an empty string instead of "null".
        return TextUtils.isTextValid(title) ? title : "";
    }

    @Override
    public EducationData clone() {
        return super.clone(this);
    }
}
