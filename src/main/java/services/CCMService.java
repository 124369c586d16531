/*
 * Wraps the server endpoints behind the care plan, CCM, RPM and billing screens. Each method fills
 * a Urls template with String.format, with the user token from AppData as the first argument. It
 * then hands the URL to the inherited get, post (form map) or postWithJson (JSON body), together
 * with the caller's callback and a response model, usually a getInstance() singleton but sometimes
 * one the caller passes in. Several methods also read shared static state: GoalUtil's linked goal
 * ids, EncounterUtil.encounterId, the billing timer's rpmFlow and RPMUtil.RPM_TO_TIMER. That state
 * must be set before those calls, because it is read when the request is built.
 */
package services;

import android.app.Activity;

import fragments.CCM.EnrollmentWizard.models.ActivateCCMModel;
import fragments.CCM.EnrollmentWizard.models.CCMCareTeamDataModel;
import fragments.CCM.Interventions.models.CCMOtherInterventionModel;
import fragments.CCM.Interventions.otherInterventions.SystemSuggestedGuidelineModel;
import fragments.CCM.PlanWizard.models.LinkInterventionModel;
import fragments.CCM.ccmBilling.BillingSettingModel;
import fragments.CCM.ccmBilling.BillingTimerModel;
import fragments.CCM.event.models.SystemSuggestedEventsModel;
import fragments.CCM.goal.GoalUtil;
import fragments.CCM.goal.models.GoalProgressHistoryModel;
import fragments.CCM.goal.models.SystemSuggestedGoalsModel;
import fragments.CCM.problems.models.AddProblemResponseModel;
import fragments.CCM.problems.models.ProblemDataModel;
import fragments.GlobalTrackers.GlobalTrackersList;
import fragments.GlobalTrackers.models.GlobalTrackersModel;
import fragments.Patients.models.PatPregModel;
import fragments.RemoteMonitoring.util.RPMUtil;
import fragments.encounter.EncounterUtil;
import fragments.encounter.providerNote.goal.model.AddNoteBarrierModel;
import fragments.encounter.providerNote.goal.model.AddNoteGoalModel;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;

import models.CCMBillPreProcessModel;
import models.CCMBillingModel;
import models.CCMBillingMonthsModel;
import models.CCMGoalsModel;
import models.CCMGuidelinesModel;
import models.CCMQuestionsModel;
import models.CCMTypesModel;
import models.CarePlanModel;
import models.CareTeamModel;
import models.GeneralModel;
import models.RPMBillPreProcessModel;
import models.SystemSuggestedBarriersModel;
import models.TrackerModel;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import util.utilities.AppData;
import util.utilities.CCMUtils;
import util.utilities.Logger;
import util.utilities.TextUtils;
import util.utilities.Urls;

/**
 * The class keeps no per-request state, so one instance can issue any number of calls; every
 * request is built fresh from the arguments and the shared static values.
 */
public class CCMService extends BaseService {

    /**
     * These keys are shared by addCCMTracker and addGlobalTracker, so both send tracker id,
     * reminder settings, frequency and threshold under the same parameter names.
     */
    private final String TRACKER_ID = "tracker_id";
    private final String REMINDER_SETTINGS = "patient_reminder_settings";
    private final String FREQUENCY = "frequency";
    private final String THRESHOLD = "threshold";

    /**
     * The activity is passed straight to BaseService; this class uses it nowhere else.
     */
    public CCMService(Activity activity) {
        super(activity);
    }

    /**
     * The care plan template is filled in the order pid, plan key, plan type, after the token. For
     * example, pid "12", key "k", type "ccm" fills the template's slots in that order. In review
     * mode, EncounterUtil.addCcmAllParam rewrites the already formatted URL. The response model is
     * whatever object the caller supplies, unlike the sibling getters that fix it.
     */
    public void getCarePlan(String pid, String planType, String plankKey, boolean isReview, Object dataModels, CallBack dataCallBack, boolean showPopup) {
        String url = String.format(Urls.carePlanServiceUrl(), AppData.getUserToken(), pid, plankKey, planType);
        url = isReview ? EncounterUtil.addCcmAllParam(url) : url;
        get(url, dataCallBack, dataModels, showPopup);


    }

    /**
     * Uses the same care plan URL and review rule as getCarePlan; the only difference is that the
     * response goes to the CCMGoalsModel singleton.
     */
    public void getCCMGoals(String pid, String enrollType, String planKey, boolean isReview, CallBack dataCallBack, boolean showPopup) {
        String url = String.format(Urls.carePlanServiceUrl(), AppData.getUserToken(), pid, planKey, enrollType);
        url = isReview ? EncounterUtil.addCcmAllParam(url) : url;
        get(url, dataCallBack, CCMGoalsModel.getInstance(), showPopup);

    }

    /**
     * Same URL as getCCMGoals and getCarePlan, but the response model is CCMGuidelinesModel, so
     * the caller picks what is read by which method it calls.
     */
    public void getCCMGuidelines(String pid, String planType, String planKey, boolean isReview, CallBack dataCallBack, boolean showPopup) {
        String url = String.format(Urls.carePlanServiceUrl(), AppData.getUserToken(), pid, planKey, planType);
        url = isReview ? EncounterUtil.addCcmAllParam(url) : url;
        get(url, dataCallBack, CCMGuidelinesModel.getInstance(), showPopup);

    }

    /**
     * Builds the care plan URL, then appends planType a second time as an "encounter" query value
     * before any review rewrite. With isReview true, addCcmAllParam therefore sees a URL that
     * already carries that extra value.
     */
    public void getCCMOtherIntervention(String pid, String planType, String planKey, boolean isReview, CallBack dataCallBack, boolean showPopup) {
        String url = String.format(Urls.carePlanServiceUrl(), AppData.getUserToken(), pid, planKey, planType);
        // Appended without URL encoding, so planType is expected to be a plain token with no
        // spaces or ampersands.
        url += "&encounter=" + planType;
        url = isReview ? EncounterUtil.addCcmAllParam(url) : url;
        get(url, dataCallBack, CCMOtherInterventionModel.getInstance(), showPopup);

    }

    /**
     * The questions template takes enrollType before pid, the reverse of most other templates
     * here.
     */
    public void getCCMQuestions(String pid, String enrollType, CallBack dataCallBack, boolean showPopup) {
        get(String.format(Urls.ccmQuestionsUrl(), AppData.getUserToken(), enrollType, pid), dataCallBack, CCMQuestionsModel.getInstance(), showPopup);
    }

    /**
     * The whole questionnaire object is sent as the JSON body; only the token goes into the URL.
     */
    public void saveCCMQuestionnaire(JSONObject jsonObject, CallBack dataCallBack, boolean showPopup) {
        String url = String.format(Urls.saveCcmQuestionsUrl(), AppData.getUserToken());
        postWithJson(url, jsonObject, dataCallBack, GeneralModel.getInstance(), showPopup);
    }

    /**
     * Care team lookup is keyed by pid and plan key; the result goes to the CareTeamModel
     * singleton.
     */
    public void getCareGivers(String pid, String planKey, CallBack dataCallBack, boolean showPopup) {
        get(String.format(Urls.careTeamUrl(), AppData.getUserToken(), pid, planKey), dataCallBack, CareTeamModel.getInstance(), showPopup);
    }

    /**
     * The chronic status URL is used as is, with no formatting, so the token travels only in the
     * form parameters. The popup flag is always true here.
     */
    public void changeStatus(String pid, String status, CallBack dataCallBack) {
        HashMap<String, String> params = new HashMap<>();
        params.put("token", AppData.getUserToken());
        params.put("pid", pid);
        params.put("cdm_status", status);
        String url = Urls.chronicStatusUrl();
        post(url, params, dataCallBack, GeneralModel.getInstance(), true);
    }

    /**
     * planKey must be non-null because isEmpty is called on it; an empty key leaves "id" out of
     * the request. The call also reads GoalUtil's current linked goal ids, so goals must be linked
     * before this call if they are to be sent with the guideline.
     */
    public void addCCMGuideline(String planKey, String pid, String ccmAwv, String conditions, String guideline, String meeting, CallBack callBack, boolean showPopup) {
        String url = String.format(Urls.addCarePlanUrl(), AppData.getUserToken());
        HashMap<String, String> params = new HashMap<>();
        params.put("token", AppData.getUserToken());
        params.put("pid", pid);
        // "id" is sent only when a plan key exists.
        if (!planKey.isEmpty()) {
            params.put("id", planKey);
        }
        // The item kind is fixed to "guideline", which tells this shared add endpoint what the
        // other fields describe.
        params.put("type", "guideline");
        params.put("ccm_type", meeting);
        params.put("health_conditions", conditions);
        params.put("guidelines", guideline);
        params.put("encounter", ccmAwv);
        params.put("patient_goal_id", GoalUtil.getLinkedGoalIds());
        post(url, params, callBack, GeneralModel.getInstance(), showPopup);
    }

    // Other Intervention added in CCM
    public void addCCMOtherIntervention(boolean isAwv, String planKey, String pid, String ccmAwv, String conditions, String othIntervention, String meeting, CallBack callBack, boolean showPopup) {
        String url = String.format(Urls.addCarePlanUrl(), AppData.getUserToken());
        HashMap<String, String> params = new HashMap<>();
        params.put("token", AppData.getUserToken());
        params.put("pid", pid);
        if (!planKey.isEmpty()) {
            params.put("id", planKey);
        }
        // Both branches send ccmAwv as "encounter"; the AWV flag only decides whether
        // linked_with_awv=1 is added.
        if (isAwv) {
            params.put("encounter", ccmAwv);
            params.put("linked_with_awv", "1");
        } else {
            params.put("encounter", ccmAwv);
        }
        params.put("type", CCMUtils.KEY_OTHER_INTERVENTION);
        params.put("ccm_type", meeting);
        params.put("health_conditions", conditions);
        params.put("details", othIntervention);
        // As with guidelines, the linked goal ids come from GoalUtil's shared state at the moment
        // of the call.
        params.put("patient_goal_id", GoalUtil.getLinkedGoalIds());
        post(url, params, callBack, GeneralModel.getInstance(), showPopup);
    }

    /**
     * The goal is sent as a JSON body to the shared add endpoint, and the response is read into
     * AddNoteGoalModel instead of the general model.
     */
    public void addCCGoal(JSONObject params, CallBack callBack, boolean showPopup) {
        String url = String.format(Urls.addCarePlanUrl(), AppData.getUserToken());
        postWithJson(url, params, callBack, AddNoteGoalModel.getInstance(), showPopup);
    }

    /**
     * The caller builds the whole parameter map; this method adds only the token to the URL.
     */
    public void updateGoalProgress(HashMap<String, String> params, CallBack callBack, boolean showPopup) {
        String url = String.format(Urls.updateGoalProgUrl(), AppData.getUserToken());
        post(url, params, callBack, GeneralModel.getInstance(), showPopup);
    }

    /**
     * The caller supplies all fields; the response model is the general one.
     */
    public void addCCSuggestedGoal(HashMap<String, String> params, CallBack callBack, boolean showPopup) {
        String url = String.format(Urls.addSuggestedGoalUrl(), AppData.getUserToken());
        post(url, params, callBack, GeneralModel.getInstance(), showPopup);

    }

    /**
     * barrierId must be non-null; an empty id omits "id" from the request.
     */
    public void addCCMBarriers(String pid, String barrierId, boolean isAwv, String barrierTitle, String healthCondition, String ccmAwv, CallBack dataCallBack, boolean showPopup) {
        String url = String.format(Urls.addCCMBarrierUrl(), AppData.getUserToken());
        HashMap<String, String> params = new HashMap<>();
        params.put("token", AppData.getUserToken());
        params.put("pid", pid);
        if (!barrierId.isEmpty()) {
            params.put("id", barrierId);
        }
        // If ccmAwv fails TextUtils.isValidValues, neither "encounter" nor linked_with_awv is
        // sent, so isAwv has no effect in that case.
        if (TextUtils.isValidValues(ccmAwv)) {
            params.put("encounter", ccmAwv);
            if (isAwv) {
                params.put("linked_with_awv", "1");
            }
        }
        params.put("pid", pid);
        // The response goes to AddNoteBarrierModel rather than the general model.
        params.put("health_conditions", healthCondition);
        params.put("title", barrierTitle);
        post(url, params, dataCallBack, AddNoteBarrierModel.getInstance(), showPopup);

    }

    /**
     * The URL that is fetched carries the real token; only the logged copy is formatted with
     * "***".
     */
    public void getAllTrackers(String pid, CallBack callBack, boolean showPopup) {
        String url = String.format(Urls.getAllTrackersUrl(), AppData.getUserToken(), pid);
        // the user token is masked in the log
        Logger.log("GetAllTracker URL: " + String.format(Urls.getAllTrackersUrl(), "***", pid));
        get(url, callBack, TrackerModel.getInstance(), showPopup);
    }

    /**
     * The "pid" parameter takes the planID argument. The tracker id, RPM and CCM flags and health
     * conditions come from trackerModel. The popup flag is always true.
     */
    public void addCCMTracker(CarePlanModel.CCMTracker trackerModel, String planID, String planType, String ccmAwv, String problemID, String reminderSetting, boolean isEdit, CallBack dataCallBack) {

        String url = String.format(Urls.addCarePlanUrl(), AppData.getUserToken());
        HashMap<String, String> params = new HashMap<>();
        params.put("token", AppData.getUserToken());
        params.put("pid", planID);
        params.put(TRACKER_ID, trackerModel.tracker_id);
        params.put(REMINDER_SETTINGS, reminderSetting);
        params.put("type", "tracker");
        params.put("encounter", ccmAwv);
        params.put("is_rpm", trackerModel.isRPM);
        params.put("is_ccm", trackerModel.isCCM);
        // "is_changed" is sent only when planType passes isValidValues, and it carries planType's
        // value.
        if (TextUtils.isValidValues(planType)) {
            params.put("is_changed", planType);
        }
        // The stored id is sent only in edit mode; without it the request omits "id".
        if (isEdit) {
            params.put("id", trackerModel.id);
        }
        params.put("health_conditions", trackerModel.health_conditions);


        // The frequency becomes a JSON object with "type" and "time". The thresholds become a JSON
        // array of {"title","min","max"} objects in list order; two thresholds give a two-element
        // array. Both are sent as JSON text inside form fields.
        JSONObject frequencyAry = new JSONObject();
        JSONArray thresholdAry = new JSONArray();
        try {
            frequencyAry.put("type", trackerModel.frequency.type);
            frequencyAry.put("time", trackerModel.frequency.time);

            for (int i = 0; i < trackerModel.threshold.size(); i++) {
                JSONObject ob = new JSONObject();
                ob.put("title", trackerModel.threshold.get(i).title);
                ob.put("min", trackerModel.threshold.get(i).min);
                ob.put("max", trackerModel.threshold.get(i).max);
                thresholdAry.put(ob);
            }
        } catch (JSONException e) {
            Logger.logException(e);
        }
        params.put(FREQUENCY, frequencyAry.toString());
        params.put(THRESHOLD, thresholdAry.toString());

        post(url, params, dataCallBack, GeneralModel.getInstance(), true);

    }

    /**
     * Builds the same fields as addCCMTracker but posts to the global tracker endpoint and also
     * sends "instructions". Here "id" depends on model.id being valid, not on the isEdit flag.
     */
    public void addGlobalTracker(GlobalTrackersModel.Trackers model, String patientId, String planType, String ccmAwv, String reminderSettings, boolean isEdit, CallBack dataCallBack) {
        String url = String.format(Urls.addGlobalTrackerUrl(), AppData.getUserToken());
        HashMap<String, String> params = new HashMap<>();
        params.put("token", AppData.getUserToken());
        params.put("pid", patientId);
        params.put(REMINDER_SETTINGS, reminderSettings);
        params.put("is_ccm", model.isCCM);
        params.put("instructions", model.instructions);
        params.put(TRACKER_ID, model.tracker_id);
        params.put("type", "tracker");
        params.put("encounter", ccmAwv);
        params.put("is_rpm", model.isRPM);

        if (TextUtils.isValidValues(planType)) {
            params.put("is_changed", planType);
        }
        // A model with a valid id is sent with "id"; a model without one is sent without it.
        if (TextUtils.isValidValues(model.id)) {
            params.put("id", model.id);
        }
        params.put("health_conditions", model.health_conditions);


        // Serialised exactly as in addCCMTracker: the frequency object plus an ordered array of
        // threshold objects, each sent as a JSON string.
        JSONObject frequencyAry = new JSONObject();
        JSONArray thresholdAry = new JSONArray();
        try {
            frequencyAry.put("type", model.frequency.type);
            frequencyAry.put("time", model.frequency.time);

            for (int i = 0; i < model.threshold.size(); i++) {
                JSONObject ob = new JSONObject();
                ob.put("title", model.threshold.get(i).title);
                ob.put("min", model.threshold.get(i).min);
                ob.put("max", model.threshold.get(i).max);
                thresholdAry.put(ob);
            }
        } catch (JSONException e) {
            Logger.logException(e);
        }
        params.put(FREQUENCY, frequencyAry.toString());
        params.put(THRESHOLD, thresholdAry.toString());

        // the user token is kept out of the log
        HashMap<String, String> logParams = new HashMap<>(params);
        logParams.remove("token");
        Logger.log("CCM Add Tracker URL: " + String.format(Urls.addGlobalTrackerUrl(), "***"));
        Logger.log("CCM Add Tracker Params: " + logParams.toString());
        post(url, params, dataCallBack, GeneralModel.getInstance(), true);

    }

    /**
     * The template slots are filled with pid, key, the fixed value "all" and isCcmAwv, in that
     * order.
     */
    public void getPatientAllHealthConditions(String pid, String key, String isCcmAwv, CallBack dataCallBack, boolean showPopup) {

        String url = String.format(Urls.getAllHealthConditionsUrl(), AppData.getUserToken(), pid, key, "all", isCcmAwv);
        get(url, dataCallBack, ProblemDataModel.getInstance(), showPopup);
    }

    /**
     * The health condition payload goes as a JSON body, and the response is read into
     * AddProblemResponseModel.
     */
    public void addHealthConditions(JSONObject params, CallBack dataCallBack, boolean showPopup) {
        String url = String.format(Urls.addHealthConditionUrl(), AppData.getUserToken());
        postWithJson(url, params, dataCallBack, AddProblemResponseModel.getInstance(), showPopup);
    }

    /**
     * This delete is a GET whose id is placed in the URL template, not a POST like the other
     * deletes.
     */
    public void deleteHealthCondition(String ID, CallBack dataCallBack, boolean showPopup) {
        String url = String.format(Urls.deleteHealthConditionUrl(), AppData.getUserToken(), ID);
        get(url, dataCallBack, GeneralModel.getInstance(), showPopup);
    }

    /**
     * Only the barrier key is posted, under "patient_barriers"; the token is carried in the URL
     * alone.
     */
    public void deletePatientBarrier(String deleteKey, CallBack callBack, boolean showPopup) {
        String url = String.format(Urls.deletePatientBarriersUrl(), AppData.getUserToken());
        HashMap<String, String> params = new HashMap<>();
        params.put("patient_barriers", deleteKey);
        post(url, params, callBack, GeneralModel.getInstance(), showPopup);
    }

    /**
     * The caller's map is posted unchanged.
     */
    public void addCareGiver(HashMap<String, String> params, CallBack dataCallBack, boolean showPopup) {
        String url = String.format(Urls.addCareTeamUrl(), AppData.getUserToken());
        post(url, params, dataCallBack, GeneralModel.getInstance(), showPopup);
    }

    /**
     * A type equal to GlobalTrackersList.TYPE_TRACKER, ignoring case, also sends RPMUtil's RPM and
     * CCM values. The linked item's key is sent as "id" and ID is sent as "health_conditions".
     * type must be non-null because equalsIgnoreCase is called on it.
     */
    public void addHealthConditionWithTag(String type, String linkedKey, String linkKey, String ID, CallBack dataCallBack, boolean showPopup) {
        String url = String.format(Urls.addHealthConditionWithTagUrl(), AppData.getUserToken());
        HashMap<String, String> params = new HashMap<>();
        if (type.equalsIgnoreCase(GlobalTrackersList.TYPE_TRACKER)) {
            params.put("is_rpm", RPMUtil.IS_RPM_VALUE);
            params.put("is_ccm", RPMUtil.IS_CCM_VALUE);
        }
        params.put("type", type);
        params.put("id", linkedKey);
        params.put("health_conditions", ID);
        post(url, params, dataCallBack, GeneralModel.getInstance(), showPopup);
    }

    /**
     * Reads the static EncounterUtil.encounterId at call time. When it is valid, the delete is
     * tied to that encounter; otherwise "encounter" is left out.
     */
    public void deleteCCMItem(String type, String id, String patId, CallBack callBack, boolean showPopup) {
        String url = String.format(Urls.deleteCcmItemUrl(), AppData.getUserToken());
        HashMap<String, String> params = new HashMap<>();
        params.put("type", type);
        params.put("id", id);
        params.put("pid", patId);
        if (TextUtils.isValidValues(EncounterUtil.encounterId)) {
            params.put("encounter", EncounterUtil.encounterId);
        }

        post(url, params, callBack, GeneralModel.getInstance(), showPopup);
    }

    /**
     * The billing months template is filled with pid, type and plan, and review mode applies the
     * same addCcmAllParam rewrite as the care plan getters.
     */
    public void loadBillingMonths(String pid, String plan, boolean isReview, String type, CallBack callBack, boolean showPopup) {
        String url = String.format(Urls.ccmBillingMonthUrl(), AppData.getUserToken(), pid, type, plan);
        url = isReview ? EncounterUtil.addCcmAllParam(url) : url;
        get(url, callBack, CCMBillingMonthsModel.getInstance(), showPopup);
    }

    /**
     * plan comes first in the argument list but is placed after pid in the URL.
     */
    public void loadBillPreProcess(String plan, String pid, CallBack callBack, boolean showPopup) {
        String url = String.format(Urls.ccmBillPreProcessUrl(), AppData.getUserToken(), pid, plan);
        get(url, callBack, CCMBillPreProcessModel.getInstance(), showPopup);
    }

    /**
     * The RPM variant adds type as a fourth URL value and reads into RPMBillPreProcessModel.
     */
    public void loadRPMBillPreProcess(String plan, String pid, String type, CallBack callBack, boolean showPopup) {
        String url = String.format(Urls.rpmBillPreProcessUrl(), AppData.getUserToken(), pid, plan, type);
        get(url, callBack, RPMBillPreProcessModel.getInstance(), showPopup);
    }

    /**
     * pid and status are posted as form fields; the token is carried in the URL only.
     */
    public void rpmMarkAcknowledge(String pid, String status, CallBack callBack, boolean showPopup) {
        String url = String.format(Urls.rpmMarkAcknowledge(), AppData.getUserToken());
        HashMap<String, String> params = new HashMap<>();
        params.put("pid", pid);
        params.put("status", status);
        post(url, params, callBack, GeneralModel.getInstance(), showPopup);
    }

    /**
     * The reEvaluate argument is sent under the "encounter" key.
     */
    public void rpmActivatePending(String pid, String reEvaluate, CallBack callBack, boolean showPopup) {
        String url = String.format(Urls.rpmActivatePending(), AppData.getUserToken());
        HashMap<String, String> params = new HashMap<>();
        params.put("pid", pid);
        params.put("encounter", reEvaluate);
        post(url, params, callBack, GeneralModel.getInstance(), showPopup);
    }

    /**
     * Only the patient id is posted.
     */
    public void revokeRpm(String pid, CallBack callBack, boolean showPopup) {
        String url = String.format(Urls.revokeRPM(), AppData.getUserToken());
        HashMap<String, String> params = new HashMap<>();
        params.put("pid", pid);
        post(url, params, callBack, GeneralModel.getInstance(), showPopup);
    }

    /**
     * The date is percent-encoded before it goes into the URL, so characters like "/" become "%2F"
     * and a space becomes "+". Since UTF-8 is always supported, the catch branch, which would
     * leave the raw date, is not reached in practice.
     */
    public void loadBillingData(String pid, String plan, String type, String date, boolean isReview, CallBack callBack, boolean showPopup) {
        try {
            date = URLEncoder.encode(date, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            Logger.logException(e);
        }
        // The template order is pid, type, encoded date, plan; review mode then rewrites the URL.
        String url = String.format(Urls.ccmBillingUrl(), AppData.getUserToken(), pid, type, date, plan);
        url = isReview ? EncounterUtil.addCcmAllParam(url) : url;
        get(url, callBack, CCMBillingModel.getInstance(), showPopup);
    }

    /**
     * Only the activity id is posted.
     */
    public void deleteBillingActivity(String activityId, CallBack callBack, boolean showPopup) {
        String url = String.format(Urls.getDeleteBillingActivityUrl(), AppData.getUserToken());
        HashMap<String, String> params = new HashMap<>();
        params.put("id", activityId);
        post(url, params, callBack, GeneralModel.getInstance(), showPopup);
    }

    /**
     * The billing types list needs only the token.
     */
    public void loadCCMTypes(CallBack callBack, boolean showPopup) {
        String url = String.format(Urls.getCcmTypesUrl(), AppData.getUserToken());
        get(url, callBack, CCMTypesModel.getInstance(), showPopup);
    }

    /**
     * "points" is always "0" and "secs" carries the duration string unchanged. The billing
     * setting's title and id go as entity_action and entity_id, and the ccmType argument is sent
     * as "provider_id".
     */
    public void addCCMBilling(String activityID, String plan, String duration, String pid, String date, BillingSettingModel.Data data, String ccmType, String note, CallBack dataCallBack, boolean showPopup) {
        String url = String.format(Urls.addCcmBillingUrl(), AppData.getUserToken());
        HashMap<String, String> params = new HashMap<>();
        params.put("points", "0");
        params.put("secs", duration);
        params.put("bill_date", date);
        params.put("pid", pid);
        params.put("provider_id", ccmType);
        params.put("entity_action", data.title);
        params.put("entity_id", data.id);
        params.put("description", note);
        // activityID must be non-null; an empty one omits "id" from the request.
        if (!activityID.isEmpty()) {
            params.put("id", activityID);
        }
        // The billing type is read from the shared timer state, not from the arguments. It is sent
        // as "rpm" when rpmFlow is set or the timer logs an RPM review (its RPM encounter), otherwise as "ccm".
        if (BillingTimerModel.getInstance().mTimerData.rpmFlow || RPMUtil.RPM_TO_TIMER) {
            params.put("type", "RPM".toLowerCase());
        } else {
            params.put("type", "CCM".toLowerCase());
        }

        // The plan argument is sent as "encounter".
        params.put("encounter", plan);
        post(url, params, dataCallBack, GeneralModel.getInstance(), showPopup);
    }

    /**
     * Sends the same field set as addCCMBilling but with no "id", to the pending tracker review
     * endpoint. The type is always "rpm", whatever the timer state.
     */
    public void reviewTrackers(String plan, String duration, String pid, String date, BillingSettingModel.Data data, String ccmType, String note, CallBack dataCallBack, boolean showPopup) {
        String url = String.format(Urls.reviewPendingTrackers(), AppData.getUserToken());
        HashMap<String, String> params = new HashMap<>();
        params.put("bill_date", date);
        params.put("description", note);
        params.put("encounter", plan);
        params.put("entity_action", data.title);
        params.put("entity_id", data.id);
        params.put("pid", pid);
        params.put("provider_id", ccmType);
        params.put("secs", duration);
        params.put("type", "RPM".toLowerCase());
        params.put("points", "0");
        post(url, params, dataCallBack, GeneralModel.getInstance(), showPopup);
    }

    /**
     * The patient id goes into the URL, and the request is a GET.
     */
    public void resendCCMConsent(String patID, CallBack dataCallBack, boolean showPopup) {
        String url = String.format(Urls.resendCCMConsentUlr(), AppData.getUserToken(), patID);
        get(url, dataCallBack, GeneralModel.getInstance(), showPopup);
    }

    /**
     * pid, name, dates and reminder settings come from eventModel. The planType argument is sent
     * as "health_conditions". The popup flag is always true.
     */
    public void addCCMEvent(CarePlanModel.CCMEvent eventModel, String planType, String ccmAwv, boolean isEdit, CallBack dataCallBack) {
        String url = String.format(Urls.addCarePlanUrl(), AppData.getUserToken());
        HashMap<String, String> params = new HashMap<>();
        params.put("token", AppData.getUserToken());
        params.put("pid", eventModel.pid);
        params.put("reminder_settings", eventModel.reminder_settings);
        params.put("type", "event");
        params.put("event_date", eventModel.event_date);
        params.put("name", eventModel.name);
        params.put("description", eventModel.description);
        params.put("health_conditions", planType);
        // A null reminder date is sent as an empty string, so the key is always present.
        params.put("reminder_date", (eventModel.reminder_date == null) ? "" : eventModel.reminder_date);
        params.put("encounter", ccmAwv);
        // The event's id is sent only when editing.
        if (isEdit) {
            params.put("id", eventModel.id);
        }
        // The frequency is sent as a JSON string with "type" and "time". If a put fails, the
        // exception is logged and the partly filled object is still sent.
        JSONObject freObj = new JSONObject();
        try {
            freObj.put("type", eventModel.frequency.type);
            freObj.put("time", eventModel.frequency.time);
        } catch (JSONException e) {
            Logger.logException(e);
        }
        params.put("frequency", freObj.toString());
        post(url, params, dataCallBack, GeneralModel.getInstance(), true);
    }

    /**
     * The medication id and patient id are posted as form fields.
     */
    public void discontinueMed(String ID, String pid, CallBack callBack, boolean showPopup) {
        String url = String.format(Urls.getDiscontinueMedUrl(), AppData.getUserToken());
        HashMap<String, String> params = new HashMap<>();
        params.put("id", ID);
        params.put("pid", pid);
        post(url, params, callBack, GeneralModel.getInstance(), showPopup);
    }

    /**
     * The response is read into ActivateCCMModel rather than the general model.
     */
    public void activateCCM(HashMap<String, String> params, CallBack callBack, boolean showPopup) {
        String url = String.format(Urls.getActivateCCMUrl(), AppData.getUserToken());
        post(url, params, callBack, ActivateCCMModel.getInstance(), showPopup);
    }

    /**
     * The caller supplies the model that receives the barriers.
     */
    public void getSystemSuggestedBarriers(String planId, SystemSuggestedBarriersModel suggestedBarriersModel, CallBack callBack, boolean showPopup) {
        get(String.format(Urls.getSystemSuggestedBarrierUrl(), AppData.getUserToken(), planId), callBack, suggestedBarriersModel, showPopup);
    }

    /**
     * conditionIds must be non-null. An empty string sends the plain search URL; otherwise the ids
     * are appended unencoded as "&icd=".
     */
    public void searchSystemSuggestedBarriers(String planId, String key, String conditionIds, SystemSuggestedBarriersModel suggestedBarriersModel, CallBack callBack, boolean showPopup) {
        String url = String.format(Urls.searchSystemSuggestedBarrierUrl(), AppData.getUserToken(), planId, key);
        get(!conditionIds.isEmpty() ? url + "&icd=" + conditionIds : url, callBack, suggestedBarriersModel, showPopup);
    }

    /**
     * The events search uses "&problems=" for the condition ids, where the barrier search uses
     * "&icd=".
     */
    public void searchSystemSuggestedEvents(String planId, String key, String conditionIds, SystemSuggestedEventsModel suggestedEventsModel, CallBack callBack, boolean showPopup) {
        String url = String.format(Urls.searchSystemSuggestedEventsUrl(), AppData.getUserToken(), planId, key);
        get(!conditionIds.isEmpty() ? url + "&problems=" + conditionIds : url, callBack, suggestedEventsModel, showPopup);
    }

    /**
     * The caller supplies the model for the events list.
     */
    public void getSystemSuggestedEvents(String planId, SystemSuggestedEventsModel suggestedEventsModel, CallBack callBack, boolean showPopup) {
        get(String.format(Urls.getSystemSuggestedEventsUrl(), AppData.getUserToken(), planId), callBack, suggestedEventsModel, showPopup);
    }

    /**
     * The guideline search template takes planId, key and guidelineType. Condition ids are added
     * as "&problems=" only when non-empty.
     */
    public void searchSystemSuggestedGuidelines(String planId, String key, String guidelineType, String conditionIds, SystemSuggestedGuidelineModel suggestedGuidelineModel, CallBack callBack, boolean showPopup) {
        String url = String.format(Urls.searchSystemSuggestedGuidelineUrl(), AppData.getUserToken(), planId, key, guidelineType);
        get(!conditionIds.isEmpty() ? url + "&problems=" + conditionIds : url, callBack, suggestedGuidelineModel, showPopup);

    }

    /**
     * The caller supplies the model for the guideline list.
     */
    public void getSystemSuggestedGuidelines(String planId, SystemSuggestedGuidelineModel suggestedGuidelineModel, CallBack callBack, boolean showPopup) {
        get(String.format(Urls.getSystemSuggestedGuidelineUrl(), AppData.getUserToken(), planId), callBack, suggestedGuidelineModel, showPopup);
    }

    /**
     * Like the barrier search, goals filter by condition through "&icd=" when conditionIds is
     * non-empty.
     */
    public void getSystemSuggestedGoals(String planId, String key, String goalType, String conditionIds, SystemSuggestedGoalsModel suggestedGuidelineModel, CallBack callBack, boolean showPopup) {
        String url = String.format(Urls.getSystemSuggestedGoalsUrl(), AppData.getUserToken(), planId, key, goalType);
        get(!conditionIds.isEmpty() ? url + "&icd=" + conditionIds : url, callBack, suggestedGuidelineModel, showPopup);
    }

    /**
     * The CCM billing settings are read into the shared BillingSettingModel singleton.
     */
    public void getBillActivitySettings(CallBack callBack, boolean showPopup) {
        get(String.format(Urls.getBillSettingsUrl(), AppData.getUserToken()), callBack, BillingSettingModel.getInstance(), showPopup);
    }

    /**
     * Reads into the same BillingSettingModel singleton as the CCM settings, so whichever call
     * returns last is the one the model reflects.
     */
    public void getRPMBillActivitySettings(CallBack callBack, boolean showPopup) {
        get(String.format(Urls.getRPMBillSettingsUrl(), AppData.getUserToken()), callBack, BillingSettingModel.getInstance(), showPopup);
    }

    /**
     * Each link model becomes {"entity_id","entity_type"} in list order, and the array goes as
     * JSON text in "interventions"; an empty list sends "[]". "update" is always "true".
     */
    public void linkIntervention(String id, ArrayList<LinkInterventionModel> list, CallBack callBack, boolean showPopup) {
        String url = String.format(Urls.linkInterventionUrl(), AppData.getUserToken());
        HashMap<String, String> params = new HashMap<>();
        params.put("patient_goal_id", id);
        params.put("update", "true");

        JSONArray interventions = new JSONArray();
        try {
            for (LinkInterventionModel model : list) {
                JSONObject object = new JSONObject();
                object.put("entity_id", model.entityId);
                object.put("entity_type", model.entityType);

                interventions.put(object);
            }
            // This put sits inside the try, so if building an element fails, "interventions" is
            // left out entirely rather than sent partly built.
            params.put("interventions", interventions.toString());
        } catch (JSONException e) {
            Logger.logException(e);
        }

        post(url, params, callBack, GeneralModel.getInstance(), showPopup);
    }

    /**
     * Builds the same goal id, update flag and interventions array as linkIntervention, but posts
     * to the unlink endpoint.
     */
    public void unLinkIntervention(String id, ArrayList<LinkInterventionModel> list, CallBack callBack, boolean showPopup) {
        String url = String.format(Urls.unLinkInterventionUrl(), AppData.getUserToken());
        HashMap<String, String> params = new HashMap<>();
        params.put("patient_goal_id", id);
        params.put("update", "true");

        JSONArray interventions = new JSONArray();
        try {
            for (LinkInterventionModel model : list) {
                JSONObject object = new JSONObject();
                object.put("entity_id", model.entityId);
                object.put("entity_type", model.entityType);

                interventions.put(object);
            }
            // As in linkIntervention, a JSON failure means no "interventions" key is posted.
            params.put("interventions", interventions.toString());
        } catch (JSONException e) {
            Logger.logException(e);
        }

        post(url, params, callBack, GeneralModel.getInstance(), showPopup);
    }

    /**
     * The caller supplies the response model; the URL takes pid and the encounter id.
     */
    public void getSupportProviderList(String pid, String encID, Object dataModel, CallBack callBack, boolean showPopup) {
        String url = String.format(Urls.getSupportProvidersUrl(), AppData.getUserToken(), pid, encID);
        get(url, callBack, dataModel, showPopup);
    }

    /**
     * Only the goal id and token form the URL.
     */
    public void getGoalProgressHistory(String goalID, CallBack callBack, boolean showPopup) {
        String url = String.format(Urls.getGoalProgressHistory(), AppData.getUserToken(), goalID);
        get(url, callBack, GoalProgressHistoryModel.getInstance(), showPopup);
    }

    /**
     * Fetches by pid and encounter id into the CCMCareTeamDataModel singleton.
     */
    public void getCCMCareStream(String pid, String encounterId, CallBack callBack, boolean showPopup) {
        String url = String.format(Urls.getCareStreamUrl(), AppData.getUserToken(), pid, encounterId);
        get(url, callBack, CCMCareTeamDataModel.getInstance(), showPopup);
    }

    /**
     * The care stream object is posted as the JSON body.
     */
    public void saveCCMCareStream(JSONObject params, CallBack callBack, boolean showPopup) {
        String url = String.format(Urls.updateCareStreamUrl(), AppData.getUserToken());
        postWithJson(url, params, callBack, GeneralModel.getInstance(), showPopup);
    }

    /**
     * The patient id is placed in the URL, and the response is read into PatPregModel.
     */
    public void getPatPreg(String pid, CallBack callBack, boolean showPopup) {
        get(String.format(Urls.getPatPreg(), AppData.getUserToken(), pid), callBack, PatPregModel.getInstance(), showPopup);
    }
}
