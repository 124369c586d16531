/*
 * Shared, replaceable holder for the per-conversation delivery info returned by the server.
 * Entries can be looked up by account JID or by conversation JID. The constructor registers for
 * clear-data, setList installs a parsed instance, and onClearData drops it. Every lookup goes
 * through getInstance().
 */
package communication.models;

import activities.BaseActivity;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import listener.ClearAllModelsListener;

import util.utilities.TextUtils;
import util.utilities.listAdapterUtil.ListUtil;

public class ChatMessageDeliveryInfoModel implements ClearAllModelsListener {
    private static ChatMessageDeliveryInfoModel _obj;
    public Response response = new Response();

    public ChatMessageDeliveryInfoModel() {
        BaseActivity.addClearDataListener(this);
    }

    public void setList(ChatMessageDeliveryInfoModel obj) {
        _obj = obj;
    }

    public static ChatMessageDeliveryInfoModel getInstance() {
        if (_obj == null)
            _obj = new ChatMessageDeliveryInfoModel();
        return _obj;
    }

    @Override
    public boolean onClearData() {
        _obj.response.code = "";
        _obj.response.message = "";
        _obj = null;
        return true;
    }

    /**
     * Returns the live list when it is non-null and ListUtil.isValidList accepts it. Otherwise it
     * returns a new empty list, so callers can iterate without a null check, but anything added to
     * that empty result does not reach the model.
     */
    public ArrayList<MessageStatusInfoModel> getData() {
        if (getInstance().isValidData() && ListUtil.isValidList(getInstance().response.data))
            return getInstance().response.data;
        else
            return new ArrayList<>();

    }


    /**
     * Matches dialogId against the account JID, not the conversation JID. Returns the nursing-home
     * flag of the first match, or false when nothing matches.
     */
    public boolean isNursingHomeChat(String dialogId) {
        if (getInstance().isValidData()) {
            for (MessageStatusInfoModel model1 : getInstance().getData()) {
                if (TextUtils.areTwoStringEqual(model1.getAccountJid(), dialogId))
                    return model1.isNursingHomeChat();
            }
        }
        return false;

    }

    /**
     * Checks only that the list is non-null, so an empty list counts as valid here.
     */
    public boolean isValidData() {
        return getInstance().response.data != null;
    }

    /**
     * Compares jid with each conversation JID, ignoring case. Returns null when
     * TextUtils.isValidValues rejects jid, when there is no data, or when nothing matches.
     */
    public MessageStatusInfoModel getChatForJid(String jid) {
        if (TextUtils.isValidValues(jid)) {
            if (getInstance().isValidData()) {
                for (MessageStatusInfoModel model1 : getInstance().getData()) {
                    if (TextUtils.areTwoStrEqIgnore(jid, model1.getConversationJid())) {
                        return model1;
                    }
                }
            }
        }
        return null;
    }

    public class Response {
        public String code;
        @SerializedName("msg")
        public String message;
        public ArrayList<MessageStatusInfoModel> data;
    }

}
