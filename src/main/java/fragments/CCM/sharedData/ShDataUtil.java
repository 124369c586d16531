/*
 * Holds the shared-data feature's display strings and broadcast keys, plus helpers that act on
 * shared-data responses outside any one screen. getUpdatedLists sends three list requests
 * (processing, processed, shared) at once. Each callback stores its response in the matching
 * singleton model and, when the code is valid, broadcasts that list's count through
 * LocalBroadcastManager so badges can update. sendShDataMsg posts a shared-data item as a chat
 * message and, on success, returns to the patient chat screen. getSizeStr turns a byte count into
 * a KB, MB or GB label.
 */
package fragments.CCM.sharedData;

import activities.MainActivity;

import android.content.Intent;

import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import communication.fragments.patientMessage.PatientSingleChatFragment;

import fragments.CCM.sharedData.models.ShDataProcessedListModel;
import fragments.CCM.sharedData.models.ShDataProcessingListModel;
import fragments.CCM.sharedData.models.ShDataSharedListModel;

import models.GeneralModel;

import org.json.JSONException;
import org.json.JSONObject;

import services.CallBack;

import util.utilities.AppData;
import util.utilities.TextUtils;
import util.utilities.ToastUtil;
import util.utilities.Util;
import util.utilities.enumUtil.ShareDataStatusEnum;
import util.utilities.volley.ServiceUtil;

public class ShDataUtil {

    /**
     * Eager singleton: every CallBack created here targets this one instance, so all list
     * callbacks read the same mActivity.
     */
    private static final ShDataUtil _instance = new ShDataUtil();
    private FragmentActivity mActivity;

    /**
     * Display strings for the shared-data screens' titles, labels and messages.
     */
    public static final String SELECT_LABS = "Select Labs";
    public static final String ORDER_REQUEST_DATA = "Order Request Data";
    public static final String EMPTY_SELECT_DATA = "Please select patient data to request";
    public static final String CLINICAL_RECORDS = "Clinical Records";
    public static final String LAB_RESULTS = "Lab Results";
    public static final String DOCUMENTS = "Documents";
    public static final String ENCOUNTERS = "Encounters";
    public static final String REFERRALS = "Referrals";
    public static final String BILLING_DATA = "Billing Data";
    public static final String PATIENT_DATA = "Patient Data";
    public static final String ATTACH_LAB_RESULTS = "Attach Lab Results";
    public static final String ATTACH_DOCUMENTS = "Attach Documents";
    public static final String ATTACH_ENCOUNTER = "Attach Encounter";
    public static final String ATTACH_REFERRALS = "Attach Referrals";
    public static final String ATTACH_BILLING_DATA = "Attach Billing Data";
    public static final String SHARE_DATA_REQUEST_SUBMITTED_SUCCESSFULLY = "Share Data request submitted successfully";
    public static final String UPLOAD = "Upload";
    public static final String UPLOADS = "Uploads";
    public static final String PROCESSING = "Processing";
    public static final String PROCESSED = "Processed";
    public static final String SHARED = "Shared";

    /**
     * Each of these three keys is both the broadcast action and the name of the int extra carrying
     * the count.
     */
    public static final String PROCESSING_COUNT = "processing_count";
    public static final String PROCESSED_COUNT = "processed_count";
    public static final String SHARED_COUNT = "shared_count";

    private ShDataUtil() {
    }

    public static ShDataUtil getInstance() {
        return _instance;
    }

    /**
     * Builds the message body with the current user as sender_id and message_type fixed to
     * "message". It then sends it through a service bound to the main activity, with a progress
     * bar shown. A JSONException from put reaches the caller.
     */
    public void sendShDataMsg(String uuid, String pid) throws JSONException {
        JSONObject object = new JSONObject();
        object.put("uuid", uuid);
        object.put("sender_id", AppData.getUserId());
        object.put("pid", pid);
        object.put("message_type", "message");
        new ShDataService(MainActivity.sMainInstance).sendShDataAsMsg(object, new CallBack(this, "sendShDataMsgCallBack"), GeneralModel.getInstance(), true);
    }

    /**
     * The three requests run independently with no progress bar, so their callbacks may arrive in
     * any order; each one touches only its own model and badge.
     */
    public void getUpdatedLists(FragmentActivity mActivity) {
        // Kept for the badge broadcasts sent from the list callbacks
        this.mActivity = mActivity;
        ShDataService mShDataService = new ShDataService(mActivity);
        mShDataService.getProcessList(ShareDataStatusEnum.PROCESSING, AppData.getInstance().getPatPid(), new CallBack(this, "getProcessingListCallBack"), ShDataProcessingListModel.getInstance(), false);

        mShDataService.getProcessList(ShareDataStatusEnum.PROCESSED, AppData.getInstance().getPatPid(), new CallBack(this, "getProcessedListCallBack"), ShDataProcessedListModel.getInstance(), false);

        mShDataService.getProcessList(ShareDataStatusEnum.SHARED, AppData.getInstance().getPatPid(), new CallBack(this, "getSharedListCallBack"), ShDataSharedListModel.getInstance(), false);


    }

    /**
     * Returns to PatientSingleChatFragment only when the general response code is valid; the
     * server message is toasted either way.
     */
    public void sendShDataMsgCallBack(Object object, Object model) {
        GeneralModel.getInstance().setList((GeneralModel) model);
        if (ServiceUtil.isGeneralCodeValid())
            Util.popupUntilPassingFragment(MainActivity.sMainInstance, PatientSingleChatFragment.class.getName());

        ToastUtil.getInstance().showToast(MainActivity.sMainInstance, GeneralModel.getInstance().response.message, true);
    }

    /**
     * Unlike the shared-list fragment, these callbacks broadcast a badge only when the response
     * code is valid, so a failed refresh sends no badge update.
     */
    public void getProcessingListCallBack(Object object, Object model) {
        ShDataProcessingListModel.getInstance().setList((ShDataProcessingListModel) model);
        if (ServiceUtil.isValidCode("" + ShDataProcessingListModel.getInstance().response.code)) {
            updateShDataBadgeProcessing(mActivity, ShDataProcessingListModel.getInstance().getMetaCount());
        }
    }

    public void getProcessedListCallBack(Object object, Object model) {

        ShDataProcessedListModel.getInstance().setList((ShDataProcessedListModel) model);
        if (ServiceUtil.isValidCode("" + ShDataProcessedListModel.getInstance().response.code)) {
            updateShDataBadgeProcessed(mActivity, ShDataProcessedListModel.getInstance().getMetaCount());
        }
    }

    public void getSharedListCallBack(Object object, Object model) {
        ShDataSharedListModel.getInstance().setList((ShDataSharedListModel) model);

        if (ServiceUtil.isValidCode("" + ShDataSharedListModel.getInstance().response.code)) {
            updateShDataBadgeShared(mActivity, ShDataSharedListModel.getInstance().getMetaCount());
        }
    }

    /**
     * The broadcast stays within the app; a receiver registered for PROCESSING_COUNT reads the
     * count from the extra of the same name.
     */
    public static void updateShDataBadgeProcessing(FragmentActivity act, int msgCount) {
        Intent intent = new Intent(ShDataUtil.PROCESSING_COUNT);
        intent.putExtra(ShDataUtil.PROCESSING_COUNT, msgCount);
        LocalBroadcastManager.getInstance(act).sendBroadcast(intent);
    }

    public static void updateShDataBadgeProcessed(FragmentActivity act, int msgCount) {
        Intent intent = new Intent(ShDataUtil.PROCESSED_COUNT);
        intent.putExtra(PROCESSED_COUNT, msgCount);
        LocalBroadcastManager.getInstance(act).sendBroadcast(intent);
    }

    public static void updateShDataBadgeShared(FragmentActivity act, int msgCount) {
        Intent intent = new Intent(ShDataUtil.SHARED_COUNT);
        intent.putExtra(SHARED_COUNT, msgCount);
        LocalBroadcastManager.getInstance(act).sendBroadcast(intent);
    }

    /**
     * Treats the input as bytes and always divides by 1024 once. It then moves to MB and then GB
     * only while the value exceeds 1024; GB is the largest unit. For example, "1572864" gives 1536
     * KB, then "1.50 MB", and "500" gives "0.49 KB".
     */
    public static String getSizeStr(String fileSize) {
        double val = TextUtils.getDoubleValue(fileSize);
        val /= 1024;
        String type = " KB";

        // Strictly greater than: exactly 1048576 bytes stays as "1024.00 KB".
        if (val > 1024) {
            val /= 1024;
            type = " MB";
        }

        if (val > 1024) {
            val /= 1024;
            type = " GB";
        }

        // String.format uses the default locale, so the decimal separator may be a comma on some
        // devices.
        return String.format("%.2f", val) + type;
    }

}
