/*
 * Wraps the radiology endpoints. Each method formats a Urls template with the current user token,
 * and sometimes an id, then passes the URL to the inherited get or post together with the callback
 * and a singleton model instance that receives the parsed response. Reads go through get. Writes
 * send the caller's parameter map through post. No method depends on another having been called
 * first.
 */
package fragments.CCM.Interventions.radiology.services;

import android.app.Activity;

import fragments.CCM.Interventions.models.CCMRadiologyModel;
import fragments.CCM.Interventions.models.OrderFileModel;
import fragments.CCM.Interventions.radiology.models.AddRemarksModel;
import fragments.CCM.Interventions.radiology.models.RadiologySettingsModel;

import java.util.HashMap;

import models.GeneralModel;

import services.BaseService;
import services.CallBack;

import util.utilities.AppData;
import util.utilities.Urls;

public class RadiologyService extends BaseService
{
    /**
     * The activity is handed to BaseService.
     */
    public RadiologyService(Activity context)
    {
        super(context);
    }

    public void getSettings(CallBack callBack, String orderId, String pid, boolean showProgress)
    {
        // The optional encounter and pid pairs start with "&", so the formatted template must
        // already carry a query string. For example, orderId "12" with pid null adds only
        // "&encounter=12".
        String url = String.format(Urls.getRadiologySettingUrl(), AppData.getUserToken());
        if (orderId != null)
            url += "&encounter=" + orderId;
        if (pid != null)
            url += "&pid=" + pid;
        get(url, callBack, RadiologySettingsModel.getInstance(), showProgress);
    }

    public void addRadiologyRemarks(HashMap<String, String> params, CallBack callBack, boolean showProgress)
    {
        String endUrl = String.format(Urls.getAddReviewRemarksUrl(), AppData.getUserToken());
        post(endUrl, params, callBack, AddRemarksModel.getInstance(), showProgress);
    }

    /**
     * unique_id fills a second placeholder after the token, so the delete-remarks template must
     * have two format slots; params still travel in the request body.
     */
    public void deleteRadiologyRemarks(String unique_id, HashMap<String, String> params, CallBack callBack, boolean showProgress)
    {
        String endUrl = String.format(Urls.deleteReviewRamarksUrl(), AppData.getUserToken(), unique_id);
        post(endUrl, params, callBack, GeneralModel.getInstance(), showProgress);
    }


    /**
     * Takes a raw HashMap, so the keys and values are not type-checked here; the response goes to
     * the shared GeneralModel like the other write calls.
     */
    public void addRadiologyResult(HashMap params, CallBack callBack, boolean showProgress)
    {
        String endUrl = String.format(Urls.getAddRadiologyResultUrl(), AppData.getUserToken());
        post(endUrl, params, callBack, GeneralModel.getInstance(), showProgress);
    }


    public void getUnassociatedOrders(String userId, CallBack callBack, boolean showProgress)
    {
        // userId fills the second placeholder, and the response is parsed into the
        // CCMRadiologyModel singleton.
        String endUrl = String.format(Urls.getUnassociatedRadiology(), AppData.getUserToken(), userId);
        get(endUrl, callBack, CCMRadiologyModel.getInstance(), showProgress);
    }


    /**
     * linkOrders and unlinkOrders are built the same way and differ only in the URL template they
     * format.
     */
    public void linkOrders(HashMap params, CallBack callBack, boolean showProgress)
    {
        String endUrl = String.format(Urls.linkWithEncounter(), AppData.getUserToken());
        post(endUrl, params, callBack, GeneralModel.getInstance(), showProgress);
    }


    public void unlinkOrders(HashMap params, CallBack callBack, boolean showProgress)
    {
        String endUrl = String.format(Urls.unlinkWithEncounter(), AppData.getUserToken());
        post(endUrl, params, callBack, GeneralModel.getInstance(), showProgress);
    }

    public void deleteRadiologyResult(HashMap<String, String> params, CallBack callBack, boolean showProgress)
    {
        String endUrl = String.format(Urls.deleteRadiologyResult(), AppData.getUserToken());
        post(endUrl, params, callBack, GeneralModel.getInstance(), showProgress);

    }

    public void getRequisitionReport(String orderId, CallBack callBack, boolean showProgress)
    {

        // Both report calls put orderId after the token and parse into the OrderFileModel
        // singleton.
        String url = String.format(Urls.getRequisitionReportUrl(), AppData.getUserToken(), orderId);
        get(url, callBack, OrderFileModel.getInstance(), showProgress);
    }

    public void getResultReport(String orderId, CallBack callBack, boolean showProgress)
    {

        String url = String.format(Urls.getResultReportUrl(), AppData.getUserToken(), orderId);
        get(url, callBack, OrderFileModel.getInstance(), showProgress);
    }


}
