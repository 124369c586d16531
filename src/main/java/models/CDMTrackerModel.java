/*
 * Holds a shared list of CDMTracker entries in a lazy singleton: getInstance builds it, setList
 * replaces it, and onClearData nulls it. onClearData runs through the listener registered with
 * BaseActivity in the constructor. There is no validity check here, so callers test the data list
 * directly.
 */
package models;

import activities.BaseActivity;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import listener.ClearAllModelsListener;

public class CDMTrackerModel implements ClearAllModelsListener
{
    public Response response = new Response();

    private static CDMTrackerModel _obj;

    public CDMTrackerModel()
    {
        BaseActivity.addClearDataListener(this);
    }

    public static CDMTrackerModel getInstance()
    {
        if (_obj == null)
        {
            _obj = new CDMTrackerModel();
        }
        return _obj;
    }

    public void setList(CDMTrackerModel obj)
    {
        _obj = obj;
    }

    @Override
    public boolean onClearData()
    {
        _obj = null;
        return true;
    }

    public class Response
    {
        public String code;

        @SerializedName("msg")
        public String message;

        /**
         * Starts as an empty list, so a fresh instance has zero trackers.
         */
        public ArrayList<CDMTracker> data = new ArrayList<>();
    }

}
