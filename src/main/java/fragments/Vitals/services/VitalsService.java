/*
 * Wraps the vitals endpoints. Each method formats a Urls template with the user token and any
 * patient id. It then passes the request to an inherited get, post, postWithJson or multipart
 * helper, naming the shared model instance to fill and the CallBack to report to. Metadata and
 * rule requests remember their last URL in VitalsUtil static fields. An identical repeat skips the
 * network and tells the LoadApiListener to continue instead.
 */
package fragments.Vitals.services;

import android.app.Activity;

import fragments.DirectMessaging.Models.DUploadFileModel;
import fragments.Vitals.models.AddVitalsResponseModel;
import fragments.Vitals.models.GrowthChartDataModel;
import fragments.Vitals.models.GrowthChartSettingsModel;
import fragments.Vitals.models.LastPreWeightModel;
import fragments.Vitals.models.VitalsListModel;
import fragments.Vitals.models.VitalsMetaModel;
import fragments.Vitals.models.VitalsRuleModel;
import fragments.Vitals.util.VitalsUtil;

import java.util.ArrayList;
import java.util.HashMap;

import listener.LoadApiListener;

import models.GeneralModel;
import models.Patient;

import org.json.JSONObject;

import services.BaseService;
import services.CallBack;

import util.utilities.AppData;
import util.utilities.Logger;
import util.utilities.TextUtils;
import util.utilities.Urls;

public class VitalsService extends BaseService {

    public VitalsService(Activity activity) {
        super(activity);
    }

    public void getPatientVitals(String url, CallBack dataCallBack, boolean showProgress) {
        get(url, dataCallBack, VitalsListModel.getInstance(), showProgress);
    }

    public void addPatientVitals(JSONObject jsonTaskInfo, boolean show_progress, CallBack dataCallBack) {
        // Only the token goes into this URL; the vital details travel in the JSON body, which is
        // also logged.
        String url = String.format(Urls.addVitalUrl(), AppData.getUserToken());
        Logger.log("Add Vitals Params: " + jsonTaskInfo.toString());
        postWithJson(url, jsonTaskInfo, dataCallBack, AddVitalsResponseModel.getInstance(), show_progress);
    }

    public void getVitalsMeta(LoadApiListener reloadListener, String pid, CallBack dataCallBack, boolean showProgress) {
        String url = String.format(Urls.getAWVOfficeTestMeta(), AppData.getUserToken(), pid);

        // If this URL matches the last one requested, ignoring case, no request is made and the
        // reload listener gets onLoadData(true), so the caller can go on with the metadata already
        // held.
        if (TextUtils.areTwoStrEqIgnore(VitalsUtil.mVitalMetaUrl, url)) {
            if (reloadListener != null) {
                reloadListener.onLoadData(true);
            }
            return;
        }
        // Stored before the request goes out, so a repeat call with the same token and patient
        // returns early even while this request is still pending.
        VitalsUtil.mVitalMetaUrl = url;
        get(url, dataCallBack, VitalsMetaModel.getInstance(), showProgress);
    }

    public void getVitalsRulesMeta(LoadApiListener reloadListener, String pid, CallBack dataCallBack, boolean showProgress) {

        // Without a selected patient, gender and dob stay empty strings and are formatted into the
        // URL as such, so the rules URL then varies only with the token and patient id.
        String dob = "", gender = "";
        Patient patient = AppData.getInstance().getSelectedPatient();

        if (patient != null) {
            gender = AppData.getInstance().getSelectedPatient().gender;
            dob = AppData.getInstance().getSelectedPatient().dob;
        }

        String url = String.format(Urls.getVitalsRuleMeta(), AppData.getUserToken(), pid, gender, dob);

        // Same skip-on-repeat check as the metadata call, keyed on the rules URL; a different
        // gender or date of birth for the selected patient yields a new URL and forces a fresh
        // request.
        if (TextUtils.areTwoStrEqIgnore(VitalsUtil.mVitalRuleUrl, url)) {
            if (reloadListener != null) {
                reloadListener.onLoadData(true);
            }
            return;
        }
        VitalsUtil.mVitalRuleUrl = url;
        get(url, dataCallBack, VitalsRuleModel.getInstance(), showProgress);
    }

    public void deleteVital(String id, String encounterId, String pid, CallBack dataCallBack, boolean showProgress) {
        String url = String.format(Urls.deleteVitalUrl(), AppData.getUserToken(), pid);
        // The vital is identified by id and encounter as form fields, while the patient id goes in
        // the URL.
        HashMap<String, String> map = new HashMap<>();
        map.put("id", id);
        map.put("encounter", encounterId);
        post(url, map, dataCallBack, GeneralModel.getInstance(), showProgress);
    }

    public void growthSettings(String pid, CallBack dataCallBack, boolean showProgress) {
        String url = String.format(Urls.getVitalsGrowthSettings(), AppData.getUserToken(), pid);
        get(url, dataCallBack, GrowthChartSettingsModel.getInstance(), showProgress);
    }

    public void growthTable(JSONObject jsonObject, CallBack dataCallBack, boolean showProgress) {
        String url = String.format(Urls.getVitalsGrowthTable(), AppData.getUserToken());
        postWithJson(url, jsonObject, dataCallBack, GrowthChartDataModel.getInstance(), showProgress);
    }

    public void createPdfOfCharts(ArrayList<String> listAllChartImg, String dateRange, String type, String patientFullName, String reportsJson, CallBack dataCallBack, boolean showProgress) {
        String url = String.format(Urls.getGrowthTablePDF(), AppData.getUserToken());
        // Sends the chart image paths as a multipart upload with the date range, type, patient
        // name and report JSON; the response fills the shared upload-file model.
        ionPostWithMultiFile(url, listAllChartImg, dateRange, type, patientFullName, reportsJson, dataCallBack, DUploadFileModel.getInstance(), showProgress);
    }

    public void getLastUpdatedPregWeight(String pid, CallBack dataCallBack, boolean showProgress) {
        String url = String.format(Urls.getLastUpdatedPregWeightUrl(), getUserToken(), pid);
        get(url, dataCallBack, LastPreWeightModel.getInstance(), showProgress);
    }

}
