/*
 * Builds referral location options from the encounter settings. getLocationData copies each
 * EncLocation's id and name into a locationData object, whose toString returns the name so it can
 * be shown directly. The model's shared instance is created on first request, registers with
 * BaseActivity at construction, and is dropped on a clear event. It caches nothing, so each call
 * reflects the current encounter settings.
 */
package fragments.Referral.model;

import activities.BaseActivity;

import fragments.encounter.models.EncLocation;
import fragments.encounter.models.EncounterSettingsModel;

import java.util.ArrayList;

import listener.ClearAllModelsListener;

public class ReferralsLocationModel implements ClearAllModelsListener {

    /**
     * Builds a new list on each call; it is empty when EncounterSettingsModel reports its
     * locations as not valid.
     */
    public ArrayList<locationData> getLocationData(){
        ArrayList<locationData> items = new ArrayList<>();

        if(EncounterSettingsModel.getInstance().isLocationsValid()){

            for (EncLocation item : EncounterSettingsModel.getInstance().response.data.locations) {

                items.add(new locationData(item.id, item.name));
            }
        }

        return items;
    }

    private static ReferralsLocationModel _obj;
    public static ReferralsLocationModel getInstance() {

        if (_obj == null) {
            _obj = new ReferralsLocationModel();
        }

        return _obj;
    }

    public ReferralsLocationModel() {
        BaseActivity.addClearDataListener(this);
    }

    @Override
    public boolean onClearData() {
        // Only drops the reference; there is no cached list to reset.
        _obj = null;
        return true;
    }

    /**
     * An inner class with a package-private constructor, so instances are made here in
     * getLocationData from an enclosing model; the name is stored as title.
     */
    public class locationData {

        public String id;
        public String title;

        locationData(String id,String title){
            this.id = id;
            this.title = title;
        }

        @Override
        public String toString() {
            return title;
        }
    }

}
