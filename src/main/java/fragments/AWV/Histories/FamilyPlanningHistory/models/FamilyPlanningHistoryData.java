/*
 * Gson target for a response whose "family_planning_history" array holds
 * FamilyPlanningHistoryModel.Data records.
 */
package fragments.AWV.Histories.FamilyPlanningHistory.models;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import models.BaseModel;

public class FamilyPlanningHistoryData extends BaseModel {
    @SerializedName("family_planning_history")
    public ArrayList<FamilyPlanningHistoryModel.Data> familyPlanningHistoryList = new ArrayList<>();
}
