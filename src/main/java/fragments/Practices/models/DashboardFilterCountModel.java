/*
 * Lazily created singleton holding a Gson-mapped response whose data groups string counts under
 * the JSON keys ccm, awv and other. The constructor registers the instance with BaseActivity, so a
 * clear-data pass calls onClearData and drops it. The next getInstance then starts again with an
 * empty Response whose data is null. setList swaps in another instance, and isValidData always
 * reads whichever instance is current.
 */
package fragments.Practices.models;

import activities.BaseActivity;

import com.google.gson.annotations.SerializedName;

import listener.ClearAllModelsListener;

public class DashboardFilterCountModel implements ClearAllModelsListener {
    /**
     * Null before the first getInstance and after each onClearData.
     */
    private static DashboardFilterCountModel _obj;

    public Response response = new Response();

    private DashboardFilterCountModel() {
        BaseActivity.addClearDataListener(this);
    }

    public static DashboardFilterCountModel getInstance() {
        if (_obj == null)
            _obj = new DashboardFilterCountModel();
        return _obj;
    }

    /**
     * Replaces the shared instance; the object this is called on is not changed.
     */
    public void setList(DashboardFilterCountModel obj) {
        _obj = obj;
    }

    @Override
    public boolean onClearData() {
        _obj = null;
        return true;
    }

    /**
     * True only when data and all three groups are present; single counts inside a group can still
     * be null.
     */
    public static boolean isValidData() {
        return DashboardFilterCountModel.getInstance().response.data != null
                && DashboardFilterCountModel.getInstance().response.data.ccmDetails != null
                && DashboardFilterCountModel.getInstance().response.data.awvDetails != null
                && DashboardFilterCountModel.getInstance().response.data.otherDetails != null;
    }


    public class Response {
        public String code;
        @SerializedName("msg")
        public String message;
        public Data data;
    }

    public class Data{
        @SerializedName("ccm")
        public CCMDetails ccmDetails;
        @SerializedName("awv")
        public AWVDetails awvDetails;
        @SerializedName("other")
        public OtherDetails otherDetails;
    }

    public class OtherDetails {
        public String pendingerx;
    }

    public class AWVDetails {
        public String initial;
        public String subsequent;
        public String welcome;
        public String unknown;
    }
    public class CCMDetails {
        public String all;
        public String billable;
        public String nonccm;
        public String nonbillable;
        public String five;
        public String ten;
        public String fifteen;
        public String twenty;
        public String zero;
    }
}
