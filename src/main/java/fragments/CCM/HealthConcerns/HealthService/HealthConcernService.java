/*
 * Builds the request URLs and JSON bodies for four calls: reading health status options, listing a
 * patient's health concerns, saving one concern, and deleting one. Each call is handed to the
 * inherited get or postWithJson, together with the model singleton that receives the parsed
 * response. Every URL comes from a Urls template filled by String.format, with the user token
 * first and then the caller's arguments in the template's order. The save request reads all its
 * fields from the AddHealthConcernModel singleton, so callers must fill that model before calling
 * addHealthConcern.
 */
package fragments.CCM.HealthConcerns.HealthService;

import android.app.Activity;

import fragments.CCM.HealthConcerns.models.AddHealthConcernModel;
import fragments.CCM.HealthConcerns.models.ConcernDataModel;
import fragments.CCM.HealthConcerns.models.HealthConcernListModel;
import fragments.CCM.HealthConcerns.models.HealthStatusListModel;

import models.GeneralModel;

import org.json.JSONArray;
import org.json.JSONObject;

import services.BaseService;
import services.CallBack;

import util.utilities.AppData;
import util.utilities.DateTimeUtil;
import util.utilities.Logger;
import util.utilities.TextUtils;
import util.utilities.Urls;
import util.utilities.listAdapterUtil.ListUtil;

public class HealthConcernService extends BaseService {

    public HealthConcernService(Activity activity) {
        super(activity);
    }

    /**
     * health status list
     *
     * @param callBack
     * @param showProgress
     */
    public void getHealthStatusList(CallBack callBack, boolean showProgress) {
        try {
            String url = Urls.getHealthStatusUrl();
            // The template needs a placeholder for the token. Any failure while building the
            // request is caught below and only logged, so no request is sent and the callback is
            // not called from here.
            url = String.format(url, AppData.getUserToken());
            get(url, callBack, HealthStatusListModel.getInstance(), showProgress);
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * health concern list user
     *
     * @param callBack
     * @param pid
     * @param fromPage
     * @param showProgress
     */
    public void getConcernList(CallBack callBack, String pid, String fromPage, boolean showProgress) {
        String url = Urls.getConcernListUrl();
        // The arguments go in the order token, pid, fromPage, which has to match the placeholder
        // order in the template. This method has no try/catch, so a formatting exception reaches
        // the caller.
        url = String.format(url, AppData.getUserToken(), pid, fromPage);
        get(url, callBack, HealthConcernListModel.getInstance(), showProgress);
    }

    /**
     * add/ update health concern
     *
     * @param callBack
     * @param pid
     * @param concernId
     * @param showProgress
     */
    public void addHealthConcern(CallBack callBack, String pid, String concernId, boolean showProgress) {
        try {
            String url = Urls.addConcernUrl();
            // The template takes five values: the token, pid, and three fixed arguments given
            // here.
            url = String.format(url, AppData.getUserToken(), pid, "", "1", "");
            JSONObject param = new JSONObject();

            // The id key is put into the body only when concernId is non-empty, so a blank id
            // leaves it out.
            if (TextUtils.isTextValid(concernId))
                param.put("id", concernId);
            param.put("health_status", AddHealthConcernModel.getInstance().healthStatus);
            // The concerns array is added only when the model's list is valid. Each entry copies
            // concern, status and id from one model item.
            if (ListUtil.isValidArrayList(AddHealthConcernModel.getInstance().concerns)) {
                JSONArray jsonArray = new JSONArray();
                for (ConcernDataModel.Concern concern : AddHealthConcernModel.getInstance().concerns) {
                    JSONObject optionObj = new JSONObject();
                    optionObj.put("concern", concern.concern);
                    optionObj.put("status", concern.status);
                    optionObj.put("id", concern.id);
                    jsonArray.put(optionObj);
                }
                param.put("concerns", jsonArray);
            }
            // The stored date is converted by DateTimeUtil.getServerDate before it is sent.
            param.put("concern_date", DateTimeUtil.getServerDate(AddHealthConcernModel.getInstance().date));

            postWithJson(url, param, callBack, AddHealthConcernModel.getInstance(), showProgress);
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * delete health concern for logged in user
     *
     * @param callBack
     * @param pid
     * @param id
     * @param encId
     * @param showProgress
     */
    public void delHealthConcern(CallBack callBack, String pid, String id, String encId, boolean showProgress) {
        try {
            String url = Urls.deleteHealthConcern();
            url = String.format(url, AppData.getUserToken(), pid, id, encId);
            get(url, callBack, GeneralModel.getInstance(), showProgress);
        } catch (Exception e) {
            Logger.logException(e);
        }
    }
}
