/*
 * Builds each endpoint URL from a Urls template and the user's token, then hands it to BaseService
 * get or postWithJson together with the shared model the reply should fill. The addable form list
 * is cached by URL: the last requested URL is kept in DynamicFormsUtil.sDynamicScFormUrl, and a
 * repeat request skips the network and only reports whether the held list is valid. Share and
 * save-answer replies go into GeneralModel, and new screenings into AddScreeningCallBackModel.
 */
package fragments.dynamicScreening.services;

import android.app.Activity;

import fragments.dynamicForms.DynamicFormsUtil;
import fragments.dynamicScreening.models.AddScreeningCallBackModel;
import fragments.dynamicScreening.models.DynamicScreeningFormListModel;
import fragments.dynamicScreening.models.DynamicScreeningListModel;
import fragments.dynamicScreening.models.PediatricsListModel;

import listener.LoadApiListener;

import models.GeneralModel;

import org.json.JSONObject;

import services.BaseService;
import services.CallBack;

import util.utilities.AppData;
import util.utilities.TextUtils;
import util.utilities.Urls;

public class DynamicScreeningService extends BaseService {

    public DynamicScreeningService(Activity act) {
        super(act);
    }

    public void getDynamicScreeningList(String patientId, CallBack callBack, boolean showLoader) {
        // The template takes the token first and the patient id second.
        String url = String.format(Urls.getDynamicScreeningListUrl(), AppData.getUserToken(), patientId);
        get(url, callBack, DynamicScreeningListModel.getInstance(), showLoader);
    }

    public void getAddDynamicScreeningFormList(LoadApiListener listener, String ageInDays, CallBack callBack, boolean showLoader) {
        String url = String.format(Urls.getAddDynamicScreeningFormListUrl(), AppData.getUserToken());
        // The age is appended only when valid, so each age gives a different URL and cache key;
        // for "365" the URL ends in "&patient_age_in_days=365".
        if (TextUtils.isValidValues(ageInDays)) {
            url += "&patient_age_in_days=" + ageInDays;
        }
        // Same request as the last one: reuse the loaded list instead of calling the service again
        if (TextUtils.areTwoStrEqIgnore(url, DynamicFormsUtil.sDynamicScFormUrl)) {
            // On this path callBack is not used; with a null listener the call does nothing.
            if (listener != null) {
                listener.onLoadData(DynamicScreeningFormListModel.getInstance().isValidData());
            }
            return;
        }
        // The URL is recorded before the request goes out, so a repeat call takes the cached path
        // even if this request has not finished or has failed.
        DynamicFormsUtil.sDynamicScFormUrl = url;
        get(url, callBack, DynamicScreeningFormListModel.getInstance(), showLoader);
    }

    public void addDynamicScreening(JSONObject jsonObject, CallBack callBack, boolean showLoader) {
        String url = String.format(Urls.getAddDynamicScreeningUrl(), AppData.getUserToken());
        postWithJson(url, jsonObject, callBack, AddScreeningCallBackModel.getInstance(), showLoader);
    }

    public void shareDynamicScreening(JSONObject jsonObject, CallBack callBack, boolean showLoader) {
        String url = String.format(Urls.getShareDynamicScreeningUrl(), AppData.getUserToken());
        postWithJson(url, jsonObject, callBack, GeneralModel.getInstance(), showLoader);
    }

    public void getPediatricsList(String screeningId, CallBack callBack, boolean showLoader) {
        // Uses the inherited getUserToken here rather than AppData.getUserToken.
        String url = String.format(Urls.getPediatricsListUrl(), getUserToken(), screeningId);
        get(url, callBack, PediatricsListModel.Companion.getInstance(), showLoader);
    }

    public void addAnswers(JSONObject jsonObject, CallBack callBack, boolean showLoader) {
        String url = String.format(Urls.getSaveAnswersUrl(), getUserToken());
        postWithJson(url, jsonObject, callBack, GeneralModel.getInstance(), showLoader);
    }
}
