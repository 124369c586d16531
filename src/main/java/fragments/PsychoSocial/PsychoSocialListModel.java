/*
 * Keeps one shared, replaceable copy of the server's psychosocial list reply, parsed into Response
 * and SocialData objects. getInstance builds an empty model on first use, setList swaps in a
 * parsed model, and onClearData drops it when BaseActivity notifies its clear-data listeners, so
 * the next getInstance starts empty again. isValidData and removePsychoSocialgById always act on
 * that shared copy, not on the object they are called on.
 */
package fragments.PsychoSocial;

import activities.BaseActivity;

import com.google.gson.annotations.SerializedName;

import fragments.CCM.problems.models.ProblemData;

import java.io.Serializable;
import java.util.ArrayList;

import listener.ClearAllModelsListener;

/**
 * 描述：Social List Model
 */
public class PsychoSocialListModel implements ClearAllModelsListener {

    private static PsychoSocialListModel _obj;

    public Response response = new Response(); // new object

    public PsychoSocialListModel() {
        // Every construction registers, not just the first, so the onClearData of any instance
        // nulls the shared copy.
        BaseActivity.addClearDataListener(this);
    }

    public static PsychoSocialListModel getInstance() {
        if (_obj == null) {
            _obj = new PsychoSocialListModel();
        }
        return _obj;
    }

    /**
     * Replaces the shared copy with obj; the receiver itself is not used, and passing null makes
     * the next getInstance build an empty model.
     */
    public void setList(PsychoSocialListModel obj) {
        _obj = obj;
    }

    @Override
    public boolean onClearData() {
        _obj = null;
        return true;
    }
    /**
     * json response from server
     */
    public class Response {
        public String code;
        @SerializedName("msg")
        public String message;

        /**
         * Starts empty rather than null, so isValidData is false until a reply fills it.
         */
        public ArrayList<SocialData> data = new ArrayList<SocialData>();
    }

    public static class SocialData implements Serializable {
        private static final long serialVersionUID = 1L;

        public String id;
        public String pid;
        public String updated;
        public String created;
        @SerializedName("created_by")
        public String createdBy;
        @SerializedName("updated_by")
        public String updatedBy;
        @SerializedName("screening_type_id")
        public String screeningTypeId;
        @SerializedName("health_conditions_name")
        public String healthConditionsName;
        @SerializedName("last_tracked")
        public String lastTracked;
        @SerializedName("health_conditions")
        public String healthConditions;
        @SerializedName("reminder_settings")
        public String reminderSettings;
        @SerializedName("ScreeningType")
        public SocialType socialType = new SocialType();
        public SocialFrequency frequency = new SocialFrequency();
        @SerializedName("health_conditions_objs")
        public ArrayList<ProblemData> associatedConditionsList = new ArrayList<>();
    }

    public static class SocialType {
        public String id;
        public String name;
    }

    public static class SocialFrequency {
        public String type;
        public String time;
    }
    
    public boolean isValidData() {
        return (getInstance().response.data != null && !getInstance().response.data.isEmpty());
    }

    public void removePsychoSocialgById(String id) {
        if (id == null || id.isEmpty()) {
            return;
        }
        // Matches ids ignoring case and removes only the first match; the break is required
        // because the for-each iterator would throw ConcurrentModificationException on the step
        // after a removal.
        for (SocialData data : getInstance().response.data) {
            if (id.equalsIgnoreCase(data.id)) {
                getInstance().response.data.remove(data);
                break;
            }
        }
    }
}
