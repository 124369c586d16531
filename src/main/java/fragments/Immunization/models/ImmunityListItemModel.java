/*
 * One immunity record mapped from JSON, with title, date, type, type title, comments, option id
 * and audit fields. Getters pass text through TextUtils.getValidText, and clone delegates to
 * BaseModel.
 */
package fragments.Immunization.models;

import com.google.gson.annotations.SerializedName;

import models.BaseModel;

import util.utilities.TextUtils;

public class ImmunityListItemModel extends BaseModel {

    private String id;

    private String pid;

    private String title;

    private String date;

    private String type;

    @SerializedName("type_title")
    private String typeTitle;

    private String comments;

    @SerializedName("option_id")
    private String optionId;

    /**
     * Integer rather than int, so a missing practice id stays null instead of becoming 0.
     */
    @SerializedName("practice_id")
    private Integer practiceId;

    private String created;

    private String updated;

    @SerializedName("created_by")
    private String createdBy;
    @SerializedName("updated_by")
    private String updatedBy;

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

    public String getType() {
        return TextUtils.getValidText(this.type);
    }

    public String getTypeTitle() {
        return TextUtils.getValidText(this.typeTitle);
    }

    public String getDate() {
        return TextUtils.getValidText(this.date);
    }

    public String getComments() {
        return TextUtils.getValidText(this.comments);
    }

    public String getOptionId() {
        return TextUtils.getValidText(this.optionId);
    }

    public boolean isValidComments() {
        return TextUtils.isValidValues(this.comments);
    }

    /**
     * Uses BaseModel's clone(Object) and returns the result typed as this class.
     */
    @Override
    public ImmunityListItemModel clone() {
        return super.clone(this);
    }

}
