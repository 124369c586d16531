/*
 * Sends chat snooze and chat-location ACL requests through the BaseService get and postWithJson
 * helpers, with every URL formatted with the current user token. The list and ACL responses go
 * into those models' shared instances, while the add and end snooze replies parse into the shared
 * GeneralModel. Add and end return early, sending no request and never calling the callback, when
 * the chat JID is not valid or, for add, the end time is zero.
 */
package communication.services;

import android.app.Activity;
import android.content.Context;

import communication.models.ChatLocationsAclModel;
import communication.models.SnoozeSettingsListModel;

import models.GeneralModel;

import org.json.JSONObject;

import services.BaseService;
import services.CallBack;

import util.utilities.AppData;
import util.utilities.Logger;
import util.utilities.TextUtils;
import util.utilities.Urls;

public class ChatSnoozeSettingService extends BaseService {

    public ChatSnoozeSettingService(Activity activity) {
        super(activity);
    }

    public ChatSnoozeSettingService(Context context) {
        super(context);
    }

    public void getSnoozeSettingList(final CallBack callBack, boolean showProgress) {
        // An empty string is passed as the second format argument, and String.format ignores
        // arguments the template has no placeholder for.
        String url = String.format(Urls.getSnoozeNotificationListUrl(), AppData.getUserToken(), "");
        get(url, callBack, SnoozeSettingsListModel.getInstance(), showProgress);
    }

    public void addSnoozeSetting(String chatJId, int snoozeEndTime, final CallBack callBack, boolean showProgress) {
        JSONObject jsonObject = new JSONObject();

        // On this early return the callback is never invoked, so callers get no reply at all for
        // an invalid JID or a zero end time.
        if (!TextUtils.isValidValues(chatJId) || snoozeEndTime == 0) {
            return;
        }

        try {
            jsonObject.put("chat_jid", chatJId);
            jsonObject.put("snooze_end_time", snoozeEndTime); //In minutes
        } catch (Exception ex) {
            Logger.logException(ex);
        }

        String url = String.format(Urls.getAddSnoozeNotificationUrl(), AppData.getUserToken());

        postWithJson(url, jsonObject, callBack, GeneralModel.getInstance(), showProgress);
    }

    public void endSnoozeSetting(String chatJId, final CallBack callBack, boolean showProgress) {
        JSONObject jsonObject = new JSONObject();

        // Same guard as addSnoozeSetting without the time check: an invalid JID sends nothing and
        // leaves the callback uncalled.
        if (!TextUtils.isValidValues(chatJId)) {
            return;
        }

        try {
            jsonObject.put("chat_jid", chatJId);
        } catch (Exception ex) {
            Logger.logException(ex);
        }

        String url = String.format(Urls.getEndSnoozeNotificationUrl(), AppData.getUserToken());

        postWithJson(url, jsonObject, callBack, GeneralModel.getInstance(), showProgress);
    }

    public void getChatSettingAcl(final CallBack callBack, boolean showProgress){
        String url = String.format(Urls.getChatLocationSettingAclUrl(), AppData.getUserToken());
        get(url, callBack, ChatLocationsAclModel.getInstance(), showProgress);
    }

}
