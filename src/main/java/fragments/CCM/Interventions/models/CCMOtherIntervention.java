/*
 * Serializable record of one intervention other than education, as sent by the server: free-text
 * details, type, creator and updater names, encounter and AWV link, plus the health conditions and
 * goals it is tied to. Several fields use the server's snake_case keys as their names, so renaming
 * them would break Gson mapping unless a SerializedName is added.
 */
package fragments.CCM.Interventions.models;

import com.google.gson.annotations.SerializedName;

import fragments.CCM.problems.models.ProblemData;

import java.io.Serializable;
import java.util.ArrayList;

import models.CCMGoalsModel;

public class CCMOtherIntervention implements Serializable {

    public String id;
    public String created;
    public String created_by_name;
    public String updated_by_name;
    @SerializedName("details")
    public String details;
    public String health_conditions;
    public String health_conditions_name;
    public String encounter;

    @SerializedName("ccm_type")
    public String type;

    @SerializedName("linked_with_awv")
    public String linkedWithAwv;


    @SerializedName("health_conditions_objs")
    public ArrayList<ProblemData> healthData = new ArrayList<ProblemData>();


    @SerializedName("goals")
    public ArrayList<CCMGoalsModel.GoalData> goalData = new ArrayList<CCMGoalsModel.GoalData>();



}
