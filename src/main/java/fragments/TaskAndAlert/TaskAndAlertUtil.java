/*
 * Drives the task-and-alert screens through one shared singleton. It opens the add-task and list
 * fragments after seeding shared model singletons. It loads settings, fax details and task history
 * through TaskAndAlertService, and the replies arrive in public callback methods that CallBack
 * names by string. Each load stores its listener in an instance field, and the matching callback
 * or invokeLoadSuccess fires it and then clears it, so a second request started before the first
 * reply replaces the first listener. Static helpers test a task's type and review status against
 * TaskHint slugs, and the reply-to helpers split fax numbers into the fax or add-task recipient
 * lists, skipping numbers already there.
 */
package fragments.TaskAndAlert;

import activities.BaseActivity;

import androidx.fragment.app.FragmentActivity;

import fragments.Fax.fragments.ZalteRoPdfFragment;
import fragments.Fax.models.FaxData;
import fragments.Fax.models.FaxLocalSettingsModel;
import fragments.Fax.models.FaxToListModel;
import fragments.Fax.models.MultiTaskDataModel;
import fragments.Fax.utils.FaxUtil;
import fragments.TaskAndAlert.models.AddTaskDataModel;
import fragments.TaskAndAlert.models.FaxDetailModel;
import fragments.TaskAndAlert.models.TaskAndAlertListModel;
import fragments.TaskAndAlert.models.TaskAndAlertModel;
import fragments.TaskAndAlert.models.TaskAndAlertSettingModel;
import fragments.TaskAndAlert.models.TaskHistoryListModel;
import fragments.TaskAndAlert.models.TaskSearchModel;
import fragments.TaskAndAlert.services.TaskAndAlertService;
import fragments.encounter.listeners.OnLoadSettingListener;
import fragments.encounter.providerNote.models.NoteStatus;

import interfaces.OnDoneListener;

import java.util.ArrayList;

import models.GeneralModel;
import models.Patient;
import models.Provider;

import services.CallBack;

import util.utilities.AppData;
import util.utilities.Constants;
import util.utilities.ProviderUtil;
import util.utilities.TextUtils;
import util.utilities.ToastUtil;
import util.utilities.Urls;
import util.utilities.Util;
import util.utilities.enumUtil.TaskEnum;

public class TaskAndAlertUtil {

    /**
     * Created eagerly and shared by every caller, so the listener, activity and URL fields below
     * are shared by every request made through it.
     */
    private static final TaskAndAlertUtil instance = new TaskAndAlertUtil();
    /**
     * Holds the settings CallBack only; it is set in loadTaskAndAlertSettings and set back to null
     * when settingsCallBack runs, while the other requests build their CallBack inline.
     */
    private CallBack mCallBack;
    /**
     * Last settings URL requested; it starts empty, so the first load can never take the cache
     * branch on the URL match alone.
     */
    private String mTaskSetUrl = "";
    /**
     * Single pending listener shared by the settings, fax-detail and task-from-id loads; whichever
     * reply arrives first fires and clears it.
     */
    private OnLoadSettingListener mOnLoadSettingListener;
    private OnDoneListener mDoneListener;
    /**
     * Kept from showFaxDetail so that getFaxDetailCallback, which receives no activity, can open
     * the PDF viewer or show a toast.
     */
    private FragmentActivity mFragmentActivity;

    //For task and alert
    public static final String
            TASK_KEY = "taskAndAlertKey",
            LIST_TITLE = "Tasks & Alerts",
            ADD_TASK_TITLE = "Add Task",
            UPDATE_TASK_TITLE = "Edit Task",
            HISTORY_LIST_TITLE = "Task History",
            SEARCH_TASK_TITLE = "Search Criteria",
            ASSIGNED_TO_ME = "Assigned to me";

    public static final String
            TUTORIAL_TASK_AND_ALERT = "https://player.vimeo.com/video/348216531",
            TUTORIAL_TITLE = "Tasks & Alerts",
            DIRECTION_TASK_AND_ALERT = "direction_task_and_alert",
            ACTION_APPROVE_REPLY = "accept_and_reply",
            ACTION_APPROVE = "accept",
            ACTION_SAVE = "save",
            ACTION_REJECT = "reject",
            ACTION_APPROVE_N_SEND_BACK = "accept_and_send_back";

    /**
     * Private, so the static instance is the only object and every caller shares its fields.
     */
    private TaskAndAlertUtil() {
    }

    public static TaskAndAlertUtil getInstance() {
        return instance;
    }

    public static void invokeAddTask(FragmentActivity act, int addFrom) {
        // Draft data in AddTaskDataModel survives only when the add starts from the scheduler. The
        // clear runs before the patient is added, so a patient-origin add starts blank except for
        // the currently selected patient.
        if (!TaskEnum.isFromScheduler(addFrom)) AddTaskDataModel.getInstance().onClearData();
        if (TaskEnum.isFromPat(addFrom))
            AddTaskDataModel.getInstance().mPatientList.add(AppData.getInstance().getSelectedPatient());

        // Passes null in place of an existing task, together with the origin code.
        AddTaskAndAlertFragment logged = AddTaskAndAlertFragment.newInstance(null, addFrom);
        BaseActivity.replaceFragmentByTag(act, logged);
    }

    //Load setting
    public void loadTaskAndAlertSettings(final FragmentActivity activity, final boolean needProgress, OnLoadSettingListener listener) {
        // The listener is stored before either branch runs, so the cached path and the network
        // path both report through invokeLoadSuccess.
        mOnLoadSettingListener = listener;
        mCallBack = new CallBack(this, "settingsCallBack");
        // The URL embeds the user token, so a different logged-in user produces a different URL.
        String url = String.format(Urls.getTaskAndAlertSettingUrl(), AppData.getUserToken());
        // Cache hit: the same user asks again while the model still holds valid data, so the
        // listener fires at once and no request is sent.
        if (TextUtils.areTwoStrEqIgnore(mTaskSetUrl, url) && TaskAndAlertSettingModel.getInstance().isValidData())
            invokeLoadSuccess();
        else {
            // Even after the URL changes, a model that is still valid skips the network. A request
            // goes out only when the model holds no valid data, so a changed URL is recorded but
            // does not by itself force a reload.
            mTaskSetUrl = url;
            if (!TaskAndAlertSettingModel.getInstance().isValidData())
                new TaskAndAlertService(activity).loadTaskAndAlertSettings(url, mCallBack, needProgress);
            else invokeLoadSuccess();
        }
    }

    /**
     * Resets the list and the search criteria, then sets type and priority to the "all" filter.
     * With a patient, the filter narrows to that patient only. Without one, it shows pending tasks
     * assigned to the current provider.
     */
    public void resetFilter(Patient optPatient) {
        TaskAndAlertListModel.getInstance().onClearData();
        TaskSearchModel.getInstance().onClearData();
        TaskSearchModel.getInstance().type = TaskHint.getAllType();
        TaskSearchModel.getInstance().priority = TaskHint.getAllType();

        if (optPatient != null) TaskSearchModel.getInstance().patientList.add(optPatient);
        else {
            TaskSearchModel.getInstance().statusList.add(TaskHint.getPendType());
            TaskSearchModel.getInstance().assignToList.add(ProviderUtil.getProviderInfo());
        }
    }

    /**
     * Priority follows the dashboard filter: urgent maps to the high slug, non-urgent to the
     * joined medium-and-low slug, and anything else to all. The type is set only when none has
     * been chosen yet; the assigned-fax flow defaults to the combined eFax and document-review
     * slug. The current provider is appended to the existing assignees rather than replacing them.
     */
    public void setDefaults(final boolean isForAssignedFax) {
        NoteStatus noteStatus = TaskHint.getAllType();
        if (TaskSearchModel.getInstance().isDashboardFilterUrgent()) noteStatus = TaskHint.getTaskTypeHigh();
        else if (TaskSearchModel.getInstance().isDashboardFilterNonUrgent()) noteStatus = TaskHint.getTaskTypeMediumLow();
        TaskSearchModel.getInstance().priority = noteStatus;

        if (TaskSearchModel.getInstance().type == null) {
            TaskSearchModel.getInstance().type = isForAssignedFax ? TaskHint.getFaxAndDocReviewAllType() : TaskHint.getAllType();
        }

        TaskSearchModel.getInstance().assignToList.add(ProviderUtil.getProviderInfo());
    }

    public ArrayList<?> getSelectedAssignTo(ArrayList<Provider> assignTo) {
        return ProviderUtil.getClonedData(assignTo);
    }

    /**
     * Reached by name through CallBack, so renaming it breaks the settings load. The response is
     * stored before the code is checked, and the code is compared as text, so a null code becomes
     * the string "null" and fails the test instead of throwing. On failure the listener is left
     * pending and is not cleared.
     */
    public void settingsCallBack(Object caller, Object response) {
        TaskAndAlertSettingModel.getInstance().setList((TaskAndAlertSettingModel) response);
        mCallBack = null;
        if (("" + TaskAndAlertSettingModel.getInstance().response.code).equalsIgnoreCase("0"))
            invokeLoadSuccess();
    }

    /**
     * Reformats a server timestamp in yyyy-MM-dd HH:mm:ss form into an MM/dd/yyyy display date
     * through Util.getFormattedDate.
     */
    String getDate(String date) {
        return Util.getFormattedDate("yyyy-MM-dd HH:mm:ss", "MM/dd/yyyy", date);
    }

    //Get fax detail
    public void showFaxDetail(FragmentActivity activity, String faxId, String uuid, boolean needProgress, OnLoadSettingListener onLoadSettingListener) {
        // An invalid fax id returns before any field is touched, so the activity and listener from
        // an earlier call stay in place.
        if (!TextUtils.isTextValid(faxId)) return;
        mFragmentActivity = activity;
        mOnLoadSettingListener = onLoadSettingListener;
        new TaskAndAlertService(activity).getFaxDetail(faxId, uuid, new CallBack(this, "getFaxDetailCallback"), needProgress);
    }

    /**
     * Success needs both code "0" and valid detail data. With no listener, the PDF viewer opens
     * unless it is already the top fragment, which prevents stacking a second copy. With a
     * listener, control passes to it and the listener is cleared. On failure, the server message
     * is shown as a toast on the stored activity.
     */
    public void getFaxDetailCallback(Object caller, Object response) {
        FaxDetailModel.getInstance().setList((FaxDetailModel) response);
        if (("" + FaxDetailModel.getInstance().response.code).equalsIgnoreCase("0") && FaxDetailModel.getInstance().isValidFaxDetailData()) {
            if (mOnLoadSettingListener == null) {
                if (!Util.isFragmentOnTop(mFragmentActivity, ZalteRoPdfFragment.class.getName()))
                    FaxUtil.invokeZalteroPdf(mFragmentActivity, "direction_alerts_and_task", FaxDetailModel.getInstance().response.faxDetailData, "", FaxDetailModel.getInstance().response.faxDetailData.uuid, null, false);
            } else {
                mOnLoadSettingListener.onLoadSuccess();
                mOnLoadSettingListener = null;
            }
        } else ToastUtil.getInstance().showToastMsg(mFragmentActivity, "" + FaxDetailModel.getInstance().response.message);
    }

    void showReviewFaxFragment(FragmentActivity activity, final TaskAndAlertModel taskAndAlertModel) {
        // Returns without a request when the activity or task is missing or the task has no
        // document UUID.
        if (activity == null || taskAndAlertModel == null || !TextUtils.isValidValues(taskAndAlertModel.documentUuid)) return;
        // Supplying a listener makes getFaxDetailCallback take its listener branch, so this lambda
        // opens the viewer in review-document mode instead of the default alerts direction.
        getInstance().showFaxDetail(activity, taskAndAlertModel.eFaxId, taskAndAlertModel.documentUuid, true, () -> {
            AppData.getInstance().setTaskDataDocument(null);
            // Stores the task as the document task that isTaskTypePending, isTaskTypeRejected,
            // isAlreadyAccepted and the reply-to helpers read back.
            AppData.getInstance().setTaskDataDocument(taskAndAlertModel);
            FaxData faxData = FaxDetailModel.getInstance().response.faxDetailData;
            // Send settings are cleared first so that a reply-to from an earlier fax cannot carry
            // over. The reply name, number and task title are filled in only when the fax does not
            // require an empty reply-to.
            FaxLocalSettingsModel.getInstance().clearOnlySendSettings();
            if (!faxData.replyToShouldBeEmpty) {
                FaxLocalSettingsModel.getInstance().mSendFaxSetting.faxName = faxData.numberDialedName;
                FaxLocalSettingsModel.getInstance().mSendFaxSetting.faxNumber = faxData.number_dialed;
                FaxLocalSettingsModel.getInstance().taskDocTitle = taskAndAlertModel.title;
            }
            FaxUtil.invokeZalteroPdf(activity, "direction_review_document", faxData, "", faxData.uuid, null, false);
        });
    }

    public static boolean isDirectionReviewDocument(String direction) {
        return TextUtils.isValidDir(direction, "direction_review_document");
    }

    /**
     * Tests the review status of the task stored by showReviewFaxFragment.
     */
    public static boolean isTaskTypePending() {
        return checkTypeForTask(AppData.getInstance().getTaskDataForDocument(), TaskHint.DOCUMENT_PENDING);
    }

    public static boolean isTaskTypeRejected() {
        return checkTypeForTask(AppData.getInstance().getTaskDataForDocument(), TaskHint.DOCUMENT_REJECTED);
    }

    public static boolean isAlreadyAccepted() {
        TaskAndAlertModel taskAndAlertModel = AppData.getInstance().getTaskDataForDocument();
        return taskAndAlertModel != null && taskAndAlertModel.isValidEntityData() && taskAndAlertModel.entityData.isAlreadyAccepted();
    }

    public static boolean isTaskTypeAccepted(TaskAndAlertModel taskAndAlertModel) {
        return checkTypeForTask(taskAndAlertModel, TaskHint.DOCUMENT_ACCEPTED);
    }

    public static boolean isTaskTypeSaved(TaskAndAlertModel taskAndAlertModel) {
        return checkTypeForTask(taskAndAlertModel, TaskHint.DOCUMENT_SAVED);
    }

    /**
     * Returns false for a null task or invalid entity data; otherwise it requires an exact match
     * between the review status and the slug.
     */
    private static boolean checkTypeForTask(final TaskAndAlertModel taskAndAlertModel, final String type) {
        return taskAndAlertModel != null && taskAndAlertModel.isValidEntityData() && TextUtils.areTwoStringEqual(taskAndAlertModel.entityData.getReviewStatus(), type);
    }

    public static boolean isDirectionTaskAndAlert(String direction) {
        return TextUtils.isValidDir(direction, DIRECTION_TASK_AND_ALERT);
    }

    public void loadTaskFromId(FragmentActivity activity, String taskId, boolean needProgress, OnLoadSettingListener onLoadSettingListener) {
        // Without an activity no request is sent, and the listener fires at once on whatever
        // TaskHistoryListModel already holds.
        mOnLoadSettingListener = onLoadSettingListener;
        if (activity != null)
            new TaskAndAlertService(activity).getTasksHistory(taskId, new CallBack(this, "getTaskCallBack"), needProgress);
        else invokeLoadSuccess();
    }

    /**
     * Stores the reply without checking its code and fires the listener whether the load succeeded
     * or not.
     */
    public void getTaskCallBack(Object caller, Object response) {
        TaskHistoryListModel.getInstance().setList((TaskHistoryListModel) response);
        invokeLoadSuccess();
    }

    /**
     * Fires the listener once, then clears it so a later callback cannot fire it again.
     */
    private void invokeLoadSuccess() {
        if (mOnLoadSettingListener != null) {
            mOnLoadSettingListener.onLoadSuccess();
            mOnLoadSettingListener = null;
        }
    }

    //For fax review
    public static void invokeTaskAndAlert(FragmentActivity mContext, FaxData faxData, boolean forLinkTask, ArrayList<TaskAndAlertModel> taskAndAlertModelArrayList) {
        // Order matters here: the search and the list are cleared before the supplied tasks are
        // added. The fax id, UUID and link flag are then set as static fields on
        // TaskAndAlertListModel, and only after that is the list opened in view-fax mode.
        FaxLocalSettingsModel.getInstance().mReceivedListSetting.showTaskList = true;
        //Set data now
        TaskSearchModel.getInstance().onClearData();
        TaskAndAlertListModel.getInstance().onClearData();
        TaskAndAlertListModel.getInstance().addTaskList(taskAndAlertModelArrayList);
        TaskAndAlertListModel.faxId = faxData.id;
        TaskAndAlertListModel.faxUUId = faxData.uuid;
        TaskAndAlertListModel.forLinkTask = forLinkTask;
        BaseActivity.replaceFragmentByTag(mContext, TaskAndAlertListFragment.getInstance(TaskEnum.ListDirect.FOR_VIEW_FAX.ordinal()));
    }

    public static boolean isItemEFax(TaskAndAlertModel taskAndAlertModel) {
        // True only when the type equals the eFax slug exactly and entityId is a positive integer.
        return taskAndAlertModel != null && TextUtils.isValidValues(taskAndAlertModel.type) && TextUtils.areTwoStringEqual(taskAndAlertModel.type, TaskHint.FAX) && !TextUtils.isNotPositiveInt(taskAndAlertModel.entityId);
    }

    //Use in single type eFax & Document Review
    public static boolean isItemReviewDocument(TaskAndAlertModel taskAndAlertModel) {
        // Accepts the document-review slug by exact match or the view-document slug ignoring case.
        // It then requires a positive eFaxId; entityId is not considered here.
        return taskAndAlertModel != null && TextUtils.isValidValues(taskAndAlertModel.type)
                && (TextUtils.areTwoStringEqual(taskAndAlertModel.type, TaskHint.DOCUMENT_REVIEW) || taskAndAlertModel.type.equalsIgnoreCase(TaskHint.VIEW_DOCUMENT)) &&
                !TextUtils.isNotPositiveInt(taskAndAlertModel.eFaxId);
    }

    public static boolean isTaskCompleted(TaskAndAlertModel taskAndAlertModel) {
        // Compares the status with the completed slug by exact match; a null task is never
        // completed.
        return taskAndAlertModel != null && TextUtils.areTwoStringEqual(taskAndAlertModel.status, TaskHint.COMPLETED_STATUS);
    }

    //Add reply numbers
    public void addReplyToFaxNums() {
        // All three sources are merged into the fax recipient list. addDataToFax skips numbers
        // already present, so a number shared by the document task and the view task is added
        // once. The multi-task flow contributes its first task only.
        if (AppData.getInstance().isValidTaskDataForDoc()) addDataToFax(AppData.getInstance().getTaskDataForDocument().replyToFax, false);
        if (AppData.getInstance().isValidTaskDataForView()) addDataToFax(AppData.getInstance().getTaskDataForView().replyToFax, false);
        if (MultiTaskDataModel.getInstance().isMultiTaskFlow() && MultiTaskDataModel.getInstance().isValidTaskList())
            addDataToFax(((TaskAndAlertModel) MultiTaskDataModel.getInstance().getTaskList().get(0)).replyToFax, false);
    }

    public String getReplyToFaxNums() {
        String faxNums = "";
        // A later source overrides an earlier one: the view task's numbers replace the document
        // task's. The first multi-task entry is used only when both leave the result blank, and
        // the method returns an empty string when no source applies.
        if (AppData.getInstance().isValidTaskDataForDoc()) faxNums = AppData.getInstance().getTaskDataForDocument().replyToFax;
        if (AppData.getInstance().isValidTaskDataForView()) faxNums = AppData.getInstance().getTaskDataForView().replyToFax;

        //If both not valid then add from multi task if available
        if (!TextUtils.isTextValid(faxNums) && MultiTaskDataModel.getInstance().isMultiTaskFlow() && MultiTaskDataModel.getInstance().isValidTaskList())
            faxNums = ((TaskAndAlertModel) MultiTaskDataModel.getInstance().getTaskList().get(0)).replyToFax;

        return faxNums;
    }

    public void addReplyToFaxNumsFTaskList(final String faxNums) {
        // Sends numbers to the add-task recipient list instead of the fax send list.
        addDataToFax(faxNums, true);
    }

    private void addDataToFax(final String faxNums, final boolean forAddTaskFlow) {
        // The numbers are split on Constants.COMMA. Trimming is used only for the blank test, and
        // the piece is passed on exactly as it came from the split. Pieces that are blank or
        // rejected by FaxUtil.isValidFaxNum are skipped, and a number already in the target list
        // is not added twice.
        String[] nums = ("" + faxNums).split(Constants.COMMA);
        if (nums.length > 0) {
            for (String eachNum : nums) {
                if (!TextUtils.isTextValid("" + eachNum.trim()) || !FaxUtil.isValidFaxNum(eachNum)) continue;
                if (forAddTaskFlow) {
                    if (!AddTaskDataModel.getInstance().isAlreadyAdded(eachNum))
                        AddTaskDataModel.getInstance().addNumberToList("", eachNum);
                } else if (!FaxToListModel.getInstance().isAlreadyAdded(eachNum))
                        FaxToListModel.getInstance().addNumberToList("", eachNum);
            }
        }
    }

    //Bulk action
    public void performBulkAction(FragmentActivity activity, String action, String taskIds, OnDoneListener onDoneListener) {
        // Always shows progress. Starting another bulk action before the reply arrives replaces
        // the stored listener.
        mDoneListener = onDoneListener;
        new TaskAndAlertService(activity).performBulkAction(action, taskIds, new CallBack(this, "performBulkCallback"), true);
    }

    /**
     * Reached by name through CallBack. It stores the reply in GeneralModel and fires the listener
     * whatever the response code, then clears it.
     */
    public void performBulkCallback(Object caller, Object response) {
        GeneralModel.getInstance().setList((GeneralModel) response);
        if (mDoneListener != null) {
            mDoneListener.performDone();
            mDoneListener = null;
        }
    }
}
