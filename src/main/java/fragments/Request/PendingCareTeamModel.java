/*
 * Holds one process-wide cached response of pending care team entries, mapped from JSON through
 * the SerializedName names. getInstance creates the cache lazily, setList replaces it, and
 * onClearData drops it when BaseActivity asks listeners to clear data, so the next getInstance
 * starts with an empty list.
 */
package fragments.Request;

import activities.BaseActivity;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import listener.ClearAllModelsListener;

public class PendingCareTeamModel implements ClearAllModelsListener {

    private static PendingCareTeamModel _obj = null;

    public Response response = new Response();
    public class Response {
        public String code;
        @SerializedName("msg")
        public String message;
        public ArrayList<PendingCareTeam> data = new ArrayList<>();
    }

    public class PendingCareTeam {
        @SerializedName("careteam_id")
        public String careteamId;

        public String pid;

        @SerializedName("user_id")
        public String userId;

        public String created;

        @SerializedName("user_role")
        public String userRole;

        @SerializedName("speciality")
        public String speciality;

        @SerializedName("patient_name")
        public String patientName;

        @SerializedName("user_name")
        public String userName;

        @SerializedName("isdeleted")
        public boolean isDeleted;


    }


    public PendingCareTeamModel() {
        // Every new instance registers itself with BaseActivity as a clear-data listener.
        BaseActivity.addClearDataListener(this);
    }

    public static PendingCareTeamModel getInstance() {
        if (_obj == null)
            _obj = new PendingCareTeamModel();
        return _obj;
    }


    public void setList(PendingCareTeamModel pr) {
        _obj = pr;
    }


    @Override
    public boolean onClearData() {
        _obj = null;
        return true;
    }

    /**
     * Checks the cached shared instance rather than this object; a null or empty data list counts
     * as invalid.
     */
    public boolean isValidData() {
        return (getInstance().response.data != null && !getInstance().response.data.isEmpty());
    }

}
