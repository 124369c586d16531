/*
 * Makes the three shared-data REST calls: listing batches by status, preparing data, and sending
 * shared data as a message. Each call builds its URL by filling a template from Urls, starting
 * with the user token. It then hands the URL, callback, parse target and progress flag to
 * BaseService get or postWithJson. Any exception is logged and not rethrown, so callers see no
 * error.
 */
package fragments.CCM.sharedData;

import android.app.Activity;

import org.json.JSONObject;

import services.BaseService;
import services.CallBack;

import util.utilities.AppData;
import util.utilities.Logger;
import util.utilities.Urls;
import util.utilities.enumUtil.ShareDataStatusEnum;

public class ShDataService extends BaseService {

    public ShDataService(Activity act) {
        super(act);
    }

    /**
     * The template is filled in the order token, patient pid, status name; with PROCESSING or
     * PROCESSED the status's toString is what reaches the server.
     */
    public void getProcessList(ShareDataStatusEnum shareDataStatusEnum, String patientPid, CallBack callback, Object entityClass, boolean isProgress) {
        try {
            get(String.format(Urls.getShareDataBatchListUrl(), AppData.getUserToken(), patientPid, shareDataStatusEnum.toString()),
                    callback, entityClass, isProgress);
        } catch (Exception e) {
            // If this exception keeps the callback from running, the calling list fragment's
            // mLoadingData stays true and its later fetches are skipped.
            Logger.logException(e);
        }
    }

    public void processShareData(JSONObject jsonObject, CallBack callback, Object entityClass, boolean isProgress) {
        try {
            // Posts the JSON body to the prepare-data URL, whose template takes only the user
            // token.
            postWithJson(String.format(Urls.getPrepareDataUrl(), AppData.getUserToken()), jsonObject, callback, entityClass, isProgress);
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    public void sendShDataAsMsg(JSONObject jsonObject, CallBack callback, Object entityClass, boolean isProgress) {
        try {
            // Same pattern as the prepare call, posting to the send-as-message URL.
            postWithJson(String.format(Urls.sendMsgFShDataUrl(), AppData.getUserToken()), jsonObject, callback, entityClass, isProgress);
        } catch (Exception e) {
            Logger.logException(e);
        }
    }
}
