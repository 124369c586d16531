package fragments.VoiceMessage.models;

import activities.BaseActivity;

import com.google.gson.annotations.SerializedName;

import fragments.Fax.models.PaginationMetaModel;

import java.io.Serializable;
import java.util.ArrayList;

import listener.ClearAllModelsListener;

import util.utilities.listAdapterUtil.ListUtil;

/**
 * Singleton for the calls, voice mails and faxes of one voice message thread, page by page.
 */
public class ChatThreadMessagesListModel implements ClearAllModelsListener {

    private static ChatThreadMessagesListModel instance;

    public Response response = new Response();

    public ChatThreadMessagesListModel() {
        BaseActivity.addClearDataListener(this);
    }

    public static ChatThreadMessagesListModel getInstance() {
        if (instance == null) {
            instance = new ChatThreadMessagesListModel();
        }
        return instance;
    }

    public void setList(ChatThreadMessagesListModel obj) {
        instance = obj;
    }

    /**
     * Adds the rows of the next page to the shared list, skipping rows it already holds.
     */
    public void appendList(ChatThreadMessagesListModel obj) {
        for (ChatThreadItemModel item : obj.response.data) {
            if (!getInstance().response.data.contains(item)) {
                getInstance().response.data.add(item);
            }
        }
    }

    public boolean isValidData() {
        return getInstance().response != null && ListUtil.isValidArrayList(getInstance().response.data);
    }

    @Override
    public boolean onClearData() {
        instance = null;
        return true;
    }

    public static class Response {
        @SerializedName("code")
        public String code;
        @SerializedName("msg")
        public String message;

        public PaginationMetaModel meta;

        public ArrayList<ChatThreadItemModel> data = new ArrayList<>();
    }

    /**
     * One call, voice mail or fax of a thread. replyType tells a call from a fax; callDirection is
     * "dial", "received" or the voice mail direction.
     */
    public static class ChatThreadItemModel implements Serializable {
        private static final long serialVersionUID = 1L;

        public String id;
        public String created;
        public String replyType;
        public String callDirection;
        public String callCat;
        public String callSid;
        public String callerName;
        public String fromNumber;
        public String toNumber;
        public String duration;
        public String recordingUrl;
        public String audioFileUuid;
        public String encounterId;
        public String taskId;
        public boolean read;
        public Content content;
    }

    /**
     * The transcript of a voice mail, or the uuid of a fax.
     */
    public static class Content implements Serializable {
        private static final long serialVersionUID = 1L;

        public String content;
        public String uuid;
    }
}
