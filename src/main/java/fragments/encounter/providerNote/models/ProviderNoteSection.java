/*
 * One section of a provider note, read from JSON with its text, label, form id, form items and
 * audio file; the transient fields hold local state only.
 */
package fragments.encounter.providerNote.models;

import com.google.gson.annotations.SerializedName;

import fragments.AWV.Histories.dynamicHistory.models.DynamicHistoryFormItemModel;

import java.io.Serializable;
import java.util.ArrayList;

import util.utilities.TextUtils;

public class ProviderNoteSection implements Serializable, Cloneable {
    private static final long serialVersionUID = 1L;

    public String id;
    public String title;

    @SerializedName("note_text")
    public String text;

    @SerializedName("note_label")
    public String noteLabel = "";

    @SerializedName("note_form_id")
    public String noteFormId = "";

    @SerializedName("note_json")
    public ArrayList<DynamicHistoryFormItemModel> noteJson;
    public String xlu;
    public String slug;

    @SerializedName("audio_file")
    public String audioFile = "";

    // Local attributes
    public transient boolean isSelected;
    public transient String uuid;
    public transient boolean isSecLocked;

    /**
     * Object.clone makes a shallow copy, so noteJson is the same list in the original and the
     * copy. The catch is not expected to fire, because the class implements Cloneable.
     */
    @Override
    public ProviderNoteSection clone() {
        try {
            return (ProviderNoteSection) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Shows the title, with TextUtils.getValidText handling a missing one.
     */
    @Override
    public String toString() {
        return TextUtils.getValidText(title);
    }
}
