/*
 * Holds one shared, lazily created copy of the grouped calendar schedule response and derives
 * lists from it: per-date groups, de-duplicated locations and providers, and locations or
 * providers built from shown sections. getInstance creates the object on first use, and the
 * constructor registers it with BaseActivity's clear-data listeners. onClearData drops the shared
 * reference, so the next getInstance starts with an empty Response. Every reader goes through
 * getInstance().response, so an instance passed to setList is what all later reads see. Each
 * top-level LocData carries per-date Data entries, and each entry may list providers, locations or
 * both.
 */
package fragments.Calendar.oakmed.models;

import activities.BaseActivity;

import com.google.gson.annotations.SerializedName;

import fragments.Calendar.models.LocationData;

import java.util.ArrayList;
import java.util.List;

import listener.ClearAllModelsListener;

import models.Provider;

import util.utilities.Logger;
import util.utilities.TextUtils;
import util.utilities.listAdapterUtil.ListUtil;

public class OakMedDataModel implements ClearAllModelsListener {
    /**
     * The shared instance; null until the first getInstance and again after onClearData or
     * setList(null).
     */
    private static OakMedDataModel _obj;

    /**
     * Starts with data null, so isValidData is false until a parsed Response is assigned here.
     */
    public Response response = new Response();

    //********************************************************COMMON********************************************************************************************************

    private OakMedDataModel() {
        // Each new instance, including one built after a clear, registers itself and is dropped
        // again on the next clear.
        BaseActivity.addClearDataListener(this);
    }

    public static OakMedDataModel getInstance() {
        if (_obj == null) {
            _obj = new OakMedDataModel();
        }
        return _obj;
    }

    /**
     * Replaces the shared instance outright; passing null makes the next getInstance build a
     * fresh, empty one.
     */
    public void setList(OakMedDataModel obj) {
        _obj = obj;
    }

    @Override
    public boolean onClearData() {
        // Only the static reference is dropped; code still holding the old object keeps its data.
        _obj = null;
        return true;
    }

    private String getSize(List list) {
        return " (" + ListUtil.getListCount(list) + ")";
    }

    /**
     * Builds one LocData per top-level group that has entries on chooseDate, keeping only those
     * entries. With isLocWise the copy is labelled by the group's locationId and locationName;
     * otherwise the group's id and name go into those same location fields, together with its role
     * and colour. Dates are compared as raw strings with TextUtils.areTwoStringEqual. Example: a
     * group with entries for days A, B, A and chooseDate A yields a copy holding the two A
     * entries; a group with no A entry is left out.
     */
    public ArrayList<LocData> getDateWiseLoc(String chooseDate, boolean isLocWise) {
        Logger.log("OakMedDataModel :: getDateWiseLoc" + chooseDate);

        ArrayList<LocData> returnList = new ArrayList<>();
        if (isValidData()) {
            // Reads through getInstance() rather than this, so it sees whichever instance is
            // current.
            for (LocData data : getInstance().response.data) {
                if (ListUtil.isValidList(data.data)) {
                    LocData dateWiseData = new LocData();
                    if (isLocWise) {
                        dateWiseData.locationId = data.locationId;
                        dateWiseData.locationName = data.locationName;
                    } else {
                        dateWiseData.locationId = data.id;
                        dateWiseData.locationName = data.name;
                        dateWiseData.providerRole = data.providerRole;
                        dateWiseData.roleColor = data.roleColor;
                    }
                    dateWiseData.data = new ArrayList<>();
                    boolean isAppointInDate = false;
                    for (LocData.Data eachData : data.data) {
                        if (TextUtils.areTwoStringEqual(eachData.date, chooseDate)) {
                            isAppointInDate = true;
                            dateWiseData.data.add(eachData);
                        }
                    }

                    // isAppointInDate is set exactly when an entry is added, so groups with
                    // nothing on the chosen date are skipped.
                    if (isAppointInDate && ListUtil.isValidList(dateWiseData.data)) {
                        returnList.add(dateWiseData);
                    }
                }
            }
        }
        return returnList;
    }

    public boolean isValidData() {
        return getInstance().response.data != null && ListUtil.isValidList(getInstance().response.data);
    }

    public boolean isValidLocs() {
        return ListUtil.isValidList(getLocList());
    }

    public boolean isValidPros() {
        return ListUtil.isValidList(getProviderList());
    }

    /**
     * Every location in the loaded data, once each: the location groups of a location-wise load
     * and the locations under each provider of a provider-wise load.
     */
    public ArrayList<LocationData> getLocList() {
        ArrayList<LocationData> list = new ArrayList<>();
        if (isValidData()) {
            for (LocData data : getInstance().response.data) {
                if (ListUtil.isValidList(data.data)) {
                    for (LocData.Data eachData : data.data) {
                        if (ListUtil.isValidList(eachData.providers)) {
                            // An entry listing providers marks its top-level group as a location,
                            // so that group's own location id and name are added; addLoc keeps one
                            // copy however many entries repeat it.
                            addLoc(list, data.locationId, data.locationName);
                        }
                        if (ListUtil.isValidList(eachData.locations)) {
                            for (OakMedProvider loc : eachData.locations) {
                                // Locations nested under an entry are added by their own id and
                                // name.
                                addLoc(list, loc.id, loc.name);
                            }
                        }
                    }
                }
            }
        }
        return list;
    }

    /**
     * Every provider in the loaded data, once each: the providers under each location of a
     * location-wise load and the provider groups of a provider-wise load.
     */
    public ArrayList<Provider> getProviderList() {
        ArrayList<Provider> list = new ArrayList<>();
        if (isValidData()) {
            for (LocData data : getInstance().response.data) {
                if (ListUtil.isValidList(data.data)) {
                    for (LocData.Data eachData : data.data) {
                        if (ListUtil.isValidList(eachData.locations)) {
                            // Mirror of getLocList: an entry listing locations marks its top-level
                            // group as a provider, added by the group's id and name.
                            addPro(list, data.id, data.name);
                        }
                        if (ListUtil.isValidList(eachData.providers)) {
                            for (OakMedProvider pro : eachData.providers) {
                                addPro(list, pro.id, pro.name);
                            }
                        }
                    }
                }
            }
        }
        return list;
    }

    /**
     * One location per shown section (location-wise sections stand for locations).
     */
    public ArrayList<LocationData> getSecLoc(ArrayList<OakMedRecycleSection> sections) {
        ArrayList<LocationData> list = new ArrayList<>();
        if (ListUtil.isValidList(sections)) {
            for (OakMedRecycleSection sec : sections) {
                // Section id and groupTitle become the location id and name; sections sharing an
                // id collapse to the first.
                addLoc(list, sec.id, sec.groupTitle);
            }
        }
        return list;
    }

    /**
     * One provider per shown section (provider-wise sections stand for providers).
     */
    public ArrayList<Provider> getSecUsers(ArrayList<OakMedRecycleSection> sections) {
        ArrayList<Provider> list = new ArrayList<>();
        if (ListUtil.isValidList(sections)) {
            for (OakMedRecycleSection sec : sections) {
                addPro(list, sec.id, sec.groupTitle);
            }
        }
        return list;
    }

    /**
     * Skips ids that fail isTextValid and ids already present, compared case-insensitively, so the
     * first name seen for an id wins. Example: adding "L1" then "l1" leaves one entry named from
     * the first call. The linear scan makes building a list quadratic in its distinct ids.
     */
    private void addLoc(ArrayList<LocationData> list, String id, String name) {
        if (!TextUtils.isTextValid(id)) {
            return;
        }
        for (LocationData loc : list) {
            if (id.equalsIgnoreCase(loc.id)) {
                return;
            }
        }
        list.add(new LocationData(id, name));
    }

    /**
     * Same rules as addLoc; only id and name are set on the new Provider.
     */
    private void addPro(ArrayList<Provider> list, String id, String name) {
        if (!TextUtils.isTextValid(id)) {
            return;
        }
        for (Provider pro : list) {
            if (id.equalsIgnoreCase(pro.id)) {
                return;
            }
        }
        Provider provider = new Provider();
        provider.id = id;
        provider.name = name;
        list.add(provider);
    }

    /**
     * data is the list of top-level groups every reader here walks; msg in the JSON maps to
     * message.
     */
    public static class Response {
        public String code;

        @SerializedName("msg")
        public String message;

        public ArrayList<LocData> data;
    }

    //********************************************************COMMON********************************************************************************************************
}
