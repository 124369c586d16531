/*
 * Builds and sends the task-and-alert requests: list, settings, history and fax-detail lookups,
 * task creation and completion, document review, group management and bulk status changes. Each
 * method fills a Urls template, usually with AppData's user token, and passes that URL, the
 * caller's CallBack, a progress-dialog flag and a singleton response model to get, post or
 * postWithJson from BaseService. addTaskAndAlert reads every field from the shared
 * AddTaskDataModel singleton, so the screen must fill that model before calling it.
 * updateTaskStatus instead takes its task as a parameter. The class declares no fields of its own.
 */
package fragments.TaskAndAlert.services;

import android.app.Activity;

import fragments.TaskAndAlert.models.AddTandAGroupModel;
import fragments.TaskAndAlert.models.AddTaskDataModel;
import fragments.TaskAndAlert.models.FaxDetailModel;
import fragments.TaskAndAlert.models.TandAGroupsListModel;
import fragments.TaskAndAlert.models.TaskAndAlertListModel;
import fragments.TaskAndAlert.models.TaskAndAlertModel;
import fragments.TaskAndAlert.models.TaskAndAlertSettingModel;
import fragments.TaskAndAlert.models.TaskHistoryListModel;

import java.util.HashMap;

import models.GeneralModel;

import org.json.JSONObject;

import services.BaseService;
import services.CallBack;

import util.utilities.AppData;
import util.utilities.Logger;
import util.utilities.TextUtils;
import util.utilities.Urls;
import util.utilities.listAdapterUtil.ListUtil;

public class TaskAndAlertService extends BaseService {

    public TaskAndAlertService(Activity act) {
        super(act);
    }

    /**
     * The url is used exactly as the caller gives it. TaskAndAlertListModel's singleton is passed
     * as the model for the response.
     */
    public void getTaskAndAlertList(String url, CallBack callBack, boolean isShowProgressDailog) {
        get(url, callBack, TaskAndAlertListModel.getInstance(), isShowProgressDailog);
    }

    /**
     * The caller must supply the full request address in providerUID, because nothing is formatted
     * here before it goes to get.
     */
    public void loadTaskAndAlertSettings(String providerUID, CallBack callBack, boolean isShowProgressDailog) {
        get(providerUID, callBack, TaskAndAlertSettingModel.getInstance(), isShowProgressDailog);
    }

    public void addTaskAndAlert(CallBack callBack, boolean isShowProgressDailog) {
        try {
            String simpleUrl = String.format(Urls.addTaskAndAlertUrl(), AppData.getUserToken());

            JSONObject mainObject = new JSONObject();

            // The id key is written only when the model holds a valid id. Otherwise it is left out
            // of the body altogether.
            if (TextUtils.isTextValid(AddTaskDataModel.getInstance().id)) {
                mainObject.put("id", AddTaskDataModel.getInstance().id);

            }
            mainObject.put("title", AddTaskDataModel.getInstance().getTitle());
            mainObject.put("user_id", AddTaskDataModel.getInstance().getAssignToIds());
            mainObject.put("group_id", AddTaskDataModel.getInstance().getGroupsIds());
            mainObject.put("pid", AddTaskDataModel.getInstance().getPatientIds());
            mainObject.put("start_on", AddTaskDataModel.getInstance().getStartDate());
            mainObject.put("due_time", AddTaskDataModel.getInstance().getDueDate());
            mainObject.put("priority", AddTaskDataModel.getInstance().getPriority());
            mainObject.put("status", AddTaskDataModel.getInstance().getStatus());
            mainObject.put("type", AddTaskDataModel.getInstance().getType());
            mainObject.put("location_id", AddTaskDataModel.getInstance().getLoc());
            mainObject.put("description", AddTaskDataModel.getInstance().getNote());
            mainObject.put("comments", AddTaskDataModel.getInstance().getReviewRemarks());

            // A fax link sends faxId as entity_id. document_uuid is added only when the fax UUID
            // also passes isValidFaxUuid.
            if (TextUtils.isTextValid(AddTaskDataModel.getInstance().faxId)) {
                mainObject.put("entity_id", AddTaskDataModel.getInstance().faxId);

                if (AddTaskDataModel.getInstance().isValidFaxUuid()) {
                    mainObject.put("document_uuid", AddTaskDataModel.getInstance().getFaxUuid());
                }
            }

            if (TextUtils.isTextValid(AddTaskDataModel.getInstance().voiceMessageAudioUuid)) {
                mainObject.put("audio_uuid", AddTaskDataModel.getInstance().voiceMessageAudioUuid);
            }

            // JSONObject.put replaces an existing key, so entity_id follows a fixed precedence:
            // appointmentId over voiceMessageId over faxId. For example, with fax "12" and
            // appointment "34" both set, the body carries entity_id "34", while the fax's
            // document_uuid stays in.
            if (TextUtils.isTextValid(AddTaskDataModel.getInstance().voiceMessageId)) {
                mainObject.put("entity_id", AddTaskDataModel.getInstance().voiceMessageId);
            }

            // The boolean checkbox state is sent as the string "1" or "0", not as a JSON boolean.
            mainObject.put("auto_complete_all", AddTaskDataModel.getInstance().mAssigneeChecked ? "1" : "0");

            if (TextUtils.isTextValid(AddTaskDataModel.getInstance().appointmentId)) {
                mainObject.put("entity_id", AddTaskDataModel.getInstance().appointmentId);
                mainObject.put("entity", AddTaskDataModel.getInstance().appointmentName);
            }

            // reply_to_fax is built from the "fax" values of replyToNumList, and only when
            // isValidToNumber passes.
            if (AddTaskDataModel.getInstance().isValidToNumber())
                mainObject.put("reply_to_fax", ListUtil.getListByKey(AddTaskDataModel.getInstance().replyToNumList, "fax"));

            // The empty string keeps attachment_uuid present in every body. When attachments
            // exist, it is overwritten by the first one's id; later attachments are not sent.
            mainObject.put("attachment_uuid", "");
            if (ListUtil.isValidList(AddTaskDataModel.getInstance().mAttachmentList)) {
                mainObject.put("attachment_uuid", AddTaskDataModel.getInstance().mAttachmentList.get(0).id);
            }

            postWithJson(simpleUrl, mainObject, callBack, GeneralModel.getInstance(), isShowProgressDailog);
        } catch (Exception e) {
            // If building the body throws, the error is only logged and postWithJson is never
            // reached, so this method makes no call on callBack.
            Logger.logException(e);
        }
    }

    public void getFaxDetail(String taskID, String providerId, CallBack callBack, boolean isShowProgressDailog) {
        // The template placeholders must come in this order: task id, then token, then provider
        // id.
        String simpleUrl = String.format(Urls.getFaxDetailUrl(), taskID, AppData.getUserToken(), providerId);
        get(simpleUrl, callBack, FaxDetailModel.getInstance(), isShowProgressDailog);
    }

    public void getTasksHistory(String userID, CallBack callBack, boolean isShowProgressDailog) {
        String simpleUrl = String.format(Urls.getTaskAndAlertHistoryUrl(), userID, AppData.getUserToken());
        get(simpleUrl, callBack, TaskHistoryListModel.getInstance(), isShowProgressDailog);
    }

    public void reviewDocumentAction(String userId, String uuid, String action, String rejectReason, CallBack callBack, boolean isShowProgressDailog) {
        // userId fills the URL and is also sent as the "id" form field. document_uuid and
        // reject_reason are added only when isValidValues accepts them, while action is always
        // sent.
        String simpleUrl = String.format(Urls.getReviewDocumentUrl(), userId, AppData.getUserToken());
        HashMap<String, String> postParams = new HashMap<>();
        postParams.put("id", userId);
        if (TextUtils.isValidValues(uuid))
            postParams.put("document_uuid", uuid);
        if (TextUtils.isValidValues(rejectReason))
            postParams.put("reject_reason", rejectReason);
        postParams.put("action", action);

        post(simpleUrl, postParams, callBack, GeneralModel.getInstance(), isShowProgressDailog);
    }

    public void updateTaskStatus(TaskAndAlertModel addTaskDataModel, CallBack callBack, boolean isShowProgressDailog) {
        try {
            // This uses the same endpoint as addTaskAndAlert, but the body comes from the passed
            // model rather than the AddTaskDataModel singleton.
            String simpleUrl = String.format(Urls.addTaskAndAlertUrl(), AppData.getUserToken());

            JSONObject mainObject = new JSONObject();

            if (TextUtils.isValidValues(addTaskDataModel.id)) {
                mainObject.put("id", addTaskDataModel.id);
            }
            mainObject.put("title", addTaskDataModel.title);
            // Only the first assignee is sent as user_id. The key is skipped when the list is
            // empty or its first entry is null.
            if (ListUtil.isValidList(addTaskDataModel.assignToList) && addTaskDataModel.assignToList.get(0) != null)
                mainObject.put("user_id", addTaskDataModel.assignToList.get(0).id);
            if (ListUtil.isValidList(addTaskDataModel.patients) && addTaskDataModel.patients.get(0) != null)
                mainObject.put("pid", addTaskDataModel.assignToList.get(0).id);
            mainObject.put("start_on", addTaskDataModel.startOn);
            mainObject.put("due_time", addTaskDataModel.dueTime);
            mainObject.put("priority", addTaskDataModel.priority);
            // status is always "completed", whatever the model's own status holds.
            mainObject.put("status", "completed");
            mainObject.put("type", addTaskDataModel.type);
            mainObject.put("description", addTaskDataModel.description);
            mainObject.put("comments", addTaskDataModel.comments);

            if (TextUtils.isValidValues(addTaskDataModel.entityId)) {
                mainObject.put("entity_id", addTaskDataModel.entityId);
            }

            // autoCompleteAll is sent as stored in the model, with no "1"/"0" conversion as in
            // addTaskAndAlert.
            mainObject.put("auto_complete_all", addTaskDataModel.autoCompleteAll);

            postWithJson(simpleUrl, mainObject, callBack, GeneralModel.getInstance(), isShowProgressDailog);
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    public void getGroupsList(CallBack callBack, boolean isShowProgressDailog) {
        String simpleUrl = String.format(Urls.getGroupsListUrl(), AppData.getUserToken());
        get(simpleUrl, callBack, TandAGroupsListModel.getInstance(), isShowProgressDailog);
    }

    /**
     * The caller builds every form field. The response is bound to AddTandAGroupModel rather than
     * GeneralModel.
     */
    public void addTaskGroup(HashMap<String, String> postParams, CallBack callBack, boolean isShowProgressDailog) {
        String simpleUrl = String.format(Urls.getAddGroupUrl(), AppData.getUserToken());
        post(simpleUrl, postParams, callBack, AddTandAGroupModel.getInstance(), isShowProgressDailog);
    }

    public void deleteTaskGroup(String groupId, CallBack callBack, boolean isShowProgressDailog) {
        // The token goes in the URL and the group id in the form body under "id".
        String simpleUrl = String.format(Urls.getDeleteGroupUrl(), AppData.getUserToken());
        HashMap<String, String> postParams = new HashMap<>();
        postParams.put("id", groupId);
        post(simpleUrl, postParams, callBack, GeneralModel.getInstance(), isShowProgressDailog);
    }

    public void performBulkAction(String type, String taskIds, CallBack callBack, boolean isShowProgressDailog) {
        try {
            String simpleUrl = String.format(Urls.updateTaskAndAlertBulkUrl(), AppData.getUserToken());

            JSONObject mainObject = new JSONObject();

            // taskIds is sent as one string under "id", and type becomes the "status" applied to
            // those tasks.
            mainObject.put("id", taskIds);
            mainObject.put("status", type);

            postWithJson(simpleUrl, mainObject, callBack, GeneralModel.getInstance(), isShowProgressDailog);
        } catch (Exception ignored) {
        }
    }
}
