/*
 * Sends voice-message requests: list, archive, unarchive, notification count and status update.
 * Each URL comes from a Urls template filled with either the parent token from app preferences or
 * the user token and user id. List requests are routed by message type to a provider or a location
 * model. A static helper maps a type to a list model without making any request. archiveMsg and
 * unArchiveMsg pass true as get's last argument; getNotificationsCount and updateMessageStatus
 * pass false.
 */
package fragments.VoiceMessage.services;

import activities.DocToMeApplication;

import android.app.Activity;

import fragments.VoiceMessage.VoiceMessagesUtil.VoiceMessageType;
import fragments.VoiceMessage.models.NotificationsCounterModel;
import fragments.VoiceMessage.models.VoiceMessagesListModel;
import fragments.VoiceMessage.models.VoiceMessagesLocationListModel;

import java.util.HashMap;

import models.GeneralModel;

import services.BaseService;
import services.CallBack;

import util.utilities.AppData;
import util.utilities.Urls;

public class VoiceMessagesApiService extends BaseService {


    public VoiceMessagesApiService(Activity activity) {
        super(activity);
    }

    public void getVoiceMessages(VoiceMessageType voiceMessageType, String page, String urgent, String readStatus, CallBack obj, boolean exe) {
        String id = voiceMessageType == VoiceMessageType.MESSAGE_PROVIDER ? AppData.getUserId() : AppData.getUserId();
        String parentToken = DocToMeApplication.prefs.getParentToken();
        // Format order is parent token, page, id, urgent, readStatus, and the list template's
        // placeholders must match it.
        String url = String.format(Urls.getVoiceMessagesListUrl(), parentToken, page, id, urgent, readStatus);


        // The provider type is handled by the provider instance of VoiceMessagesListModel. Every
        // other type uses VoiceMessagesLocationListModel.
        if (voiceMessageType == VoiceMessageType.MESSAGE_PROVIDER) {
            get(url, obj, VoiceMessagesListModel.getProviderInstance(), exe);
        } else {
            get(url, obj, VoiceMessagesLocationListModel.getInstance(), exe);
        }
    }

    public void archiveMsg(String id, String arcivedAt, CallBack callBack) {
        // Format order is user token, user id, archive timestamp, message id. unArchiveMsg uses
        // the same order with its own template.
        String url = String.format(Urls.archiveMsg(), AppData.getUserToken(), AppData.getUserId(), arcivedAt, id);
        get(url, callBack, GeneralModel.getInstance(), true);
    }

    public void unArchiveMsg(String id, String arcivedAt, CallBack callBack) {
        String url = String.format(Urls.unArchiveMsg(), AppData.getUserToken(), AppData.getUserId(), arcivedAt, id);
        get(url, callBack, GeneralModel.getInstance(), true);
    }

    public void getNotificationsCount(CallBack callBack) {
        get(String.format(Urls.getNotificationsCount(), AppData.getUserToken(), AppData.getUserId()), callBack, NotificationsCounterModel.getInstance(), false);
    }

    /**
     * Provider type gives the provider instance; any other type gives the location instance of
     * VoiceMessagesListModel.
     */
    public static VoiceMessagesListModel getModel(VoiceMessageType voiceMessageType) {
        return voiceMessageType == VoiceMessageType.MESSAGE_PROVIDER ? VoiceMessagesListModel.getProviderInstance() : VoiceMessagesListModel.getLocationInstance();
    }

    public void updateMessageStatus(String message_id, CallBack callBack) {
        String parentToken = DocToMeApplication.prefs.getParentToken();
        // This request uses the parent token rather than the user token. The message id is posted
        // as the "id" form field.
        String url = String.format(Urls.getUpdateVoiceMessageStatusUrl(), parentToken);

        HashMap<String, String> params = new HashMap<String, String>();
        params.put("id", message_id);
        post(url, params, callBack, GeneralModel.getInstance(), false);
    }
}
