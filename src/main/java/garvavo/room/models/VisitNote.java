/*
 * Visit-note record parsed from the notes endpoint, with snake_case keys mapped to fields.
 */
package garvavo.room.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import util.utilities.TextUtils;

public class VisitNote implements Serializable {
    public String created;
    @SerializedName("visit_key")
    public String visitKey;
    @SerializedName("created_by")
    public String createdBy;
    @SerializedName("created_by_name")
    public String createdByName;
    public String notes;

    /**
     * Passes the stored key through TextUtils.getValidText, so callers get that helper's result
     * instead of the raw field.
     */
    public String getVisitKey() {
        return TextUtils.getValidText(visitKey);
    }
}
