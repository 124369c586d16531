package fragments.TeleMedicine.models;

import activities.BaseActivity;

import com.google.gson.annotations.SerializedName;

import fragments.Calendar.models.Appointment;

import java.util.ArrayList;

import listener.ClearAllModelsListener;

import util.utilities.listAdapterUtil.ListUtil;

/**
 * Parse model class. Here we parse response from service and use that
 * response for adding into our model and later use on the UI for showing details.
 */
@SuppressWarnings("unused")
public class GarvaVoAppointmentModel implements ClearAllModelsListener
{
    public Response response = new Response();
    /**
     * Shared instance. The service fills it, and callbacks may swap it out through setList.
     */
    private static GarvaVoAppointmentModel _obj;

    /**
     * Registers the model so its data is cleared together with the other models
     */
    public GarvaVoAppointmentModel()
    {
        // Each new instance registers itself. That includes the one getInstance creates after a
        // clear.
        BaseActivity.addClearDataListener(this);
    }

    /**
     * @return Singleton pattern is used and object is returned always
     */
    public static GarvaVoAppointmentModel getInstance()
    {
        if (null == _obj)
        {
            _obj = new GarvaVoAppointmentModel();
        }
        return _obj;
    }

    /**
     * @param obj GarvaVoAppointmentModel that replaces the current instance.
     */
    public void setList(GarvaVoAppointmentModel obj)
    {
        // Replaces the shared static instance. The object this is called on is not changed.
        _obj = obj;
    }

    /**
     * @return ClearDataListener
     */
    @Override
    public boolean onClearData()
    {

        // Blanks the old instance before dropping it, so holders of that reference see empty code
        // and message. The next getInstance builds a fresh one.
        _obj.response.code = "";
        _obj.response.message = "";
        _obj = null;
        return true;
    }

    /**
     * @return true us valid if data is present
     */
    public boolean isValidData()
    {
        // Always checks the shared instance, not this object.
        return ListUtil.isValidList(getInstance().response.data);
    }

    /**
     * Maps the response json with its list of appointments.
     */
    public class Response
    {
        public String code;

        @SerializedName("msg")
        public String message;

        public ArrayList<Appointment> data;
    }
}
