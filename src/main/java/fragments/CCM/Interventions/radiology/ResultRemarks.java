/*
 * A Serializable data holder for one remark on a result. Gson maps snake_case JSON keys onto the
 * annotated camelCase fields.
 */
package fragments.CCM.Interventions.radiology;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ResultRemarks implements Serializable {
    public String id;
    @SerializedName("created_by_name")
    public String createdByName;

    @SerializedName("created_ago")
    public String createdAgo;
    public String remarks;
    public String created;
    @SerializedName("created_by")
    public String createdBy;
}
