/*
 * Stores the AWV dashboard options response, a single OptionsData group, in a lazily created
 * singleton. Construction registers it with BaseActivity, so a global clear nulls the singleton
 * and the next getInstance builds and registers a new one.
 */
package fragments.AWV.models;

import activities.BaseActivity;

import com.google.gson.annotations.SerializedName;

import listener.ClearAllModelsListener;

import util.utilities.Util;

public class AWVDashboardOptionsModel implements ClearAllModelsListener {

    private static AWVDashboardOptionsModel instance;
    private static final long serialVersionUID = 1L;

    public boolean isServiceDataLoaded;
    public Response response = new Response();

    private AWVDashboardOptionsModel() {
        BaseActivity.addClearDataListener(this);
    }

    public static AWVDashboardOptionsModel getInstance() {
        if (instance == null) {
            instance = new AWVDashboardOptionsModel();
        }
        return instance;
    }

    @Override
    public boolean onClearData() {
        instance = null;
        return true;
    }

    public void setList(AWVDashboardOptionsModel obj) {
        AWVDashboardOptionsModel.instance = obj;
    }

    /**
     * Both parts are needed: data starts null, and the group's item list is also null until
     * filled, e.g. a group made with the title-and-key constructor.
     */
    public boolean isDataValid() {
        return AWVDashboardOptionsModel.getInstance().response.data != null && Util.isValidList(AWVDashboardOptionsModel.getInstance().response.data.optionsData);
    }

    public static class Response {
        @SerializedName("msg")
        public String message;

        public String code;

        /**
         * Typed as the details model's group class, so one group here has the same shape as each
         * entry in the details list.
         */
        public AWVDashboardDetailsModel.OptionsData data;
    }
}
