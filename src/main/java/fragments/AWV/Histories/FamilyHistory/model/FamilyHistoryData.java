/*
 * Gson-mapped family history payload: the JSON "FamilyHistory" array fills the disease list, and
 * history starts as an empty History object.
 */
package fragments.AWV.Histories.FamilyHistory.model;

import com.google.gson.annotations.SerializedName;

import fragments.AWV.Histories.models.History;

import java.io.Serializable;
import java.util.ArrayList;

public class FamilyHistoryData implements Serializable {
    private static final long serialVersionUID = 1L;
    @SerializedName("FamilyHistory")
    public ArrayList<FamilyHistoryModel.FamilyHistory> familyHistoryData;
    @SerializedName("History")
    public History history = new History();
}
