/*
 * Keeps the AWV dashboard detail groups in a lazily created singleton registered with BaseActivity
 * for clearing. Each OptionsData group pairs a title and key with a list of DashboardItemModel
 * entries, and AWVDashboardOptionsModel reuses that group type for a single-group response.
 */
package fragments.AWV.models;

import activities.BaseActivity;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import listener.ClearAllModelsListener;

import util.utilities.Util;

public class AWVDashboardDetailsModel implements ClearAllModelsListener {

    private static AWVDashboardDetailsModel instance;
    private static final long serialVersionUID = 1L;

    public boolean isServiceDataLoaded;
    public Response response = new Response();

    /**
     * Private, so getInstance is the only way to create it, and each creation registers the new
     * object for clear-data callbacks.
     */
    private AWVDashboardDetailsModel() {
        BaseActivity.addClearDataListener(this);
    }

    public static AWVDashboardDetailsModel getInstance() {
        if (instance == null) {
            instance = new AWVDashboardDetailsModel();
        }
        return instance;
    }

    @Override
    public boolean onClearData() {
        instance = null;
        return true;
    }

    public void setList(AWVDashboardDetailsModel obj) {
        AWVDashboardDetailsModel.instance = obj;
    }

    /**
     * Reads the singleton, not this; data has no initializer, so the result is false until a
     * response supplies the list.
     */
    public boolean isDataValid() {
        return Util.isValidList(AWVDashboardDetailsModel.getInstance().response.data);
    }

    public static class Response {
        @SerializedName("msg")
        public String message;

        public String code;

        public ArrayList<OptionsData> data;
    }

    public static class OptionsData {
        public String title;
        public String key;

        /**
         * Leaves optionsData null, so groups built this way have no items until the list is set.
         */
        public OptionsData(String title, String key) {
            this.title = title;
            this.key = key;
        }

        @SerializedName("data")
        public ArrayList<DashboardItemModel> optionsData;
    }
}
