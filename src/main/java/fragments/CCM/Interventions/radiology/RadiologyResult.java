/*
 * Serializable data holder for one radiology result record, bound by Gson. Snake_case JSON keys
 * map through @SerializedName, while the other fields, including the capitalized Files and Remarks
 * lists, bind by their own field names.
 */
package fragments.CCM.Interventions.radiology;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class RadiologyResult implements Serializable {
    public String id;
    public String created;
    public String result;
    public String updated;
    public String status;

    @SerializedName("result_date")
    public String resultDate;

    @SerializedName("updated_by")
    public String updatedBy;

    @SerializedName("test_notes")
    public String testNotes;

    public ArrayList<ResultFile> Files;
    public ArrayList<ResultRemarks> Remarks;

    @SerializedName("created_by")
    public String createdBy;
    @SerializedName("created_by_name")
    public String createdByName;

    @SerializedName("accession_number")
    public String accessionNumber;

    @SerializedName("updated_by_name")
    public String updatedByName;

    public boolean manual;
}
