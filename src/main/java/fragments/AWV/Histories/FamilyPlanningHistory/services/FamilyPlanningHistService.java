/*
 * Sends family planning history requests through the base service, building each URL from a
 * template and the user token. A GET for one patient's history fills the shared history model, and
 * a JSON POST adds an entry, with the reply parsed into the general model.
 */
package fragments.AWV.Histories.FamilyPlanningHistory.services;

import android.app.Activity;

import fragments.AWV.Histories.FamilyPlanningHistory.models.FamilyPlanningHistoryModel;

import models.GeneralModel;

import org.json.JSONObject;

import services.BaseService;
import services.CallBack;

import util.utilities.Urls;

public class FamilyPlanningHistService extends BaseService{

    public FamilyPlanningHistService(Activity act) {
        super(act);
    }

    public void getFamilyPlanningHistory(String pid, CallBack callBack, boolean isShowLoader)
    {
        // The template takes the token first and the patient id second, so the argument order must
        // match it.
        String url= String.format(Urls.getFamilyPlanningHistUrl(),getUserToken(),pid);
        get(url,callBack, FamilyPlanningHistoryModel.getInstance(),isShowLoader);

    }

    public void addFamilyPlanningHistory(JSONObject params, CallBack callBack, boolean isShowLoader)
    {
        String url= String.format(Urls.getAddFamilyPlanningHistUrl(),getUserToken());

        postWithJson(url,params,callBack, GeneralModel.getInstance(),isShowLoader);

    }
}
