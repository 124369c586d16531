/*
 * Builds the network calls for direct and internal messaging on top of BaseService. Each URL is a
 * format string from Urls filled with the user token from AppData, and each call passes a shared
 * model singleton and the CallBack to get or postWithJson. Message content comes from the shared
 * ComposeDataModel and search filters come from DMessageSearchModel. The choice between internal
 * and direct comes from a parameter or from the static DMessageUtil.isFromInternal flag.
 * Exceptions raised while building a post are caught and only logged.
 */
package fragments.DirectMessaging.Services;

import android.app.Activity;
import android.text.TextUtils;

import fragments.DirectMessaging.Models.AddressListModel;
import fragments.DirectMessaging.Models.AddressListModelFInternal;
import fragments.DirectMessaging.Models.ComposeDataModel;
import fragments.DirectMessaging.Models.DMessageCountModel;
import fragments.DirectMessaging.Models.DMessageListModel;
import fragments.DirectMessaging.Models.DMessageSearchModel;
import fragments.DirectMessaging.Models.SaveDocModel;
import fragments.DirectMessaging.Utils.DMessageUtil;
import fragments.DirectMessaging.Utils.MsgActionEnum;
import fragments.TaskAndAlert.models.AttachmentDataModel;

import models.AddDocModel;
import models.GeneralModel;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import services.BaseService;
import services.CallBack;

import util.utilities.AppData;
import util.utilities.GsonUtil;
import util.utilities.Logger;
import util.utilities.Urls;

public class DMessageService extends BaseService {

    public DMessageService(Activity act) {
        super(act);
    }

    /**
     * url holds the send URL; when isDraft, urlToPass switches to the save-draft URL, and the
     * request is posted to urlToPass.
     */
    public void sendMessage(boolean isDraft, boolean isInternal, boolean sendFromDraft, CallBack callBack) {

        try {

            String url, urlToPass;

            url = String.format(isInternal ? Urls.sendInternalMsgUrl() : Urls.sendDirectMsgUrl(), AppData.getUserToken());
            urlToPass = url;

            if (isDraft) {
                urlToPass = String.format(isInternal ? Urls.saveInternalMsgDraftUrl() : Urls.saveDirectDraftUrl(), AppData.getUserToken());
            }

            JSONObject object = new JSONObject();
            // Recipients are joined with commas, e.g. ["a","b"] becomes "a,b".
            String to = TextUtils.join(",", ComposeDataModel.getInstance().getToAddress(isInternal));

            object.put("to", to);
            object.put("subject", ComposeDataModel.getInstance().subject);
            object.put("body", ComposeDataModel.getInstance().message);

            // Internal messages send the attachment array as its JSON text, while direct messages
            // send it as a nested JSON array.
            if (isInternal)
                object.put("attachment", getAttachments(true).toString());
            else
                object.put("attachment", getAttachments(false));

            // ids is reused: it is the draft's own id when saving a draft, and draft_id when a
            // direct message is sent; an internal send adds draft_id below only when sendFromDraft
            // is set.
            if (isDraft)
                object.put("id", ComposeDataModel.getInstance().ids);
            else {
                if (!isInternal)
                    object.put("draft_id", ComposeDataModel.getInstance().ids);
            }


            // Patient fields fall back to an empty pid and false when no patient is attached; see
            // getAttachPid and getAddToPatChart.
            if (isInternal) {
                object.put("pid", getAttachPid());
                object.put("add_to_patient_charts", getAddToPatChart());
                object.put("is_urgent", ComposeDataModel.getInstance().isUrgent);
                object.put("link_to_patient_docs", ComposeDataModel.getInstance().isLink);
                if (sendFromDraft) {
                    object.put("draft_id", ComposeDataModel.getInstance().ids);
                }
            }


            postWithJson(urlToPass, object, callBack, GeneralModel.getInstance(), true);

        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    private String getAttachPid() {
        return ComposeDataModel.getInstance().patAttached != null ? ComposeDataModel.getInstance().patAttached.pid : "";
    }

    private boolean getAddToPatChart() {
        // isAddToChart counts only when a patient is attached; with none, false is sent even if
        // the flag is set.
        return ComposeDataModel.getInstance().patAttached != null ? ComposeDataModel.getInstance().isAddToChart : false;
    }

    /**
     * forDic chooses the shared model that is passed with the reply: AddDocModel when true,
     * SaveDocModel otherwise. params are posted as given.
     */
    public void linkPatWithDocument(JSONObject params, boolean forDic, CallBack callBack) {
        try {
            String url = String.format(Urls.saveDocUrl(), AppData.getUserToken());
            postWithJson(url, params, callBack, forDic ? AddDocModel.getInstance() : SaveDocModel.getInstance(), true);

        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    public void unlinkPatWithDocument(String id, CallBack callBack) {

        try {

            String url = String.format(Urls.deleteDocUrl(), AppData.getUserToken());
            JSONObject object = new JSONObject();
            object.put("id", id);
            postWithJson(url, object, callBack, GeneralModel.getInstance(), true);

        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * For internal messages, an attachment without an attachmentId gets its uuid copied in, which
     * changes the model held in ComposeDataModel itself. Each model is then turned into a JSON
     * object by GsonUtil, and an invalid attachment list gives an empty array.
     */
    private JSONArray getAttachments(boolean isInternal) throws JSONException {


        JSONArray array = new JSONArray();

        if (ComposeDataModel.getInstance().isValidAttachment()) {
            for (AttachmentDataModel model : ComposeDataModel.getInstance().attachmentList) {
                if (isInternal && !util.utilities.TextUtils.isTextValid(model.attachmentId)) {
                    model.attachmentId = model.uuid;
                }

                array.put(GsonUtil.getJSONObj(model));

            }
        }
        return array;
    }

    public void searchAddress(String value, CallBack callBack, Boolean progress) {

        // value goes into the URL as given, and the static isFromInternal flag picks both the
        // endpoint and the model that receives the results.
        String url = String.format(DMessageUtil.isFromInternal ? Urls.searchAddressUrlFInternal() : Urls.searchAddressUrl(), AppData.getUserToken(), value);
        get(url, callBack, DMessageUtil.isFromInternal ? AddressListModelFInternal.getInstance() : AddressListModel.getInstance(), progress);
    }

    /**
     * A non-empty pid takes priority and lists the messages linked to that patient by appending
     * "&pid=" to the base URL; otherwise isFromInternal picks the internal or direct list.
     */
    private String getMsgListUrl(String pid) {

        if (util.utilities.TextUtils.isTextValid(pid))
            return Urls.iLinkedMessageListUrl() + "&pid=" + pid;
        else
            return DMessageUtil.isFromInternal ? Urls.iMessageListUrl() : Urls.dMessageListUrl();
    }


    public void getDMessageList(boolean forSearch, String folder, CallBack callBack, int page, String filter, boolean isInternal, String pid, Boolean progress) {

        // Every list URL format here is filled with the token, folder key, page and filter, in
        // that order.
        String url = String.format(getMsgListUrl(pid), AppData.getUserToken(), getFolderKey(folder, isInternal), page, filter);

        if (forSearch) {

            // Basic search appends only the keyword. Advanced search appends twelve fields, with
            // advance_search fixed at 1 and the booleans passed through getIntFromBoolean.
            if (getSearchIns().isBasic) {

                url += "&keyword=" + getSearchIns().keyword;

            } else {
                String str = "&advance_search=%s&from=%s&to=%s&search_in=%s&subject=%s&content=%s&has_attachment=%s&linked=%s&unlinked=%s&is_flag=%s&date_from=%s&date_to=%s";
                // The search values fill the placeholders of str in order, after the list values
                // already placed in url.
                url = String.format(url + str,
                        1,
                        getSearchIns().getFromList(),
                        getSearchIns().getToList(),
                        getSearchIns().getFolderStr(),
                        getSearchIns().subject,
                        getSearchIns().advKeyword,
                        util.utilities.TextUtils.getIntFromBoolean(getSearchIns().isAttachment),
                        util.utilities.TextUtils.getIntFromBoolean(getSearchIns().isLinked),
                        util.utilities.TextUtils.getIntFromBoolean(getSearchIns().isUnlinked),
                        util.utilities.TextUtils.getIntFromBoolean(getSearchIns().isFlagged),
                        getSearchIns().fromDate,
                        getSearchIns().toDate

                );
            }
        }


        get(url, callBack, DMessageListModel.getInstance(), progress);
    }



    /**
     * Internal folders Drafts, Trash and Archived map, ignoring case, to is_draft, is_deleted and
     * is_archived; any other folder, and every direct folder, is just lower-cased, e.g. "Inbox" to
     * "inbox".
     */
    private String getFolderKey(String folder, boolean isInternal) {

        if (isInternal) {
            if (util.utilities.TextUtils.areTwoStringEqualIgnoreCase(folder, "Drafts"))
                return "is_draft";
            else if (util.utilities.TextUtils.areTwoStringEqualIgnoreCase(folder, "Trash"))
                return "is_deleted";
            else if (util.utilities.TextUtils.areTwoStringEqualIgnoreCase(folder, "Archived"))
                return "is_archived";
            else
                return folder.toLowerCase();

        } else
            return folder.toLowerCase();
    }

    /**
     * isInternal picks the count URL, and the reply goes with DMessageCountModel's shared
     * instance.
     */
    public void getMessageCount(CallBack callBack, boolean isInternal, Boolean progress) {
        String url = String.format(isInternal ? Urls.getIMsgCountUrl() : Urls.getMsgCountUrl(), AppData.getUserToken());
        get(url, callBack,
                DMessageCountModel.getInstance(),
                progress);
    }

    private DMessageSearchModel getSearchIns() {
        return DMessageSearchModel.getInstance();
    }

    /**
     * For internal messages, trash, archive, read and flag actions and their reverses go to
     * dedicated methods and return early, with the boolean giving the direction. Any other action,
     * and every action on direct messages, is posted to the direct-message action endpoint with
     * action, ids and value.
     */
    public void performMsgAction(String action, String ids, String value, boolean isInternalMsg, CallBack callBack) {

        try {

            if (isInternalMsg) {

                if (MsgActionEnum.isTrash(action) || MsgActionEnum.isRestoreTrash(action)) {
                    deleteInternalMsg(ids, MsgActionEnum.isTrash(action), callBack);
                    return;
                } else if (MsgActionEnum.isArchived(action) || MsgActionEnum.isUnArchived(action)) {
                    archiveInternalMsg(ids, MsgActionEnum.isArchived(action), callBack);
                    return;
                } else if (MsgActionEnum.isRead(action) || MsgActionEnum.isUnread(action)) {
                    markReadInternalMsg(ids, MsgActionEnum.isRead(action), callBack);
                    return;
                } else if (MsgActionEnum.isFlag(action) || MsgActionEnum.isUnflag(action)) {
                    markFlagInternalMsg(ids, MsgActionEnum.isFlag(action), callBack);
                    return;
                }
            }

            String url = String.format(Urls.directMsgAction(), AppData.getUserToken());
            JSONObject object = new JSONObject();

            object.put("action", action);
            object.put("ids", ids);
            object.put("value", value);

            postWithJson(url, object, callBack, GeneralModel.getInstance(), true);

        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * isDelete true moves messages to the trash and false restores them; the flag is sent as text
     * from getStrForBool.
     */
    public void deleteInternalMsg(String ids, boolean isDelete, CallBack callBack) {

        try {

            String url = String.format(Urls.deleteInternalMsgUrl(), AppData.getUserToken());
            JSONObject object = new JSONObject();

            object.put("message_ids", ids);
            object.put("is_deleted", util.utilities.TextUtils.getStrForBool(isDelete));

            postWithJson(url, object, callBack, GeneralModel.getInstance(), true);

        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    public void archiveInternalMsg(String ids, boolean isArchive, CallBack callBack) {

        try {

            String url = String.format(Urls.internalMsgAction(), AppData.getUserToken());
            JSONObject object = new JSONObject();

            object.put("message_ids", ids);
            // Archive and unarchive share the internalMsgAction endpoint, and status "is_archived"
            // or "unarchive" tells them apart; is_archived goes through getIntFromBoolean, while
            // the delete and read calls send text from getStrForBool.
            object.put("is_archived", util.utilities.TextUtils.getIntFromBoolean(isArchive));
            object.put("status", !isArchive ? "unarchive" : "is_archived");

            postWithJson(url, object, callBack, GeneralModel.getInstance(), true);

        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    public void markFlagInternalMsg(String ids, boolean isUrgent, CallBack callBack) {

        try {

            String url = String.format(Urls.internalMsgAction(), AppData.getUserToken());
            JSONObject object = new JSONObject();

            object.put("message_ids", ids);
            // Flagging is sent as the is_urgent field on the shared action endpoint, and status
            // names that field.
            object.put("is_urgent", util.utilities.TextUtils.getStrForBool(isUrgent));
            object.put("status", "is_urgent");

            postWithJson(url, object, callBack, GeneralModel.getInstance(), true);


        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    public void markReadInternalMsg(String ids, boolean isRead, CallBack callBack) {

        try {

            String url = String.format(Urls.markReadInternalMsgUrl(), AppData.getUserToken());
            JSONObject object = new JSONObject();

            object.put("message_ids", ids);
            // isRead true marks messages read and false marks them unread; the flag is sent as
            // text from getStrForBool to its own endpoint.
            object.put("is_read", util.utilities.TextUtils.getStrForBool(isRead));

            postWithJson(url, object, callBack, GeneralModel.getInstance(), true);

        } catch (Exception e) {
            Logger.logException(e);
        }
    }
}
