/*
 * Holds one shared, lazily created copy of a billing pre-process response whose data is a GoalData
 * of minute and percentage strings. getInstance creates it on first use, setList replaces it, and
 * onClearData drops it so the next call starts over. isDataValid checks only that the shared
 * copy's data object is present.
 */
package models;

import activities.BaseActivity;

import com.google.gson.annotations.SerializedName;

import listener.ClearAllModelsListener;

public class CCMBillPreProcessModel implements ClearAllModelsListener {

    public Response response = new Response();
    private static CCMBillPreProcessModel _obj;

    public CCMBillPreProcessModel() {
        BaseActivity.addClearDataListener(this);
    }

    public static CCMBillPreProcessModel getInstance() {
        if (_obj == null) {
            _obj = new CCMBillPreProcessModel();
        }
        return _obj;
    }

    public void setList(CCMBillPreProcessModel obj) {
        _obj = obj;
    }

    @Override
    public boolean onClearData() {
        _obj = null;
        return true;
    }

    public boolean isDataValid() {
        CCMBillPreProcessModel billPreProcessModel = CCMBillPreProcessModel.getInstance();
        // data starts as a new GoalData, so this is false only once something has set it to null.
        return billPreProcessModel.response.data != null;
    }

    public class Response {
        public GoalData data = new GoalData();
        public String code;
        @SerializedName("msg")
        public String message;
    }

    /**
     * All values are kept as strings exactly as received; each field maps from the snake_case JSON
     * key on it.
     */
    public class GoalData {
        @SerializedName("physician_minutes")
        public String physicianMinutes;
        @SerializedName("staff_percentage")
        public String staffPercentage;
        @SerializedName("goal_achievement_percentage")
        public String goalPercentage;
        @SerializedName("goal_achievement_description")
        public String goalDescription;
        @SerializedName("staff_minutes")
        public String staffMinutes;
        @SerializedName("suggestion_text")
        public String suggestionText;
        @SerializedName("physician_percentage")
        public String physicianPercentage;
        @SerializedName("goal_achievement_minutes")
        public String goalMinutes;
    }
}
