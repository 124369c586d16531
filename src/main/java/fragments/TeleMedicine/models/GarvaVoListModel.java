package fragments.TeleMedicine.models;

import activities.BaseActivity;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import listener.ClearAllModelsListener;

import util.utilities.listAdapterUtil.ListUtil;

/**
 * Parse model class. Here we parse response from service and use that
 * response for adding into our model and later use on the UI for showing details.
 */
@SuppressWarnings("unused")
public class GarvaVoListModel implements ClearAllModelsListener
{
    public Response response = new Response();
    /**
     * Shared instance. loadGarvaVoList fills it, and setList may replace it.
     */
    private static GarvaVoListModel _obj;

    /**
     * Registers the model so its data is cleared together with the other models
     */
    public GarvaVoListModel()
    {
        BaseActivity.addClearDataListener(this);
    }

    /**
     * @return Singleton pattern is used and object is returned always
     */
    public static GarvaVoListModel getInstance()
    {
        if (null == _obj)
        {
            _obj = new GarvaVoListModel();
        }
        return _obj;
    }

    /**
     * @param obj GarvaVoListModel that replaces the current instance.
     */
    public void setList(GarvaVoListModel obj)
    {
        // Replaces the shared static instance, not this object.
        _obj = obj;
    }

    /**
     * @return ClearDataListener
     */
    @Override
    public boolean onClearData()
    {

        // Code and message are emptied on the old instance, then getInstance starts over with a
        // new one.
        _obj.response.code = "";
        _obj.response.message = "";
        _obj = null;
        return true;
    }

    /**
     * Returns null, not an empty list, when data is missing or the available list fails ListUtil's
     * check.
     */
    public ArrayList<GarvaVo> getAvailable()
    {
        if (GarvaVoListModel.getInstance().isValidAvailable())
        {
            return GarvaVoListModel.getInstance().response.data.available;
        }
        return null;
    }

    /**
     * Null in the same cases as getAvailable, but for the not_available list.
     */
    public ArrayList<GarvaVo> getOffline()
    {
        if (GarvaVoListModel.getInstance().isValidOffline())
        {
            return GarvaVoListModel.getInstance().response.data.offline;
        }
        return null;
    }

    /**
     * Checks only that data exists. Either list inside it may still be null.
     */
    public boolean isValidData()
    {
        return GarvaVoListModel.getInstance().response.data != null;
    }

    public boolean isValidAvailable()
    {
        return isValidData() &&
                ListUtil.isValidList(GarvaVoListModel.getInstance().response.data.available);
    }

    public boolean isValidOffline()
    {
        return isValidData() &&
                ListUtil.isValidList(GarvaVoListModel.getInstance().response.data.offline);
    }

    /**
     * response data has two lists, one is available the other one is not_available.
     */
    public class Response
    {
        public String code;

        @SerializedName("msg")
        public String message;

        public Data data;
    }

    /**
     * The server key not_available is read into offline.
     */
    public class Data
    {
        public ArrayList<GarvaVo> available;

        @SerializedName("not_available")
        public ArrayList<GarvaVo> offline;
    }
}
