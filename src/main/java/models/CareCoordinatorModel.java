/*
 * Holds a shared list of coordinator categories, each a title with its CareCoordinator entries,
 * plus a loaded flag. setList installs obj and marks it loaded. onClearData clears the flag and
 * then nulls the shared copy, after BaseActivity calls the listener registered in the constructor.
 */
package models;

import activities.BaseActivity;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import listener.ClearAllModelsListener;

public class CareCoordinatorModel implements ClearAllModelsListener
{

    /**
     * Response.data has no default, so on a fresh instance isValidData returns false until a
     * parsed copy is installed.
     */
    public Response response = new Response();
    public boolean isServiceDataLoaded;
    private static CareCoordinatorModel _instance;

    CareCoordinatorModel()
    {
        BaseActivity.addClearDataListener(this);
    }

    public static CareCoordinatorModel getInstance()
    {
        if (_instance == null)
        {
            _instance = new CareCoordinatorModel();
        }
        return _instance;
    }

    public void setList(CareCoordinatorModel obj)
    {
        _instance = obj;
        // The flag is set on obj, the new shared copy, so later getInstance callers see it as
        // loaded.
        obj.isServiceDataLoaded = true;
    }

    @Override
    public boolean onClearData()
    {
        // Reads the current shared copy, so it expects one to exist, for example from a
        // getInstance or setList call since the last clear.
        _instance.isServiceDataLoaded = false;
        _instance = null;
        return true;
    }

    public boolean isValidData()
    {
        return ((getInstance().response.data != null && !getInstance().response.data.isEmpty()));
    }

    public static class Response
    {
        public String code;

        public ArrayList<Data> data;

        public String msg;
    }

    public static class Data
    {
        @SerializedName("category_title")
        public String categoryTitle;

        /**
         * Maps the capitalised key CareCoordinator to a list of CareCoordinator records.
         */
        @SerializedName("CareCoordinator")
        public ArrayList<CareCoordinator> careCoordinator;
    }

}
