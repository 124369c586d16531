/*
 * Holds the scheduler's filter state from a service response in a lazily created shared instance.
 * Data carries the selected providers and locations plus the provider-navigation flag, and Meta
 * carries every available provider and location. The getters read the shared instance. They return
 * empty lists instead of null when a part is missing, so callers can iterate over the result
 * directly.
 */
package fragments.Calendar.models;

import activities.BaseActivity;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import listener.ClearAllModelsListener;

import models.BaseModel;
import models.Provider;

import util.utilities.TextUtils;
import util.utilities.listAdapterUtil.ListUtil;

public class SchedulerStateModel extends BaseModel implements ClearAllModelsListener {

    private static SchedulerStateModel _obj;
    public Response response = new Response();

    public SchedulerStateModel() {
        BaseActivity.addClearDataListener(this);
    }

    public static SchedulerStateModel getInstance() {
        if (_obj == null)
            _obj = new SchedulerStateModel();
        return _obj;
    }

    /**
     * Blanks code and message before releasing the instance, so a caller still holding the old
     * object sees empty strings instead of the old values.
     */
    @Override
    public boolean onClearData() {
        _obj.response.code = "";
        _obj.response.message = "";
        _obj = null;
        return true;
    }

    public void setList(SchedulerStateModel eLbl) {
        _obj = eLbl;
    }

    public boolean isValidData() {
        return (getInstance().response.data != null);
    }

    /**
     * True only when data exists and TextUtils.getBoolFromStr reads providerNavigation as true.
     */
    public boolean isNavProvider() {
        return (isValidData() && TextUtils.getBoolFromStr(getInstance().response.data.providerNavigation));
    }

    /**
     * Picks the selected providers or the selected locations and lets ListUtil.getListByKey build
     * the result from their "id" values. Returns "" when there is no data.
     */
    public String getSelectedIds(boolean isForProvider) {
        if (isValidData())
            return ListUtil.getListByKey(isForProvider ? getInstance().response.data.providers : getInstance().response.data.locations, "id");
        return "";
    }

    /**
     * Returns the cached list itself, so changes made by the caller alter the stored state.
     */
    public ArrayList<Provider> getSelectedPros() {
        if (isValidData() && ListUtil.isValidList(getInstance().response.data.providers)) {
            return getInstance().response.data.providers;
        }
        return new ArrayList<>();
    }

    public ArrayList<LocationData> getSelectedLocs() {
        if (isValidData() && ListUtil.isValidList(getInstance().response.data.locations)) {
            return getInstance().response.data.locations;
        }
        return new ArrayList<>();
    }

    public static class Response {
        public String code;
        public Data data;
        public Meta meta;
        @SerializedName("msg")
        public String message;
    }

    public static class Data {
        @SerializedName("provider_navigation")
        public String providerNavigation;
        /**
         * Package-private, so code outside this package reaches the selections only through the
         * getters.
         */
        ArrayList<Provider> providers;
        ArrayList<LocationData> locations;
    }

    public static class Meta {
        @SerializedName("all_providers")
        ArrayList<Provider> providers;
        @SerializedName("all_locations")
        ArrayList<LocationData> locations;
    }

    public boolean isValidMeta() {
        return (getInstance().response.meta != null);
    }

    public ArrayList<Provider> getAllProviders() {
        if (isValidMeta() && ListUtil.isValidList(getInstance().response.meta.providers)) {
            return getInstance().response.meta.providers;
        }
        return new ArrayList<>();
    }

    public ArrayList<LocationData> getAllLocations() {
        if (isValidMeta() && ListUtil.isValidList(getInstance().response.meta.locations)) {
            return getInstance().response.meta.locations;
        }
        return new ArrayList<>();
    }

    /**
     * True when the all_locations list has at least one entry.
     */
    public boolean isValidLocs() {
        return (getAllLocations().size() > 0);
    }

    public boolean isValidPros() {
        return (getAllProviders().size() > 0);
    }

}
