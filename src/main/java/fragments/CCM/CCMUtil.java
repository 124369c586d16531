/*
 * A singleton whose static helpers turn server JSON and cached problem data into UI lists, and
 * whose instance methods start network calls. Each call passes a CallBack carrying this instance
 * and the result method's name as a string. Each request stores its listener, and for some the
 * activity, in a field. The matching callback saves the response into a model singleton, notifies
 * that listener and clears it. With one instance and one field per listener, a second request of
 * the same kind replaces the earlier listener.
 */
package fragments.CCM;

import androidx.fragment.app.FragmentActivity;

import fragments.CCM.Interventions.otherInterventions.SystemSuggestedGuidelineModel;
import fragments.CCM.PlanWizard.models.CCMMetaModel;
import fragments.CCM.PlanWizard.services.WizardService;
import fragments.CCM.event.models.SystemSuggestedEventsModel;
import fragments.CCM.goal.models.SystemSuggestedGoalsModel;
import fragments.CCM.problems.models.ProblemData;
import fragments.CCM.problems.models.ProblemDataModel;
import fragments.Patients.models.PatPregModel;
import fragments.encounter.listeners.OnLoadDataListener;
import fragments.encounter.listeners.OnLoadSettingListener;

import interfaces.OnDoneListener;

import java.util.ArrayList;
import java.util.HashMap;

import models.GeneralModel;
import models.SystemSuggestedBarriersModel;

import org.json.JSONArray;
import org.json.JSONObject;

import services.CCMService;
import services.CallBack;

import util.utilities.CCMUtils;
import util.utilities.Constants;
import util.utilities.GsonUtil;
import util.utilities.Logger;
import util.utilities.TextUtils;
import util.utilities.ToastUtil;
import util.utilities.autoCompleteTextUtil.AutoCompleteObject;
import util.utilities.spinnerUtil.SpinnerItem;
import util.utilities.volley.ServiceUtil;

public class CCMUtil {

    private static CCMUtil instance = new CCMUtil();
    private CCMService mCCMService;

    public static boolean isPatientQuestions = false;
    
    public static final String GENERAL_GOAL = "General Goals";
    public static final String GENERAL_BARRIER = "General Barriers";
    public static final String GENERAL_EVENTS = "General Events";
    public static final String GENERAL_INTERVENTIONS = "General Interventions";
    public static final String CCM_TYPE = "ccm";

    private OnDoneListener mLoadListener;

    public static CCMUtil getInstance() {
        return instance;
    }

    private CCMUtil() {

    }

    public static boolean isFromCCM(String DIRECTION) {
        return TextUtils.isValidDir(DIRECTION, CCM_TYPE);
    }

    /**
     * Every array element must hold a "User" object; a missing key throws, and because the
     * exception is caught, items parsed before the failure are kept and the rest are dropped.
     */
    public static ArrayList<AutoCompleteObject> getSuggestionList(String response) {
        ArrayList<AutoCompleteObject> responseList = new ArrayList<>();
        try {
            JSONArray json = GsonUtil.getData(response);
            for (int i = 0; i < json.length(); i++) {
                JSONObject mjson = json.getJSONObject(i);
                JSONObject userObj = mjson.getJSONObject("User");
                AutoCompleteObject item = AutoCompleteObject.getAutoObj(GsonUtil.getId(userObj),
                        GsonUtil.getName(userObj), GsonUtil.getSpeciality(userObj));
                item.specialityId = GsonUtil.getSpecialityId(userObj);
                item.phone = GsonUtil.getPhone(userObj);
                item.fax = GsonUtil.getFax(userObj);
                item.location = GsonUtil.getLocation(userObj);
                item.gender = GsonUtil.getGender(userObj);
                responseList.add(item);
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
        return responseList;
    }

    /**
     * Gives one item per problem whose active value formats to "1", titled "icdCode - destination"
     * plus an optional count, e.g. "I10 - Hypertension (3)". A final item with a null dataItem is
     * always added for the general entry, so callers can spot that choice by the null.
     */
    public static ArrayList<SpinnerItem> getProblemSpinnerData(String text) {
        ArrayList<SpinnerItem> conditionTypes = new ArrayList<>();
        if (ProblemDataModel.getInstance().isValidData()) {
            for (ProblemData item : ProblemDataModel.getInstance().response.data) {
                if (TextUtils.getFormatText(item.active).equalsIgnoreCase("1")) {
                    SpinnerItem spinnerItem = new SpinnerItem();
                    spinnerItem.dataItem = item;
                    spinnerItem.displayItem.put("title", item.icdCode + " - " + item.destination + getSuggestedCount(item, text));
                    conditionTypes.add(spinnerItem);
                }
            }
        }

        // ADD GENERAL HEALTH CONDITION IN LAST
        SpinnerItem spinnerItem = new SpinnerItem();
        spinnerItem.dataItem = null;
        spinnerItem.displayItem.put("title", getGeneralCount(text));
        conditionTypes.add(spinnerItem);
        return conditionTypes;
    }

    /**
     * Looks up generalCount in the suggested-data model matching text and returns "General Goals
     * (4)"-style text, or the bare text when the count is invalid or text matches none of the four
     * constants.
     */
    private static String getGeneralCount(String text) {
        String count = "";
        if (text.equalsIgnoreCase(CCMUtil.GENERAL_GOAL)) {
            if (SystemSuggestedGoalsModel.getInstance().isValidMeta()) {
                count = TextUtils.getValidText(SystemSuggestedGoalsModel.getInstance().response.meta.generalCount);
            }
        } else if (text.equalsIgnoreCase(CCMUtil.GENERAL_BARRIER)) {
            if (SystemSuggestedBarriersModel.getInstance().isValidMeta()) {
                count = TextUtils.getValidText(SystemSuggestedBarriersModel.getInstance().response.meta.generalCount);
            }
        } else if (text.equalsIgnoreCase(CCMUtil.GENERAL_EVENTS)) {
            if (SystemSuggestedEventsModel.getInstance().isValidMeta()) {
                count = TextUtils.getValidText(SystemSuggestedEventsModel.getInstance().response.meta.generalCount);
            }
        } else if (text.equalsIgnoreCase(CCMUtil.GENERAL_INTERVENTIONS)) {
            if (SystemSuggestedGuidelineModel.getInstance().isValidMeta()) {
                count = TextUtils.getValidText(SystemSuggestedGuidelineModel.getInstance().response.meta.generalCount);
            }
        }

        if (TextUtils.isValidValues(count)) {
            count = text + " (" + TextUtils.getValidText(count) + ")";
        } else {
            count = text;
        }

        return count;
    }

    /**
     * Returns a suffix with a leading space, such as " (2)" for a problem with two suggested
     * barriers, ready to append to the problem title.
     */
    private static String getSuggestedCount(ProblemData item, String text) {
        String count = "";
        if (item.systemSuggestedCount != null) {
            if (text.equalsIgnoreCase(CCMUtil.GENERAL_GOAL)) {
                count = item.systemSuggestedCount.goals;
            } else if (text.equalsIgnoreCase(CCMUtil.GENERAL_BARRIER)) {
                count = item.systemSuggestedCount.barriers;
            } else if (text.equalsIgnoreCase(CCMUtil.GENERAL_EVENTS)) {
                count = item.systemSuggestedCount.events;
            } else if (text.equalsIgnoreCase(CCMUtil.GENERAL_INTERVENTIONS)) {
                count = item.systemSuggestedCount.otherInterventions;
            }
        }

        if (TextUtils.isValidValues(count)) {
            count = " (" + TextUtils.getValidText(count) + ")";
        }

        return count;
    }

    public static boolean isCCMWizard(String DIRECTION) {
        return TextUtils.isValidDir(DIRECTION, CCMUtils.DIRECTION_CCM_WIZARD);
    }




    private OnLoadSettingListener mLoadSettingListener;
    private FragmentActivity mReferenceActivity;
    /**
     * No listener is taken; the result only reaches CCMMetaModel through ccmMetaCallBack, and a
     * null activity sends nothing.
     */
    public void loadCCMSettings(FragmentActivity mLocalContext, String patPid, boolean isLoadingAnimate) {
        if (mLocalContext != null) {
            new WizardService(mLocalContext).getCCMMeta(patPid, new CallBack(this, "ccmMetaCallBack"), isLoadingAnimate);
        }
    }

    // callback of getCCMMeta
    public void ccmMetaCallBack(Object caller, Object data) {
        // The model is replaced before the code is checked, so it holds the response whether or
        // not it succeeded. The code is compared as text, so a numeric or a string 0 both match.
        CCMMetaModel.getInstance().setList((CCMMetaModel) data);
        if (("" + CCMMetaModel.getInstance().response.code).equalsIgnoreCase("0")) {
            Logger.log("ccm meta loaded successfully");
        }
    }

    private OnLoadDataListener mOnSignCarePlanListener;
    public void performSignCarePlan(FragmentActivity mLocalContext,
                                        String patPid, OnLoadDataListener onSignCarePlanListener) {
        if (mLocalContext != null) {
            // Activity and listener are stored before the request because signedCarePlanCallBack
            // reads both fields.
            mReferenceActivity = mLocalContext;
            this.mOnSignCarePlanListener = onSignCarePlanListener;
            new WizardService(mReferenceActivity).performCarePlanSign(patPid,
                    new CallBack(this, "signedCarePlanCallBack"), true);
        }
    }

    // callback of performCarePlanSign
    public void signedCarePlanCallBack(Object caller, Object data) {
        GeneralModel.getInstance().setList((GeneralModel) data);
        // The listener fires only on a valid code and is then cleared so it fires once, while the
        // server message is shown on both success and failure.
        if (ServiceUtil.isValidCode(Constants.getGeneralCode())) {
            if (mOnSignCarePlanListener != null) {
                mOnSignCarePlanListener.onLoadSuccess();
                mOnSignCarePlanListener = null;
            }
        }

        if (mReferenceActivity != null) {
            ToastUtil.getInstance().showToastMsg(mReferenceActivity, Constants.getGeneralMsg());
        }
    }


    /**
     * Always sends progress "100" for the given ccm_patient_goal_id.
     */
    public void updateGoalProgress(FragmentActivity mLocalContext, String id,
                                   OnLoadSettingListener onLoadSettingListener) {
        if (mLocalContext != null) {
            this.mLoadSettingListener = onLoadSettingListener;
            mReferenceActivity = mLocalContext;
            HashMap<String, String> params = new HashMap<>();
            params.put("ccm_patient_goal_id", id);
            params.put("progress", "100");

            new CCMService(mReferenceActivity).updateGoalProgress(params, new CallBack(this,
                    "updateProgressCallback"), true);
        }
    }

    /**
     * Unlike the sign flow, the listener is notified on success or failure here; only the toast
     * depends on a valid code.
     */
    public void updateProgressCallback(Object caller, Object data) {
        GeneralModel.getInstance().setList((GeneralModel) data);
        if (ServiceUtil.isValidCode(Constants.getGeneralCode())) {
            ToastUtil.getInstance().showToastMsg(mReferenceActivity, Constants.getGeneralMsg());
        }

        if (mLoadSettingListener != null) {
            mLoadSettingListener.onLoadSuccess();
            mLoadSettingListener = null;
        }
    }

    /**
     * The listener is kept in mLoadListener until getPatPregCallback stores PatPregModel, calls
     * performDone once and clears it.
     */
    public void performPregService(FragmentActivity mLocalContext, String patPid,
                                   boolean performAnimate, OnDoneListener mOnLoadListener) {
        mLoadListener = mOnLoadListener;
        new CCMService(mLocalContext).getPatPreg(patPid, new CallBack(this, "getPatPregCallback"), performAnimate);
    }

    public void getPatPregCallback(Object caller, Object data) {
        PatPregModel.getInstance().setList((PatPregModel) data);
        if (mLoadListener != null) {
            mLoadListener.performDone();
            mLoadListener = null;
        }
    }
}
