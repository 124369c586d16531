/*
 * Holds the app-wide screening list as a replaceable singleton that the list fragment and
 * ScreeningService share. A parsed network response replaces the instance through setList, and
 * registering with BaseActivity lets a global clear reset it to null. Its nested classes mirror
 * the JSON fields named in their SerializedName annotations.
 */
package fragments.Screening;

import activities.BaseActivity;

import com.google.gson.annotations.SerializedName;

import fragments.CCM.problems.models.ProblemData;

import java.io.Serializable;
import java.util.ArrayList;

import listener.ClearAllModelsListener;

public class ScreeningListModel implements ClearAllModelsListener {
    /**
     * The shared instance; getInstance creates it lazily after a clear or on first use.
     */
    private static ScreeningListModel _obj;
    public Response response = new Response();

    /**
     * Every construction registers the new instance, including instances built outside
     * getInstance, as a clear-data listener.
     */
    public ScreeningListModel() {
        BaseActivity.addClearDataListener(this);
    }

    public static ScreeningListModel getInstance() {
        if (_obj == null) {
            _obj = new ScreeningListModel();
        }
        return _obj;

    }

    /**
     * Replaces the shared instance with the given model; the argument does not need to be the
     * instance this method is called on.
     */
    public void setList(ScreeningListModel list) {
        _obj = list;
    }

    @Override
    public boolean onClearData() {
        _obj = null;
        return true;
    }

    /**
     * Checks the current singleton, not this instance, and is true only when its data list is
     * non-null and has at least one row.
     */
    public boolean isValidData() {
        return getInstance().response.data != null && !getInstance().response.data.isEmpty();
    }

    public class Response {
        public String code;
        @SerializedName("msg")
        public String message;

        public ArrayList<ScreeningData> data = new ArrayList<>();
    }

    public class ScreeningData implements Serializable {
        private static final long serialVersionUID = 1L;
        public String created;
        @SerializedName("created_by")
        public String createdBy;
        @SerializedName("health_conditions")
        public String healthConditions;
        @SerializedName("health_conditions_name")
        public String healthConditionsName;
        public ScreeningFrequency frequency = new ScreeningFrequency();
        public String id;
        @SerializedName("last_tracked")
        public String lastTracked;
        public String pid;
        @SerializedName("reminder_settings")
        public String reminderSettings;
        @SerializedName("screening_type_id")
        public String screeningTypeId;
        @SerializedName("ScreeningType")
        public ScreeningType screeningType = new ScreeningType();

        public String updated;
        @SerializedName("updated_by")
        public String updatedBy;
        @SerializedName("health_conditions_objs")
        public ArrayList<ProblemData> associatedConditionsList = new ArrayList<>();


    }


    public class ScreeningFrequency {
        public String time;
        public String type;

    }

    public static class ScreeningType {
        public String id;
        public String name;

    }


    /**
     * Matches ids ignoring case and removes only the first match; a null or empty id leaves the
     * list untouched.
     */
    public void removeScreeningById(String screeningId) {
        if (screeningId != null && !screeningId.isEmpty()) {
            for (ScreeningData data : getInstance().response.data) {
                if (screeningId.equalsIgnoreCase(data.id)) {
                    // Returning right after the removal means the loop never continues over the
                    // list it just changed.
                    getInstance().response.data.remove(data);
                    return;
                }

            }
        }

    }
}
