/*
 * Caches a provider's locations from a service response in a lazily created shared instance.
 * setList installs a loaded response and marks it loaded, and onClearData releases the instance on
 * the app-wide clear.
 */
package fragments.Calendar.models;

import activities.BaseActivity;

import java.util.ArrayList;

import listener.ClearAllModelsListener;

import util.utilities.listAdapterUtil.ListUtil;

public class ProviderLocationModel implements ClearAllModelsListener {

    private static ProviderLocationModel obj;
    public Response response;
    public boolean isServiceDataLoaded;

    public ProviderLocationModel() {
        response = new Response();
        BaseActivity.addClearDataListener(this);
    }

    public static ProviderLocationModel getInstance() {
        if (obj == null)
            obj = new ProviderLocationModel();
        return obj;
    }

    public void setList(ProviderLocationModel eLbl) {
        obj = eLbl;
        eLbl.isServiceDataLoaded = true;
    }

    public static class Response {
        public String code;
        public ArrayList<LocationData> data;
        public String msg;
    }

    public boolean isValidData() {
        return (ListUtil.isValidList(getInstance().response.data));
    }

    /**
     * Builds a new list, presized to the response, that holds only the non-null entries, so edits
     * to it leave the cache unchanged. Without valid data it returns an empty list.
     */
    public ArrayList<LocationData> getLocationList() {
        if (isValidData()) {
            ArrayList<LocationData> locationList = new ArrayList<>(getInstance().response.data.size());
            for (LocationData locationData : getInstance().response.data) {
                if (locationData != null) {
                    locationList.add(locationData);
                }
            }
            return locationList;
        }
        return new ArrayList<>(0);
    }

    @Override
    public boolean onClearData() {
        obj = null;
        return true;
    }



}
