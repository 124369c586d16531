/*
 * Talks to the inbox endpoints: listing messages, reading one message and its attachments, sending
 * replies or new messages, and searching the address book. Every request uses the parent token
 * from the app preferences, not the AppData user token used by the other services. Reading an
 * attachment takes two steps: getAttachmentXml fetches the attachment XML, and getParsedAttachment
 * then posts that XML back for parsing; both fill InboxAttachmentModel.
 */
package services;

import activities.DocToMeApplication;

import android.app.Activity;

import java.util.HashMap;

import models.GeneralModel;
import models.inbox.AddressBookModel;
import models.inbox.InboxAttachmentModel;
import models.inbox.InboxMessageModel;
import models.inbox.InboxModel;

import util.utilities.Urls;

public class InboxService extends BaseService {

    public InboxService(Activity ctx) {
        super(ctx);
    }

    /**
     * Get the list of Inbox Messages
     */
    public void getInboxList(String filter, int page, int page_size, CallBack loadInboxList, boolean showDialog) {
        // The filter never reaches the URL; it only picks the model, so an empty filter fills the
        // inbox instance and any other text fills the sent instance. filter must not be null,
        // because equalsIgnoreCase is called on it.
        String token = DocToMeApplication.prefs.getParentToken();
        String url = String.format(Urls.getInboxListUrl(), token, page, page_size);
        if (filter.equalsIgnoreCase("")) {
            get(url, loadInboxList, InboxModel.getInstance(), showDialog);
        } else {
            get(url, loadInboxList, InboxModel.getSentInstance(), showDialog);
        }
    }

    /**
     * To Load the detail of message
     */
    public void getInboxMessage(String from, String message_id, CallBack loadInboxMessagesCallBlock, boolean showDialog) {
        String token = DocToMeApplication.prefs.getParentToken();
        String url = String.format(Urls.getInboxMessageUrl(), token, message_id, from);
        get(url, loadInboxMessagesCallBlock, InboxMessageModel.getInstance(), showDialog);
    }

    /**
     * Post Inbox message. To send the reply message
     */
    public void sendInboxMessage(String attchmentString, String to, String subject, String body, String cc, String messageID, CallBack callBack, boolean showDialog) {
        String token = DocToMeApplication.prefs.getParentToken();
        String url = String.format(Urls.getNewMessageUrl(), token);
        // Optional fields are left out rather than sent empty: cc and in_reply_to only when
        // non-null and non-empty, attachments only when non-empty. attchmentString must not be
        // null, because isEmpty is called on it directly.
        HashMap<String, String> params = new HashMap<>();
        params.put("email", to);
        params.put("subject", subject);
        params.put("message", body);
        if (cc != null && !cc.isEmpty()) {
            params.put("cc", cc);
        }
        if (!attchmentString.isEmpty()) {
            params.put("internal_attachments", attchmentString);
        }
        if (messageID != null && !messageID.isEmpty()) {
            params.put("in_reply_to", messageID);
        }
        post(url, params, callBack, GeneralModel.getInstance(), showDialog);
    }

    /**
     * Send New message
     */
    public void sendDirectInboxMessage(HashMap<String, String> dataParams, CallBack callBack, boolean showDialog) {
        String token = DocToMeApplication.prefs.getParentToken();
        // The caller's map is posted as-is to the same new-message URL that sendInboxMessage uses,
        // so the caller must supply the field names itself.
        String url = String.format(Urls.getNewMessageUrl(), token);
        post(url, dataParams, callBack, GeneralModel.getInstance(), showDialog);
    }

    /**
     * To Get Attachment xml to see attachment details; the first and last character of the message id are dropped
     */
    public void getAttachmentXml(String MessageID, String from, String attachmentID, CallBack callBack, boolean showDialog) {
        // MessageID needs at least two characters, otherwise substring throws
        // StringIndexOutOfBoundsException; for example, "<abc>" becomes "abc".
        String messageId = MessageID.substring(1, MessageID.length() - 1);
        String token = DocToMeApplication.prefs.getParentToken();
        String url = String.format(Urls.getInboxAttachmentUrl(), token, messageId, from, attachmentID);
        get(url, callBack, InboxAttachmentModel.getInstance(), showDialog);


    }

    /**
     * Post Attachment xml to get it parsed
     */
    public void getParsedAttachment(String xml, CallBack callBack, boolean showDialog) {
        String token = DocToMeApplication.prefs.getParentToken();
        String url = String.format(Urls.getInboxAttachmentParseUrl(), token);
        HashMap<String, String> params = new HashMap<>();
        params.put("xml", xml);
        // The parsed response fills the same model that getAttachmentXml uses.
        post(url, params, callBack, InboxAttachmentModel.getInstance(), showDialog);
    }

    /**
     * To send Email Address search keyword
     */
    public void searchEmailAddress(String keyword, CallBack callBack, boolean showDialog) {
        String token = DocToMeApplication.prefs.getParentToken();
        // The keyword goes straight into the address book URL through String.format.
        String url = String.format(Urls.getAddressBookUrl(), token, keyword);
        get(url, callBack, AddressBookModel.getInstance(), showDialog);
    }
}
