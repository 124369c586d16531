/*
 * Builds and sends the lab and imaging requests of the app. Each method formats a URL template
 * from Urls with the user token from AppData and its own arguments. It then hands the URL to the
 * inherited get, post or postWithJson, along with the model instance the response is meant for,
 * the caller's callback and the progress flag. Query strings are put together with String.format
 * and plain concatenation, so values are appended as given and are not encoded. getLabOrders adds
 * filter parameters read from one of two LabFilterModel instances, chosen by its fromScreen flag.
 * getLabSettings keeps the last settings URL in a static field and drops any request that repeats
 * it.
 */
package services;

import activities.DocToMeApplication;

import android.app.Activity;

import fragments.CCM.Interventions.models.OrderFileModel;
import fragments.encounter.EncounterUtil;

import java.util.HashMap;

import models.GeneralModel;
import models.Labs.ICDDataModel;
import models.Labs.LabCategoriesModel;
import models.Labs.LabDataModel;
import models.Labs.LabDataPointsModel;
import models.Labs.LabFilterModel;
import models.Labs.LabOrderModel;
import models.Labs.LabSettingsModel;
import models.Labs.LabTrendsModel;
import models.Labs.LabsCodeModel;
import models.Labs.LabsListModel;
import models.Labs.LabsTrendCodeModel;
import models.Labs.RecommendTestListModel;
import models.Labs.SaveLabOrderModel;
import models.SpecimenMismatchModel;

import org.json.JSONObject;

import util.utilities.AppData;
import util.utilities.Constants;
import util.utilities.DateTimeUtil;
import util.utilities.TextUtils;
import util.utilities.Urls;

public class LabService extends BaseService {
    /**
     * These query fragments each carry their own leading ampersand. They only form a valid query
     * when appended to a URL that already has one.
     */
    public static final String DATE_FROM = "&date_from=";
    public static final String DATE_TO = "&date_to=";
    public static final String ASSIGN_TO = "&assign_to=";
    private final String ORDER_PRO_KEY = "&ordering_provider_id=";
    public static final String ORDER_NUMBER = "&order_number=";
    public static final String LAB_PPID = "&lab_ppid=";
    public static final String LOCATION_ID = "&location_id=";
    public static final String TEST = "&test=";
    public static final String OBSERVATION_ID = "&observation_id=";
    public static final String STATUS = "&status=";

    /**
     * Holds the last URL sent by getLabSettings. Because it is static, every LabService instance
     * shares it, and nothing in this class clears it.
     */
    private static String sLabSetUrl = "";

    public LabService(Activity context) {
        super(context);
    }


    /**
     * The six format arguments go in this order: token, pid, category, order number, start date
     * and end date. The Urls template needs six matching placeholders. When isFilterEnabledForCCm
     * is set, EncounterUtil.addCcmAllParam rewrites the URL before it is sent. The response goes
     * to the labsListModel passed in.
     */
    public void getLabs(String pid, boolean isFilterEnabledForCCm, String category, String orderNum, String date_from, String date_to, LabsListModel labsListModel, CallBack obj, Boolean progress) {
        String url = Urls.labsUrl();
        String labUrl = String.format(url, AppData.getUserToken(), pid, category, orderNum, date_from, date_to);
        if (isFilterEnabledForCCm)
            labUrl = EncounterUtil.addCcmAllParam(labUrl);
        get(labUrl, obj, labsListModel, progress);
    }


    /**
     * Reads the encounter id from the static EncounterUtil.encounterId at call time, so that field
     * must be set before this is called.
     */
    public void getAcogRecomList(String pid, CallBack obj, Boolean progress) {
        String url = Urls.getRecommendTestUrl();
        get(String.format(url, AppData.getUserToken(), pid, EncounterUtil.encounterId), obj, RecommendTestListModel.getInstance(), progress);
    }

    public void getLabCodes(String type, String labKey, boolean progress, CallBack callBack) {
        String url = Urls.labCodeSearchUrl();
        url = String.format(url, AppData.getUserToken(), type);
        // labKey is concatenated after formatting rather than passed as a format argument. A
        // search text holding a percent sign therefore cannot break String.format, though the text
        // is still not URL-encoded.
        url += labKey;
        get(url, callBack, LabsCodeModel.getInstance(), progress);
    }

    /**
     * Follows the same flow as getLabCodes but has no type argument. It delivers to the same
     * LabsCodeModel instance that getLabCodes and getFavoriteCodes use.
     */
    public void getHealthConditionIcdsSearch(String labKey, boolean progress, CallBack callBack) {
        String url = Urls.getHCSearchICDSUrl();
        url = String.format(url, AppData.getUserToken());
        url += labKey;
        get(url, callBack, LabsCodeModel.getInstance(), progress);
    }

    public void getFavoriteCodes(String type, boolean progress, CallBack callBack) {
        String url = Urls.labCodeFavoriteListUrl();
        // Token and type are appended to the template as raw text, so the template must end where
        // a query parameter can begin.
        url += "token=" + AppData.getUserToken() + "&type=" + type;
        get(url, callBack, LabsCodeModel.getInstance(), progress);
    }


    /**
     * Posts the code as form fields, sending the same code value twice, under code and dx_code.
     * Fields are copied from dataModel unchanged, so a null field goes into the map as a null
     * value.
     */
    public void addCodeToFavorites(ICDDataModel dataModel, String type, boolean isProgressEnable, CallBack callBack) {
        String url = Urls.addCodeToFavoritesUrl();
        HashMap<String, String> map = new HashMap<>();
        map.put("token", AppData.getUserToken());
        map.put("id", dataModel.id);
        map.put("code", dataModel.code);
        map.put("short_desc", dataModel.short_desc);
        map.put("long_desc", dataModel.long_desc);
        map.put("snomed_code", dataModel.snomedCode);
        map.put("snomed_description", dataModel.snomedDesc);
        map.put("dx_code", dataModel.code);
        map.put("type", type);
        // The GeneralModel instance receives the responses of many requests in this class, so
        // onClearData is called on it before this post. deleteCodeFromFavorites does the same
        // before its get.
        GeneralModel.getInstance().onClearData();
        post(url, map, callBack, GeneralModel.getInstance(), isProgressEnable);
    }


    public void deleteCodeFromFavorites(String type, String code, boolean isProgressEnable, CallBack callBack) {
        String url = Urls.deleteCodeFromFavoritesUrl();
        // Deletion is a GET, with token, type and code placed in the query rather than posted.
        url += "token=" + AppData.getUserToken() + "&type=" + type + "&code=" + code;
        GeneralModel.getInstance().onClearData();
        get(url, callBack, GeneralModel.getInstance(), isProgressEnable);
    }


    public void checkSpecimenMismatch(String labKeys, boolean progress, CallBack callBack) {
        String url = Urls.checkSpecimenMismatchUrl();
        // labKeys is sent unchanged as the codes parameter, so the caller must supply the codes
        // already joined into one string.
        url += "token=" + AppData.getUserToken() + "&codes=" + labKeys;
        get(url, callBack, SpecimenMismatchModel.getInstance(), progress);
    }


    public void getLabTrendCodes(String pid, boolean b, CallBack callBack) {
        // The boolean b passed by these trend methods is the progress flag, forwarded straight to
        // get.
        String url = Urls.labTrendCodesUrl();
        get(String.format(url, AppData.getUserToken(), pid), callBack, LabsTrendCodeModel.getInstance(), b);
    }

    public void getLabTrendCharts(String pid, String code, String date_from, String date_to, boolean b, CallBack callBack) {
        String url = Urls.labChartsUrl();
        get(String.format(url, AppData.getUserToken(), pid, code, date_from, date_to), callBack, LabTrendsModel.getInstance(), b);
    }

    public void getLabDataPoints(String pid, String code, String date_from, String date_to, boolean b, CallBack callBack) {
        // &sort=data is appended to the template before formatting, so it becomes part of the
        // format string. The five arguments match getLabTrendCharts: token, pid, code, start date
        // and end date.
        String url = Urls.labTrendsUrl() + "&sort=data";
        get(String.format(url, AppData.getUserToken(), pid, code, date_from, date_to), callBack, LabDataPointsModel.getInstance(), b);
    }


    /**
     * Sends a lab order as form fields to Urls.saveLabUrl, always with the progress indicator on.
     * The encounter comes from the argument and all other fields come from labDataModel.
     * labDataModel.specimen_collected must not be null, because equalsIgnoreCase is called on it
     * further down.
     */
    public void saveLabData(LabDataModel labDataModel, String encounter, CallBack callBack) {
        HashMap<String, String> params = new HashMap<>();
        params.put("token", AppData.getUserToken());
        params.put("pid", labDataModel.pid);
        params.put("encounter", encounter);
        params.put("provider_id", labDataModel.provider_id);
        params.put("clinical_codes", labDataModel.clinical_codes);
        params.put("quest_codes", labDataModel.quest_codes);
        params.put("request_billing", labDataModel.request_billing);
        // Dates are entered in the MM/dd/yyyy HH:mm pattern and converted to yyyy-MM-dd HH:mm
        // before sending. When TextUtils.isValidValues rejects the value, the field is left out
        // entirely rather than sent empty.
        if (TextUtils.isValidValues(labDataModel.date_ordered)) {
            params.put("date_ordered", DateTimeUtil.getFormattedDate("MM/dd/yyyy HH:mm", "yyyy-MM-dd HH:mm", labDataModel.date_ordered));
        }
        params.put("patient_instructions", labDataModel.patient_instructions);
        params.put("clinical_hx", labDataModel.clinical_hx);
        params.put("order_notes", labDataModel.order_notes);
        params.put("specimen_collected", labDataModel.specimen_collected);

        // Adds an env prefix chosen by a substring of the stored base URL. Any of the seven listed
        // host markers gives dev_, api-staging gives stg_, and api-prepod gives pp_. The checks
        // run in that order, so a URL matching the first group never gets stg_ or pp_. A URL that
        // matches none of them sends no env field.
        String currentUrl = DocToMeApplication.prefs.getBaseUrl();
        if (currentUrl.contains("api-alpha") || currentUrl.contains("api-bravo") || currentUrl.contains("api-charlie") || currentUrl.contains("api-dev2") || currentUrl.contains("api-mix") || currentUrl.contains("api-mu3") || currentUrl.contains("api-echo")) {
            params.put("env", "dev_");
        } else if (currentUrl.contains("api-staging")) {
            params.put("env", "stg_");
        } else if (currentUrl.contains("api-prepod")) {
            params.put("env", "pp_");
        }

        // A value of "0", in any letter case, selects the collection branch, which sends
        // transport, fasting, volume, duration and collection time. Any other value sends only the
        // scheduled time, so the two groups never go out together.
        if (labDataModel.specimen_collected.equalsIgnoreCase("0")) {
            params.put("specimen_transport", labDataModel.specimen_transport);
            params.put("specimen_fasting", labDataModel.specimen_fasting);
            params.put("specimen_volume", labDataModel.specimen_volume);
            params.put("specimen_duration", labDataModel.specimen_duration);
            if (TextUtils.isValidValues(labDataModel.specimen_collection_time)) {
                params.put("specimen_collection_time", DateTimeUtil.getFormattedDate("MM/dd/yyyy HH:mm", "yyyy-MM-dd HH:mm", labDataModel.specimen_collection_time));
            }
        } else {
            if (TextUtils.isValidValues(labDataModel.specimen_scheduled_time)) {
                params.put("specimen_scheduled_time", DateTimeUtil.getFormattedDate("MM/dd/yyyy HH:mm", "yyyy-MM-dd HH:mm", labDataModel.specimen_scheduled_time));
            }
        }


        post(Urls.saveLabUrl(), params, callBack, GeneralModel.getInstance(), true);
    }


    // new labs services


    /**
     * Returns the list of Lab and Imaging categories by passing the parent Id for/from patient
     *
     * @param labCategoryId Id of the category to pass
     * @param callBack      callback object to receive the callbacks on listeners
     * @param isProgress    flag to control the progressbar
     */
    public void getLabCategories(String labCategoryId, CallBack callBack, boolean isProgress) {
        // The template takes the token first and the parent category id second. The listing is
        // delivered to LabCategoriesModel.
        String url = Urls.labCategoriesUrl();
        String labsCategoriesUrl = String.format(url, AppData.getUserToken(), labCategoryId);
        get(labsCategoriesUrl, callBack, LabCategoriesModel.getInstance(), isProgress);
    }

    /**
     * Returns the data of the selected Laboratory/Radiology test by passing the Id of desired test
     *
     * @param labId      Id of the test to pass
     * @param callBack   callback object to receive the callbacks on listeners
     * @param isProgress flag to control the progressbar
     */
    public void readLabById(String labId, CallBack callBack, boolean isProgress) {
        // The test data is delivered to the shared GeneralModel rather than a lab-specific model,
        // so callers read it from there.
        String url = Urls.readLabUrl();
        String readLabUrl = String.format(url, AppData.getUserToken(), labId);
        get(readLabUrl, callBack, GeneralModel.getInstance(), isProgress);
    }


    // lab order listing


    /**
     * Returns the list of ad-hoc Lab orders with patient pid
     *
     * @param pid        pid of the patient
     * @param obj        callback object to receive the callbacks on listeners
     * @param isProgress flag to control the progress bar
     */
    public void getExclusiveLabs(String pid, CallBack obj, Boolean isProgress) {
        // Uses the pending instance of LabsListModel, which keeps these ad-hoc orders apart from
        // the listing models that callers pass to getLabs and getLabOrders.
        String url = Urls.getUnAssociatedLabOrders();
        get(String.format(url, AppData.getUserToken(), pid), obj, LabsListModel.getPendingInstance(), isProgress);
    }

    /**
     * Returns the list of placed Lab orders or results, applying the matching filter parameters
     *
     * @param pid           pid of the patient
     * @param encounterId   encounter to restrict the listing to, may be empty
     * @param fromScreen    flag to distinguish results from pending orders
     * @param pageNo        page of the listing to be loaded
     * @param isFiltering   flag sent as the note listing parameter
     * @param labsListModel model receiving the listing
     * @param obj           callback object to receive the callbacks on listeners
     * @param isProgress    flag to control the progressbar
     */
    public void getLabOrders(String pid, String encounterId, boolean fromScreen, int pageNo, boolean isFiltering, LabsListModel labsListModel, CallBack obj, Boolean isProgress) {
        String url = Urls.getLabListingUrl();
        // The template receives the token, pid, encounterId and fromScreen, with fromScreen turned
        // into text by TextUtils.getStrForBool. The builder then appends the rest of the query.
        url = String.format(url, AppData.getUserToken(), pid, encounterId, TextUtils.getStrForBool(fromScreen));
        StringBuilder builder = new StringBuilder();
        builder.append(url);
        builder.append("&page=").append(pageNo);
        // type=ord is sent for both orders and results; only fromScreen tells the two apart.
        builder.append("&type=ord");
        // A non-empty encounterId is sent a second time under Constants.ENCOUNTER_PARAM, on top of
        // its place in the template. A null or empty id adds nothing here.
        if (encounterId != null && encounterId.isEmpty() == false) {
            builder.append(Constants.ENCOUNTER_PARAM).append(encounterId);
        }
        // Example: pageNo 2 with isFiltering false gives ...&page=2&type=ord, followed by the note
        // listing parameter with the value 0.
        builder.append(Constants.NOTE_LISTING_PARAM).append(isFiltering ? "1" : "0");

        // When fromScreen is false, the order filter is read from LabFilterModel.getInstance();
        // when true, the result filter is read from getInstanceResult(). The two conditions
        // exclude each other, so at most one block runs, and only while that filter's isFiltering
        // flag is set. Each value is appended only if its isValid check passes.
        if (!fromScreen && LabFilterModel.getInstance().isFiltering) {
            if (LabFilterModel.getInstance().isValidDateFrom()) {
                builder.append(DATE_FROM).append(LabFilterModel.getInstance().dateFrom);
            }
            if (LabFilterModel.getInstance().isValidDateTo()) {
                builder.append(DATE_TO).append(LabFilterModel.getInstance().dateTo);
            }
            if (LabFilterModel.getInstance().isValidAssignTo()) {
                builder.append(ASSIGN_TO).append(LabFilterModel.getInstance().assignedTo.id);
            }
            // Not-assigned takes precedence: it sends ordering_provider_id=-1 and ignores any
            // chosen ordering provider.
            if (LabFilterModel.getInstance().isNotAssigned) {
                builder.append(ORDER_PRO_KEY).append("-1");
            } else if (LabFilterModel.getInstance().isValidOrderingProvider()) {
                builder.append(ORDER_PRO_KEY).append(LabFilterModel.getInstance().orderingProvider.id);
            }
            if (LabFilterModel.getInstance().isValidOrderNumber()) {
                builder.append(ORDER_NUMBER).append(LabFilterModel.getInstance().orderNumber);
            }
            if (LabFilterModel.getInstance().isValidLab()) {
                builder.append(LAB_PPID).append(LabFilterModel.getInstance().lab.ppid);
            }
            if (LabFilterModel.getInstance().isValidLocation()) {
                builder.append(LOCATION_ID).append(LabFilterModel.getInstance().location.id);
            }
            // A typed keyword wins over a selected test, so test and observation_id are never sent
            // together.
            if (LabFilterModel.getInstance().isValidKeyword()) {
                builder.append(TEST).append(LabFilterModel.getInstance().keyword);
            } else if (LabFilterModel.getInstance().isValidTest()) {
                builder.append(OBSERVATION_ID).append(LabFilterModel.getInstance().test.id);
            }
            if (LabFilterModel.getInstance().isValidStatus()) {
                builder.append(STATUS).append(LabFilterModel.getInstance().status.key);
            }
        }
        // Mirrors the order-filter block field by field, with the same precedence rules. A change
        // to one filter parameter has to be made in both blocks.
        if (fromScreen && LabFilterModel.getInstanceResult().isFiltering) {
            if (LabFilterModel.getInstanceResult().isValidDateFrom()) {
                builder.append(DATE_FROM).append(LabFilterModel.getInstanceResult().dateFrom);
            }
            if (LabFilterModel.getInstanceResult().isValidDateTo()) {
                builder.append(DATE_TO).append(LabFilterModel.getInstanceResult().dateTo);
            }
            if (LabFilterModel.getInstanceResult().isValidAssignTo()) {
                builder.append(ASSIGN_TO).append(LabFilterModel.getInstanceResult().assignedTo.id);
            }
            if (LabFilterModel.getInstanceResult().isNotAssigned) {
                builder.append(ORDER_PRO_KEY).append("-1");
            } else if (LabFilterModel.getInstanceResult().isValidOrderingProvider()) {
                builder.append(ORDER_PRO_KEY).append(LabFilterModel.getInstanceResult().orderingProvider.id);
            }
            if (LabFilterModel.getInstanceResult().isValidOrderNumber()) {
                builder.append(ORDER_NUMBER).append(LabFilterModel.getInstanceResult().orderNumber);
            }
            if (LabFilterModel.getInstanceResult().isValidLab()) {
                builder.append(LAB_PPID).append(LabFilterModel.getInstanceResult().lab.ppid);
            }
            if (LabFilterModel.getInstanceResult().isValidLocation()) {
                builder.append(LOCATION_ID).append(LabFilterModel.getInstanceResult().location.id);
            }
            if (LabFilterModel.getInstanceResult().isValidKeyword()) {
                builder.append(TEST).append(LabFilterModel.getInstanceResult().keyword);
            } else if (LabFilterModel.getInstanceResult().isValidTest()) {
                builder.append(OBSERVATION_ID).append(LabFilterModel.getInstanceResult().test.id);
            }
            if (LabFilterModel.getInstanceResult().isValidStatus()) {
                builder.append(STATUS).append(LabFilterModel.getInstanceResult().status.key);
            }
        }

        url = builder.toString();
        get(url, obj, labsListModel, isProgress);
    }

    /**
     * Builds the URL in this order: token, then the encounter if it is valid, then pid. If
     * TextUtils.areTwoStrEqIgnore matches the result against the last URL sent, the method returns
     * before get. In that case the callback receives nothing for this call, and callers depend on
     * the earlier response.
     */
    public void getLabSettings(String pid, String currentEncounterId, CallBack obj, Boolean isProgress) {
        String url = Urls.getLabSettingsUrl();
        url = String.format(url, AppData.getUserToken());
        if (TextUtils.isValidValues(currentEncounterId)) {
            url = EncounterUtil.appendEncounter(url, currentEncounterId);
        }
        url += "&pid=" + pid;

        // skip repeating the same settings request
        if (TextUtils.areTwoStrEqIgnore(sLabSetUrl, url))
            return;
        // The URL is stored before the request is sent, so an identical call made after a failed
        // request is also skipped.
        sLabSetUrl = url;

        get(url, obj, LabSettingsModel.getInstance(), isProgress);
    }

    /**
     * Uses the same template as getLabSettings but formats it with token and pid, and appends the
     * encounter directly as &encounter= when it is non-empty. This method does not check
     * sLabSetUrl, so every call reaches get.
     */
    public void getLabsListing(String pid, String encounterIdJumpedFrom, boolean fromScreen, CallBack obj, Boolean isProgress) {
        String url = Urls.getLabSettingsUrl();
        url = String.format(url, AppData.getUserToken(), pid);
        StringBuilder builder = new StringBuilder(url);
        if (encounterIdJumpedFrom != null && encounterIdJumpedFrom.isEmpty() == false) {
            builder.append("&encounter=").append(encounterIdJumpedFrom);
        }
        url = builder.toString();
        get(url, obj, LabSettingsModel.getInstance(), isProgress);
    }

    /**
     * Sends the caller's JSON body through postWithJson, and the response goes to
     * SaveLabOrderModel. The encounter is added to the URL through EncounterUtil.appendEncounter
     * only when TextUtils.isValidValues accepts it.
     */
    public void saveLabOrder(String currentEncounterId, JSONObject params, CallBack obj, Boolean isProgress) {
        String url = Urls.saveLabOrderUrl();
        url = String.format(url, AppData.getUserToken());
        if (TextUtils.isValidValues(currentEncounterId)) {
            url = EncounterUtil.appendEncounter(url, currentEncounterId);
        }
        postWithJson(url, params, obj, SaveLabOrderModel.getInstance(), isProgress);
    }

    /**
     * addLabRadFav, saveLabResult, deleteLabOrder and saveNewResultCode share one pattern. Each
     * formats a template that takes only the token, posts a JSON body built by the caller, and
     * delivers the response to GeneralModel.
     */
    public void addLabRadFav(JSONObject params, CallBack obj, Boolean isProgress) {
        String url = Urls.addFavLabRadUrl();
        url = String.format(url, AppData.getUserToken());
        postWithJson(url, params, obj, GeneralModel.getInstance(), isProgress);
    }

    public void saveLabResult(JSONObject params, CallBack obj, Boolean isProgress) {
        String url = Urls.saveLabResult();
        url = String.format(url, AppData.getUserToken());
        postWithJson(url, params, obj, GeneralModel.getInstance(), isProgress);
    }

    /**
     * Unlike deleteLabOrder, this posts form fields from the caller's map instead of JSON.
     */
    public void deleteLabTestFromOrder(HashMap<String, String> params, CallBack obj, Boolean isProgress) {
        String url = Urls.deleteTestFromOrder();
        url = String.format(url, AppData.getUserToken());
        post(url, params, obj, GeneralModel.getInstance(), isProgress);
    }

    public void deleteLabOrder(JSONObject params, CallBack obj, Boolean isProgress) {
        String url = Urls.deleteLabOrder();
        url = String.format(url, AppData.getUserToken());
        postWithJson(url, params, obj, GeneralModel.getInstance(), isProgress);
    }

    public void signLabOrder(boolean isSigned, String orderId, CallBack obj, Boolean isProgress) {
        String url = Urls.signLabOrder();
        url = String.format(url, AppData.getUserToken(), orderId);
        // The boolean is appended by string concatenation, so the query reads sign=true or
        // sign=false.
        url += "&sign=" + isSigned;
        get(url, obj, GeneralModel.getInstance(), isProgress);
    }

    public void acknowledgeResult(String orderId, CallBack obj, Boolean isProgress) {
        String url = Urls.acknowledgeLabOrder();
        // The order id is the second format argument, after the token, and the response goes to
        // GeneralModel.
        url = String.format(url, AppData.getUserToken(), orderId);
        get(url, obj, GeneralModel.getInstance(), isProgress);
    }

    public void getLabRequisitionFile(String labCodeId, CallBack callBack, boolean isProgressEnable) {
        String url = Urls.getLabRequisitionUrl();
        // The requisition and result file requests both deliver to the same OrderFileModel
        // instance. Each takes the id as the second format argument, after the token.
        url = String.format(url, AppData.getUserToken(), labCodeId);
        get(url, callBack, OrderFileModel.getInstance(), isProgressEnable);
    }

    public void getLabResultFile(String labCodeId, CallBack callBack, boolean isProgressEnable) {
        String url = Urls.getLabResultUrl();
        url = String.format(url, AppData.getUserToken(), labCodeId);
        get(url, callBack, OrderFileModel.getInstance(), isProgressEnable);
    }

    public void saveNewResultCode(JSONObject params, CallBack callBack, boolean isProgressEnable) {
        String url = Urls.saveResultCode();
        url = String.format(url, AppData.getUserToken());
        postWithJson(url, params, callBack, GeneralModel.getInstance(), isProgressEnable);
    }

    public void cancelLabOrder(String orderId, CallBack callBack, boolean isProgressEnable) {
        String url = Urls.cancelLabOrder();
        // cancelLabOrder and orderById pass orderId through TextUtils.getValidText before
        // formatting. The other order methods in this class pass ids exactly as given.
        url = String.format(url, AppData.getUserToken(), TextUtils.getValidText(orderId));
        get(url, callBack, GeneralModel.getInstance(), isProgressEnable);
    }

    public void orderById(String orderId, CallBack callBack, boolean isProgressEnable) {
        String url = Urls.getOrderById();
        url = String.format(url, AppData.getUserToken(), TextUtils.getValidText(orderId));
        get(url, callBack, LabOrderModel.getInstance(), isProgressEnable);
    }
}
