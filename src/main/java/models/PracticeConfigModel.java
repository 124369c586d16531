/*
 * Holds the practice's feature switches as one app-wide singleton, which is dropped when
 * BaseActivity tells its clear-data listeners to clear. setList installs a parsed reply and marks
 * it as loaded. Until then, getInstance builds an empty holder whose data is null, so isPCC and
 * isFamilyPlanning report false. Both flag readers go through getInstance rather than the
 * receiver, so they read whichever object is currently installed.
 */
package models;

import activities.BaseActivity;

import com.google.gson.annotations.SerializedName;

import listener.ClearAllModelsListener;

public class PracticeConfigModel implements ClearAllModelsListener {
    private static PracticeConfigModel _obj;
    public boolean isServiceDataLoaded;
    public Response response;

    public PracticeConfigModel() {
        response = new Response();
        BaseActivity.addClearDataListener(PracticeConfigModel.this);
    }

    public static PracticeConfigModel getInstance() {
        if (_obj == null) {
            _obj = new PracticeConfigModel();
        }
        return _obj;
    }

    public void setList(PracticeConfigModel praticeConfigModel) {
        _obj = praticeConfigModel;
        // The loaded flag is set on the incoming object, not on the previous holder, so the new
        // singleton carries it.
        _obj.isServiceDataLoaded = true;
    }

    /**
     * Resets the flag on the object that was registered as the listener, then drops the shared
     * reference so the next getInstance starts empty.
     */
    public boolean onClearData() {
        isServiceDataLoaded = false;
        _obj = null;
        return true;
    }

    public boolean isPCC() {
        boolean isPCC = false;
        if (isValidData()) {
            isPCC = getInstance().response.data.pCC;
        }
        return isPCC;
    }

    public boolean isFamilyPlanning() {
        boolean isFP = false;
        if (isValidData()) {
            isFP = getInstance().response.data.familyPlanningCode;
        }
        return isFP;
    }

    /**
     * Only data is checked, because response is always created by the constructor.
     */
    public boolean isValidData() {
        return getInstance().response.data != null;
    }

    public static class PracticeConfig {
        public boolean show_history_type;
        @SerializedName("PCC")
        public boolean pCC;
        @SerializedName("Family_Planning_Code")
        public boolean familyPlanningCode;
        public boolean ryan_white_tag;
        public boolean attach_lab_cpt;
        public boolean move_to_no_show;
        @SerializedName("ProviderNote_LAB_Trend_Preview")
        public boolean providerNote_LAB_Trend_Preview;
        public boolean attach_36415;
        @SerializedName("ImportInitialHopi")
        public boolean importInitialHopi;
        @SerializedName("ROS_2_0")
        public boolean rOS_2_0;
        @SerializedName("Template_CPT")
        public boolean template_CPT;
    }

    public static class Response {
        public String code;
        @SerializedName("msg")
        public String message;
        public PracticeConfig data;
    }
}
