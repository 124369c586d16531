/*
 * Wraps fax, reminder, signature and related endpoints as request builders over the inherited get,
 * post, postWithJson and ionPostWithFile helpers. Each method formats a Urls pattern with a token,
 * then sends a form map or a JSON body with the callback, a model instance and a loader flag. Most
 * fax calls use the parent token from DocToMeApplication.prefs and the others use the user token
 * from AppData. The list calls read their filters from the shared search-model instances and from
 * FaxLocalSettingsModel at call time, so those must be filled before the request is made. Extra
 * query parameters are added by plain string concatenation onto the formatted URL.
 */
package fragments.Fax.services;

import activities.DocToMeApplication;

import android.app.Activity;

import com.zaltero.uiextensions.modules.signature.carecinchModels.CareCinchAddSignModel;
import com.zaltero.uiextensions.modules.signature.carecinchModels.CareCinchSignModel;

import fragments.ESuperBill.model.SharePreviewModel;
import fragments.Fax.models.EFaxConsentModel;
import fragments.Fax.models.EFaxReceivedSearchModel;
import fragments.Fax.models.EFaxSentSearchModel;
import fragments.Fax.models.FaxAccountUsersModel;
import fragments.Fax.models.FaxAccountsModel;
import fragments.Fax.models.FaxCounterModel;
import fragments.Fax.models.FaxLocalSettingsModel;
import fragments.Fax.models.FaxPreviewModel;
import fragments.Fax.models.LastSavedZalteRoUUID;
import fragments.Fax.models.PractEFaxNumSearchModel;
import fragments.Fax.models.PracticeFaxNumberModel;
import fragments.Fax.models.ProviderInfoModel;
import fragments.Fax.models.ReceivedFaxModel;
import fragments.Fax.models.ReminderSetCallbackModel;
import fragments.Fax.models.RequestFaxModel;
import fragments.Fax.models.RespondedFaxesModel;
import fragments.Fax.models.SharedFaxCounterModel;
import fragments.Fax.models.SharedFaxModel;
import fragments.Fax.setting.models.DocumentCategoryModel;
import fragments.Fax.setting.models.EFaxListModel;

import java.io.File;
import java.util.HashMap;

import models.FaxModel;
import models.GeneralModel;
import models.UploadFileModel;

import org.json.JSONException;
import org.json.JSONObject;

import services.BaseService;
import services.CallBack;

import util.utilities.AppData;
import util.utilities.Logger;
import util.utilities.TextUtils;
import util.utilities.Urls;
import util.utilities.Util;

public class EFaxService extends BaseService {
    public EFaxService(Activity context) {
        super(context);
    }

    /**
     * setFilterStr runs on the sent-search instance before getFilterUrl reads the models,
     * whichever list is asked for. isSentList then chooses whether the received or the sent filter
     * block is appended after the token, type, page and keyword parameters.
     */
    public void getMyFaxList(String pageNumber, String type,String keyword, CallBack obj, boolean isLoaderRequired,boolean isSentList){
        String parentToken=DocToMeApplication.prefs.getParentToken();

        String url=String.format(Urls.getFaxesListUrl(), parentToken, type,pageNumber, keyword);
        EFaxSentSearchModel.getInstance().setFilterStr();
        url +=getFilterUrl(isSentList);
        get(url,obj, FaxModel.getInstance(),isLoaderRequired);
    }

    /**
     * setFilterStr is called on the PractEFaxNumSearchModel instance before
     * getPractEFaxNumSearchUrl reads that same instance to build the query suffix.
     */
    public void getPracticeEfaxNumList(String pageNo,CallBack callBack,boolean isCallBackRequired){
        String url=String.format(Urls.getPractEFaxNumListUrl(),pageNo,AppData.getUserToken());
        PractEFaxNumSearchModel.getInstance().setFilterStr();
        url+=getPractEFaxNumSearchUrl();
        get(url,callBack, PracticeFaxNumberModel.getInstance(),isCallBackRequired);
    }

    /**
     * Always emits the same six parameters in a fixed order: from_number, sent_by, date,
     * from_date, to_date, sent_status. The date goes through getSelectedDate with true, so the
     * model's dateValue is sent whenever it is present, with no separate selected flag to gate it.
     */
    private String getPractEFaxNumSearchUrl(){
        PractEFaxNumSearchModel model= PractEFaxNumSearchModel.getInstance();

        String query="";
        query+=String.format("&from_number=%s&sent_by=%s",model.faxNumber,model.getUsers());

        query+=String.format("&date=%s&from_date=%s&to_date=%s",getSelectedDate(true,model.dateValue),
                model.getDateFrom(true),model.getDateTo(true));

        query+=String.format("&sent_status=%s",model.faxStatus);
        return query;
    }

    /**
     * Turns the received or sent search model into a query suffix that begins with '&'. Both
     * branches use the same parameter names in the same order, so the server always gets a fixed
     * set of keys, and booleans become "1" or "0" through getCheckValue. For example, a received
     * search with only isRead set yields
     * "&read=1&unread=0&replied=0&abnormal=0&deleted=0&not_deleted=0" for the second block.
     */
    private String getFilterUrl(boolean isSentList){
        String str="";
        if(!isSentList) {
            EFaxReceivedSearchModel model = getReceiveModel();
            str = String.format("&ocr_label=%s&ocr_patient=%s&ocr_user=%s&ocr_location=%s",
                    model.getFaxLabel(), model.getPatients(), model.getUsers(), model.getLoc());

            str += String.format("&read=%s&unread=%s&replied=%s&abnormal=%s&deleted=%s&not_deleted=%s",
                    getCheckValue(model.isRead), getCheckValue(model.isUnread), getCheckValue(model.isReplied),
                    getCheckValue(model.isAbnormal), getCheckValue(model.isDeleted), getCheckValue(model.isNotDeleted));

            str += String.format("&pr=%s&pru=%s&cr=%s&cru=%s", getCheckValue(model.isPendReviewed), model.getPendingReviewed(),
                    getCheckValue(model.isCompReviewed), model.getCompletedReviewed());

            str += String.format("&nlwp=%s&lwp=%s&lwp_pids=%s", getCheckValue(model.isNotLinkedWithPat),
                    getCheckValue(model.isLinkedWithPat), model.getLinkedPatients());

            str += String.format("&pat=%s&patu=%s&cat=%s&catu=%s", getCheckValue(model.isPendTask), model.getPendingTasks(),
                    getCheckValue(model.isCompTask), model.getCompletedTasks());

            str += String.format("&date=%s&from_date=%s&to_date=%s", getSelectedDate(model.isDateSelected, model.dateValue),
                    model.getDateFrom(true), model.getDateTo(true));
            // In the received branch, fef is always the empty string.
            str += String.format("&is_archive=%s&nafr=%s&nat=%s&fef=%s", getCheckValue(model.isArchive),
                    getCheckValue(model.isNotReviewed), getCheckValue(model.isNotTask), "");
        }else{
            // In the sent branch, read, unread, replied and abnormal are sent empty. The task
            // flags come from the assigned-task fields, and fef carries isFailed.
            EFaxSentSearchModel model = getSentModel();
            str = String.format("&ocr_label=%s&ocr_patient=%s&ocr_user=%s&ocr_location=%s",
                    model.getFaxLabel(), model.getPatients(), model.getUsers(), model.getLoc());

            str += String.format("&read=%s&unread=%s&replied=%s&abnormal=%s&deleted=%s&not_deleted=%s",
                    "", "", "",
                    "", getCheckValue(model.isDeleted), getCheckValue(model.isNotDeleted));

            str += String.format("&pr=%s&pru=%s&cr=%s&cru=%s", getCheckValue(model.isPendReviewed), model.getPendReviewed(),
                    getCheckValue(model.isCompReviewed), model.getCompletedReviewed());

            str += String.format("&nlwp=%s&lwp=%s&lwp_pids=%s", getCheckValue(model.isNotLinkedWithPat),
                    getCheckValue(model.isLinkedWithPat), model.getLinkedPatients());

            str += String.format("&pat=%s&patu=%s&cat=%s&catu=%s", getCheckValue(model.isPendAsgTask), model.getPendTasks(),
                    getCheckValue(model.isCompAsgTask), model.getCompTasks());

            str += String.format("&date=%s&from_date=%s&to_date=%s", getSelectedDate(model.isDateSelected, model.dateValue),
                    model.getDateFrom(true), model.getDateTo(true));

            str += String.format("&is_archive=%s&nafr=%s&nat=%s&fef=%s", getCheckValue(model.isArchive),
                    getCheckValue(model.isNotReviewed), getCheckValue(model.isNotAsgTask), getCheckValue(model.isFailed));
        }
        return str;
    }

    /**
     * Returns "" when no date is chosen. Otherwise the text from TextUtils.getValidText is
     * lowercased and stripped of spaces, so "Last 7 Days" becomes "last7days".
     */
    private String getSelectedDate(boolean isDateSelected,String dateValue){
        return isDateSelected ? TextUtils.getValidText(dateValue).toLowerCase().replace(" ",""):"";
    }

    private static EFaxSentSearchModel getSentModel(){
        return EFaxSentSearchModel.getInstance();
    }

    private static EFaxReceivedSearchModel getReceiveModel(){
        return EFaxReceivedSearchModel.getInstance();
    }

    /**
     * Uses the shared list pattern with an empty type, then appends number_dialed, the optional
     * to_number and the received filter block, in that order. faxNumber is concatenated exactly as
     * given.
     */
    public void getReceivedFaxList(String faxNumber,String pageNumber,String keyword,CallBack obj, boolean isLoaderRequired){
        String parentToken=DocToMeApplication.prefs.getParentToken();
        String url=String.format(Urls.getFaxesListUrl(), parentToken, "",pageNumber, keyword);
        url+="&number_dialed=" + faxNumber;
        url=addedToNumber(url);
        url+=getFilterUrl(false);
        get(url,obj, ReceivedFaxModel.getInstance(),isLoaderRequired);
    }

    /**
     * Adds to_number, set to the account id of the received-list toAccount, only when a toAccount
     * is present in FaxLocalSettingsModel; otherwise the URL comes back unchanged.
     */
    private String addedToNumber(String url){
        if(FaxLocalSettingsModel.getInstance().mReceivedListSetting.toAccount!=null)
            return url+"&to_number="+FaxLocalSettingsModel.getInstance().mReceivedListSetting.toAccount.accountId;
        else
            return url;
    }

    /**
     * keyword, the optional to_number and page are concatenated after the parent-token pattern.
     * Unlike the list calls, no filter block is added here.
     */
    public void getFaxCounters(String keyword,String pageNumber,CallBack obj, boolean isLoaderRequired){
        String parentToken=DocToMeApplication.prefs.getParentToken();
        String url=String.format(Urls.getFaxCounter(),parentToken);
        url +="&keyword="+keyword;
        url=addedToNumber(url);
        url +="&page="+pageNumber;
        get(url,obj, FaxCounterModel.getInstance(),isLoaderRequired);
    }

    public void getEFaxList(final CallBack callBack,boolean isCallBackRequired){
        final String parentToken=DocToMeApplication.prefs.getParentToken();
        String url = String.format(Urls.getEFaxesListUrl(), parentToken);
        get(url,callBack, EFaxListModel.getInstance(),isCallBackRequired);

    }

    public void loadCategoryList(final CallBack callBack,boolean isCallBackRequired){
        final String parentToken=DocToMeApplication.prefs.getParentToken();
        String url = String.format(Urls.patientCategoryListUrl(), parentToken);
        get(url,callBack, DocumentCategoryModel.getInstance(),isCallBackRequired);
    }

    public void saveEFax(HashMap<String, String> requestMap, final CallBack callBack,boolean isCallBackRequired){
        final String parentToken=DocToMeApplication.prefs.getParentToken();
        String url = String.format(Urls.getAddEFaxUrl(),parentToken);
        post(url,requestMap,callBack,GeneralModel.getInstance(),isCallBackRequired);
    }

    /**
     * val is "1" when isDeleted is true and "0" otherwise. A JSONException is only logged, and the
     * post still goes out with whatever fields were put.
     */
    public void deleteEFax(String eFaxId,boolean isDeleted,CallBack callBack,boolean isCallBackRequired) {
        String parentToken=DocToMeApplication.prefs.getParentToken();

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("fax_id", eFaxId);
            jsonObject.put("val", isDeleted ? "1" : "0");
        } catch (JSONException e) {
            Logger.logException(e);
        }

        String url = String.format(Urls.getDeleteEFaxUrl(), parentToken);
        postWithJson(url, jsonObject, callBack, GeneralModel.getInstance(), isCallBackRequired);
    }

    public void linkFaxWithPatient(JSONObject jsonObject, final CallBack callBack, boolean isLoaderReqired){
        String parentToken=DocToMeApplication.prefs.getParentToken();
        String url = String.format(Urls.moveDocumentUrl(),parentToken);
        postWithJson(url,jsonObject,callBack, GeneralModel.getInstance(),false);
    }

    public void previewFax(JSONObject jsonObject,CallBack callback,boolean isCallBackRequired){
        String parentToken=DocToMeApplication.prefs.getParentToken();
        String url = String.format(Urls.previewEFaxUrl(),parentToken);
        postWithJson(url, jsonObject, callback, FaxPreviewModel.getInstance(), isCallBackRequired);
    }

    public void updateEntityDocumentUrl(HashMap<String, String> hashMap,final CallBack callBack,boolean isCallBackRequired){
        final String parentToken=DocToMeApplication.prefs.getParentToken();
        String url = String.format(Urls.getUpdateEntityDocumentUrl(),parentToken);
        post(url,hashMap,callBack, GeneralModel.getInstance(),isCallBackRequired);
    }

    /**
     * When attachmentId passes TextUtils.isValidValues, it is appended straight onto the end of
     * the formatted URL, with no separator added here. file.length() is read for logging before
     * the upload, so file must not be null.
     */
    public void uploadEFaxFile(File file, String attachmentId, CallBack obj){
        String parentToken=DocToMeApplication.prefs.getParentToken();
        String url=String.format(Urls.getFaxAttachmentUrl(),parentToken);
                if(TextUtils.isValidValues(attachmentId)) {
                    url+=attachmentId;
                }
        Logger.logFileSize(file.length());
        ionPostWithFile(url,file,obj,UploadFileModel.getInstance());
    }

    public void sendFax(JSONObject jsonObject, final CallBack callBack, boolean isCallRequired){
        final String parentToken=DocToMeApplication.prefs.getParentToken();
        String url = String.format(Urls.getSendFaxUrl(), parentToken);
        postWithJson(url, jsonObject, callBack, RequestFaxModel.getInstance(), isCallRequired);
    }

    public void getEFaxConsent(CallBack callBack,boolean isCallRequired){
        String parentToken=DocToMeApplication.prefs.getParentToken();
        String url = String.format(Urls.getEFaxConsentUrl(), parentToken);
        get(url,callBack, EFaxConsentModel.getInstance(), isCallRequired);
    }

    public void getSharedFaxCounters(CallBack obj, boolean isLoaderRequired){
        String parentToken=DocToMeApplication.prefs.getParentToken();
        String url=String.format(Urls.getSharedFaxCounterUrl(),parentToken);
        get(url,obj, SharedFaxCounterModel.getInstance(),isLoaderRequired);
    }

    public void shareFax(final HashMap<String,String> requestHash, final CallBack callback, final boolean isLoaderRequired){
        String parentToken=DocToMeApplication.prefs.getParentToken();
        String url = String.format(Urls.shareFaxUrl(), parentToken);
        post(url,requestHash,callback, GeneralModel.getInstance(),isLoaderRequired);
    }

    /**
     * Uses the user token rather than the parent token, and the body holds only fax_id. A failed
     * put is logged and the post is still made.
     */
    public void markFaxPrivate(String fax_id,CallBack callback,boolean isCallbackRequired){
        String url = String.format(Urls.markFaxPrivateUrl(), AppData.getUserToken());

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("fax_id", fax_id);
        } catch (Exception ex) {
            Logger.logException(ex);
        }

        postWithJson(url, jsonObject, callback, GeneralModel.getInstance(), isCallbackRequired);
    }

    /**
     * Uses the same list pattern with an empty type and keyword, adds number_dialed and
     * shared_faxes=1, then the received filter block. Unlike getReceivedFaxList, no to_number is
     * added.
     */
    public void getSharedFaxList(String faxNumber,String pageNumber,CallBack obj, boolean isLoaderRequired){
        String parentToken=DocToMeApplication.prefs.getParentToken();
        String url=String.format(Urls.getFaxesListUrl(), parentToken, "",pageNumber, "");
        url+="&number_dialed=" + faxNumber + "&shared_faxes=1";
        url+=getFilterUrl(false);
        get(url,obj, SharedFaxModel.getInstance(),isLoaderRequired);
    }

    /**
     * Sends a form post with fax_uuid and val; val is "1" when isUnread is true and "0" otherwise.
     */
    public void markFaxUnread(String faxUUID,boolean isUnread,CallBack callback,boolean isLoaderRequired){
        String parentToken=DocToMeApplication.prefs.getParentToken();
        String url = String.format(Urls.markAsUnreadUrl(), parentToken);

        HashMap<String,String> requestHash=new HashMap<>();
        requestHash.put("fax_uuid",faxUUID);
        requestHash.put("val", isUnread?"1":"0");

        post(url,requestHash, callback, GeneralModel.getInstance(),isLoaderRequired);
    }

    /**
     * The parent token is written into the caller's own map under "token", so the map passed in is
     * changed. The resend URL is used as returned, with no token formatted into it.
     */
    public void resendFax(HashMap<String,String> requestHash,final CallBack obj, boolean isLoadingRequired){
        requestHash.put("token", DocToMeApplication.prefs.getParentToken());
        post(Urls.resendFaxUrl(),requestHash,obj,GeneralModel.getInstance(),isLoadingRequired);
    }

    /**
     * value is forwarded unchanged as the single "share" form field.
     */
    public void toggleShareFaxSettings(String value, final CallBack callback, boolean isLoaderRequired){
        String parentToken=DocToMeApplication.prefs.getParentToken();
        String url = String.format(Urls.getShareSendFaxUrl(), parentToken);

        HashMap<String,String> requestHash=new HashMap<>();
        requestHash.put("share",value);
        post(url,requestHash, callback, GeneralModel.getInstance(),isLoaderRequired);
    }

    public void getLastSavedZalteRoUUId(CallBack callBack,boolean isCallBackRequired){
        String parentToken=DocToMeApplication.prefs.getParentToken();
        String url = String.format(Urls.getLastSaveZalteroFile(), parentToken);
        get(url,callBack, LastSavedZalteRoUUID.getInstance(),isCallBackRequired);
    }

    /**
     * Maps the filter and flag booleans to the "1"/"0" text that the query parameters expect.
     */
    private String getCheckValue(boolean check){
        return check ? "1" : "0";
    }

    /**
     * Uses the user token. val is "1" when isMark is true and "0" otherwise, and a failed put is
     * only logged before posting.
     */
    public void markFaxAbnormal(String faxId,boolean isMark,CallBack callback,boolean isCallBackRequired){
        String url=String.format(Urls.markAsAbnormalUrl(),AppData.getUserToken());
        JSONObject jsonObject=new JSONObject();
        try {
            jsonObject.put("fax_id", faxId);
            jsonObject.put("val", isMark ? "1" : "0");
        }catch (Exception ex){
            Logger.logException(ex);
        }
        postWithJson(url,jsonObject,callback,GeneralModel.getInstance(),isCallBackRequired);
    }

    /**
     * The reminder always targets the current user, because receiver_id is AppData's user id.
     * entity_type is fixed to "efax", and dateTime is sent exactly as given.
     */
    public void setReminder(String entityId,String dateTime,CallBack callBack,boolean isCallBackRequired){
        String url=String.format(Urls.getRemindMeLaterUrl(),AppData.getUserToken());
        HashMap<String,String> requestHash =new HashMap<>();
        requestHash.put("receiver_id",AppData.getUserId());
        requestHash.put("date_time",dateTime);
        requestHash.put("entity_id",entityId);
        requestHash.put("entity_type","efax");
        post(url,requestHash, callBack, ReminderSetCallbackModel.getInstance(), isCallBackRequired);
    }

    /**
     * Only the reminder id and the caller's status string are sent. The response goes to the same
     * model instance that setReminder uses.
     */
    public void updateReminderStatus(String reminderId,String status,CallBack callBack,boolean isCallBackRequired){
        String url=String.format(Urls.getUpdateRemindMeLaterUrl(),AppData.getUserToken());
        HashMap<String,String> hashMap=new HashMap<>();
        hashMap.put("id",reminderId);
        hashMap.put("status",status);
        post(url,hashMap,callBack, ReminderSetCallbackModel.getInstance(), isCallBackRequired);
    }

    public void deleteReminder(String id,CallBack callback,boolean isCallbackRequired){
        String url=String.format(Urls.getDeleteReminderUrl(),AppData.getUserToken());
        HashMap<String,String> hashMap=new HashMap<>();
        hashMap.put("id",id);
        post(url,hashMap,callback, GeneralModel.getInstance(), isCallbackRequired);
    }

    public void rotatePage(String fax_id,String degree,String page,CallBack callback,boolean isCallbackRequired){
        String url = String.format(Urls.getRotateFaxPageUrl(), AppData.getUserToken());
        HashMap<String,String> rotateFaxHash = new HashMap<>();
        rotateFaxHash.put("fax_id",fax_id);
        rotateFaxHash.put("degree",""+degree);
        rotateFaxHash.put("page",""+page);
        post(url,rotateFaxHash,callback, GeneralModel.getInstance(),isCallbackRequired);
    }

    /**
     * The received filter block is appended here too, so the account list is requested under the
     * same received-search filters as getReceivedFaxList.
     */
    public void loadFaxAccounts(CallBack callback,boolean isCallbackRequired){
        String url=String.format(Urls.getFaxAccountsUrl(),AppData.getUserToken());
        url +=getFilterUrl(false);
        get(url,callback, FaxAccountsModel.getInstance(),isCallbackRequired);
    }

    /**
     * The caller supplies the response model. The post sits inside the try, so any exception while
     * building the body is logged and nothing is sent.
     */
    public void performDelete(boolean isDeleted,String faxId, Object model,CallBack callBack, boolean isCallBackRequired){
        String url=String.format(Urls.getDeleteFaxUrl(),AppData.getUserToken());
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("fax_id", faxId);
            jsonObject.put("val", isDeleted ? "1" : "0");
            postWithJson(url, jsonObject, callBack, model, isCallBackRequired);
        }catch (Exception ex){
            Logger.logException(ex);
        }
    }

    /**
     * The user token travels in the JSON body as "token", beside med_ids and Util's time zone,
     * rather than in the URL. Any failure is logged and skips the post.
     */
    public void generateErxPdf(String medicationsIds,CallBack callBack,boolean isCallBackRequired){
        try {
            JSONObject object=new JSONObject();
            object.put("med_ids",medicationsIds);
            object.put("tz", Util.getTimeZone());
            object.put("token",AppData.getUserToken());

            postWithJson(Urls.erxGeneratePdfUrl(),object,callBack,SharePreviewModel.getInstance(),
                    isCallBackRequired);
        }catch (Exception ex){
            Logger.logException(ex);
        }
    }

    public void getProInfo(CallBack callBack,boolean isCallBackRequired){
        String url = String.format(Urls.getProInfoUrl(), AppData.getUserToken());
        get(url,callBack, ProviderInfoModel.getInstance(),isCallBackRequired);
    }

    public void getSignatureList(CallBack callBack,boolean isCallBackRequired){
        String url = String.format(Urls.getSignatureListUrl(), AppData.getUserToken());
         get(url,callBack, CareCinchSignModel.getInstance(),isCallBackRequired);
    }

    public void addSignature(JSONObject jsonObject,CallBack callBack,boolean isCallBackRequired){
        String url = String.format(Urls.getAddSignatureUrl(), AppData.getUserToken());
        postWithJson(url,jsonObject,callBack, CareCinchAddSignModel.getInstance(),isCallBackRequired);
    }

    /**
     * The body carries only the signature id. A JSONException is logged and the post is still
     * made.
     */
    public void deleteSignature(String id,CallBack callBack,boolean isCallBackRequired){
        String url= String.format(Urls.getDeleteSignatureUrl(), AppData.getUserToken());
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("id", id);
        }catch (JSONException ex){
            Logger.logException(ex);
        }
        postWithJson(url,jsonObject,callBack, GeneralModel.getInstance(),isCallBackRequired);
    }

    /**
     * Same body shape as deleteSignature, but posted to the default-signature URL.
     */
    public void markDefaultSign(String id,CallBack callBack,boolean isCallBackRequired){
        String url= String.format(Urls.getMarkDefaultSignUrl(), AppData.getUserToken());

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("id", id);
        }catch (JSONException ex){
            Logger.logException(ex);
        }
        postWithJson(url,jsonObject,callBack, GeneralModel.getInstance(),isCallBackRequired);
    }

    /**
     * account_id fills the first placeholder of the pattern and the user token the second.
     */
    public void getFaxAccountUsers(String account_id,CallBack callBack,boolean isCallBackRequired){
        String url= String.format(Urls.getFaxAccountUsersUrl(), account_id, AppData.getUserToken());
        get(url,callBack, FaxAccountUsersModel.getInstance(),isCallBackRequired);
    }

    /**
     * The token here comes from the unqualified getUserToken() rather than AppData, and it is the
     * third format argument, after fax_id and doc_id.
     */
    public void getRespondedFaxes(String fax_id,String doc_id,CallBack callBack,boolean isCallBackRequired){
        String url= String.format(Urls.getRespondedFaxesUrl(), fax_id, doc_id, getUserToken());
        get(url,callBack, RespondedFaxesModel.getInstance(),isCallBackRequired);
    }

    /**
     * As in performDelete, the caller chooses the response model. Only the puts are guarded,
     * though, so the post is made even if one of them fails.
     */
    public void archiveEfax(String faxId,boolean isArchive,Object model,CallBack callBack,boolean isCallBackRequired){
        String url= String.format(Urls.getArchiveEFaxUrl(), AppData.getUserToken());
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("fax_id",faxId);
            jsonObject.put("val",isArchive?"1":"0");
        }catch (JSONException ex){
            Logger.logException(ex);
        }
        postWithJson(url,jsonObject,callBack,model,isCallBackRequired);
    }

}
