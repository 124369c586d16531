/*
 * Loads a patient's problem list (health conditions) and changes a problem's status to Erroneous
 * or Resolved. When either static revoke flag is set, it also revokes the patient's RPM and/or CCM
 * enrollment. Requests go out through CCMService or ChronicDMService, and each result comes back
 * in a public callback method named by string in a CallBack, so a method name and its string must
 * stay in step. One shared instance keeps a listener, plus the direction, pid, problem and chosen
 * status, in fields. The bill pre-process callback and the revoke callbacks read those fields, so
 * showOptionDialogOnClick must run first.
 */
package fragments.CCM.problems;

import activities.MainActivity;

import androidx.fragment.app.FragmentActivity;

import fragments.AWV.wizard.models.AWVSummaryDataModel;
import fragments.AWV.wizard.models.AWVSummaryModel;
import fragments.AWV.wizard.models.AWVSummarySection;
import fragments.CCM.CCMUtil;
import fragments.CCM.EnrollmentWizard.EnrollmentUtil;
import fragments.CCM.PlanWizard.models.EnrollmentMetaModel;
import fragments.CCM.PlanWizard.models.ProblemMeta;
import fragments.CCM.problems.models.AddProblemResponseModel;
import fragments.CCM.problems.models.ProblemData;
import fragments.CCM.problems.models.ProblemDataModel;
import fragments.Patients.PatientPagerFragment;
import fragments.RemoteMonitoring.util.RPMUtil;
import fragments.encounter.listeners.OnLoadDataListener;

import interfaces.CustomButtonsDialogCallBack;

import java.util.ArrayList;

import models.GeneralModel;
import models.Labs.ICDDataModel;
import models.PatientSummaryModel;
import models.RPMBillPreProcessModel;

import org.json.JSONObject;

import services.CCMService;
import services.CallBack;
import services.ChronicDMService;

import util.utilities.AppData;
import util.utilities.Constants;
import util.utilities.DialogUtil;
import util.utilities.Logger;
import util.utilities.TextUtils;
import util.utilities.ToastUtil;
import util.utilities.Util;
import util.utilities.listAdapterUtil.ListUtil;
import util.utilities.volley.ServiceUtil;

public class ProblemUtil {

    /**
     * Created on the first getInstance call and reused after that, so the instance fields below
     * carry state from one call to the next.
     */
    private static ProblemUtil _instance;
    /**
     * Set by loadProblemsData and cleared after its first success, so each listener is told at
     * most once; a second load started before the first returns replaces it.
     */
    private OnLoadDataListener problemLoadListener;
    /**
     * Shared by the status-change and revoke flows; each call to changeProblemStatus replaces it
     * with the listener it is given.
     */
    private OnLoadDataListener apiListener;
    /**
     * Saved by showOptionDialogOnClick so later callbacks, which get no arguments of their own,
     * can rebuild the status request and choose where to navigate.
     */
    private String mDirection;
    public static final String DIRECTION_ADD_PROBLEM = "direction_add_problem";
    public static final String PROBLEM_STATUS_ERRONEOUS = "Erroneous";
    public static final String PROBLEM = "problem";
    public static final String SITUATION = "situation";
    public static final String UPDATING_PROBLEMS = "Updating problems";
    public static final String PROBLEM_STATUS_RESOLVED = "Resolved";
    public static final String PROBLEM_PLACE_HOLDER = "Search ICD Code or Description";
    public static final String MAP_THE_PROBLEM_TO_ICD_10_BY_MODIFYING = "Please map the problem to ICD 10 by modifying";
    private String mProbStatus;
    private ProblemData mProbData;

    /**
     * When either flag is true, a status change first asks the user to confirm and then revokes
     * the matching program.
     */
    public static boolean mIsRPMRevoked = false;
    public static boolean mIsCCMRevoked = false;
    public static String mHealthCondUrl = "";
    private String mPid;
    /**
     * Sent with the RPM bill pre-process request and with RPM billing.
     */
    public static String rpmEncounterId = "";
    public static boolean performUpdateProblems = false;

    public static ProblemUtil getInstance() {
        if (_instance == null) {
            _instance = new ProblemUtil();
        }
        return _instance;
    }

    /**
     * Always appends exactly one section with an empty title to the given model and returns that
     * same model; the section holds the assessments only when they are valid, and otherwise it is
     * added empty.
     */
    public static AWVSummaryDataModel getAWVSummaryData(AWVSummaryDataModel dataModel) {

        AWVSummarySection section = new AWVSummarySection();
        section.title = "";
        if (AWVSummaryModel.getInstance().isValidAssessments()) {
            section.dataItem.add(AWVSummaryModel.getInstance().response.data.assessments);
        }
        dataModel.sectionData.add(section);
        return dataModel;
    }

    /**
     * The problem's name becomes short_desc and its icdCode becomes code; the id comes from the
     * caller, not from the problem.
     */
    public static ICDDataModel getIcdObj(ProblemData data, String id) {
        ICDDataModel objModel = new ICDDataModel();
        objModel.code = data.icdCode;
        objModel.destination = data.destination;
        objModel.short_desc = data.name;
        objModel.snomedCode = data.snomedCode;
        objModel.snomedDesc = data.snomedDesc;
        objModel.id = id;
        return objModel;
    }

    /**
     * Builds a new list of each element's clone(), so adding to or removing from the copy leaves
     * the source list untouched.
     */
    public static ArrayList<ProblemData> getCloneProb(ArrayList<ProblemData> list) {
        ArrayList<ProblemData> cloneList = new ArrayList<>(list.size());
        for (ProblemData data : list) {
            cloneList.add(data.clone());
        }
        return cloneList;
    }

    public static ArrayList<Object> getCloneDataProb(ArrayList<Object> list) {
        ArrayList<Object> cloneList = new ArrayList<>(list.size());
        // The double cast is unchecked, so every element must be a ProblemData; any other element
        // throws ClassCastException during the loop.
        for (ProblemData data : (ArrayList<ProblemData>) (ArrayList<?>) list) {
            cloneList.add(data.clone());
        }
        return cloneList;
    }

    /**
     * With a null activity nothing is sent and the listener is not stored. Otherwise the result
     * arrives in getHealthConditionsCallback.
     */
    public void loadProblemsData(FragmentActivity activity, String pid, String type, String encounter, boolean addParallel, OnLoadDataListener listener) {

        if (activity != null) {
            problemLoadListener = listener;
            new CCMService(activity).getPatientAllHealthConditions(pid,type,encounter, new CallBack(this, "getHealthConditionsCallback"), addParallel);
        }
    }

    /**
     * Stores the response in the ProblemDataModel singleton before telling the listener, so the
     * listener can read the new list.
     */
    public void getHealthConditionsCallback(Object caller, Object responseObj) {
        ProblemDataModel.getInstance().setList((ProblemDataModel) responseObj);
        if (problemLoadListener != null) {
            problemLoadListener.onLoadSuccess();
            problemLoadListener = null;
        }
    }

    /**
     * Active means exactly "1" and inactive exactly "0"; a value such as "2" is neither.
     */
    public static boolean isProblemStatusActive(String activeStatus) {
        return TextUtils.areTwoStringEqual(activeStatus , "1");
    }

    public static boolean isProblemStatusInactive(String activeStatus) {
        return TextUtils.areTwoStringEqual(activeStatus , "0");
    }

    /**
     * The chronicity text must be "Chronic" in any letter case, and the problem must also be
     * active ("1").
     */
    public static boolean isProblemStatusChronic(String activeStatus, String chronicStatus) {
        return TextUtils.areTwoStrEqIgnore(chronicStatus , "Chronic") && isProblemStatusActive(activeStatus);
    }

    /**
     * For example, ("0", false) gives true and ("1", false) gives false.
     */
    public static boolean isStatusMatch(String activeStatus, boolean isActive ) {
        return isActive ? isProblemStatusActive(activeStatus) : isProblemStatusInactive(activeStatus);
    }

    /**
     * Options are offered only for a problem with a valid code that is active; an inactive problem
     * gets an empty list, so showOptionDialogOnClick opens no dialog.
     */
    public static ArrayList<String> getProblemsOptions(ProblemData probData) {
        ArrayList<String> list = new ArrayList<>();
        if (probData == null) {
            return list;
        }
        if (TextUtils.isValidValues(probData.code) && isProblemStatusActive(probData.active)) {
            list.add("Mark as Erroneous");
            list.add("Mark as resolved");
        }
        return list;
    }

    /**
     * Sends the whole problem back with its new outcome. The status title is turned into its id by
     * getProblemStatusId, and outcome is left out when no id is found. Any exception is swallowed
     * after the listener has been stored, so the request is silently not sent.
     */
    public void changeProblemStatus(FragmentActivity activity, String direction, String pid, String currentStatus, ProblemData probData, OnLoadDataListener listener) {

        try {
            apiListener = listener;
            final JSONObject requestData = new JSONObject();
            requestData.put("destination", probData.destination);
            requestData.put("name", probData.name);
            requestData.put("pid", pid);
            requestData.put("icd10_id", probData.icdCode);
            requestData.put("snomed_code", probData.snomedCode);
            requestData.put("onset", probData.onsetDate);
            requestData.put("enddate", probData.enddate);
            if (probData.chornicityId != null && TextUtils.isValidValues(probData.chornicityId)) {
                requestData.put("occurrence", "" + probData.chornicityId);
            }
            if (TextUtils.isValidValues(getProblemStatusId(currentStatus))) {
                requestData.put("outcome", "" + getProblemStatusId(currentStatus));
            }
            if (probData.severity != null && TextUtils.isValidValues(probData.severity)) {
                requestData.put("severity", "" + probData.severity);
            }
            // Concatenating with "" turns a null comment into the text "null".
            requestData.put("comments", "" + probData.comments);
            requestData.put("id", probData.id);

            // The RPM and CCM checks are independent; if both match, the CCM put replaces the RPM
            // "encounter" value.
            if (RPMUtil.isFromRpm(direction)) {
                requestData.put("encounter", AppData.getInstance().getSelectedPatient().rpmEncounter);
                requestData.put("is_rpm", "1");
            }
            if (CCMUtil.isFromCCM(direction)) {
                requestData.put("encounter", AppData.getInstance().getSelectedPatient().lastCcmEncounterId);
                requestData.put("is_ccm", "1");
            }

            // The server result arrives in changeProblemStatusCallback.
            new CCMService(activity).addHealthConditions(requestData, new CallBack(this, "changeProblemStatusCallback"), true);
        } catch (Exception ignored) {
        }
    }

    /**
     * Stores the response in its singleton, then tells apiListener once and clears it.
     */
    public void changeProblemStatusCallback(Object caller, Object responseObj) {
        AddProblemResponseModel.getInstance().setList((AddProblemResponseModel) responseObj);
        if (apiListener != null) {
            apiListener.onLoadSuccess();
            apiListener = null;
        }
    }

    /**
     * Walks the status metadata and returns the id of the first title that matches, ignoring case
     * (for example "Resolved" matches "resolved"). Returns an empty string when the metadata is
     * invalid or no title matches.
     */
    private String getProblemStatusId(String status) {
        String statusId = "";
        if (EnrollmentMetaModel.getInstance().isStatusDataValid()) {
            for (ProblemMeta statusObj : EnrollmentMetaModel.getInstance().response.data.problems.status) {
                if (statusObj.title.equalsIgnoreCase(status)) {
                    statusId = statusObj.id;
                    break;
                }
            }
        }
        return statusId;
    }

    /**
     * Saves the direction, pid and problem in fields for the bill callback. The RPM day count is
     * read once, before the dialog opens, so the later choice uses that value.
     */
    public void showOptionDialogOnClick(FragmentActivity activity, String direction, String pid, ProblemData probData, OnLoadDataListener listener) {
        try {
            apiListener = listener;
            mDirection = direction;
            mPid = pid;
            mProbData = probData;
            ArrayList<String> problemOptions = getProblemsOptions(probData);
            int daysSinceLastRPM = PatientSummaryModel.getInstance().getRpmDaysSince();

            if (ListUtil.isValidList(problemOptions)) {
                DialogUtil.showOptionDialog(activity, "", ListUtil.getArrayFromList(problemOptions), (index) -> {
                    // The tapped index selects the option text, which decides the status applied.
                    String currentStatus = problemOptions.get(index);
                    if (TextUtils.areTwoStrEqIgnore(currentStatus, "Mark as Erroneous")) {
                        mProbStatus = PROBLEM_STATUS_ERRONEOUS;
                        // With no revoke flag set, the status is changed directly and no
                        // confirmation is shown.
                        if (isNotRevokeCase()) {
                            changeProblemStatus(activity, direction, pid, PROBLEM_STATUS_ERRONEOUS, probData, listener);
                        } else {
                            DialogUtil.showConformationDialog(activity, DialogUtil.CONFIRM, getDialogMsg(), (response) -> {
                                if (DialogUtil.isAccept(response)) {
                                    // Only an RPM revoke with 16 or more days since the last RPM
                                    // asks the server about billing first, and the flow continues
                                    // in getBillPreProcessCallBack; at 15 days it takes the simple
                                    // path below.
                                    if (mIsRPMRevoked && daysSinceLastRPM >= 16) {
                                        new CCMService(activity).loadRPMBillPreProcess(rpmEncounterId, pid, "1", new CallBack(this, "getBillPreProcessCallBack"), true);
                                    } else {
                                        // Revokes first, then sends the chosen status.
                                        callSimpleRevokeCalls(activity, pid);
                                        changeProblemStatus(activity, direction, pid, PROBLEM_STATUS_ERRONEOUS, probData, listener);
                                    }
                                }
                            });
                        }
                    } else if (TextUtils.areTwoStrEqIgnore(currentStatus, "Mark as resolved")) {
                        // Same flow as the Erroneous branch, with the Resolved status.
                        mProbStatus = PROBLEM_STATUS_RESOLVED;
                        if (isNotRevokeCase()) {
                            changeProblemStatus(activity, direction, pid, PROBLEM_STATUS_RESOLVED, probData, listener);
                        } else {
                            DialogUtil.showConformationDialog(activity, DialogUtil.CONFIRM, getDialogMsg(), (response) -> {
                                if (DialogUtil.isAccept(response)) {
                                    if (mIsRPMRevoked && daysSinceLastRPM >= 16) {
                                        new CCMService(activity).loadRPMBillPreProcess(rpmEncounterId, pid, "1", new CallBack(this, "getBillPreProcessCallBack"), true);
                                    } else {
                                        callSimpleRevokeCalls(activity, pid);
                                        changeProblemStatus(activity, direction, pid, PROBLEM_STATUS_RESOLVED, probData, listener);
                                    }
                                }
                            });
                        }
                    }
                });
            }
        } catch (Exception e) {
            Logger.log(e);
        }
    }

    /**
     * Has no activity of its own, so it uses MainActivity.sMainInstance and the fields saved by
     * showOptionDialogOnClick. If the response code or the data is invalid, nothing follows: no
     * revoke, no status change and no listener call.
     */
    public void getBillPreProcessCallBack(Object caller, Object response) {
        RPMBillPreProcessModel.getInstance().setList((RPMBillPreProcessModel) response);
        if (ServiceUtil.isValidCode(RPMBillPreProcessModel.getInstance().response.code)) {
            if (RPMBillPreProcessModel.getInstance().isDataValid()) {
                if (RPMBillPreProcessModel.getInstance().isEligibleForBill()) {

                    // The first button revokes without billing, the second bills and then revokes,
                    // and the third (Cancel) does nothing.
                    DialogUtil.showCustomConformationDialogVerticalButtons(MainActivity.sMainInstance, "Revoke without Generating Bill", "Revoke and Generate Bill", "Cancel", DialogUtil.CONFIRM,
                            "Patient is elligible to be billed for RPM services.\nAre you sure you want to disable RPM without generating bill?", new CustomButtonsDialogCallBack() {

                                @Override
                                public void onBtn1Clicked() {
                                    // CCM is revoked before RPM on this button and after RPM on
                                    // the next.
                                    if (mIsCCMRevoked) {
                                        callCCMRevoke(MainActivity.sMainInstance, mPid);
                                    }
                                    callRPMRevoke(MainActivity.sMainInstance, mPid, false, mProbStatus);
                                }

                                @Override
                                public void onBtn2Clicked() {
                                    callRPMRevoke(MainActivity.sMainInstance, mPid, true, mProbStatus);
                                    if (mIsCCMRevoked) {
                                        callCCMRevoke(MainActivity.sMainInstance, mPid);
                                    }
                                }

                                @Override
                                public void onBtn3Clicked() {

                                }
                            });
                } else {
                    // Not eligible for a bill: same steps as the simple path. Passing null clears
                    // apiListener, so no listener is told when this status change completes.
                    callSimpleRevokeCalls(MainActivity.sMainInstance, mPid);
                    changeProblemStatus(MainActivity.sMainInstance, mDirection, mPid, mProbStatus, mProbData, null);
                }
            }
        }
    }

    /**
     * The RPM revoke is given an empty status, and the callers send the real status in their own
     * changeProblemStatus call afterwards.
     */
    private void callSimpleRevokeCalls(FragmentActivity activity, String pid) {
        if (mIsRPMRevoked) {
            callRPMRevoke(activity, pid, false, "");
        }
        if (mIsCCMRevoked) {
            callCCMRevoke(activity, pid);
        }
    }

    /**
     * With billing, the bill is performed first; from its completion the status change is sent and
     * then the RPM revoke.
     */
    private void callRPMRevoke(FragmentActivity activity, String pid, boolean isBillable, String currentStatus) {
        if (isBillable) {
            EnrollmentUtil.getInstance().performRPMBilling(activity, pid, rpmEncounterId, true, () -> {
                changeProblemStatus(activity, mDirection, mPid, currentStatus, mProbData, () -> {
                    if (apiListener != null) {
                        apiListener.onLoadSuccess();
                        apiListener = null;
                    }
                });
                new CCMService(activity).revokeRpm(pid, new CallBack(this, "revokeRPMCallback"), true);
            });
        } else {
            // Revoked without a bill, the problem's new status is saved too, and the list told (the listener it was opened with).
            changeProblemStatus(activity, mDirection, mPid, currentStatus, mProbData, apiListener);
            new CCMService(activity).revokeRpm(pid, new CallBack(this, "revokeRPMCallback"), true);
        }
    }

    /**
     * The result arrives in revokeCCMCallBack.
     */
    private void callCCMRevoke(FragmentActivity activity, String pid) {
        new ChronicDMService(activity).revokeCCM(pid, new CallBack(this, "revokeCCMCallBack"));
    }

    /**
     * Stores the response and shows the general message. It pops back to PatientPagerFragment only
     * when the saved direction is RPM.
     */
    public void revokeRPMCallback(Object caller, Object respnseObj) {
        GeneralModel.getInstance().setList((GeneralModel) respnseObj);
        ToastUtil.getInstance().showToastMsg(MainActivity.sMainInstance, Constants.getGeneralMsg());
        if (RPMUtil.isFromRpm(mDirection)) {
            Util.popupUntilPassingFragment(MainActivity.sMainInstance, PatientPagerFragment.class.getName());
        }
    }

    /**
     * Same as the RPM callback, but it pops back only when the saved direction is CCM.
     */
    public void revokeCCMCallBack(Object caller, Object respnseObj) {
        GeneralModel.getInstance().setList((GeneralModel) respnseObj);
        ToastUtil.getInstance().showToastMsg(MainActivity.sMainInstance, Constants.getGeneralMsg());
        if (CCMUtil.isFromCCM(mDirection)) {
            Util.popupUntilPassingFragment(MainActivity.sMainInstance, PatientPagerFragment.class.getName());
        }
    }

    private boolean isNotRevokeCase() {
        return !mIsCCMRevoked && !mIsRPMRevoked;
    }

    /**
     * Later checks overwrite earlier ones: with both flags set, the combined text wins. With
     * neither set the message is empty, but it is only called when a revoke flag is set.
     */
    private String getDialogMsg() {
        String msg = "";
        if (mIsRPMRevoked) {
            msg = "Patient is enrolled in Remote Patient Monitoring. Marking this problem as inactive will revoke RPM services.\nDo you wish to continue ?";
        }
        if (mIsCCMRevoked) {
            msg = "Patient is enrolled in Chronic Care Management. Marking this problem as inactive will revoke CCM services.\nDo you wish to continue ?";
        }
        if (mIsCCMRevoked && mIsRPMRevoked) {
            msg = "Patient is enrolled in Chronic Care Management & Remote Patient Monitoring. Marking this problem as inactive will revoke CCM/RPM services.\nDo you wish to continue ?";
        }
        return msg;
    }
    /**
     * True only for an exact match with DIRECTION_ADD_PROBLEM.
     */
    public static boolean isDirectionAddProblem(String direction) {
        return TextUtils.areTwoStringEqual(direction, DIRECTION_ADD_PROBLEM);
    }
}
