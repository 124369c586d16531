package fragments.TeleMedicine.services;

import android.app.Activity;

import fragments.TeleMedicine.models.GarvaVoAppointmentModel;
import fragments.TeleMedicine.models.GarvaVoListModel;
import fragments.TeleMedicine.models.GarvaVoSelfModel;

import models.GeneralModel;

import org.json.JSONObject;

import services.BaseService;
import services.CallBack;

import util.utilities.AppData;
import util.utilities.Logger;
import util.utilities.Urls;

/**
 * This class is used to pass data or url to get the JSONObject(response) for the url passed.
 */
public class GarvaVoService extends BaseService
{
    /**
     * @param activity Activity
     */
    public GarvaVoService(Activity activity)
    {
        super(activity);
    }

    /**
     * this is to get list of available and not available garvavo users
     *
     * @param callBack CallBack
     * @param progress boolean
     */
    public void loadGarvaVoList(CallBack callBack, boolean progress)
    {
        // The URL template takes the user token as its only format argument. The shared
        // GarvaVoListModel is passed as the response model.
        String url = String.format(Urls.getGarvaVoList(), AppData.getUserToken());
        get(url, callBack, GarvaVoListModel.getInstance(), progress);
    }

    public void getGarvaVoAvailable(CallBack callBack, boolean progress)
    {
        String url = String.format(Urls.getGarvaVoAvailable(), AppData.getUserToken());
        get(url, callBack, GarvaVoSelfModel.getInstance(), progress);
    }

    public void updateGarvaVoStatus(boolean status, String fromDate, String toDate, CallBack callBack,
                                    boolean progress)
    {
        // The token goes both into the URL and into the JSON body.
        String url = String.format(Urls.setGarvaVoAvailable(), AppData.getUserToken());
        // If building the body or posting throws, the error is only logged and callBack is not
        // called from here.
        try
        {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("token", AppData.getUserToken());
            jsonObject.put("available", status);
            // These keys match the from_time and to_time names that GarvaVo reads.
            jsonObject.put("from_time", fromDate);
            jsonObject.put("to_time", toDate);
            postWithJson(url, jsonObject, callBack, GeneralModel.getInstance(), progress);
        }
        catch (Exception e)
        {
            Logger.logException(e);
        }
    }

    public void getGarvaVoAppointments(String userId, CallBack callBack, boolean progress)
    {
        // Format arguments are the token, then userId, in that order.
        String url = String.format(Urls.garvaVoAppointmentsUrl(), AppData.getUserToken(), userId);
        get(url, callBack, GarvaVoAppointmentModel.getInstance(), progress);
    }
}
