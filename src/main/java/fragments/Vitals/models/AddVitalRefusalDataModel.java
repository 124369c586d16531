/*
 * Keeps one shared refusal entry, made of free-text fields and a list of chosen vitals, which is
 * fetched through getInstance and dropped by onClearData. addVital and removeVital maintain that
 * list, and getVitalTitles and getVitalKeys copy its titles or keys out in list order.
 */
package fragments.Vitals.models;

import fragments.CCM.PlanWizard.models.MetaKeyTitle;

import java.io.Serializable;
import java.util.ArrayList;

import listener.ClearAllModelsListener;

import util.utilities.TextUtils;

public class AddVitalRefusalDataModel implements ClearAllModelsListener, Serializable {

    public String time, reason, vitals, code, comments;
    private static AddVitalRefusalDataModel _obj;
    public ArrayList<MetaKeyTitle> vitalsList = new ArrayList<>();

    private AddVitalRefusalDataModel() {


    }

    public static AddVitalRefusalDataModel getInstance() {
        if (_obj == null) {
            _obj = new AddVitalRefusalDataModel();
        }
        return _obj;
    }

    public void addVital(MetaKeyTitle item) {
        // Items keyed "all" in any case are never stored, and an item already in the list by
        // equals is not added again.
        if (!TextUtils.areTwoStrEqIgnore(item.key, "all")) {
            if (!vitalsList.contains(item))
                vitalsList.add(item);
        }
    }

    public void removeVital(String title) {
        if (vitalsList != null) {
            // A title of "all" empties the list; otherwise only the first entry whose title
            // matches, ignoring case, is removed.
            if (TextUtils.areTwoStrEqIgnore(title, "all")) {
                vitalsList.clear();
            } else {
                for (MetaKeyTitle data : vitalsList) {
                    if (data.title.equalsIgnoreCase(TextUtils.getValidText(title))) {
                        vitalsList.remove(data);
                        // Stopping right after remove avoids a ConcurrentModificationException
                        // from continuing the for-each.
                        break;
                    }
                }
            }
        }
    }

    public ArrayList<String> getVitalTitles() {
        ArrayList<String> keys = new ArrayList<>();
        for (MetaKeyTitle key : vitalsList) {
            keys.add(key.title);
        }
        return keys;
    }

    public ArrayList<String> getVitalKeys() {
        ArrayList<String> keys = new ArrayList<>();
        for (MetaKeyTitle key : vitalsList) {
            keys.add(key.key);
        }
        return keys;
    }

    @Override
    public boolean onClearData() {
        // Callers still holding the old instance keep its data.
        if (_obj != null) {
            _obj = null;
        }
        return true;
    }
}
