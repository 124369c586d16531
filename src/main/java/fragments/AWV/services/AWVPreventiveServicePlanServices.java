/*
 * Loads the AWV preventive service plan into the shared AWVPreventiveServicePlanModel and posts
 * new prevention plan entries as JSON, with the reply going to the shared GeneralModel.
 */
package fragments.AWV.services;

import android.app.Activity;

import fragments.AWV.PreventiveServicePlan.models.AWVPreventiveServicePlanModel;

import models.GeneralModel;

import org.json.JSONObject;

import services.BaseService;
import services.CallBack;

import util.utilities.AppData;
import util.utilities.Logger;
import util.utilities.Urls;

public class AWVPreventiveServicePlanServices extends BaseService {
    public AWVPreventiveServicePlanServices(Activity act) {
        super(act);
    }

    public void getPreventivePlan(final String pid, final String encounter, final CallBack callBack, boolean showProgress) {

        // Arguments fill the URL in the order token, selected practice id, pid, encounter, so a
        // practice must already be selected in AppData.
        String url = String.format(Urls.getAWVPreventiveServicePlanUrl(),
                AppData.getUserToken(), AppData.getInstance().getSelectedPractice().id, pid, encounter);

        get(url, callBack, AWVPreventiveServicePlanModel.getInstance(), showProgress);
    }

    public void addPreventionPlanService(JSONObject jsonObject, CallBack callBack, boolean showProgress) {
        String url = String.format(Urls.addPreventionPlanUrl(), AppData.getUserToken());
        // Logs the whole request body before it is posted.
        Logger.log("Prevention Plan Services Object: " + jsonObject);
        postWithJson(url, jsonObject, callBack, GeneralModel.getInstance(), showProgress);
    }
}
