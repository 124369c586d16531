/*
 * One contraindication or precaution entry, mapped from JSON with snake_case names for the
 * practice, option and audit fields. Getters pass values through TextUtils.getValidText. checked
 * is transient, so Gson and Java serialization skip it and it holds only screen state. Equality
 * covers title, option id, start and end, which the add-list model uses to drop duplicates and
 * compare lists.
 */
package fragments.Immunization.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import util.utilities.TextUtils;

public class ContraindicationListItemModel implements Serializable, Cloneable {

    private String id;

    private String pid;

    private String title;

    @SerializedName("practice_id")
    private String practiceId;

    private String start;

    private String end;

    @SerializedName("option_id")
    private String optionId;

    private String comments;

    private String created;

    private String updated;

    @SerializedName("created_by")
    private String createdBy;
    @SerializedName("updated_by")
    private String updatedBy;
    public transient boolean checked;

    /**
     * Builds a locally picked entry: all server fields start as "" rather than null, and checked
     * records whether it came from a selection.
     */
    public ContraindicationListItemModel(String title, String optionId, boolean isFromSelection) {
        this.title = title;
        this.optionId = optionId;
        this.id = this.pid = this.start = this.end = this.comments = this.created = this.updated = "";
        this.practiceId = this.createdBy = this.updatedBy = "";
        this.checked = isFromSelection;
    }

    @Override
    public String toString() {
        return TextUtils.getValidText(this.title);
    }

    public String getId() {
        return TextUtils.getValidText(this.id);
    }

    public String getTitle() {
        return TextUtils.getValidText(this.title);
    }

    public String getComments() {
        return TextUtils.getValidText(this.comments);
    }

    public String getOptionId() {
        return TextUtils.getValidText(this.optionId);
    }

    public void setOptionId(String id) {
        this.optionId = id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public boolean isValidComments() {
        return TextUtils.isValidValues(this.comments);
    }

    public String getStart() {
        return TextUtils.getValidText(this.start);
    }

    public void setStart(String start) {
        this.start = start;
    }

    public void setEnd(String end) {
        this.end = end;
    }

    public String getEnd() {
        return TextUtils.getValidText(this.end);
    }

    /**
     * A shallow copy; every copied field is a String or a boolean, so the copy is independent in
     * practice. CloneNotSupportedException cannot arise because the class is Cloneable, so it is
     * only rethrown unchecked.
     */
    @Override
    public ContraindicationListItemModel clone() {
        try {
            return (ContraindicationListItemModel) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new RuntimeException(e);
        }
    }

    public boolean isValidId() {
        return TextUtils.isValidValues(id);
    }

    /**
     * Ignores id, comments, audit fields and checked, so a saved entry and a freshly picked one
     * with the same title, option id and dates compare equal.
     */
    @Override
    public boolean equals(Object obj) {
        ContraindicationListItemModel compareTo = (ContraindicationListItemModel) obj;
        return TextUtils.areTwoStrEqIgnore(this.getTitle(), compareTo.getTitle())
                && TextUtils.areTwoStrEqIgnore(this.getOptionId(), compareTo.getOptionId())
                && TextUtils.areTwoStrEqIgnore(this.getStart(), compareTo.getStart())
                && TextUtils.areTwoStrEqIgnore(this.getEnd(), compareTo.getEnd());
    }
}
