/*
 * Keeps one shared copy of the guidelines response, which Gson fills through Response, Data,
 * GuidelineData and CCMGuideLine. The lifecycle is a lazy singleton: getInstance builds the copy,
 * setList replaces it, and onClearData sets it back to null. BaseActivity reaches onClearData
 * because the constructor registers each instance as a listener. Each CCMGuideLine carries its own
 * health conditions and goal groups, reusing CCMGoalsModel.GoalData.
 */
package models;

import activities.BaseActivity;

import com.google.gson.annotations.SerializedName;

import fragments.CCM.problems.models.ProblemData;

import java.io.Serializable;
import java.util.ArrayList;

import listener.ClearAllModelsListener;

public class CCMGuidelinesModel implements ClearAllModelsListener
{

    /**
     * Starts with an empty guideline list, so isDataValid is false before any data is set.
     */
    public Response response = new Response();

    private static CCMGuidelinesModel _instance;

    CCMGuidelinesModel()
    {
        BaseActivity.addClearDataListener(this);
    }

    public static CCMGuidelinesModel getInstance()
    {
        if (_instance == null)
        {
            _instance = new CCMGuidelinesModel();
        }
        return _instance;
    }

    /**
     * Swaps in obj as the shared copy; null is accepted, and the next getInstance then makes a
     * fresh empty one.
     */
    public void setList(CCMGuidelinesModel obj)
    {
        _instance = obj;
    }

    @Override
    public boolean onClearData()
    {
        _instance = null;
        return true;
    }

    /**
     * Checks the shared copy, not this object: true only if data and its guideline list exist and
     * the list holds at least one group.
     */
    public boolean isDataValid()
    {
        return (getInstance().response.data != null && getInstance().response.data.guidelineData != null && !getInstance().response.data.guidelineData.isEmpty());
    }

    public class Response
    {
        public String code;
        public String msg;
        public Data data = new Data();
    }

    public class Data
    {
        @SerializedName("guidelines")
        public ArrayList<GuidelineData> guidelineData = new ArrayList<>();
    }

    public class GuidelineData
    {
        public String type;

        @SerializedName("guideline")
        public ArrayList<CCMGuideLine> guidelines = new ArrayList<>();
    }

    /**
     * Static, unlike the other nested types here, so it needs no enclosing model instance.
     */
    public static class CCMGuideLine implements Serializable
    {
        public String id;

        @SerializedName("ccm_type")
        public String type;
        public String guidelines;

        public String health_conditions;
        public String health_conditions_name;

        public String created;
        public String updated_date;

        public String created_by_name;
        public String updated_by_name;

        @SerializedName("health_conditions_objs")
        public ArrayList<ProblemData> healthData = new ArrayList<>();

        /**
         * Uses the goal model's GoalData type, so goals here have the same shape as in
         * CCMGoalsModel.
         */
        @SerializedName("goals")
        public ArrayList<CCMGoalsModel.GoalData> goalData = new ArrayList<>();
    }
}
