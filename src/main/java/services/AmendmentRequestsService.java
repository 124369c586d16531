/*
 * Fetches amendment request lists and details and posts processing decisions, each through a Urls
 * template filled with the user token first.
 */
package services;

import android.app.Activity;

import fragments.Request.AmendmentDetailsModel;
import fragments.Request.AmendmentsListModel;

import models.GeneralModel;

import org.json.JSONObject;

import util.utilities.AppData;
import util.utilities.Urls;

public class AmendmentRequestsService extends BaseService {

    public AmendmentRequestsService(Activity context) {
        super(context);
    }

    public void getAmendmentList(String type, String status, String page, CallBack callBack, boolean isShowProgress) {
      String serviceURL=String.format(Urls.getAmendementListingUrl(), AppData.getUserToken(), type, status);
      // The page is appended after formatting, so the template must already hold a query; page 3
      // adds '&page=3'. Results go to the pending-list instance whatever type or status is
      // requested.
      serviceURL= serviceURL+"&page="+page;
      get(serviceURL,callBack, AmendmentsListModel.getPendingInstance(),isShowProgress);

    }

    public void getLastAmendmentRequest(String pid, CallBack callBack, boolean isShowProgress) {
        // The latest request and the lookup by id share AmendmentDetailsModel's instance, so both
        // load into the same model.
        String serviceURL=String.format(Urls.getLastAmendmentRequestUrl(), AppData.getUserToken(), pid);
        get(serviceURL,callBack, AmendmentDetailsModel.getInstance(),isShowProgress);
    }

    public void getAmendmentRequestById(String pid, String id, CallBack callBack, boolean isShowProgress) {
        String serviceURL = String.format(Urls.getAmendmentRequestByIdUrl(), AppData.getUserToken(), pid, id);
        get(serviceURL,callBack, AmendmentDetailsModel.getInstance(),isShowProgress);
    }

    public void processAmendmentRequest(JSONObject body, CallBack callBack, boolean isShowProgress) {
        // The caller supplies the whole JSON body; only the token is added, in the URL.
        String url=String.format(Urls.getProcessAmendementRequestUrl(), AppData.getUserToken());
        postWithJson(url, body, callBack, GeneralModel.getInstance(), isShowProgress);
    }
}
