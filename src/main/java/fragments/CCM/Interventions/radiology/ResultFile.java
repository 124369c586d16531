/*
 * A Serializable data holder for one result file. Gson fills its fields from the JSON keys named
 * in the annotations, and unannotated fields use their own names.
 */
package fragments.CCM.Interventions.radiology;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ResultFile implements Serializable {
    public String id;
    @SerializedName("created_by_name")
    public String createdByName;

    public String created;
    @SerializedName("file_title")
    public String fileTitle;

    @SerializedName("file_id")
    public String fileId;
    @SerializedName("created_by")
    public String createdBy;
    /**
     * The JSON key "mime_type" is stored in the field named type.
     */
    @SerializedName("mime_type")
    public String type;
    @SerializedName("manual_upload")
    public String manualUpload;
}
