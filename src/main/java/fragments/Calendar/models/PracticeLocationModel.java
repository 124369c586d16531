/*
 * Caches a practice's locations from a service response in a lazily created shared instance. It
 * offers lookups over them: active locations, non-null locations, a location by id, locations
 * matching a list of sections, and the location matching the practice location selected in
 * AppData. Each lookup reads the shared instance through getInstance. assignToLoctionList is a
 * second list kept alongside the response and is checked by isValidAssignToLoc.
 */
package fragments.Calendar.models;

import activities.BaseActivity;

import fragments.Calendar.oakmed.models.OakMedRecycleSection;
import fragments.Practices.models.PracticeLocationData;

import java.util.ArrayList;

import listener.ClearAllModelsListener;

import util.utilities.AppData;
import util.utilities.TextUtils;
import util.utilities.listAdapterUtil.ListUtil;

public class PracticeLocationModel implements ClearAllModelsListener {

    private static PracticeLocationModel _obj;
    public Response response;
    public boolean isServiceDataLoaded;
    public ArrayList<LocationData> assignToLoctionList = new ArrayList<>();

    public PracticeLocationModel() {
        response = new Response();
        BaseActivity.addClearDataListener(this);
    }

    public static PracticeLocationModel getInstance() {
        if (_obj == null)
            _obj = new PracticeLocationModel();
        return _obj;
    }

    public void setList(PracticeLocationModel eLbl) {
        _obj = eLbl;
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

    @Override
    public boolean onClearData() {
        _obj = null;
        return true;
    }

    /**
     * Keeps only entries whose active flag is set, in response order, in a new list.
     */
    public ArrayList<LocationData> getActiveLocList() {
        ArrayList<LocationData> locationList = new ArrayList<>();
        for (LocationData locationData : getInstance().response.data) {
            if (locationData.active)
                locationList.add(locationData);
        }
        return locationList;
    }

    /**
     * Copies the non-null entries into a new list, so callers can change the result without
     * touching the cache. Without valid data the result is an empty list.
     */
    public ArrayList<LocationData> getLocationList() {
        ArrayList<LocationData> locationList = new ArrayList<>();
        if (isValidData()) {
            for (LocationData locationData : getInstance().response.data) {
                if (locationData != null)
                    locationList.add(locationData);
            }
        }
        return locationList;
    }

    /**
     * Returns the first location whose id matches under TextUtils.isTextEquals, or null when
     * nothing matches or there is no valid data.
     */
    public LocationData getPracticeLocDataById(String srcLocId) {
        if (isValidData()) {
            for (LocationData locationData : getInstance().response.data) {
                if (TextUtils.isTextEquals(srcLocId, locationData.id)) {
                    return locationData;
                }
            }
        }
        return null;
    }


    /**
     * Output follows the order of the sections. For each section, the first location with the same
     * id, ignoring case, is added; a section with no match adds nothing. For example, sections B,
     * X, A with locations A, B give B, A.
     */
    public ArrayList<LocationData> getSecLoc(ArrayList<OakMedRecycleSection> sections) {
        ArrayList<LocationData> locationList = new ArrayList<>();
        if (isValidData()) {
            for (OakMedRecycleSection oakMedRecycle : sections) {
                for (LocationData locationData : getInstance().response.data) {
                    if (locationData != null && locationData.id.equalsIgnoreCase(oakMedRecycle.id)) {
                        locationList.add(locationData);
                        break;
                    }
                }
            }
        }
        return locationList;
    }

    /**
     * Matches on the id of AppData's selected practice location. Returns null when nothing is
     * selected, no id matches or there is no valid data.
     */
    public LocationData getSelectedLocData() {
        PracticeLocationData selectedLoc = AppData.getInstance().getSelectedPracticeLocation();
        if (isValidData() && selectedLoc != null) {
            for (LocationData locationData : getInstance().response.data) {
                if (TextUtils.isTextEquals(selectedLoc.id, locationData.id)) {
                    return locationData;
                }
            }
        }
        return null;
    }

    public boolean isValidAssignToLoc() {
        return (ListUtil.isValidList(getInstance().assignToLoctionList));
    }
}
