/*
 * Builds remote-monitoring endpoint URLs and hands each one to a BaseService request method (get,
 * post, postWithJson or postWithFile) along with the caller's callback, a shared model instance
 * and a progress flag. Each URL comes from a Urls template filled by String.format, normally with
 * the user token from AppData first and then the ids, so argument order must match the template's
 * placeholders. Reads use the model for their feature. Plain writes pass GeneralModel, while
 * device comments, lookups and device adds pass the same instance their read counterpart uses.
 * Each method only assembles arguments; how the response reaches the model and the callback is
 * left to BaseService.
 */
package fragments.RemoteMonitoring.services;

import android.app.Activity;

import fragments.CCM.EnrollmentWizard.models.CCMCareTeamDataModel;
import fragments.RemoteMonitoring.devices.model.LinkedDevicesModel;
import fragments.RemoteMonitoring.devices.model.MetaDevicesModel;
import fragments.RemoteMonitoring.devices.model.RPMDeviceComments;
import fragments.RemoteMonitoring.devices.model.RPMEnrollSummaryModel;
import fragments.RemoteMonitoring.devices.model.RPMUserDevices;
import fragments.RemoteMonitoring.patientList.RMPatientUtil;
import fragments.RemoteMonitoring.patientList.models.RMPatientListModel;
import fragments.RemoteMonitoring.rpmBilling.models.RPMBillingModel;
import fragments.RemoteMonitoring.rpmBilling.models.RPMBillingMonthModel;
import fragments.RemoteMonitoring.rpmBilling.models.RPMPatientInfoModel;
import fragments.RemoteMonitoring.rpmSummary.models.RPMSummaryModel;
import fragments.RemoteMonitoring.trackers.models.PatientTrackerDataModel;
import fragments.RemoteMonitoring.trackers.models.RPMTrackerModel;
import fragments.RemoteMonitoring.visitHistory.model.VisitHistoryModel;

import java.io.File;
import java.util.HashMap;

import models.GeneralModel;
import models.UploadFileModel;

import org.json.JSONObject;

import services.BaseService;
import services.CallBack;

import util.utilities.AppData;
import util.utilities.Urls;

public class RemoteMonitoringService extends BaseService {

    public RemoteMonitoringService(Activity act) {
        // The Activity goes straight to BaseService, which uses it for its requests.
        super(act);
    }

    public void getRPMPatientList(String page,String limit,String filterType,String fromDate,String toDate,String keyword,
                                   final CallBack dataCallBack, boolean isProgress) {
        // The placeholders receive token, page, limit, filter type and keyword in that order;
        // fromDate and toDate are not part of the template.
        String url = String.format(Urls.getRPMPatientlist(), AppData.getUserToken(),page,limit,filterType,keyword);

        // filterType must be non-null because equalsIgnoreCase is called on it. Only the
        // date-range filter appends start_date and end_date; for every other filter the two dates
        // are ignored.
        if(filterType.equalsIgnoreCase(RMPatientUtil.FiltersTypes.DATE_RANGE)){
            url += "&start_date=" + fromDate + "&end_date=" + toDate;
        }

        get(url, dataCallBack, RMPatientListModel.getInstance(), isProgress);
    }

    public void getTrackers(String pid, final CallBack dataCallBack, boolean showProgress) {
        // Token then patient id; the per-patient reads below use the same order unless noted.
        final String url = String.format(Urls.getRPMTrackers(), AppData.getUserToken(), pid);
        get(url, dataCallBack, RPMTrackerModel.getInstance(), showProgress);
    }

    public void getVisitHistory(String pid, final CallBack dataCallBack, boolean showProgress) {
        final String url = String.format(Urls.getVisitHistory(), AppData.getUserToken(), pid);
        get(url, dataCallBack, VisitHistoryModel.getInstance(), showProgress);
    }

    public void getRpmMeta(final CallBack dataCallBack, boolean showProgress) {
        // Only the token is formatted in, so the result does not depend on a patient.
        final String url = String.format(Urls.getRpmMeta(), AppData.getUserToken());
        get(url, dataCallBack, MetaDevicesModel.getInstance(), showProgress);
    }

    public void getRpmComments(final CallBack dataCallBack, boolean showProgress) {
        final String url = String.format(Urls.getRpmComments(), AppData.getUserToken());
        get(url, dataCallBack, RPMDeviceComments.getInstance(), showProgress);
    }

    public void getRpmDevices(String pid, final CallBack dataCallBack, boolean showProgress) {
        final String url = String.format(Urls.getRpmDevices(), AppData.getUserToken(),pid);
        get(url, dataCallBack, RPMUserDevices.getInstance(), showProgress);
    }

    public void getRpmCareTeam(String pid, final CallBack dataCallBack, boolean showProgress) {
        // The response goes to the CCM care-team model rather than a remote-monitoring one, so
        // both features use the same instance.
        final String url = String.format(Urls.getRPMCareTeam(), AppData.getUserToken(), pid);
        get(url, dataCallBack, CCMCareTeamDataModel.getInstance(), showProgress);
    }

    public void getLinkedDevices(String pid, final CallBack dataCallBack, boolean showProgress) {
        final String url = String.format(Urls.getRPMLinkedDevices(), AppData.getUserToken(),pid);
        get(url, dataCallBack, LinkedDevicesModel.getInstance(), showProgress);
    }

    public void getRpmEnrollSummary(String pid, final CallBack dataCallBack, boolean showProgress) {
        final String url = String.format(Urls.getRpmEnrollSummary(), AppData.getUserToken(),pid);
        get(url, dataCallBack, RPMEnrollSummaryModel.getInstance(), showProgress);
    }

    public void addRpmCareTeam(JSONObject jsonObject, final CallBack dataCallBack, boolean showProgress){
        String url = String.format(Urls.addRPMCareTeam(), AppData.getUserToken());
        // JSON writes send the body as given; the reply goes to GeneralModel, which several other
        // writes here also use.
        postWithJson(url,jsonObject,dataCallBack,GeneralModel.getInstance(),showProgress);
    }

    public void lookUpDevices(JSONObject jsonObject, final CallBack dataCallBack, boolean showProgress){
        String url = String.format(Urls.lookUpDevicesRpm(), AppData.getUserToken());
        // A device lookup passes RPMDeviceComments, the same instance getRpmComments and
        // addRpmComments use.
        postWithJson(url,jsonObject,dataCallBack,RPMDeviceComments.getInstance(),showProgress);
    }

    public void addRpmComments(JSONObject jsonObject, final CallBack dataCallBack, boolean showProgress){
        String url = String.format(Urls.addRpmComments(), AppData.getUserToken());
        postWithJson(url,jsonObject,dataCallBack,RPMDeviceComments.getInstance(),showProgress);
    }

    public void addVisitHistory(JSONObject jsonObject, final CallBack dataCallBack, boolean showProgress){
        String url = String.format(Urls.addVisitHistory(), AppData.getUserToken());
        postWithJson(url,jsonObject,dataCallBack,GeneralModel.getInstance(),showProgress);
    }

    public void addDevicesRPM(JSONObject jsonObject, final CallBack dataCallBack, boolean showProgress){
        String url = String.format(Urls.addDevicesRpm(), AppData.getUserToken());
        // Passes RPMUserDevices, the same instance getRpmDevices uses.
        postWithJson(url,jsonObject,dataCallBack,RPMUserDevices.getInstance(),showProgress);
    }

    public void addRpmTracker(JSONObject jsonObject, final CallBack dataCallBack, boolean showProgress){
        String url = String.format(Urls.addRpmTracker(), AppData.getUserToken());
        postWithJson(url,jsonObject,dataCallBack,GeneralModel.getInstance(),showProgress);
    }

    public void addSortedProbs(JSONObject jsonObject, final CallBack dataCallBack, boolean showProgress){
        String url = String.format(Urls.addSortedProbs(), AppData.getUserToken());
        postWithJson(url,jsonObject,dataCallBack,GeneralModel.getInstance(),showProgress);
    }

    public void saveTrackers(HashMap<String, String> map, CallBack dataCallBack, boolean showProgress) {
        String url = String.format(Urls.getSaveRPMTrackers(), AppData.getUserToken());
        // Sends a string map through post instead of a JSON body, unlike the JSON-based writes
        // above.
        post(url, map, dataCallBack, GeneralModel.getInstance(), showProgress);
    }

    public void getRPMPatientData(String pid, CallBack dataCallBack, boolean showProgress) {
        String url = String.format(Urls.getRPMPatientDataUrl(), AppData.getUserToken(), pid);
        get(url, dataCallBack, PatientTrackerDataModel.getInstance(), showProgress);
    }

    public void reviewTracker(HashMap<String, String> map, CallBack dataCallBack, boolean showProgress) {
        String url = String.format(Urls.getReviewTrackerUrl(), AppData.getUserToken());
        post(url, map, dataCallBack, GeneralModel.getInstance(), showProgress);
    }

    public void getRPMBillingMonths(String pid, CallBack dataCallBack, boolean showProgress) {
        String url = String.format(Urls.getRPMBillingMonthsUrl(), AppData.getUserToken(), pid);
        get(url, dataCallBack, RPMBillingMonthModel.getInstance(), showProgress);
    }

    public void getRPMBillingDetailList(String pid, String billId, CallBack dataCallBack, boolean showProgress) {
        String url = String.format(Urls.getRPMBillingUrl(), AppData.getUserToken(), pid, billId);
        get(url, dataCallBack, RPMBillingModel.getInstance(), showProgress);
    }

    /**
     * Parameter order differs from the other methods: the progress flag comes before the callback.
     */
    public void addPatientTrackers(JSONObject jsonObject, boolean showProgress, CallBack dataCallBack) {
        String url = String.format(Urls.addVitalUrl(), AppData.getUserToken());
        postWithJson(url, jsonObject, dataCallBack, GeneralModel.getInstance(), showProgress);
    }

    public void logTrackers(JSONObject jsonObject, boolean showProgress, CallBack dataCallBack) {
        String url = String.format(Urls.logTrackers(), AppData.getUserToken());
        postWithJson(url, jsonObject, dataCallBack, GeneralModel.getInstance(), showProgress);
    }

    public void uploadEKGFile(File _file, final CallBack callBack) {
        // The URL comes from the fax-attachment template, and the file is sent under the key
        // "file".
        final String url = String.format(Urls.getFaxAttachmentUrl(), AppData.getUserToken());
        HashMap<String, Object> data = new HashMap<>();

        data.put("file", _file);
        // The progress flag is fixed to true, so callers cannot suppress it.
        postWithFile(url, data, callBack, UploadFileModel.getInstance(), true);
    }

    public void getBillingPatientInfo(String pid, CallBack dataCallBack, boolean showProgress) {
        // The placeholders here take the patient id first and the token second, the reverse of the
        // other templates.
        final String url = String.format(Urls.getBillingPatientInfoUrl(), pid, AppData.getUserToken());
        get(url, dataCallBack, RPMPatientInfoModel.getInstance(), showProgress);
    }

    public void getRpmSummary(String pid, String encounterID, CallBack dataCallBack, boolean showProgress) {
        // Placeholders take token, patient id and encounter id. RPMSummaryModel.getInstance() is
        // evaluated when the request is made, so if setList or onClearData replaces the shared
        // instance before the reply arrives, the object passed here is no longer the one
        // getInstance returns.
        final String url = String.format(Urls.getRpmSummary(), AppData.getUserToken(),pid,encounterID);
        get(url, dataCallBack, RPMSummaryModel.getInstance(), showProgress);
    }
}
