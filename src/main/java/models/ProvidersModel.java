/*
 * Caches the practice's provider list as a singleton and offers filtered views of it. The parsed
 * response wraps each Provider in a Data entry under a "User" key. getUserList unwraps these
 * entries, and getSecUsers picks out the providers whose ids match the given calendar sections.
 * assignToProviderList is a separate list on the same object and starts non-null, whereas response
 * starts null.
 */
package models;

import activities.BaseActivity;

import com.google.gson.annotations.SerializedName;

import fragments.Calendar.oakmed.models.OakMedRecycleSection;

import java.util.ArrayList;

import listener.ClearAllModelsListener;

import util.utilities.listAdapterUtil.ListUtil;

public class ProvidersModel implements ClearAllModelsListener {
    private static ProvidersModel _obj;
    public Response response;
    public ArrayList<Provider> assignToProviderList;

    public ProvidersModel() {
        assignToProviderList = new ArrayList<>();
        BaseActivity.addClearDataListener(ProvidersModel.this);
    }

    public static ProvidersModel getInstance() {
        if (_obj == null) {
            _obj = new ProvidersModel();
        }
        return _obj;
    }

    public void setList(ProvidersModel providersModel) {
        _obj = providersModel;
    }

    public boolean onClearData() {
        _obj = null;
        return true;
    }

    public boolean isValidData() {
        return getInstance().response != null && ListUtil.isValidList(getInstance().response.data);
    }

    public ArrayList<Provider> getUserList() {
        if (isValidData()) {
            ArrayList<Provider> userList = new ArrayList<>(getInstance().response.data.size());
            // Entries with no user are skipped, so the result can be shorter than the data list;
            // the capacity is only a sizing hint.
            for (Data data : getInstance().response.data) {
                if (data.user != null) userList.add(data.user);
            }
            return userList;
        }
        return new ArrayList<>(0);
    }

    /**
     * The output follows section order. For each section, only the first provider whose id matches
     * case-insensitively is added, so there is at most one per section. A section with no match
     * adds nothing.
     */
    public ArrayList<Provider> getSecUsers(ArrayList<OakMedRecycleSection> mSections) {
        ArrayList<Provider> secUsers = new ArrayList<>();
        if (isValidData()) {
            for (OakMedRecycleSection secOakSectn : mSections) {
                for (Data data : getInstance().response.data) {
                    if (data.user != null && data.user.id.equalsIgnoreCase(secOakSectn.id)) {
                        secUsers.add(data.user);
                        break;
                    }
                }
            }
        }
        return secUsers;
    }

    public boolean isValidProviderAssignTo() {
        return ListUtil.isValidList(getInstance().assignToProviderList);
    }

    public static class Data {
        @SerializedName("User")
        public Provider user;
    }

    public static class Response {
        public String code;
        @SerializedName("msg")
        public String message;
        public ArrayList<Data> data;
    }
}
