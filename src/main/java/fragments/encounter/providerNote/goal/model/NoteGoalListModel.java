/*
 * Holds the reply to a goal-list request as one static shared instance that Gson fills. Its data
 * carries the goals, read from the JSON key "goals" into CCMGoal objects, which is the element
 * type GoalsListAdapter displays. isValidGoalList checks response, data and the list before the
 * goals are used.
 */
package fragments.encounter.providerNote.goal.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import models.CCMGoalsModel;

import util.utilities.listAdapterUtil.ListUtil;

public class NoteGoalListModel {
    private static NoteGoalListModel instance;
    public Response response;

    public static NoteGoalListModel getInstance() {
        if (instance == null) {
            instance = new NoteGoalListModel();
        }
        return instance;
    }

    /**
     * Replaces the shared instance with obj, whichever instance this is called on.
     */
    public void setList(NoteGoalListModel obj) {
        instance = obj;
    }


    public class Response {
        public String code;
        @SerializedName("msg")
        public String message;
        public Data data;
    }

    public class Data {
        @SerializedName("goals")
        public ArrayList<CCMGoalsModel.CCMGoal> goalsList = new ArrayList<>();
    }


    /**
     * Reads the shared instance, not this object; the result also depends on ListUtil's check of
     * the goals list.
     */
    public boolean isValidGoalList() {
        return getInstance().response != null && getInstance().response.data != null &&
                ListUtil.isValidArrayList(getInstance().response.data.goalsList);
    }

}
