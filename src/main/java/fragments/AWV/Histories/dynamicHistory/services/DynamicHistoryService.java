/*
 * Builds request URLs for the dynamic history feature and sends them through BaseService. Each
 * method fills a URL template from Urls with the user token from AppData, plus pid where the
 * endpoint needs it. It then passes that URL together with the matching shared model instance. The
 * form list request is skipped when the same URL was already requested, which is tracked through a
 * static URL in DynamicHistoryFormsUtil.
 */
package fragments.AWV.Histories.dynamicHistory.services;

import android.app.Activity;

import fragments.AWV.Histories.dynamicHistory.models.DynamicHistoryFormListModel;
import fragments.AWV.Histories.dynamicHistory.models.DynamicHistoryListModel;
import fragments.AWV.Histories.dynamicHistory.models.ProviderSpecialityListModel;
import fragments.AWV.Histories.dynamicHistory.utils.DynamicHistoryFormsUtil;

import listener.LoadApiListener;

import models.GeneralModel;

import org.json.JSONObject;

import services.BaseService;
import services.CallBack;

import util.utilities.AppData;
import util.utilities.TextUtils;
import util.utilities.Urls;

public class DynamicHistoryService extends BaseService {

    public DynamicHistoryService(Activity act) {
        super(act);
    }

    public void getDynamicHistoryList(String pid, CallBack cb, boolean isShowProgress) {
        String url = String.format(Urls.getDynamicHistoryListUrl(), AppData.getUserToken(), pid);
        get(url, cb, DynamicHistoryListModel.getInstance(), isShowProgress);
    }

    public void getAddDynamicHistoryFormList(LoadApiListener loadApiListener, CallBack cb, boolean isShowProgress) {
        String url = String.format(Urls.getAddDynamicHistoryFormListUrl(), AppData.getUserToken());
        // A case-insensitive match with the last requested URL means this token's form list was
        // already requested. The listener then only learns whether the shared model holds data,
        // and cb is not called.
        if (TextUtils.areTwoStrEqIgnore(url, DynamicHistoryFormsUtil.sDynamicHUrl)) {
            if (loadApiListener != null) {
                loadApiListener.onLoadData(DynamicHistoryFormListModel.getInstance().isValidData());
            }
        } else {
            // The URL is recorded before the request is sent, so a repeat call made while that
            // request is still pending also takes the cached branch.
            DynamicHistoryFormsUtil.sDynamicHUrl = url;
            get(url, cb, DynamicHistoryFormListModel.getInstance(), isShowProgress);
        }
    }

    public void getSpecialitiesList(CallBack cb, boolean isShowProgress) {
        String url = String.format(Urls.getSpecialitiesListUrl(), AppData.getUserToken());
        get(url, cb, ProviderSpecialityListModel.getInstance(), isShowProgress);
    }

    /**
     * Posts params as a JSON body and passes GeneralModel's shared instance rather than one of the
     * history models.
     */
    public void addDynamicHistory(JSONObject params, String pid, CallBack cb, boolean isShowProgress) {
        String url = String.format(Urls.getAddDynamicHistoryUrl(), AppData.getUserToken(), pid);
        postWithJson(url, params, cb, GeneralModel.getInstance(), isShowProgress);
    }
}
