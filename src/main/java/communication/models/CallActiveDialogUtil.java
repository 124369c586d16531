/*
 * Singleton that asks the server which of the given chat dialogs have an active call session.
 * Before each request it clears the cached CallInProgressModel and ChatUserListModel. It then
 * builds a URL from the user token and the dialog IDs and passes it to BaseService, with the
 * callback and the CallInProgressModel instance as the target model.
 */
package communication.models;

import activities.DocToMeApplication;

import androidx.fragment.app.FragmentActivity;

import talleVia.utils.AppUrls;
import talleVia.utils.OpenVidManager;

import services.BaseService;
import services.CallBack;

import util.utilities.AppData;
import util.utilities.NetworkUtil;

public class CallActiveDialogUtil {
    private final String TAG = CallActiveDialogUtil.class.getName();
    private static final CallActiveDialogUtil ourInstance = new CallActiveDialogUtil();

    public static CallActiveDialogUtil getInstance() {
        return ourInstance;
    }

    private CallActiveDialogUtil() {
    }

    /**
     * Returns without any request, and without calling callBack, in four cases: no internet,
     * OpenVidManager reports isNotCheckout for these IDs, activity is null, or the app is in the
     * background.
     */
    public void fetchCallActiveDialog(final FragmentActivity activity, String dialogIDs, CallBack callBack) {
        if (!NetworkUtil.isInternetConnected(activity)) {
            return;
        }
        if (OpenVidManager.getInstance().isNotCheckout(dialogIDs)) {
            return;
        }
        if (activity != null && !DocToMeApplication.prefs.isAppInBackground()) {
            CallInProgressModel.getInstance().onClearData();
            ChatUserListModel.getInstance().onClearData();
            // The format string from getActiveSessions takes the user token first and the dialog
            // IDs second.
            String fetchCallUrl = String.format(AppUrls.getActiveSessions(), AppData.getUserToken(), dialogIDs);
            new BaseService(activity).get(fetchCallUrl, callBack, CallInProgressModel.getInstance(), false);
        }
    }
}
