/*
 * Serializable record of one saved education entry as sent by the server, with its ordering
 * provider, creation, signing and delete details. It also carries two nested lists: the education
 * items given and the goals they link to. Both lists start empty when an object is built in code,
 * so they can be iterated without null checks.
 */
package fragments.CCM.Interventions.models;

import com.google.gson.annotations.SerializedName;

import fragments.CCM.problems.models.ProblemData;

import java.io.Serializable;
import java.util.ArrayList;

import models.CCMGoalsModel;

public class CCMEducation implements Serializable {
    public String id;
    public String pid;
    @SerializedName("order_provider_id")
    public String orderProviderId;
    @SerializedName("ordering_provider_name")
    public String orderingProviderName;
    public String created;
    public String signed;
    @SerializedName("no_delete_reason")
    public String noDeleteReason;
    @SerializedName("can_delete")
    public boolean canDelete;
    public String encounter;
    @SerializedName("linked_with_awv")
    public String linkedWithAwv;
    @SerializedName("created_by")
    public String createdBy;
    @SerializedName("datetime")
    public String dateTime;

    @SerializedName("education_data")
    public ArrayList<EducationData> educationData = new ArrayList<CCMEducation.EducationData>();


    @SerializedName("goals")
    public ArrayList<CCMGoalsModel.GoalData> goalData = new ArrayList<CCMGoalsModel.GoalData>();



    /**
     * One education item inside the record. healthConditions and healthConditionsName hold the
     * linked conditions as text, while healthConditionList holds them as ProblemData objects taken
     * from the health_conditions_objs key.
     */
    public static class EducationData implements Serializable {
        public String id;
        public String code;
        public String title;
        public String format;
        public String link;
        public String description;
        @SerializedName("health_conditions")
        public String healthConditions;
        @SerializedName("health_conditions_name")
        public  String healthConditionsName;
        @SerializedName("health_conditions_objs")
        public ArrayList<ProblemData> healthConditionList = new ArrayList<ProblemData>();

    }
}
