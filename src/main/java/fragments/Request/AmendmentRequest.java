/*
 * Amendment request as the server sends it, with Gson mapping snake_case keys onto fields; being
 * Serializable lets the detail fragment carry it in its argument Bundle.
 */
package fragments.Request;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

import models.Patient;

public class AmendmentRequest implements Serializable {

    public String id;
    public String pid;

    @SerializedName("object_type")
    public String objectType;

    @SerializedName("object_id")
    public String objectId;

    @SerializedName("practice_id")
    public String practiceId;
    public String active;
    /**
     * The detail screen compares this case-insensitively against pending, accepted, cancelled and
     * rejected.
     */
    public String status;

    @SerializedName("processed_by")
    public String processedBy;

    @SerializedName("processed_by_name")
    public String processedByName;

    @SerializedName("processed_at")
    public String processedAt;

    @SerializedName("rejection_reason")
    public String rejectionReason;

    public String created;

    @SerializedName("created_by_name")
    public String createdByName;

    @SerializedName("created_by")
    public String createdBy;

    @SerializedName("updated_by_name")
    public String updatedByName;

    @SerializedName("updated_by")
    public String updatedBy;

    public String updated;
    /**
     * Field-by-field changes, each drawn as one row by the detail screen's adapter.
     */
    public ArrayList<AmendmentItem> amendments;
    public Patient patient;
}
