/*
 * Keeps an editable list of Gynecologist entries in a singleton created on first use. Callers add
 * entries, replace them by index and remove them by index. onClearData discards the whole
 * singleton, so the next getInstance starts with an empty list.
 */
package fragments.AWV.Histories.OBGynHistory.models;

import java.util.ArrayList;

import listener.ClearAllModelsListener;

import util.utilities.listAdapterUtil.ListUtil;

public class GynecologistModel implements ClearAllModelsListener {
    private static GynecologistModel instance;
    private ArrayList<Gynecologist> mGynecologistList = new ArrayList<>();

    private GynecologistModel() {
    }

    public static GynecologistModel getInstance() {
        if (instance == null) {
            instance = new GynecologistModel();
        }
        return instance;
    }

    /**
     * Returns the live list itself, so changes the caller makes show up in the model.
     */
    public ArrayList<Gynecologist> getGynecologistList() {
        return mGynecologistList;
    }

    public void addGynecologistObject(Gynecologist obj) {
        mGynecologistList.add(obj);
    }

    /**
     * The index must already exist; ArrayList.set throws for anything outside 0 to size-1.
     */
    public void setGynecologistObject(int index, Gynecologist obj) {
        mGynecologistList.set(index, obj);
    }

    public boolean isValidGynecologistList() {
        return ListUtil.isValidArrayList(mGynecologistList);
    }

    /**
     * Skips removal when the list is not valid; otherwise the index must be in range.
     */
    public void removeItem(int index) {
        if (isValidGynecologistList()) mGynecologistList.remove(index);
    }

    @Override
    public boolean onClearData() {
        instance = null;
        return true;
    }

}
