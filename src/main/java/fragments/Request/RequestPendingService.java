package fragments.Request;

import android.app.Activity;

import models.GeneralModel;

import org.json.JSONException;
import org.json.JSONObject;

import services.BaseService;
import services.CallBack;

import util.utilities.AppData;
import util.utilities.Logger;
import util.utilities.TextUtils;
import util.utilities.Urls;

/**
 * Pending Request Service class.
 */
public class RequestPendingService extends BaseService {
    public RequestPendingService(Activity context) {
        super(context);
    }

    /**
     * Get pending request list.
     *
     * @param callBack       the callback instance
     * @param isShowProgress the progress flag
     */
    public void getPendingRequestList(CallBack callBack, boolean isShowProgress) {
        // "&pending_approval=1" is appended, so the formatted URL must already carry a query
        // string. The response is parsed into the RequestPendingListModel singleton.
        String url = String.format(Urls.getPendingCareGiverRequestUrl(), AppData.getUserToken()) + "&pending_approval=1";
        get(url, callBack, RequestPendingListModel.getInstance(), isShowProgress);
    }

    /**
     * Set Pending Request status.
     *
     * @param actionToApprove true to approve the request, false to reject it
     * @param requestId       the request id
     * @param rejectReason    the reject reason
     * @param callBack        the callback instance
     * @param isShowProgress  the progress flag
     */
    public void setPendingRequestStatus(boolean actionToApprove, String requestId, String rejectReason, CallBack
            callBack, boolean isShowProgress) {
        JSONObject mJsonObject = new JSONObject();
        try {
            // reject_reason is sent only when a valid value is given, so approvals can pass none.
            if (TextUtils.isValidValues(rejectReason)) {
                mJsonObject.put("reject_reason", rejectReason);
            }
            mJsonObject.put("request_id", requestId);
        } catch (JSONException e) {
            Logger.logException(e);
        }
        // Approve and reject go to separate endpoints, and both are formatted with the user token.
        String statusUrl = actionToApprove ? String.format(Urls.getApprovedCareGiverUrl(), AppData.getUserToken()) :

                String.format(Urls.getRejectCareGiverUrl(), AppData.getUserToken());
        // The response is parsed into the GeneralModel singleton.
        postWithJson(statusUrl, mJsonObject, callBack, GeneralModel.getInstance(), isShowProgress);
    }
}
