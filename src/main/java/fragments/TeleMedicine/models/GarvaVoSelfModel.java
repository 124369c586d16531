package fragments.TeleMedicine.models;

import activities.BaseActivity;

import com.google.gson.annotations.SerializedName;

import listener.ClearAllModelsListener;

import util.utilities.DateTimeUtil;

/**
 * Parse model class. Here we parse response from service and use that
 * response for adding into our model and later use on the UI for showing details.
 */
@SuppressWarnings("unused")
public class GarvaVoSelfModel implements ClearAllModelsListener
{
    public Response response = new Response();
    /**
     * Shared instance. getGarvaVoAvailable fills it.
     */
    private static GarvaVoSelfModel _obj;

    /**
     * Registers the model so its data is cleared together with the other models
     */
    public GarvaVoSelfModel()
    {
        BaseActivity.addClearDataListener(this);
    }

    /**
     * @return Singleton pattern is used and object is returned always
     */
    public static GarvaVoSelfModel getInstance()
    {
        if (null == _obj)
        {
            _obj = new GarvaVoSelfModel();
        }
        return _obj;
    }

    /**
     * @param obj GarvaVoSelfModel that replaces the current instance.
     */
    public void setList(GarvaVoSelfModel obj)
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
        _obj.response.code = "";
        _obj.response.message = "";
        _obj = null;
        return true;
    }

    /**
     * If the user is not marked available, the current time is shown as the start.
     */
    public String getFromDate()
    {
        if (isSelfAvailable())
        {
            return DateTimeUtil.getDisplayDateTimeSSAMPM(GarvaVoSelfModel.getInstance().response.data.fromTime);
        }
        return DateTimeUtil.getCurrentDateTimeAMPM();
    }

    /**
     * Returns an empty string when the user is not available, so no end time is shown.
     */
    public String getToDate()
    {
        String date = "";
        if (isSelfAvailable())
        {
            date = DateTimeUtil.getDisplayDateTimeSSAMPM(GarvaVoSelfModel.getInstance().response.data.toTime);
        }
        return date;
    }

    /**
     * Needs both a data object and its available flag. Missing data counts as not available.
     */
    public boolean isSelfAvailable()
    {
        return isValidData() && GarvaVoSelfModel.getInstance().response.data.available;
    }

    public boolean isValidData()
    {
        return GarvaVoSelfModel.getInstance().response.data != null;
    }

    /**
     * Maps the response json with the user's own Garvavo availability.
     */
    public class Response
    {
        public String code;

        @SerializedName("msg")
        public String message;

        /**
         * The user's own status reuses GarvaVo, including from_time and to_time.
         */
        public GarvaVo data;
    }
}
