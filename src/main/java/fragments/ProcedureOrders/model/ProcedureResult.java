/*
 * Holds one result attached to a procedure item, which Procedure reads from item_result, with
 * notes, date, text, files and reviews. The capitalized Files and Remarks fields are filled from
 * the keys files and reviews.
 */
package fragments.ProcedureOrders.model;

import com.google.gson.annotations.SerializedName;

import fragments.CCM.Interventions.radiology.ResultFile;
import fragments.CCM.Interventions.radiology.ResultRemarks;

import java.util.ArrayList;

public class ProcedureResult {
    public String id;

    public String notes;

    @SerializedName("result_date")
    public String resultDate;

    public String result;


    @SerializedName("files")
    public ArrayList<ResultFile> Files;

    @SerializedName("reviews")
    public ArrayList<ResultRemarks> Remarks;

    @SerializedName("procedure_item_id")
    public String procedureItemId;

}
