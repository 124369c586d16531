/*
 * Reads and saves notes tied to a location id through the BaseService request helpers, with the
 * user token filled into each URL template. The two reads put their responses toward separate
 * model singletons, one for the current notes and one for their history. The save posts a JSON
 * body and passes GeneralModel.
 */
package fragments.AWV.services;

import android.app.Activity;

import fragments.AWV.models.LocationNotesHistoryModel;
import fragments.AWV.models.LocationNotesModel;

import models.GeneralModel;

import org.json.JSONObject;

import services.BaseService;
import services.CallBack;

import util.utilities.AppData;
import util.utilities.Urls;

public class LocationNotesService extends BaseService {

    public LocationNotesService(Activity act) {
        super(act);
    }

    /**
     * The template takes the token first and the location id second.
     */
    public void getLocationNotes(String locationId, CallBack dataCallBack,
                                 boolean showProgress) {
        String url = String.format(Urls.getLocationNotesUrl(),
                AppData.getUserToken(), locationId);
        get(url, dataCallBack, LocationNotesModel.getInstance(), showProgress);
    }

    /**
     * The location is not in the URL, so it must be carried inside jsonObject.
     */
    public void saveLocationNotes(JSONObject jsonObject, CallBack dataCallBack,
                                  boolean showProgress) {
        String url = String.format(Urls.saveLocationNotes(), AppData.getUserToken());
        postWithJson(url, jsonObject, dataCallBack, GeneralModel.getInstance(), showProgress);
    }

    /**
     * Same argument order as getLocationNotes, but with the history template and
     * LocationNotesHistoryModel.
     */
    public void getLocationNotesHistory(String locationId, CallBack dataCallBack,
                                        boolean showProgress) {
        String url = String.format(Urls.locationNotesHistory(),
                AppData.getUserToken(), locationId);
        get(url, dataCallBack, LocationNotesHistoryModel.getInstance(), showProgress);
    }
}
