/*
 * Caches the process-wide care team list of Patient entries, along with a count taken from the
 * response meta. The instance is created lazily and starts with a null response, so each reader
 * checks response before data. setCareTeamList replaces the instance with a fresh page, appendList
 * merges later pages into it, and resetDataModel or onClearData empty it.
 */
package models;

import activities.BaseActivity;

import com.google.gson.annotations.SerializedName;

import interfaces.DrawerClickListener;

import java.util.ArrayList;

import listener.ClearAllModelsListener;

import util.utilities.AppHint;
import util.utilities.listAdapterUtil.ListUtil;

public class MyCareTeam implements DrawerClickListener, ClearAllModelsListener {

    /******************************************
     * Instance
     ******************************************/
    private static MyCareTeam _instance;
    /**
     * No initializer: response stays null until a parsed instance is installed.
     */
    public Response response;

    private MyCareTeam() {
        BaseActivity.addClearDataListener(this);
    }

    public static MyCareTeam getInstance() {
        if (_instance == null)
            _instance = new MyCareTeam();
        return _instance;
    }

    @Override
    public void resetDataModel(boolean isResetAll) {
        // Only a full reset empties the list, and the list object itself is kept.
        if (isResetAll && getInstance().response != null && getInstance().response.data != null)
            getInstance().response.data.clear();
    }

    @Override
    public boolean onClearData() {
        _instance = null;
        return true;
    }

    /**
     * |***************************************************************
     * | PUBLIC DATA CATEGORY
     * |***************************************************************
     */

    public boolean isValidData() {
        return (getInstance().response != null)
                && (ListUtil.isValidList(getInstance().response.data));
    }

    public String getPatNoteCount() {
        // Gives AppHint.SLASH followed by the count when the count is positive, so a count of 4
        // gives SLASH plus "4"; a zero or negative count, or missing meta, gives an empty string.
        return (getInstance().response != null
                && getInstance().response.meta != null
                && getInstance().response.meta.count > 0) ? AppHint.SLASH
                + getInstance().response.meta.count : "";
    }

    public int getPatNoteIntCount() {
        return (getInstance().response != null
                && getInstance().response.meta != null
                && getInstance().response.meta.count > 0) ? getInstance().response.meta.count
                : 0;
    }

    public void setCareTeamList(MyCareTeam _obj) {
        _instance = _obj;
    }

    public void appendList(MyCareTeam obj) {
        // Adds only entries not already present by Patient.equals, keeping their order; requires
        // the current instance to hold a non-null list.
        if (obj.isValidData())
            for (Patient data : obj.response.data) {
                if (!_instance.response.data.contains(data)) {
                    _instance.response.data.add(data);
                }
            }
    }

    public ArrayList<Patient> getData() {
        if (isValidData()) {
            return getInstance().response.data;
        }
        // Returns the live list when valid, so changes made by callers alter the cache; otherwise
        // returns a new empty list.
        return new ArrayList<Patient>(0);
    }

    /**
     * |***************************************************************
     * | CAREGIVER LIST DATA
     * |***************************************************************
     */
    public static class Response {
        public String code;
        public ArrayList<Patient> data;
        @SerializedName("msg")
        public String message;
        public Meta meta;
    }// End of Response

    /**
     * This nested Meta shadows models.Meta inside the class and carries only an int count.
     */
    public static class Meta {
        public int count;
    }// End of Meta
}// End Of MyCareTeam Model
