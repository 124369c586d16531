/*
 * Builds and sends appointment-related requests: each public method fills a URL template from Urls
 * with the user token and its own arguments, or builds a JSON body, and passes it to the inherited
 * get or post helpers along with a CallBack and the model singleton tied to that endpoint. Most
 * methods hand the caller's CallBack straight through, so the response goes back to the caller.
 * The OakMed and global-list methods instead build a CallBack aimed at a public method of this
 * same service. That method passes the response model on and then notifies a listener kept in a
 * field. Each of those fields holds one listener at a time, so overlapping calls on one instance
 * replace the earlier listener.
 */
package services;

import android.app.Activity;

import fragments.Calendar.models.AddAppointmentModel;
import fragments.Calendar.models.AppointSchDetailModel;
import fragments.Calendar.models.AppointSettingModel;
import fragments.Calendar.models.AppointmentDetailModel;
import fragments.Calendar.models.AppointmentModel;
import fragments.Calendar.models.CancelReason;
import fragments.Calendar.models.PatientAppointmentModel;
import fragments.Calendar.models.PracticeLocationModel;
import fragments.Calendar.models.ProviderLocationModel;
import fragments.Calendar.models.SlotDetailModel;
import fragments.Calendar.oakmed.models.AddAppointmentDuplicateModel;
import fragments.Calendar.oakmed.models.GAppointListModel;
import fragments.Calendar.oakmed.models.OakMedPatAppointListModel;

import interfaces.OnDoneListener;

import listener.OnPassDataListener;

import models.GeneralModel;
import models.Provider;

import org.json.JSONObject;

import util.utilities.AppData;
import util.utilities.Logger;
import util.utilities.TextUtils;
import util.utilities.Urls;

public class AppointmentService extends BaseService {

    public AppointmentService(Activity act) {
        super(act);
    }

    /**
     * A null provider, or a provider with a null id or locationId, puts empty strings in those
     * placeholders; otherwise String.format would insert the text null.
     */
    public void getAppointmentList(String dateTime, String appointmentDay, Provider provider,
                                   boolean isShowProgress, CallBack obj) {
        String providerId = "", locationId = "";
        if (provider != null) {
            providerId = provider.id != null ? provider.id : "";
            locationId = provider.locationId != null ? provider.locationId : "";
        }
        // Argument order must match the template's placeholder order: token, dateTime,
        // appointmentDay, providerId, locationId.
        String url = String.format(Urls.getAppointmentCounterUrl(), AppData.getUserToken(),
                dateTime, appointmentDay, providerId, locationId);
        get(url, obj, AppointmentModel.getInstance(), isShowProgress);
    }

    /**
     * Writes every field into the caller's params object, so that JSONObject is changed in place
     * and any same-named keys it already held are overwritten. Model fields that are null drop out
     * of the body, since JSONObject.put with a null value removes the key. Any exception while
     * filling the body, such as a null isRecurring, is logged and no request is sent.
     */
    public void addNewAppointment(AddAppointmentModel model, JSONObject params, CallBack callBack, boolean isShowProgress) {
        String url = Urls.addAppointmentUrl();
        try {
            params.put("token", AppData.getUserToken());
            params.put("user_id", model.userId);
            // Role and colour are sent as a pair, and only when both pass isValidValues.
            if (TextUtils.isValidValues(model.providerRole, model.roleColor)) {
                params.put("provider_role", model.providerRole);
                params.put("role_color", model.roleColor);
            }
            params.put("pid", model.patientId);
            params.put("external_guest", model.externalUser);
            params.put("title", model.title);
            params.put("comments", model.comments);
            params.put("start_time", model.startDateTime);
            params.put("duration", model.duration);
            params.put("encounter_type", model.encounterType);


            params.put("encounter", model.encounter);
            params.put("location_id", model.locationId);
            params.put("status", model.status);
            params.put("cancelled_reason", model.cancelReason);
            params.put("cancelled_reason_text", model.cancelReasonText);
            params.put("parent_id", model.parentId);
            params.put("id", model.id);
            params.put("conf_call", model.conCall);
            params.put("is_recurring", model.isRecurring);
            // The repeat fields are added only when isRecurring equals "1" ignoring case; for "0"
            // or any other value the body carries is_recurring alone.
            if (model.isRecurring.equalsIgnoreCase("1")) {
                params.put("repeat_frequency", model.repeatFrequency);
                params.put("repeat_unit", model.repeatUnit);
                params.put("week_days", model.weekDays);
                params.put("repeat_until_val", model.repeatUntilVal);
                params.put("repeat_until", model.repeatUntil);
            }
            params.put("appointment_type_id", model.calenderType);
            if (TextUtils.isTextValid(model.notifyUser)) {
                params.put("notify_user", model.notifyUser);
            }
            // When is_rpm passes the check, the literal "1" is sent, not the model's own value.
            if (TextUtils.isValidValues(model.is_rpm)) {
                params.put("is_rpm", "1");
            }
            // entity and entity_id are sent together or not at all.
            if (TextUtils.isValidValues(model.entity) && TextUtils.isValidValues(model.entity_id)) {
                params.put("entity", model.entity);
                params.put("entity_id", model.entity_id);
            }
            params.put("efax_id", AppData.getInstance().getEFaxId());
            // The reply is bound to AppointmentDetailModel, the same model getAppointmentById uses
            // when isEdit is false.
            postWithJson(url, params, callBack, AppointmentDetailModel.getInstance(),
                    isShowProgress);
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * isEdit picks the model the reply is bound to: AppointSchDetailModel when editing,
     * AppointmentDetailModel otherwise.
     */
    public void getAppointmentById(String aID, boolean isEdit, CallBack obj, boolean isShowProgress) {
        String url = String.format(Urls.getAppointmentByIdUrl(), AppData.getUserToken(), aID);
        get(url, obj, isEdit ? AppointSchDetailModel.getInstance() : AppointmentDetailModel.getInstance(), true);
    }

    /**
     * The reason text is always sent as reason; when isCancel is true it is sent a second time as
     * cancelled_reason. The new status goes under the key action.
     */
    public void updateAppointmentStatus(String aID, String status, String reason,
                                        boolean isCancel, CallBack obj) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("token", AppData.getUserToken());
            jsonObject.put("event_id", aID);
            if (isCancel)
                jsonObject.put("cancelled_reason", reason);
            jsonObject.put("action", status);
            jsonObject.put("reason", reason);
            postWithJson(Urls.updateAppointmentStatusUrl(), jsonObject, obj, GeneralModel.getInstance(), true);
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    public void getAppointmentOptions(CallBack obj, boolean isShowProgress) {
        String url = String.format(Urls.getAppointmentOptions(), AppData.getUserToken());
        get(url, obj, AppointSettingModel.getInstance(), isShowProgress);
    }

    /**
     * The template is filled with token, startDate, providerId and locationId only;
     * professional_only is appended after formatting, using the string getStrForBool gives for the
     * flag.
     */
    public void getDayDetails(String providerId, String startDate, String locationId,
                              boolean professionalOnly, CallBack obj, boolean isShowProgress) {
        String url = String.format(Urls.getDayAppointmentUrl(), AppData.getUserToken(),
                startDate, providerId, locationId) + "&professional_only=" +
                TextUtils.getStrForBool(professionalOnly);
        get(url, obj, SlotDetailModel.getInstance(), isShowProgress);
    }

    public void linkVisitingPatientWithAppointment(JSONObject object, CallBack caller, boolean isShowProgress) {
        String url = String.format(Urls.linkVisitingPatientUrl(), AppData.getUserToken());
        postWithJson(url, object, caller, GeneralModel.getInstance(), isShowProgress);
    }

    /**
     * The chat dialog id is sent under the key dialogue_id, and this request always asks for the
     * progress indicator.
     */
    public void addDialogIdWithAppointment(String appointId, String chatDialogId, CallBack callBack) {
        try {
            String url = String.format(Urls.getInviteExternalUserUrl(), AppData.getUserToken());
            JSONObject object = new JSONObject();
            object.put("appointment_id", appointId);
            object.put("dialogue_id", chatDialogId);
            postWithJson(url, object, callBack, GeneralModel.getInstance(), true);
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    public void getProvidersLocation(String providerId, CallBack caller, boolean isShowProgress) {
        String url = String.format(Urls.getProviderLocationsUrl(), AppData.getUserToken(), providerId);
        get(url, caller, ProviderLocationModel.getInstance(), isShowProgress);
    }

    public void getPracticeLocation(CallBack caller, boolean isShowProgress) {
        String url = String.format(Urls.getLocationSearchUrl(), AppData.getUserToken());
        get(url, caller, PracticeLocationModel.getInstance(), isShowProgress);
    }

    /**
     * aID and roomStatus fill the template after the token, in that order.
     */
    public void getTriageStatus(String aID, String roomStatus, CallBack obj, boolean isShowProgress) {
        String url = String.format(Urls.getTriageStatusUrl(), AppData.getUserToken(), aID, roomStatus);
        get(url, obj, GeneralModel.getInstance(), isShowProgress);
    }

    public void loadLinkedAppointment(String pid, CallBack caller, boolean isShowProgress) {
        get(String.format(Urls.getDentalAppointUrl(), AppData.getUserToken(), pid), caller, PatientAppointmentModel.getInstance(), isShowProgress);
    }

    //region OakMed
    private OnDoneListener mServiceCallBack;

    /**
     * Stores callBack in the shared listener field before posting; the reply is routed by name to
     * oakMedUpdateCallBack. rescheduleFlag picks both endpoint and payload: true posts to the
     * reschedule URL with datetime=serverDate, false posts to the assign URL with
     * provider_id=providerId, and the other of those two arguments is ignored. location_id is
     * added only when isTextValid accepts it.
     */
    public void performOakMedOption(String providerId, String serverDate, String ids, boolean rescheduleFlag, String locationId, OnDoneListener callBack) {
        try {
            mServiceCallBack = callBack;
            String url = rescheduleFlag ? String.format(Urls.getRescheduleAppointUrl(), getUserToken()) :
                    String.format(Urls.getAssignAppointUrl(), getUserToken());
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("appointment_ids", ids);
            jsonObject.put(rescheduleFlag ? "datetime" : "provider_id", rescheduleFlag ? serverDate : providerId);
            if (TextUtils.isTextValid(locationId)) {
                jsonObject.put("location_id", locationId);
            }
            postWithJson(url, jsonObject, new CallBack(this, "oakMedUpdateCallBack"),
                    GeneralModel.getInstance(), true);
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * Found by name through reflection from the CallBack built in performOakMedOption, so its name
     * and public (Object, Object) signature must stay as they are. A rename would leave CallBack
     * unable to find it, and that failure is only logged.
     */
    public void oakMedUpdateCallBack(Object callie, Object model) {
        GeneralModel.getInstance().setList((GeneralModel) model);
        invokeListener();
    }

    /**
     * reason must be non-null; its reason and text fields fill the two cancel keys. If it is null,
     * the throw is caught and logged and nothing is posted, but the listener field has already
     * been replaced by then.
     */
    public void performBulkCancel(String ids, CancelReason reason, OnDoneListener callBack) {
        try {
            mServiceCallBack = callBack;
            String url = String.format(Urls.getBulkCancelAppointUrl(), getUserToken());
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("appointment_ids", ids);
            jsonObject.put("cancelled_reason", reason.reason);
            jsonObject.put("cancelled_reason_text", reason.text);
            postWithJson(url, jsonObject, new CallBack(this, "oakMedCancelCallBack"),
                    GeneralModel.getInstance(), true);
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * Target of the named CallBack built in performBulkCancel; the same reflection rule as
     * oakMedUpdateCallBack applies.
     */
    public void oakMedCancelCallBack(Object callie, Object model) {
        GeneralModel.getInstance().setList((GeneralModel) model);
        invokeListener();
    }

    /**
     * start and end fill the template after token and pid, in that order.
     */
    public void getOakMedPatAppointList(String pid, String start, String end, OnDoneListener callBack) {
        try {
            mServiceCallBack = callBack;
            get(String.format(Urls.getPatOakMedAppointUrl(), getUserToken(), pid, start, end),
                    new CallBack(this, "patOakMedAppointCallBack"),
                    OakMedPatAppointListModel.getInstance(), true);
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * Target of the named CallBack in getOakMedPatAppointList; the model is cast to
     * OakMedPatAppointListModel before it is handed to the singleton.
     */
    public void patOakMedAppointCallBack(Object callie, Object model) {
        OakMedPatAppointListModel.getInstance().setList((OakMedPatAppointListModel) model);
        invokeListener();
    }

    public void saveOakMedPatAppoints(JSONObject jsonObject, OnDoneListener callBack) {
        try {
            mServiceCallBack = callBack;
            postWithJson(String.format(Urls.getPatOakMedSaveUrl(), getUserToken()), jsonObject,
                    new CallBack(this, "patOakMedAppointSaveCallBack"),
                    AddAppointmentDuplicateModel.getInstance(), true);
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * Target of the named CallBack in saveOakMedPatAppoints; same reflection rule as the other
     * OakMed callbacks.
     */
    public void patOakMedAppointSaveCallBack(Object callie, Object model) {
        AddAppointmentDuplicateModel.getInstance().setList((AddAppointmentDuplicateModel) model);
        invokeListener();
    }

    /**
     * Calls performDone at most once per stored listener and then clears the field, so a late or
     * repeated reply finds null and does nothing. Example: if request B replaces listener A before
     * A's reply arrives, A's reply fires B's listener and B's reply then finds nothing.
     */
    private void invokeListener() {
        if (mServiceCallBack != null) {
            mServiceCallBack.performDone();
            mServiceCallBack = null;
        }
    }
    //endregion OakMed


    //region Add Provider Note
    public void addProviderVisitNote(JSONObject jsonObject, CallBack callBack, boolean isShowProgress) {
        // Posts the caller's JSON as given; the token goes only into the URL, not into the body as
        // in addNewAppointment.
        String url = String.format(Urls.getAddProviderVisitNoteUrl(), AppData.getUserToken());
        postWithJson(url, jsonObject, callBack, GeneralModel.getInstance(), isShowProgress);
    }
    //endregion Add Provider Note

    private OnPassDataListener mGAppointLoadListener;

    /**
     * Every string filter goes through getValidText before formatting. The argument order (token,
     * pids, appointIds, locationIds, status, fromDate, toDate, visitType, encounterStatus,
     * encounter dates, ebillStatus, excTestPat, pageNo) must match the template's placeholders.
     */
    public void getGlobalAppointList(String pids, String appointIds, String locationIds,
                                     String status, String fromDate, String toDate,
                                     String visitType, String encounterStatus,
                                     String encounterFromDate, String encounterToDate,
                                     //region #EBill
                                     String ebillStatus,
                                     //endregion #EBill
                                     int excTestPat, int pageNo, boolean showProgress,
                                     OnPassDataListener loadListener) {
        try {
            // Unlike the OakMed listener, this one is never cleared, so every later reply,
            // including one for an earlier page, goes to the most recent listener.
            mGAppointLoadListener = loadListener;
            String url = String.format(Urls.globalAppointmentsUrl(), getUserToken(),
                    TextUtils.getValidText(pids), TextUtils.getValidText(appointIds),
                    TextUtils.getValidText(locationIds), TextUtils.getValidText(status),
                    TextUtils.getValidText(fromDate), TextUtils.getValidText(toDate),
                    TextUtils.getValidText(visitType), TextUtils.getValidText(encounterStatus),
                    TextUtils.getValidText(encounterFromDate), TextUtils.getValidText(encounterToDate),
                    //region #EBill
                    TextUtils.getValidText(ebillStatus),
                    //endregion #EBill
                    excTestPat, pageNo);
            getWithSpace(url, new CallBack(this, "globalAppointCallBack"),
                    GAppointListModel.getInstance(), true, showProgress);
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * Passes the reply model to the listener as it arrives, without casting it or passing it to
     * GAppointListModel's singleton.
     */
    public void globalAppointCallBack(Object obj, Object loadModel) {
        if (mGAppointLoadListener != null)
            mGAppointLoadListener.setSelectedData(loadModel);
    }
}
