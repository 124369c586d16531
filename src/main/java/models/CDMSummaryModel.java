/*
 * Holds a shared summary with events, trackers, care team, diseases and comments, plus a flag for
 * whether service data has been loaded. Within this code only getInstance calls the private
 * constructor. setList replaces the shared copy, and onClearData nulls it after BaseActivity calls
 * the registered listener. CPListDataModel is a separate flat row type with an itemType, and
 * nothing here fills it from CPData.
 */
package models;

import activities.BaseActivity;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import listener.ClearAllModelsListener;

public class CDMSummaryModel implements ClearAllModelsListener
{
    public Response response = new Response();
    private static CDMSummaryModel instance;
    /**
     * Defaults to false, so a fresh instance from getInstance, including one made after
     * onClearData, starts as not loaded.
     */
    public boolean isServiceDataLoaded;

    private CDMSummaryModel()
    {
        BaseActivity.addClearDataListener(this);
    }

    public static CDMSummaryModel getInstance()
    {
        if (instance == null)
        {
            instance = new CDMSummaryModel();
        }
        return instance;
    }

    @Override
    public boolean onClearData()
    {
        instance = null;
        return true;
    }

    /**
     * Swaps in obj, then sets isServiceDataLoaded on the object the call was made on rather than
     * on obj.
     */
    public void setList(CDMSummaryModel obj)
    {
        instance = obj;
        isServiceDataLoaded = true;
    }

    public class Response
    {
        public String code;

        @SerializedName("msg")
        public String message;

        public CPData data = new CPData();
    }

    /**
     * Static row type with an int itemType alongside text fields; nothing in this class builds or
     * reads it.
     */
    public static class CPListDataModel
    {
        public int itemType;

        public String title;

        public String next_visit;

        public String description;

    }

    public class CPData
    {

        public ArrayList<CPEvent> events = new ArrayList<>();

        public ArrayList<CPTracker> tracker = new ArrayList<>();

        public ArrayList<CPCareTeam> careteam = new ArrayList<>();

        public ArrayList<CPDisease> diseases = new ArrayList<>();

        public String comments;
    }

    public class CPDisease
    {

        public String name;

        public String id;
    }

    /**
     * Has both fname and lname and a separate name, and nothing here joins them.
     */
    public class CPCareTeam
    {

        public String fname;
        public String lname;

        public String specialty;

        public String id;

        public String name;

    }

    public class CPTracker
    {

        public String measure;

        public String frequency;
    }

    public class CPEvent
    {
        public String title;

        public String start_date;

        public String description;

        public String next_visit;
    }

}
