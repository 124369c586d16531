/*
 * Builds REST calls for triage lists, triage notes, follow-up notes, sharing, status changes and
 * appointment printing. Each method fills a template from Urls with String.format, usually putting
 * the user token first. It then hands the request to BaseService.get or postWithJson, along with
 * the callback and a singleton model that the response is parsed into. Several searches take their
 * filters from the shared TriageNotesSearchModel singleton, so the caller must set those filters
 * before calling.
 */
package fragments.Calendar.triage.services;

import android.app.Activity;

import fragments.Calendar.models.Facility;
import fragments.Calendar.oakmed.models.OakMedDataModel;
import fragments.Calendar.oakmed.models.SchSearchModel;
import fragments.Calendar.triage.models.SchedulerPrintModel;
import fragments.Calendar.triage.models.TriageDataModel;
import fragments.FollowUpNotes.model.FollowUpModel;
import fragments.scribe.models.ScribeUploadFileModel;
import fragments.triagenotes.models.TriageNotesDataModel;
import fragments.triagenotes.models.TriageNotesSearchModel;
import fragments.triagenotes.models.TriageSearchDataModel;

import java.util.ArrayList;

import models.GeneralModel;
import models.Provider;

import org.json.JSONObject;

import services.BaseService;
import services.CallBack;

import util.utilities.AppData;
import util.utilities.DateTimeUtil;
import util.utilities.Urls;
import util.utilities.listAdapterUtil.ListUtil;

public class TriageService extends BaseService {
    public TriageService(Activity context) {
        super(context);
    }

    /**
     * Provider and location lists are flattened with ListUtil.getListByKey on their "id" key. The
     * visit date is converted with DateTimeUtil.getServerDate. The argument order (token,
     * providers, date, locations, visit type) must match the placeholders in the template.
     */
    public void getTriageData(ArrayList<Provider> providerId, ArrayList<Facility> locationId, String visitDate, String visitType, CallBack callBack, boolean showProgress) {
        String providerIds = ListUtil.getListByKey(providerId, "id");
        String locationIds = ListUtil.getListByKey(locationId, "id");
        get(String.format(Urls.getTriageListUrl(), AppData.getUserToken(), providerIds, DateTimeUtil.getServerDate(visitDate), locationIds, visitType),
                callBack, TriageDataModel.getInstance(), showProgress);
    }

    /**
     * Unlike getTriageData, every value is passed to the URL as given, with no list flattening and
     * no date conversion. The placeholder order here is token, provider, date, location, type,
     * room, filter.
     */
    public void getTriageDataTest(String providerId, String locationId,String visitType, String visitDate, String room,String filterBy, CallBack callBack, boolean showProgress) {

        get(String.format(Urls.getTriageListTestUrl(), AppData.getUserToken(), providerId, visitDate, locationId, visitType,room,filterBy),
                callBack, TriageDataModel.getInstance(), showProgress);
    }

    /**
     * Reads all paging, date-range, status, patient, location, user and sort filters from the
     * TriageNotesSearchModel singleton at call time. Results are parsed into TriageNotesDataModel.
     */
    public void getTriageNotesSearch(CallBack callBack, boolean showProgress) {


        get(String.format(Urls.getTriagePatientUrl(),
                AppData.getUserToken(),
                TriageNotesSearchModel.getInstance().getPage(),
                TriageNotesSearchModel.getInstance().getCreatedFrom(),
                TriageNotesSearchModel.getInstance().getCreatedTo(),
                TriageNotesSearchModel.getInstance().getPending(true),
                TriageNotesSearchModel.getInstance().getPatients(true),
                TriageNotesSearchModel.getInstance().getSortOrder(true),
                TriageNotesSearchModel.getInstance().getLocation(true),
                TriageNotesSearchModel.getInstance().getCreatedBy(true),
                TriageNotesSearchModel.getInstance().getAssignTo(true),
                TriageNotesSearchModel.getInstance().getResolvedBy(true),
                TriageNotesSearchModel.getInstance().getSortBy(true)),
                callBack, TriageNotesDataModel.getInstance(), showProgress);

    }

    /**
     * Fetches follow-up notes for one record id and parses them into FollowUpModel.
     */
    public void getFollowUpNotes(String id , CallBack callBack, boolean showProgress) {

        get(String.format(Urls.getPatientFollowUpNotesUrl(),
                AppData.getUserToken(),id),
                callBack, FollowUpModel.getInstance(), showProgress);

    }

    /**
     * Same filters as getTriageNotesSearch, except two. The patient filter is replaced by the
     * current patient pid from AppData, and no location is sent. The argument positions must match
     * the one-patient template.
     */
    public void getTriageNotesSearchPatientOnly(CallBack callBack, boolean showProgress) {


        get(String.format(Urls.getTriageOnePatientOnlyUrl(),
                AppData.getUserToken(),
                TriageNotesSearchModel.getInstance().getPage(),
                TriageNotesSearchModel.getInstance().getCreatedFrom(),
                TriageNotesSearchModel.getInstance().getCreatedTo(),
                TriageNotesSearchModel.getInstance().getPending(true),
                AppData.getInstance().getPatPid(),
                TriageNotesSearchModel.getInstance().getSortOrder(true),
                TriageNotesSearchModel.getInstance().getCreatedBy(true),
                TriageNotesSearchModel.getInstance().getAssignTo(true),
                TriageNotesSearchModel.getInstance().getResolvedBy(true),
                TriageNotesSearchModel.getInstance().getSortBy(true)),
                callBack, TriageNotesDataModel.getInstance(), showProgress);

    }



    /**
     * Loads the metadata that the triage-notes search uses into TriageSearchDataModel.
     */
    public void getTriageNotesMeta(CallBack callBack, boolean showProgress) {

        get(String.format(Urls.getTriageMeta(),
                AppData.getUserToken()),
                callBack, TriageSearchDataModel.getInstance(), showProgress);

    }


    /**
     * Fetches the note history of one patient id into the same TriageNotesDataModel that the
     * searches fill.
     */
    public void getHistoryTriageNotes(String pid, CallBack callBack, boolean showProgress) {

        get(String.format(Urls.getHistoryTriageNotes(),
                AppData.getUserToken(),pid ),
                callBack, TriageNotesDataModel.getInstance(), showProgress);

    }

    /**
     * The JSON body is built by the caller. This method only adds the token to the URL, and the
     * reply is parsed into GeneralModel.
     */
    public void updateTriageStatus(JSONObject paramObject, CallBack callBack, boolean showProgress) {
        postWithJson(String.format(Urls.getTriageUpdateStatusUrl(),
                AppData.getUserToken()),
                paramObject, callBack, GeneralModel.getInstance(), showProgress);
    }

    public void AddTriageNotes(JSONObject paramObject, CallBack callBack, boolean showProgress) {
        postWithJson(String.format(Urls.getAddTriageNotes(),
                AppData.getUserToken()),
                paramObject, callBack, GeneralModel.getInstance(), showProgress);
    }


    /**
     * Posts to the same URL template as AddTriageNotes, so the two calls differ only in the JSON
     * the caller supplies.
     */
    public void AddFollowUpNotes(JSONObject paramObject, CallBack callBack, boolean showProgress) {
        postWithJson(String.format(Urls.getAddTriageNotes(),
                AppData.getUserToken()),
                paramObject, callBack, GeneralModel.getInstance(), showProgress);
    }




    /**
     * The share response for one patient is parsed into ScribeUploadFileModel, not into a notes
     * model.
     */
    public void shareTriageNotes(String pid , CallBack callBack, boolean showProgress) {
        get(String.format(Urls.getShareTriageNotes(),
                AppData.getUserToken(),pid),
                callBack, ScribeUploadFileModel.getInstance(), showProgress);

    }


    /**
     * Sends the full filter set of getTriageNotesSearch to the global share template. The result
     * is parsed into ScribeUploadFileModel.
     */
    public void getShareTriageNotesGlobal(CallBack callBack, boolean showProgress) {


        get(String.format(Urls.getShareTriageNotesGlobel(),
                AppData.getUserToken(),
                TriageNotesSearchModel.getInstance().getPage(),
                TriageNotesSearchModel.getInstance().getCreatedFrom(),
                TriageNotesSearchModel.getInstance().getCreatedTo(),
                TriageNotesSearchModel.getInstance().getPending(true),
                TriageNotesSearchModel.getInstance().getPatients(true),
                TriageNotesSearchModel.getInstance().getSortOrder(true),
                TriageNotesSearchModel.getInstance().getLocation(true),
                TriageNotesSearchModel.getInstance().getCreatedBy(true),
                TriageNotesSearchModel.getInstance().getAssignTo(true),
                TriageNotesSearchModel.getInstance().getResolvedBy(true),
                TriageNotesSearchModel.getInstance().getSortBy(true)),
                callBack, ScribeUploadFileModel.getInstance(), showProgress);

    }



    /**
     * Posts the caller's JSON to the template that Urls.getMarkAsArrivedTriageNotes returns.
     */
    public void triageNotesMarkAsResolved(JSONObject paramObject, CallBack callBack, boolean showProgress) {
        postWithJson(String.format(Urls.getMarkAsArrivedTriageNotes(),
                AppData.getUserToken()),
                paramObject, callBack, GeneralModel.getInstance(), showProgress);
    }


    public void triageNotesDisposition(JSONObject paramObject, CallBack callBack, boolean showProgress) {
        postWithJson(String.format(Urls.getDispositionTriageNotes(),
                AppData.getUserToken()),
                paramObject, callBack, GeneralModel.getInstance(), showProgress);
    }

    /**
     * The notes to delete are named only in the caller's JSON body.
     */
    public void DeleteTriageNotes(JSONObject paramObject, CallBack callBack, boolean showProgress) {
        postWithJson(String.format(Urls.getDeleteTriageNotes(),
                AppData.getUserToken()),
                paramObject, callBack, GeneralModel.getInstance(), showProgress);
    }



    public void getOakMedData(String startDate, String endDate, boolean filterType, CallBack callBack, boolean showProgress) {


        // filterType both selects the URL template and decides which id list is appended.
        String url = String.format(Urls.getLocationWiseAppointUrl(filterType), AppData.getUserToken(), startDate, endDate);

        // The flag is inverted for getSelectedIds. For example, filterType true appends
        // "&location_ids=" plus getSelectedIds(false), and false appends "&provider_ids=" plus
        // getSelectedIds(true).
        url = url
                + (filterType ? "&location_ids=" : "&provider_ids=")
                + SchSearchModel.getInstance().getSelectedIds(filterType ? false : true);

        get(url, callBack, OakMedDataModel.getInstance(), showProgress);

    }


    /**
     * This template takes the date first and the token last, with the user id and practice
     * location id from AppData in between.
     */
    public void performPrintService(String date, CallBack callBack, boolean showProgress) {
        get(String.format(Urls.getPrintAppointUrl(), date, AppData.getUserId(), AppData.getInstance().getPracticeLocId(), AppData.getUserToken())
                , callBack, SchedulerPrintModel.getInstance(), showProgress);

    }


/**
 * Here the caller supplies the providers and location, and only the token comes from AppData.
 */
public void performPrintServiceOckMed(String date, String endDate, String providers, String locationId, CallBack callBack, boolean showProgress) {
        get(String.format(Urls.getPrintOckMedAppointUrl(), date, endDate, providers, locationId, AppData.getUserToken())
                , callBack, SchedulerPrintModel.getInstance(), showProgress);

    }

}
