/*
 * Builds snooze endpoint URLs by filling URL templates with the current user token, and also the
 * user id when listing. It sends each request through BaseService's get or post, together with the
 * caller's callback and the object the response should be parsed into. Listing parses into the
 * shared SnoozeNotificationModel, deletion into the shared GeneralModel, and adding into whatever
 * object the caller supplies.
 */
package fragments.Settings.SnoozeNotification.services;

import android.app.Activity;

import fragments.Settings.SnoozeNotification.models.SnoozeNotificationModel;

import java.util.HashMap;

import models.GeneralModel;

import services.BaseService;
import services.CallBack;

import util.utilities.AppData;
import util.utilities.Urls;

public class SnoozeNotificationService extends BaseService {
    public SnoozeNotificationService(Activity act) {
        super(act);
    }

    // Get Snooze Notification Settings List
    public void getNotificationSettingsList(CallBack callBack, boolean isProgressShow) {
        String userId = AppData.getUserId();
        // Arguments are filled in the order token, then user id, so the template's placeholders
        // must follow that order.
        String url = String.format(Urls.getSnoozeNotificationListingUrl(), AppData.getUserToken(), userId);
        get(url, callBack, SnoozeNotificationModel.getInstance(), isProgressShow);
    }

    // Add Notification Setting
    public void addNotificationSetting(HashMap<String, String> map, Object obj, CallBack cb, boolean isProgressShow) {
        String url = String.format(Urls.getAddSnoozeSettingUrl(), AppData.getUserToken());
        // obj is the model the response is parsed into, and the caller provides it.
        post(url, map, cb, obj, isProgressShow);
    }

    // Delete Setting
    public void deleteSnoozeSetting(String id, CallBack cb, boolean isProgressShow) {
        String url = String.format(Urls.getDeleteSnoozeSettingUrl(), AppData.getUserToken());

        // The id is the only form field sent for a deletion.
        HashMap<String, String> map = new HashMap<>();
        map.put("id", id);

        post(url, map, cb, GeneralModel.getInstance(), isProgressShow);
    }
}
