/*
 * Fetches a patient's AWV care plan and links or unlinks care plan entries over the network
 * through BaseService. Fetch results go to the shared AWVCarePlanModel, and link and unlink
 * results go to the shared GeneralModel. Link and unlink first show a confirmation dialog on the
 * stored FragmentActivity, and the POST is built and sent only after the user picks the confirm
 * option.
 */
package fragments.AWV.services;

import androidx.fragment.app.FragmentActivity;

import fragments.AWV.models.AWVCarePlanModel;

import interfaces.DialogOptionCallBack;

import models.GeneralModel;

import org.json.JSONObject;

import services.BaseService;
import services.CallBack;

import util.utilities.AppData;
import util.utilities.DialogUtil;
import util.utilities.TextUtils;
import util.utilities.Urls;

public class AWVCarePlanService extends BaseService {

    /**
     * The %s receives the item type named by the caller; for example, type "goals" gives "Do you
     * want to link selected goals?".
     */
    private final String LINK_DIALOG_MSG = "Do you want to link selected %s?";
    private final String UN_LINK_DIALOG_MSG = "Do you want to unlink selected %s?";
    private FragmentActivity mContext;

    public AWVCarePlanService(FragmentActivity act) {
        super(act);
        mContext = act;
    }

    public void getAWCarePlan(final String pid, final String encounter, final CallBack callBack, boolean showProgress) {

        // Format arguments go in the order pid, user token, encounter, matching the placeholders
        // in Urls.getAWCarePlanUrl.
        String url = String.format(Urls.getAWCarePlanUrl(), pid, AppData.getUserToken(), encounter);
        get(url, callBack, AWVCarePlanModel.getInstance(), showProgress);
    }

    /**
     * The type string goes into the message as given, while unLinkAWVCarePlan first passes it
     * through TextUtils.getFormatText. The URL and user token are read when the user confirms, not
     * when this method is called.
     */
    public void linkAWVCarePlan(String type, final JSONObject param, final CallBack callBack, final boolean showProgress) {
        shownConformationDialog(String.format(LINK_DIALOG_MSG, type), new DialogConfirmationListener() {
            @Override
            public void performAction() {
                String url = String.format(Urls.awvLinkCarePlanUrl(), AppData.getUserToken());
                postWithJson(url, param, callBack, GeneralModel.getInstance(), showProgress);
            }
        });
    }

    public void unLinkAWVCarePlan(String type, final JSONObject param, final CallBack callBack, final boolean showProgress) {
        shownConformationDialog(String.format(UN_LINK_DIALOG_MSG, TextUtils.getFormatText(type)), new DialogConfirmationListener() {
            @Override
            public void performAction() {
                String url = String.format(Urls.awvUnLinkCarePlanUrl(), AppData.getUserToken());
                postWithJson(url, param, callBack, GeneralModel.getInstance(), showProgress);
            }
        });

    }

    /*****************  Util Methods **********************/

    private interface DialogConfirmationListener {
        void performAction();
    }

    /**
     * Any choice other than DialogUtil.CONFIRM_YES does nothing, so on cancel no request is made
     * and the CallBack is never invoked.
     */
    private void shownConformationDialog(String msg, final DialogConfirmationListener confirmationListener) {
        DialogUtil.showConformationDialog(mContext, DialogUtil.CONFIRM, msg, new DialogOptionCallBack() {
            @Override
            public void passClickedPosition(int index) {
                if (index == DialogUtil.CONFIRM_YES) {
                    confirmationListener.performAction();
                }
            }
        });
    }
}
