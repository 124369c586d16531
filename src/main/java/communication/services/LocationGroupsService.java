/*
 * Loads location groups into the shared list model and posts check-in and check-out of a user to a
 * group, with each URL carrying the user token. Check-in and check-out build the same body,
 * location_id plus the user's jid, and differ only in endpoint. Both replies parse into the shared
 * GeneralModel.
 */
package communication.services;

import android.app.Activity;

import communication.models.IMUser;
import communication.models.LocationGroupsListModel;

import models.GeneralModel;

import org.json.JSONObject;

import services.BaseService;
import services.CallBack;

import util.utilities.AppData;
import util.utilities.Logger;
import util.utilities.Urls;

public class LocationGroupsService extends BaseService {

    public LocationGroupsService(Activity activity) {
        super(activity);
    }

    public void getLocationGroups(final CallBack callBack, boolean showProgress) {
        String token = AppData.getUserToken();
        String url = String.format(Urls.getLocGroupsUrl(), token);
        get(url, callBack, LocationGroupsListModel.getInstance(), showProgress);
    }

    public void checkInGroup(String groupId, IMUser checkInUser, final CallBack callBack, boolean showProgress) {
        JSONObject jsonObject = new JSONObject();

        try {
            // Body fields are location_id and jid; the server reads the group ID under the
            // location_id key.
            jsonObject.put("location_id", groupId);
            // getJid runs inside the try, so a null checkInUser raises an exception that the catch
            // only logs, and the post still goes out carrying just location_id.
            jsonObject.put("jid", checkInUser.getJid());
        } catch (Exception ex) {
            Logger.logException(ex);
        }

        String url = String.format(Urls.getLocGroupCheckInUrl(), AppData.getUserToken());

        postWithJson(url, jsonObject, callBack, GeneralModel.getInstance(), showProgress);
    }

    public void checkOutGroup(String groupId, IMUser checkOutUser, final CallBack callBack, boolean showProgress) {
        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("location_id", groupId);
            // Same as check-in: a null checkOutUser is caught and logged, and the request is
            // posted without the jid field.
            jsonObject.put("jid", checkOutUser.getJid());
        } catch (Exception ex) {
            Logger.logException(ex);
        }

        String url = String.format(Urls.getLocGroupCheckOutUrl(), AppData.getUserToken());

        postWithJson(url, jsonObject, callBack, GeneralModel.getInstance(), showProgress);
    }
}
