/*
 * Builds request URLs for patient refusals and hands each call to the inherited BaseService get or
 * postWithJson helper, paired with the singleton model that matches the endpoint. Both listing
 * methods start from the same Urls.getRefusalsListing format, filled with the user token, status
 * and patient id, and then add query parameters. getRefusalsListing remembers the last URL it
 * requested on this instance and skips an identical repeat. getClinicalRefusalsList never skips a
 * request and adds parameters from the shared RefusalsFilterModel singleton.
 */
package util.utilities.RefusalsUtil.services;

import android.app.Activity;

import fragments.encounter.listeners.OnLoadDataListener;

import models.GeneralModel;
import models.Refusals.RefusalsFilterModel;

import org.json.JSONObject;

import services.BaseService;
import services.CallBack;

import util.utilities.AppData;
import util.utilities.RefusalsUtil.models.RefusalsAddModel;
import util.utilities.RefusalsUtil.models.RefusalsListModel;
import util.utilities.RefusalsUtil.models.RefusalsSettingsModel;
import util.utilities.RefusalsUtil.models.SaveRefusalsDataModel;
import util.utilities.TextUtils;
import util.utilities.Urls;

public class RefusalsService extends BaseService {
    /**
     * Last URL requested by getRefusalsListing on this service instance; a new instance starts
     * with no remembered URL.
     */
    private String mReferralUrl = "";

    public RefusalsService(Activity context) {
        super(context);
    }

    public void getRefusalsSettings(String url, CallBack obj, boolean isLoaderRequired) {
        get(url, obj, RefusalsSettingsModel.getInstance(), isLoaderRequired);
    }

    public void deleteRefusal(String Url, JSONObject params, CallBack obj, boolean isLoaderRequired) {
        postWithJson(Url, params, obj, GeneralModel.getInstance(), isLoaderRequired);
    }

    public void saveRefusal(String strUrl, JSONObject params, CallBack obj, boolean isLoaderRequired) {
        postWithJson(strUrl, params, obj, RefusalsAddModel.getInstance(), isLoaderRequired);
    }

    public void saveClinicalRefusal(String Url, JSONObject params, CallBack obj, boolean isLoaderRequired) {
        postWithJson(Url, params, obj, SaveRefusalsDataModel.getInstance(), isLoaderRequired);
    }

    /**
     * mOnLoadListListener is used only when the request is skipped as a repeat and may be null.
     */
    public void getRefusalsListing(OnLoadDataListener mOnLoadListListener, String strPid, String strStatus,
                                   String strPage, CallBack obj, Boolean isLoaderVisible) {
        // Format arguments are token, status and pid in that order, and status goes through
        // TextUtils.getValidText first. Each appended parameter starts with "&", so the formatted
        // URL must already hold a query string.
        String url = String.format(Urls.getRefusalsListing(), AppData.getUserToken(),
                TextUtils.getValidText(strStatus), strPid);

        // For example, strPage "2" adds "&page=2"; an invalid page adds nothing.
        if (TextUtils.isValidValues(strPage)) {
            url = url + "&page=" + strPage;
        }
        // A repeat of the last URL sends no request and reports success through the listener. For
        // example, asking twice for the same pid, status and page hits the network only once.
        if (TextUtils.areTwoStrEqIgnore(mReferralUrl, url)) {
            if (mOnLoadListListener != null) {
                mOnLoadListListener.onLoadSuccess();
            }
            return;
        }
        // The URL is stored before the request is issued, whatever the request's outcome.
        mReferralUrl = url;
        get(url, obj, RefusalsListModel.getInstance(), isLoaderVisible);
    }

    /**
     * Parameters are appended in this order: encounter, page, then any filter values. The last URL
     * is neither checked nor stored here.
     */
    public void getClinicalRefusalsList(String pid, String status, String page, String encounter, CallBack obj, Boolean isLoaderVisible) {
        String url = String.format(Urls.getRefusalsListing(), AppData.getUserToken(), TextUtils.getValidText(status), pid);
        StringBuilder strBuilder = new StringBuilder();
        strBuilder.append(url);

        if (TextUtils.isValidValues(encounter)) {
            strBuilder.append("&encounter=").append(encounter);
        }

        if (TextUtils.isValidValues(page)) strBuilder.append("&page=").append(page);

        // Filters come from the shared RefusalsFilterModel singleton, so values set anywhere in
        // the app apply to this call. The whole block is skipped unless isValidFilters passes, and
        // each parameter also has its own validity check.
        if (RefusalsFilterModel.getInstance().isValidFilters()) {
            if (RefusalsFilterModel.getInstance().isValidDateFrom()) {
                strBuilder.append("&date_from=").append(RefusalsFilterModel.getInstance().dateFrom);
            }
            if (RefusalsFilterModel.getInstance().isValidDateTo()) {
                strBuilder.append("&date_to=").append(RefusalsFilterModel.getInstance().dateTo);
            }
            if (RefusalsFilterModel.getInstance().isValidOrderingProvider()) {
                strBuilder.append("&recorded_by=").append(RefusalsFilterModel.getInstance().orderingProvider.id);
            }

            if (RefusalsFilterModel.getInstance().isValidLab()) {
                strBuilder.append("&lab_ppid=").append(RefusalsFilterModel.getInstance().lab.ppid);
            }
            if (RefusalsFilterModel.getInstance().isValidTest()) {
                strBuilder.append("&test=").append(RefusalsFilterModel.getInstance().code);
            }
            if (RefusalsFilterModel.getInstance().isValidRefusalReason()) {
                strBuilder.append("&refusal_reason=").append(RefusalsFilterModel.getInstance().refusalReason.optionId);
            }
        }
        get(strBuilder.toString(), obj, RefusalsListModel.getInstance(), isLoaderVisible);
    }
}
