/*
 * A singleton that issues the IVR task requests: list, detail, update, open, and update-for-call.
 * Each method builds a URL from a Urls template and the user token, then sends it through a new
 * BaseService. The reply arrives at a public method here whose name is passed as a string to
 * CallBack. That method stores the result in a shared model instance and then notifies the caller.
 * Most requests share one done-listener slot. Call updates use a separate slot that reports
 * success as a boolean.
 */
package fragments.IVR;

import androidx.fragment.app.FragmentActivity;

import fragments.IVR.Model.IVRTaskListModel;
import fragments.IVR.Model.IVRTaskModel;
import fragments.IVR.Model.IvrListFilter;

import interfaces.OnDoneListener;

import listener.LoadApiListener;

import models.GeneralModel;

import org.json.JSONObject;

import services.BaseService;
import services.CallBack;

import util.utilities.AppData;
import util.utilities.Logger;
import util.utilities.TextUtils;
import util.utilities.Urls;
import util.utilities.volley.ServiceUtil;

public class IVRUtil {
    /**
     * The one instance is created eagerly. The private constructor and getInstance keep every
     * caller on it.
     */
    private static final IVRUtil instance = new IVRUtil();
    public static final String IVR_TASK_UPDATE_BROADCAST_KEY = "ivr_task_update_broadcast_key";
    public static final String BUNDLE_TASK_ID = "bundle_key_task_id";
    /**
     * This is one slot shared by list, detail, update and open requests. A new request replaces
     * the listener of one still in flight, and each listener runs at most once.
     */
    private OnDoneListener mOnDoneListener;
    private OnDoneListener mCatListener;
    /**
     * This slot is used only by updateTaskForCall, so it does not disturb the shared done
     * listener.
     */
    private LoadApiListener mOnTaskUpdatedForCallListener;


    public static final String CALL_STATUS_CONNECTED_KEY = "connected";
    public static final String CALL_STATUS_FAILED_KEY = "failed";
    public static final String CALL_STATUS_NOT_RESPONDING_KEY = "not_responding";

    public static final String CALL_STATUS_TITLE_CONNECTED = "Connected";
    public static final String CALL_STATUS_TITLE_NOT_RESPONDED = "Not responded";
    public static final String CALL_STATUS_TITLE_FAILED = "Failed";


    /**
     * To get the status title against each status
     *
     * @param statusKey status
     * @return status title
     */
    public static String getStatusTitle(String statusKey) {
        // A missing or invalid key, or one not listed, returns the empty title. For example,
        // "not_responding" gives "Not responded".
        String title = "";
        if (TextUtils.isValidValues(statusKey)) {
            switch (statusKey) {
                case CALL_STATUS_CONNECTED_KEY:
                    title = CALL_STATUS_TITLE_CONNECTED;
                    break;
                case CALL_STATUS_FAILED_KEY:
                    title = CALL_STATUS_TITLE_FAILED;
                    break;
                case CALL_STATUS_NOT_RESPONDING_KEY:
                    title = CALL_STATUS_TITLE_NOT_RESPONDED;
                    break;
            }
        }
        return title;
    }

    private IVRUtil() {
    }

    public static IVRUtil getInstance() {
        return instance;
    }


    /**
     * To load task list data
     *
     * @param activity  {@link FragmentActivity} instance
     * @param ivrFilter {@link IvrListFilter} instance
     */
    public void loadTaskList(FragmentActivity activity, IvrListFilter ivrFilter, boolean showProgress, CallBack callBack, OnDoneListener onDoneListener) {
        // When a caller supplies its own CallBack, the stored listener is usually null, because
        // load more passes none. That caller then handles the reply itself.
        mOnDoneListener = onDoneListener;
        // Placeholders are filled in order: token, page, lower-cased status filter, assign-to-me
        // as a string, sort field, sort direction, search number and department ids.
        String url = String.format(Urls.getTaskListUrl(), AppData.getUserToken(), ivrFilter.page, ivrFilter.searchFilter.toLowerCase(), TextUtils.getStrForBool(ivrFilter.isAssignToMeChecked), ivrFilter.sortFilter, ivrFilter.sortingFilterType, ivrFilter.searchNumber, ivrFilter.deptIds);
        BaseService baseService = new BaseService(activity);
        // Without a caller CallBack, the reply goes to taskListCallBack. The string must match
        // that method's name.
        baseService.get(url, callBack == null ? new CallBack(this, "taskListCallBack") : callBack, IVRTaskListModel.getInstance(), showProgress);
    }

    public void taskListCallBack(Object object, Object o) {
        // The shared list model is replaced with the parsed reply before the listener runs, so the
        // listener reads fresh data.
        IVRTaskListModel.getInstance().setList((IVRTaskListModel) o);
        invokeListener();
    }

    /**
     * To update task
     *
     * @param activity         {@link FragmentActivity} instance
     * @param params           {@link JSONObject} request parameters
     * @param showProgress     Boolean flag indicate whether to show progress or not
     * @param onLoadApiListener {@link OnDoneListener} callback
     */
    public void updateTask(FragmentActivity activity, JSONObject params, boolean showProgress, OnDoneListener onLoadApiListener) {
        // The update reply is stored in the shared IVRTaskModel by updateTaskCallBack.
        mOnDoneListener = onLoadApiListener;
        String url = Urls.updateTaskUrl();
        url = String.format(url, AppData.getUserToken());
        BaseService baseService = new BaseService(activity);
        baseService.postWithJson(url, params, new CallBack(this, "updateTaskCallBack"), IVRTaskModel.getInstance(), showProgress);
    }

    public void updateTaskCallBack(Object obj, Object data) {
        IVRTaskModel.getInstance().setList((IVRTaskModel) data);
        invokeListener();
    }

    private void invokeListener() {
        if (mOnDoneListener != null) {
            // The listener is cleared after it runs, so a later reply cannot call it a second
            // time.
            mOnDoneListener.performDone();
            mOnDoneListener = null;
        }
    }

    /**
     * To get ivr task detail
     *
     * @param activity         {@link FragmentActivity} instance
     * @param id               Task id
     * @param showProgress     Not used; the detail always loads without progress
     * @param onLoadApiListener {@link OnDoneListener} callback
     */
    public void getIvrTaskDetail(FragmentActivity activity, String id, boolean showProgress, OnDoneListener onLoadApiListener) {
        try {
            mOnDoneListener = onLoadApiListener;
            String url = String.format(Urls.taskDetailUrl(), AppData.getUserToken(), id);
            BaseService baseService = new BaseService(activity);
            // Any exception while building the URL or sending is logged and the listener is not
            // called.
            baseService.get(url, new CallBack(this, "taskDetailCallBack"), IVRTaskModel.getInstance(), false);
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    public void taskDetailCallBack(Object obj, Object o) {
        IVRTaskModel.getInstance().setList((IVRTaskModel) o);
        invokeListener();
    }

    public void callOpenTask(FragmentActivity activity, String id, OnDoneListener onDoneListener) {
        try {
            mOnDoneListener = onDoneListener;
            String url = Urls.updateOpenTaskUrl();
            url = String.format(url, AppData.getUserToken());
            JSONObject params = new JSONObject();
            // The only body field is the task id. The reply fills the shared GeneralModel, and
            // callers check it through ServiceUtil.isGeneralCodeValid.
            params.put("id", id);
            BaseService baseService = new BaseService(activity);
            // Progress is always shown for this request.
            baseService.postWithJson(url, params, new CallBack(this, "openTaskCallBack"), GeneralModel.getInstance(), true);
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    public void openTaskCallBack(Object obj, Object data) {
        GeneralModel.getInstance().setList((GeneralModel) data);
        invokeListener();
    }

    public void updateTaskForCall(FragmentActivity act, String taskId, String status, String callSid, boolean showProgress, LoadApiListener onLoadApiListener) {
        mOnTaskUpdatedForCallListener = onLoadApiListener;
        String url = Urls.updateTaskForCallUrl();
        url = String.format(url, AppData.getUserToken());
        JSONObject params = new JSONObject();
        // A failure while adding a field is logged, and the request is still sent with whatever
        // fields were set.
        try {
            params.put("id", taskId);
            params.put("note_status", status);
            params.put("call_sid", callSid);
        } catch (Exception e) {
            Logger.logException(e);
        }
        BaseService baseService = new BaseService(act);
        baseService.postWithJson(url, params, new CallBack(this, "updateTaskForCallCallBack"), IVRTaskModel.getInstance(), showProgress);
    }

    public void updateTaskForCallCallBack(Object obj, Object data) {
        IVRTaskModel.getInstance().setList((IVRTaskModel) data);
        if (mOnTaskUpdatedForCallListener != null) {
            // The caller gets true only when the stored response code is valid. The slot is then
            // cleared so it fires once.
            mOnTaskUpdatedForCallListener.onLoadData(ServiceUtil.isValidCode(IVRTaskModel.getInstance().response.code));
            mOnTaskUpdatedForCallListener = null;
        }
    }
}
