/*
 * Holds one stored history record as parsed by Gson, with annotated fields mapped from snake_case
 * JSON keys. It is Serializable so records can be passed through Java serialization.
 */
package fragments.AWV.Histories.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class History implements Serializable {
    /**
     * A fixed version id keeps earlier serialized copies readable after compatible field changes.
     */
    private static final long serialVersionUID = 1L;

    public String id;
    public String created;
    public String date;
    @SerializedName("created_by")
    public String createdBy;

    @SerializedName("created_by_name")
    public String createdByName;
    public String updated;

    @SerializedName("updated_by")
    public String updatedBy;

    @SerializedName("updated_by_name")
    public String updatedByName;
    public boolean unremarkable;
    @SerializedName("unremarkable_message")
    public String unremarkableMessage;

    public String pid;

    public String type;

    public String comments;

    @SerializedName("is_updated")
    public boolean isUpdated;

    @SerializedName("reviewed_by_provider")
    public String reviewedByProvider;

    @SerializedName("history_has_data")
    public boolean historyHasData = false;

    @SerializedName("overall_comments")
    public String overallComments;

}
