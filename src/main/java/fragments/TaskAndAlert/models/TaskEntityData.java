/*
 * Serializable Gson model for an entity attached to a task, keeping its flags as raw strings and
 * exposing them as booleans through TextUtils.getBoolFromStr.
 */
package fragments.TaskAndAlert.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import util.utilities.TextUtils;

public class TaskEntityData implements Serializable {
    public String pid, url;
    @SerializedName("uuid")
    public String uuid;
    @SerializedName("mime_type")
    public String mimeType;

    @SerializedName("dont_link_until_reviewed")
    private String dontLinkUntilReviewed;

    /**
     * Concatenating with an empty string turns a null reviewStatus into the text "null" instead of
     * returning null.
     */
    public String getReviewStatus() {
        return reviewStatus+"";
    }

    @SerializedName("review_status")
    public String reviewStatus;

    public boolean dontLinkUntilReviewed() {
        return TextUtils.getBoolFromStr(dontLinkUntilReviewed);
    }

    @SerializedName("already_accepted")
    public String alreadyAccepted;

    public boolean isAlreadyAccepted() {
        return TextUtils.getBoolFromStr(alreadyAccepted);
    }
}
