/*
 * Caches the family settings response (the allowed relation names and health status values) as a
 * singleton registered for app-wide clearing. setList installs a parsed model and marks it loaded,
 * so isDataLoaded tells whether that model came through setList. onClearData blanks the message
 * fields, resets the flag and drops the singleton.
 */
package fragments.AWV.Histories.FamilyHistory.model;

import activities.BaseActivity;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import listener.ClearAllModelsListener;

import util.utilities.listAdapterUtil.ListUtil;

public class FamilySettingsModel implements ClearAllModelsListener {
    private static FamilySettingsModel instance;
    public Response response = new Response();
    private boolean isDataLoaded = false;

    public FamilySettingsModel() {
        BaseActivity.addClearDataListener(this);
    }

    public static FamilySettingsModel getInstance() {
        if (instance == null) {
            instance = new FamilySettingsModel();
        }
        return instance;
    }

    public static class Response {
        public Data data;
        @SerializedName("msg")
        public String message;
        @SerializedName("code")
        public String code;
    }

    public static class Data {
        @SerializedName("family_list")
        public ArrayList<String> familyRelations;
        @SerializedName("health_status")
        public ArrayList<String> healthStatusList;
    }

    /**
     * The loaded flag is set on the argument, which becomes the singleton, not on the object this
     * is called on.
     */
    public void setList(FamilySettingsModel familySettingsModel) {
        instance = familySettingsModel;
        familySettingsModel.isDataLoaded = true;
    }

    /**
     * Works on the static instance rather than this object, and needs that instance to be
     * non-null.
     */
    @Override
    public boolean onClearData() {
        instance.response.code = "";
        instance.response.message = "";
        instance.isDataLoaded = false;
        instance = null;
        return true;
    }

    public boolean isDataLoaded() {
        return isDataLoaded;
    }

    /**
     * Both list checks go through isValidD first, so a null data object yields false before
     * ListUtil sees any list.
     */
    public boolean isValidData() {
        return isValidD() && ListUtil.isValidList(getInstance().response.data.familyRelations);
    }

    private boolean isValidD() {
        return getInstance().response.data != null;
    }

    public boolean isValidStatusData() {
        return isValidD() && ListUtil.isValidList(getInstance().response.data.healthStatusList);
    }

}
