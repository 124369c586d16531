/*
 * Caches the provider list response in one shared instance reached through getInstance, which
 * setList replaces and a clear-data broadcast discards. getUserList flattens the response into
 * Provider objects, and getSecUsers picks the providers that match given sections, in section
 * order. Both go through isValidData, so they return empty lists until a response with entries is
 * stored.
 */
package models;

import activities.BaseActivity;

import com.google.gson.annotations.SerializedName;

import fragments.Calendar.oakmed.models.OakMedRecycleSection;

import java.util.ArrayList;

import listener.ClearAllModelsListener;

import util.utilities.listAdapterUtil.ListUtil;

public class DoctorModel implements ClearAllModelsListener {
    private static DoctorModel _obj;
    public Response response;
    public ArrayList<Provider> assignToProviderList = new ArrayList<>();

    public DoctorModel() {
        // Every construction registers with BaseActivity, so onClearData can drop the shared
        // instance when all models are cleared.
        BaseActivity.addClearDataListener(this);
    }

    public static DoctorModel getInstance() {
        if (_obj == null) {
            _obj = new DoctorModel();
        }
        return _obj;

    }

    public void setList(DoctorModel obj) {
        _obj = obj;
    }

    @Override
    public boolean onClearData() {
        _obj = null;
        return true;
    }

    public boolean isValidData() {
        // Checks the shared instance rather than this object; response starts null, so it is
        // tested before its data list.
        return getInstance().response != null && ListUtil.isValidList(getInstance().response.data);
    }

    public ArrayList<Provider> getUserList() {
        if (isValidData()) {
            final ArrayList<Provider> list = new ArrayList<>(getInstance().response.data.size());
            for (Data data : getInstance().response.data) {
                // Entries without a user are skipped, so the result can be shorter than the
                // presized capacity.
                if (data.user != null) {
                    list.add(data.user);
                }
            }
            return list;
        }
        return new ArrayList<>(0);
    }

    public ArrayList<Provider> getSecUsers(ArrayList<OakMedRecycleSection> mSections) {
        ArrayList<Provider> list = new ArrayList<>();
        if (isValidData()) {
            // For sections with ids "7" and "9" and users 9 then 7, the result is [7, 9]: order
            // follows the sections, the first matching user wins, and a section with no match adds
            // nothing.
            for (OakMedRecycleSection sections : mSections) {
                for (Data data : getInstance().response.data) {
                    if (data.user != null && data.user.id.equalsIgnoreCase(sections.id)) {
                        list.add(data.user);
                        break;
                    }
                }
            }
        }
        return list;
    }

    public boolean isValidProviderAssignTo() {
        // Reads the assign-to list of the shared instance, which is kept apart from the response
        // data.
        return ListUtil.isValidList(getInstance().assignToProviderList);
    }

    public static class Response {
        public String code;

        @SerializedName("msg")
        public String message;
        public ArrayList<Data> data;
    }

    public static class Data {
        @SerializedName("User")
        public Provider user;
    }
}
