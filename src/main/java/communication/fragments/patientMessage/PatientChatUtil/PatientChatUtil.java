/*
 * Builds the patient-messaging request URLs from Urls templates and hands each request to the
 * inherited BaseService helpers. The two message-list reads go through get, and sending, linking
 * to a patient chart and favouriting go through postWithJson with a caller-built JSONObject. Every
 * template is formatted with AppData.getUserToken() as its first argument, so each template's
 * first placeholder must take the token. Reads pass the shared PatientChatModel instance and posts
 * pass the shared GeneralModel instance, along with the caller's CallBack and progress flag.
 */
package communication.fragments.patientMessage.PatientChatUtil;

import android.app.Activity;

import communication.fragments.patientMessage.model.PatientChatModel;

import models.GeneralModel;

import org.json.JSONObject;

import services.BaseService;
import services.CallBack;

import util.utilities.AppData;
import util.utilities.TextUtils;
import util.utilities.Urls;

public class PatientChatUtil extends BaseService {
    /**
     * Direction value that isFromPPComm compares against.
     */
    public static final String DIRECTION_PPCOMMUNICATION = "directionPPCommunication";

    /**
     * The Activity goes straight to BaseService; this class keeps no state of its own.
     */
    public PatientChatUtil(Activity act) {
        super(act);
    }

    public void getPatientAllMessageList(String sortBy,
                                         Integer currentPage,
                                         String searchKey,
                                         int isFavourite,
                                         int isMyPatient,
                                         CallBack mCallBack,
                                         boolean mIsShowProgress) {
         // sortBy is the second format argument. Later filters are appended as "&name=value", so
         // the formatted template must already contain a query string for them to attach to.
         String serverUrl=String.format(Urls.getPatientAllMessagesUrl(),
                AppData.getUserToken(),
                sortBy);


        // The keyword is added only when TextUtils.isTextValid accepts searchKey; otherwise the
        // search parameter is left out.
        if(TextUtils.isTextValid(searchKey)){
            serverUrl += "&keyword="+searchKey;
        }
        // Each of these filters is switched on only by the value 1. A value of 0, or any other
        // number, omits the parameter rather than sending it.
        if (isMyPatient == 1){
            serverUrl += "&my_patient_messages="+isMyPatient;
        }
        if (isFavourite == 1){
            serverUrl += "&is_favourite="+isFavourite;
        }
        // With searchKey "flu", isMyPatient 1, isFavourite 0 and page 2, the template is followed
        // by "&keyword=flu&my_patient_messages=1&page=2&limit=25". The page size is always 25.
        serverUrl += "&page="+currentPage+"&limit=25";
        get(serverUrl,
                mCallBack,
                PatientChatModel.getInstance(),
                mIsShowProgress);
    }


    public void getPatientFetchMessageList(String lastMessageID,String senderId,
                                           CallBack mCallBack, boolean mIsShowProgress) {
        // lastMessageID is the second format argument after the token.
        String url = String.format(Urls.getPatientFetchMessagesUrl(),AppData.getUserToken(),lastMessageID);
        // The user_id filter is added only for a senderId that TextUtils.isTextValid accepts.
        if(TextUtils.isTextValid(senderId)){
            url += "&user_id="+senderId;
        }
        get(url,
                mCallBack,
                PatientChatModel.getInstance(),
                mIsShowProgress);
    }


    public void getProviderSendMessageList(JSONObject params,CallBack mCallBack,
                                           boolean mIsShowProgress) {
        postWithJson(String.format(Urls.getProviderSendMessagesUrl(),AppData.getUserToken()),
                params,
                mCallBack,
                GeneralModel.getInstance(),
                mIsShowProgress);
    }

    public void getLinkToPatientList(JSONObject jsonObject,CallBack callBack,
                                     boolean mIsShowProgress) {
        postWithJson(String.format(Urls.getLinkToPatientChartUrl(),AppData.getUserToken()),
                jsonObject,
                callBack,
                GeneralModel.getInstance(),
                mIsShowProgress);
    }

    public void getMessageFavourite(JSONObject jsonObject,CallBack callBack,
                                    boolean mIsShowProgress) {
        postWithJson(String.format(Urls.getProviderFavouriteMessagesUrl(), AppData.getUserToken()),
                jsonObject,
                callBack,
                GeneralModel.getInstance(),
                mIsShowProgress);
    }

    /**
     * Static, so callers can classify a direction string without creating a service.
     */
    public static boolean isFromPPComm(String direction) {
        return TextUtils.areTwoStrEqIgnore(direction, DIRECTION_PPCOMMUNICATION);
    }
}
