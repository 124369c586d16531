/*
 * Builds URLs for a chat thread's messages and fax actions by filling Urls templates with the
 * current user token, then hands each URL to the inherited get or post with the model instance its
 * response is for.
 */
package fragments.VoiceMessage.services;

import android.app.Activity;

import fragments.VoiceMessage.models.AttachFaxToTwilioMessageModel;
import fragments.VoiceMessage.models.ChatThreadMessagesListModel;

import java.util.HashMap;

import models.GeneralModel;

import services.BaseService;
import services.CallBack;

import util.utilities.AppData;
import util.utilities.Urls;

public class ChatThreadMessagesApiService extends BaseService {
    public ChatThreadMessagesApiService(Activity activity) {
        super(activity);
    }

    /**
     * Values go into the template in the order token, pageNo, threadId, forFollowingDays,
     * flaggedTimespan, label, so the template's placeholders must follow that order; exe is passed
     * through unchanged.
     */
    public void getChatMessages(String threadId, String pageNo, String forFollowingDays, String flaggedTimespan, String label, CallBack obj, boolean exe) {
        get(String.format(Urls.getChatThreadMessagesCountUrl(), AppData.getUserToken(),pageNo, threadId, forFollowingDays, flaggedTimespan, label), obj, ChatThreadMessagesListModel.getInstance(), exe);
    }

    public void postPdfDetailsToChat(String patientId, String uuid, String faxNumber, String threadId, String faxChatId, CallBack obj, boolean exe) {
        String url = String.format(Urls.getPostPdfDetailsUrl(), AppData.getUserToken());
        // The five keys form the post body. The template itself is filled only with the token.
        HashMap<String, String> params = new HashMap<>();
        params.put("pid", patientId);
        params.put("uuid", uuid);
        params.put("fax_number", faxNumber);
        params.put("thread_id", threadId);
        // The fax chat id is sent under the "content" key, not a key of its own.
        params.put("content", faxChatId);
        post(url, params, obj, AttachFaxToTwilioMessageModel.getInstance(), exe);
    }

    /**
     * The caller builds the whole parameter map; this method only supplies the token-filled URL
     * and the GeneralModel response type.
     */
    public void linkFaxWithPatient(HashMap<String, String> params, CallBack callBack, boolean exe) {
        post(String.format(Urls.getAttachFaxToPatientUrl() ,AppData.getUserToken() ), params, callBack, GeneralModel.getInstance(), exe);
    }

    public void createVoiceDataForEnc(HashMap<String, String> params, CallBack callBack, boolean exe) {
        post(String.format(Urls.getCreateVoiceDataUrl() ,AppData.getUserToken() ), params, callBack, GeneralModel.getInstance(), exe);
    }

}
