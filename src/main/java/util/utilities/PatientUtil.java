/*
 * Static helpers and per-instance service callbacks that manage the selected patient held in
 * AppData. They cover choosing and opening a patient, fetching and merging the patient summary,
 * loading patient lists, formatting patient rows and labels, and recording CCM consent through a
 * dialog. Most flows start a service request with a CallBack that names a method on a PatientUtil
 * instance; that method stores the response in a shared model singleton and then updates AppData
 * or the UI. Because getInstance returns a new object on each call, per-instance fields such as
 * the summary listener and the saved activity belong only to the request started on that same
 * object. The consent dialog, its reason-button builder and its save handler share state through
 * public static fields.
 */
package util.utilities;

import activities.BaseActivity;
import activities.DocToMeApplication;
import activities.MainActivity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Handler;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.androidquery.AQuery;
import com.makeramen.roundedimageview.RoundedImageView;

import communication.ComManager;
import communication.twilio.model.IvrReasonListModel;

import fragments.ACL.GlobalACLModel;
import fragments.AWV.AWVUtil;
import fragments.AWV.wizard.fragments.AWVSummaryFragment;
import fragments.CCM.CCMUtil;
import fragments.Patients.EmergencyAccessFragment;
import fragments.Patients.PatientPagerFragment;
import fragments.Patients.models.PatientRightSearchCheckModel;
import fragments.PatientsList.models.ReviewFilterModel;
import fragments.Practices.PracticeUtil;
import fragments.encounter.EncounterUtil;
import fragments.encounter.models.EncounterCcmConsent;
import fragments.encounter.models.EncounterSettingsModel;
import fragments.triagenotes.models.TriageNotesDataModel;

import interfaces.OnDoneListener;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import models.Doctor;
import models.GeneralModel;
import models.MyCareTeam;
import models.PatDemographicSummaryModel;
import models.Patient;
import models.PatientSummaryModel;

import org.json.JSONException;
import org.json.JSONObject;
import org.evsarix.carecinch.R;

import services.BaseService;
import services.CallBack;
import services.PatientService;
import services.Users.UserService;

import util.utilities.listAdapterUtil.ListUtil;
import util.utilities.navDrawer.NavToolBar;
import util.utilities.progressDialog.ServiceProgressDialog;
import util.utilities.volley.ServiceUtil;

public class PatientUtil {

    public static final String TASKS_PATIENT_NOTES = "tasks_patient_notes";
    public static final int MALE_DRAWABLE_ID = R.drawable.male_contact_picture_circle;
    public static final int FEMALE_DRAWABLE_ID = R.drawable.female_contact_picture_circle;
    /**
     * Consent values compared with AppData's stored CCM consent to decide which of the three radio
     * buttons showCcmConsentDialog preselects.
     */
    public static final String TAKEN = "Taken";
    public static final String DENIED = "Denied";
    public static final String NOT_TAKEN = "Not taken";
    public static final String NONO = "";
    /**
     * Consent option last picked in the dialog. showCcmConsentDialog resets it on open,
     * addRadioButtons sets it from the option's label, and Save sends it as the consent value.
     */
    public static String titleValue = "";
    /**
     * True while the reason should come from AppData's stored reason. It turns false once the user
     * clicks a consent option or a reason, and from then on Save requires titleCcmReasonValue.
     */
    public static Boolean titleValueReason = true;
    /**
     * Text of the reason button last clicked. It is reset only when the dialog opens, so it
     * survives switching between consent options.
     */
    public static String titleCcmReasonValue = "";
    public static boolean isAccessingPatient, isRefreshEnabled;
    public static String DIRECTION_PATIENT_PAGER = "DIRECTION_PATIENT_PAGER";
    public static String DIRECTION_FROM_ADD_PAT = "FromAddPat";
    /**
     * Review filter shared app-wide through the static getter and setter; null until something
     * sets it.
     */
    private static ReviewFilterModel.FilterData mSelectedFilter;
    private final String TAG = TagUtil.getTag(this);
    /**
     * Activity saved by loadRequiredPatients and read later by loadPatientCallingUsers; it lives
     * on this instance only.
     */
    private FragmentActivity mContextActivity;
    /**
     * One-shot listener set by loadPatSummary. getPatientSummaryCallBack on the same instance runs
     * it and then clears it.
     */
    private OnDoneListener mOnLoadSummaryListener;

    /**
     * Opens a patient. It selects the patient and, for notifications, may switch practice first.
     * It then drops cached summary, CCM, eRx, superbill and device data and the current encounter
     * id, so the next screens start from the new patient, and finally navigates and closes the
     * right drawer. Passing false for loadStoreDateForChat means no summary request is made here.
     */
    public static void setPatientDirection(FragmentActivity mFragmentActivity, Patient mPatient, boolean isFromNotification, String mPracticeId) {
        updatePracticeAccordingly(mFragmentActivity, mPatient, isFromNotification, mPracticeId, false);
        DataUtil.clearSummaryData();
        DataUtil.clearCCMData();
        DataUtil.clearErxData();
        DataUtil.clearESuperBillData();
        DataUtil.clearDevicesData();
        // Cleared so getRespectiveEncounter cannot return a provider-note encounter left over from
        // the previous patient.
        EncounterUtil.encounterId = "";
        loadPatientInfoView(mFragmentActivity, false);
        NavToolBar.getInstance().closeRightDrawer();
    }

    /**
     * True when direction matches DIRECTION_FROM_ADD_PAT according to TextUtils.isValidDir.
     */
    public static boolean isFromAddPat(String direction) {
        return TextUtils.isValidDir(direction, DIRECTION_FROM_ADD_PAT);
    }

    public static void updatePracticeAccordingly(FragmentActivity mContext, Patient mPatient, boolean isFromNotification, String mPracticeId, boolean loadStoreDateForChat) {
        // A practice switch needs all of these: the call comes from a notification, mPracticeId is
        // valid, a practice is already selected, and its id differs ignoring case. With no
        // selected practice the switch is skipped.
        if (isFromNotification && TextUtils.isValidValues(mPracticeId)) {
            if (AppData.getInstance().getSelectedPractice() != null && !AppData.getInstance().getSelectedPractice().id.equalsIgnoreCase(mPracticeId)) {
                PracticeUtil.getInstance().switchPractice(mContext, mPracticeId);
            }
        }
        if (mPatient != null) {
            // set patient object in AppData
            AppData.getInstance().setSelectedPatient(mPatient);
            // Clears the previous patient's doctor; getPatientSummaryCallBack sets a new one if
            // the summary holds a valid doctor.
            AppData.getInstance().setPatientDoctor(null);
            // The summary is fetched only on request, and the fresh instance that handles it
            // carries no done listener.
            if (loadStoreDateForChat) {
                loadPatientSummary(mContext, mPatient.pid);
            }
        }
    }

    /**
     * Fire-and-forget summary request. The instance created here receives the response in
     * getPatientSummaryCallBack and has no listener attached.
     */
    private static void loadPatientSummary(FragmentActivity mContext, String mPatId) {
        new PatientService(mContext).getNewPatientSummary(mPatId, new CallBack(PatientUtil.getInstance(), "getPatientSummaryCallBack"), false);
    }

    /**
     * Returns a new object on every call, not a shared singleton, so a listener or activity set on
     * one instance is not visible through another getInstance call.
     */
    public static PatientUtil getInstance() {
        return new PatientUtil();
    }

    /**
     * Builds a display name only when none is set, as last name, a space, then first name. Last
     * name L and first name F give "L F"; a missing part becomes whatever getValidText returns for
     * it.
     */
    public static void setPatientName(Patient mPatient) {
        if (!TextUtils.isTextValid(mPatient.getName()))
            mPatient.setName(TextUtils.getValidText(mPatient.getLname()) + " " + TextUtils.getValidText(mPatient.getFname()));
    }

    /**
     * Sends a local broadcast with action "notes_count" carrying the count under an extra of the
     * same key. Only receivers registered with LocalBroadcastManager in this process get it.
     */
    public static void updateSummaryBadgeNote(FragmentActivity act, int number) {
        Intent updateNotesCountIntent = new Intent("notes_count");
        updateNotesCountIntent.putExtra("notes_count", number);
        LocalBroadcastManager broadcaster = LocalBroadcastManager.getInstance(act);
        broadcaster.sendBroadcast(updateNotesCountIntent);
    }

    /**
     * True when the current patient-type object exists and its key equals TASKS_PATIENT_NOTES,
     * ignoring case.
     */
    public static boolean isFromPatNote() {
        return AppData.getInstance().getDBPatTypeObject() != null && TextUtils.areTwoStrEqIgnore(AppData.getInstance().getDBPatTypeObject().key, TASKS_PATIENT_NOTES);
    }

    /**
     * Handles the summary response for loadPatientSummary and loadPatSummary. The response is
     * stored in PatientSummaryModel and the checks below read that singleton. Only for valid data
     * with a valid code does it set a cloned doctor. It then either installs a clone of the
     * returned patient, when AppData has no valid patient, or merges the clone into the current
     * one. The done listener runs whatever the outcome, so listeners must check the model
     * themselves.
     */
    public void getPatientSummaryCallBack(Object mCallerObject, Object response) {
        PatientSummaryModel.getInstance().setList((PatientSummaryModel) response);
        // check valid model
        if (PatientSummaryModel.getInstance().isValidData()) {
            // check valid code
            if (ServiceUtil.isValidCode("" + PatientSummaryModel.getInstance().response.code)) {
                if (PatientSummaryModel.getInstance().isValidDoctor()) {
                    AppData.getInstance().setPatientDoctor(PatientSummaryModel.getInstance().response.data.doctor.clone());
                }
                if (PatientSummaryModel.getInstance().isValidPatient()) {
                    Patient tmpPatient = PatientSummaryModel.getInstance().response.data.patient.clone();
                    // Merging keeps the existing selected-patient object, so any holder of that
                    // reference sees the new values.
                    if (!AppData.getInstance().isValidPat()) {
                        AppData.getInstance().setSelectedPatient(tmpPatient);
                    } else {
                        updatePatientData(tmpPatient);
                    }
                }
                // Runs after the patient update, so it reads the refreshed ccmCareplanStatus. The
                // top menu button is hidden when there is no patient or the care plan is not
                // COMPLETE.
                if (isCCMNotActive(AppData.getInstance().getSelectedPatient())) {
                    NavToolBar.getInstance().hideTopMenuButton();
                }
            }
        }
        // Cleared after one call so a later response on this instance does not run the listener
        // again.
        if (mOnLoadSummaryListener != null) {
            mOnLoadSummaryListener.performDone();
            mOnLoadSummaryListener = null;
        }
    }

    /**
     * Shallow copy: the list is new but holds the same Patient objects, so an edit to one patient
     * shows in both lists.
     */
    public static ArrayList<Patient> getPatientsSearchData(ArrayList<Patient> list) {
        ArrayList<Patient> tempList = new ArrayList<>(list.size());
        tempList.addAll(list);
        return tempList;
    }

    /**
     * Copies the list and sorts the copy by notification count, highest first; the caller's list
     * keeps its order.
     */
    public static ArrayList<Patient> getPatientsData(ArrayList<Patient> list, boolean isPatientSearchScreen) {
        ArrayList<Patient> tempList = new ArrayList<>(list);
        sortPatientByBadges(tempList, isPatientSearchScreen);
        return tempList;
    }

    /**
     * The comparator returns the second count minus the first, which puts higher counts first.
     * With counts 5 and 2 it returns -3, so the patient with 5 comes first. Equal counts keep
     * their order because List.sort is stable. When finalTemp is true, each patient the sort
     * compares also gets inCareTeam set to "1"; a one-element list is never compared and so is
     * left as it is.
     */
    private static void sortPatientByBadges(ArrayList<Patient> tempList, final boolean finalTemp) {
        tempList.sort((mPatient1, mPatient2) -> {
            if (finalTemp) {
                mPatient1.inCareTeam = "1";
                mPatient2.inCareTeam = "1";
            }
            return NumberUtil.getIntegerValue(mPatient2.notifications) - NumberUtil.getIntegerValue(mPatient1.notifications);
        });
    }

    /**
     * Loads a patient by id behind a progress HUD and opens the patient screens when the summary
     * comes back valid. With a null activity nothing happens.
     */
    public static void loadPatientSummaryClass(FragmentActivity getAct, String pid) {
        if (getAct != null) {
            ServiceProgressDialog.showProgressHud(getAct);
            // Cleared before the request so that, with no valid patient in AppData,
            // getPatientSummaryCallBack installs the fetched clone rather than merging it into the
            // earlier selection.
            AppData.getInstance().setSelectedPatient(null);
            // This lambda is the done listener. It runs after getPatientSummaryCallBack has stored
            // the model, which is why it checks validity and code again here.
            PatientUtil.getInstance().loadPatSummary(getAct, pid, () -> {
                // check response and code valid
                if (PatientSummaryModel.getInstance().isValidData()
                        && ServiceUtil.isValidCode("" + PatientSummaryModel.getInstance().response.code)) {
                    DataUtil.clearSummaryData();
                    DataUtil.clearCCMData();
                    DataUtil.clearErxData();
                    DataUtil.clearESuperBillData();
                    DataUtil.clearDevicesData();

                    // Makes loadPatientInfoView skip the AWV summary branch even for awv_complete
                    // patient types.
                    PatientRightSearchCheckModel.getInstance().setForceIgnoreAwvSummary(true);

                    // With demographic access the full patient pager opens; without it, only the
                    // emergency access screen.
                    if (GlobalACLModel.getInstance().isDemograpicAccess()) {
                        DocToMeApplication.prefs.setAWVFlow(false);
                        DataUtil.clearAllSummaryData();
                        BaseActivity.replaceFragmentByTag(getAct, PatientPagerFragment.newInstance());
                    } else {
                        BaseActivity.replaceFragmentByTag(getAct, EmergencyAccessFragment.newInstance());
                    }

                } else {
                    // Shown when the data or the code is invalid; the text is the response's
                    // message.
                    ToastUtil.getInstance().showToastMsg(getAct, "" + PatientSummaryModel.getInstance().response.message);
                }
                // Dismissed on both paths, after the navigation or after the toast.
                ServiceProgressDialog.dismissProgressHud();
            });
        }
    }

    /**
     * Routes to the first patient screen. Unless the call comes from a pending note, it first pops
     * back to the home fragment. It then picks one screen: the AWV summary for awv_complete types
     * not forced to skip it, the patient pager when demographic access is granted, or else
     * emergency access.
     */
    public static void loadPatientInfoView(FragmentActivity mFragmentActivity, boolean isFromPendingNote) {
        if (!isFromPendingNote) {
            Util.popupUntilPassingFragment(mFragmentActivity, Constants.TAG.FRAGMENT_HOME);
        }
        // Voice is turned off on every routing to a patient screen.
        AppData.getInstance().setVoiceEnable(false);
        // Stays empty when there is no valid patient-type object, so neither type check below
        // matches.
        String mCurrentPatientType = "";
        if (AppData.getInstance().isValidDBTypeObj()) {
            mCurrentPatientType = TextUtils.getValidText(AppData.getInstance().getDBPatTypeObject().key);
        }
        // Before the AWV summary opens, the last AWV encounter id is copied into the patient and
        // into AppData, and the AWV flow preference is turned on.
        if (mCurrentPatientType.equalsIgnoreCase("awv_complete") && !PatientRightSearchCheckModel.getInstance().isForceIgnoreAwvSummary()) {
            String lastAWEncounterId = TextUtils.getValidText(AppData.getInstance().getSelectedPatient().lastAWEncounterId);
            AppData.getInstance().getSelectedPatient().awvEncounterId = lastAWEncounterId;
            AppData.getInstance().setAWVEncounterId(lastAWEncounterId);
            DocToMeApplication.prefs.setAWVFlow(true);
            BaseActivity.replaceFragmentByTag(mFragmentActivity, AWVSummaryFragment.newInstance(CCMUtils.DIRECTION_AWV_COMPLETE));
        } else if (GlobalACLModel.getInstance().isDemograpicAccess()) {
            DocToMeApplication.prefs.setAWVFlow(false);
            DataUtil.clearSummaryData();
            DataUtil.clearAllSummaryData();
            AppData.getInstance().isPatAlertPending = true;
            BaseActivity.replaceFragmentByTag(mFragmentActivity, PatientPagerFragment.newInstance());
        } else {
            BaseActivity.replaceFragmentByTag(mFragmentActivity, EmergencyAccessFragment.newInstance());
        }
        // Checked after navigation; for the ccm_inactive_patients type the selected patient is
        // marked inactive.
        if (mCurrentPatientType.equalsIgnoreCase("ccm_inactive_patients")) {
            PatientUtil.getInstance().setPatientActive(false);
        }
    }

    /**
     * Only works with emergency access
     */
    public void revokePatientAccess(FragmentActivity act, Patient patient) {
        // A non-null activity and patient are also required; otherwise the call does nothing.
        if (GlobalACLModel.getInstance().isEmergencyAccess() && act != null && patient != null) {
            new UserService(act).revokeEmergencyAccess(patient.pid, new CallBack(this, "revokeCallBack"), false);
        }
    }

    public void revokeCallBack(Object caller, Object model) {
    }

    /**
     * Merges a freshly fetched patient into the selected patient in place. Most string fields go
     * through TextUtils.getValidText, so a missing incoming value overwrites the old one with that
     * helper's result. isActive, isAttending, awvInProgress and measurements are copied as they
     * are. pid and gender are not touched. Nothing happens if either patient is null.
     */
    public static void updatePatientData(Patient mPatient) {
        if (mPatient != null && AppData.getInstance().getSelectedPatient() != null) {
            AppData.getInstance().getSelectedPatient().userId = TextUtils.getValidText(mPatient.userId);
            AppData.getInstance().getSelectedPatient().mrn = TextUtils.getValidText(mPatient.mrn);
            AppData.getInstance().getSelectedPatient().lastCcmEncounterId = TextUtils.getValidText(mPatient.getLastCcmEncounterId());
            AppData.getInstance().getSelectedPatient().enableInPatient = TextUtils.getValidText(mPatient.enableInPatient);
            AppData.getInstance().getSelectedPatient().enableInPatientDate = TextUtils.getValidText(mPatient.enableInPatientDate);
            AppData.getInstance().getSelectedPatient().setDisableInPatientReason(TextUtils.getValidText(mPatient.getDisableInPatientReason()));
            ((Patient) AppData.getInstance().getSelectedPatient()).email = TextUtils.getValidText(mPatient.email);
            // dob is taken from getPatientDoB rather than from the raw dob field.
            AppData.getInstance().getSelectedPatient().dob = TextUtils.getValidText(mPatient.getPatientDoB());
            AppData.getInstance().getSelectedPatient().ccmStatus = TextUtils.getValidText(mPatient.ccmStatus);
            // pharmacyId is the one field overwritten only when the incoming value is valid, so a
            // known pharmacy is kept when the response has none.
            if (TextUtils.isTextValid(mPatient.pharmacyId)) {
                AppData.getInstance().getSelectedPatient().pharmacyId = TextUtils.getValidText(mPatient.pharmacyId);
            }
            AppData.getInstance().getSelectedPatient().defaultLocation = TextUtils.getValidText(mPatient.defaultLocation);
            AppData.getInstance().getSelectedPatient().ccmCareplanStatus = TextUtils.getValidText(mPatient.ccmCareplanStatus);
            AppData.getInstance().getSelectedPatient().lastAWEncounterId = TextUtils.getValidText(mPatient.lastAWEncounterId);
            AppData.getInstance().getSelectedPatient().awvWizardStatus = TextUtils.getValidText(mPatient.awvWizardStatus);
            AppData.getInstance().getSelectedPatient().medicationEncounterId = TextUtils.getValidText(mPatient.medicationEncounterId);
            AppData.getInstance().getSelectedPatient().patientjid = TextUtils.getValidText(mPatient.patientjid);
            AppData.getInstance().getSelectedPatient().startedAt = TextUtils.getValidText(mPatient.startedAt);
            AppData.getInstance().getSelectedPatient().logSeconds = TextUtils.getValidText(mPatient.logSeconds);
            AppData.getInstance().getSelectedPatient().daysLeft = TextUtils.getValidText(mPatient.daysLeft);

            ((Patient) AppData.getInstance().getSelectedPatient()).phone = TextUtils.getValidText(mPatient.phone);
            AppData.getInstance().getSelectedPatient().phoneHome = TextUtils.getValidText(mPatient.phoneHome);
            AppData.getInstance().getSelectedPatient().phoneHomeExt = TextUtils.getValidText(mPatient.phoneHomeExt);
            AppData.getInstance().getSelectedPatient().phoneCell = TextUtils.getValidText(mPatient.phoneCell);
            AppData.getInstance().getSelectedPatient().maritalStatus = TextUtils.getValidText(mPatient.maritalStatus);
            AppData.getInstance().getSelectedPatient().phoneBiz = TextUtils.getValidText(mPatient.phoneBiz);
            AppData.getInstance().getSelectedPatient().phoneBizExt = TextUtils.getValidText(mPatient.phoneBizExt);
            AppData.getInstance().getSelectedPatient().address = TextUtils.getValidText(mPatient.address);
            AppData.getInstance().getSelectedPatient().street = TextUtils.getValidText(mPatient.street);
            AppData.getInstance().getSelectedPatient().street2 = TextUtils.getValidText(mPatient.street2);
            ((Patient) AppData.getInstance().getSelectedPatient()).city = TextUtils.getValidText(mPatient.city);
            ((Patient) AppData.getInstance().getSelectedPatient()).state = TextUtils.getValidText(mPatient.state);
            AppData.getInstance().getSelectedPatient().postalCode = TextUtils.getValidText(mPatient.postalCode);
            AppData.getInstance().getSelectedPatient().medicareEnrollmentDate = TextUtils.getValidText(mPatient.medicareEnrollmentDate);

            AppData.getInstance().getSelectedPatient().awvWelcomeDate = TextUtils.getValidText(mPatient.awvWelcomeDate);
            AppData.getInstance().getSelectedPatient().awvInitialDate = TextUtils.getValidText(mPatient.awvInitialDate);
            AppData.getInstance().getSelectedPatient().awvSubsequentDate = TextUtils.getValidText(mPatient.awvSubsequentDate);
            AppData.getInstance().getSelectedPatient().medicareId = TextUtils.getValidText(mPatient.medicareId);
            AppData.getInstance().getSelectedPatient().uuid = TextUtils.getValidText(mPatient.uuid);
            AppData.getInstance().getSelectedPatient().humanApiToken = TextUtils.getValidText(mPatient.humanApiToken);
            AppData.getInstance().getSelectedPatient().referringId = TextUtils.getValidText(mPatient.referringId);
            AppData.getInstance().getSelectedPatient().referringName = TextUtils.getValidText(mPatient.referringName);
            AppData.getInstance().getSelectedPatient().isActive = mPatient.isActive;
            AppData.getInstance().getSelectedPatient().setInactiveReason(TextUtils.getValidText(mPatient.getInactiveReason()));
            AppData.getInstance().getSelectedPatient().inactivateDatetime = TextUtils.getValidText(mPatient.inactivateDatetime);
            AppData.getInstance().getSelectedPatient().inactiveComments = TextUtils.getValidText(mPatient.inactiveComments);
            AppData.getInstance().getSelectedPatient().deceasedDate = TextUtils.getValidText(mPatient.deceasedDate);
            AppData.getInstance().getSelectedPatient().deceasedReason = TextUtils.getValidText(mPatient.deceasedReason);
            AppData.getInstance().getSelectedPatient().patientUserId = TextUtils.getValidText(mPatient.patientUserId);
            AppData.getInstance().getSelectedPatient().fax = TextUtils.getValidText(mPatient.fax);
            AppData.getInstance().getSelectedPatient().patientLocation = TextUtils.getValidText(mPatient.patientLocation);
            AppData.getInstance().getSelectedPatient().rpmStatus = TextUtils.getValidText(mPatient.rpmStatus);
            AppData.getInstance().getSelectedPatient().providerName = TextUtils.getValidText(mPatient.providerName);
            AppData.getInstance().getSelectedPatient().isAttending = mPatient.isAttending;
            AppData.getInstance().getSelectedPatient().lastCcmCaseId = TextUtils.getValidText(mPatient.lastCcmCaseId);
            AppData.getInstance().getSelectedPatient().lastAwvCaseId = TextUtils.getValidText(mPatient.lastAwvCaseId);
            AppData.getInstance().getSelectedPatient().awvStatus = TextUtils.getValidText(mPatient.awvStatus);
            AppData.getInstance().getSelectedPatient().awvInProgress = mPatient.awvInProgress;

            AppData.getInstance().getSelectedPatient().defaultLocationName = TextUtils.getValidText(mPatient.defaultLocationName);
            // The group colour comes from getGrpClr, while its id is copied straight from the
            // field.
            AppData.getInstance().getSelectedPatient().patGrpClr = TextUtils.getValidText(mPatient.getGrpClr());
            AppData.getInstance().getSelectedPatient().patGrpClrId = TextUtils.getValidText(mPatient.patGrpClrId);

            AppData.getInstance().getSelectedPatient().fullName = TextUtils.getValidText(mPatient.fullName);
            AppData.getInstance().getSelectedPatient().setFname(TextUtils.getValidText(mPatient.getFname()));
            AppData.getInstance().getSelectedPatient().mname = TextUtils.getValidText(mPatient.mname);
            AppData.getInstance().getSelectedPatient().setLname(TextUtils.getValidText(mPatient.getLname()));
            ((Patient) AppData.getInstance().getSelectedPatient()).suffix = TextUtils.getValidText(mPatient.suffix);
            AppData.getInstance().getSelectedPatient().age = TextUtils.getValidText(mPatient.age);
            // measurements is assigned by reference, so both patients share the same object.
            AppData.getInstance().getSelectedPatient().measurements = mPatient.measurements;
            AppData.getInstance().getSelectedPatient().selfPay = TextUtils.getValidText(mPatient.selfPay);
            ((Patient) AppData.getInstance().getSelectedPatient()).externalId = TextUtils.getValidText(mPatient.externalId);
            AppData.getInstance().getSelectedPatient().pccImport = TextUtils.getValidText(mPatient.pccImport);
            AppData.getInstance().getSelectedPatient().pccFacId = TextUtils.getValidText(mPatient.pccFacId);
            AppData.getInstance().getSelectedPatient().pccOrgUUID = TextUtils.getValidText(mPatient.pccOrgUUID);
            AppData.getInstance().getSelectedPatient().PatAlertCount = TextUtils.getValidText(mPatient.PatAlertCount);
        }
    }

    /**
     * True for a null patient, a missing care plan status, or any status other than COMPLETE,
     * ignoring case.
     */
    private static boolean isCCMNotActive(Patient pat) {
        return pat == null || !TextUtils.isValidValues(pat.ccmCareplanStatus) || !pat.ccmCareplanStatus.equalsIgnoreCase(CCMUtils.CCMCarePlanStatus.COMPLETE);
    }

    /**
     * The portal counts as active only when enableInPatient equals "active", ignoring case.
     */
    public static boolean isPatientPortalActive(Patient pat) {
        return pat != null && TextUtils.isValidValues(pat.enableInPatient) && pat.enableInPatient.equalsIgnoreCase("active");
    }

    /**
     * Puts the id chosen by getRespectiveEncounter under the key "encounter" and returns the same
     * object for chaining. put may throw JSONException.
     */
    public static JSONObject putRespectiveEncounter(JSONObject obj, Patient mSelectedPatient, String mScreenDirection) throws JSONException {
        obj.put("encounter", getRespectiveEncounter(mSelectedPatient, mScreenDirection));
        return obj;
    }

    /**
     * Picks the encounter id by screen direction. The checks run in order and the first match
     * wins: AWV directions use awvEncounterId; CCM review, care plan or wizard use the last CCM
     * encounter; provider-note directions use EncounterUtil.encounterId; anything else uses
     * lastAWEncounterId. A null patient gives an empty string.
     */
    public static String getRespectiveEncounter(Patient mSelectedPatient, String mScreenDirection) {
        String encounterId = "";
        if (mSelectedPatient == null)
            return encounterId;
        if (AWVUtil.isAWVDirection(mScreenDirection) || AWVUtil.isFromAWVSummary(mScreenDirection)) {
            encounterId = mSelectedPatient.awvEncounterId;
        } else if (CCMUtils.isFromProviderNoteReview(mScreenDirection) || CCMUtils.isFromCarePlan(mScreenDirection) || CCMUtil.isCCMWizard(mScreenDirection)) {
            encounterId = mSelectedPatient.getLastCcmEncounterId();
        } else if (EncounterUtil.isFromProviderNote(mScreenDirection) || EncounterUtil.isFromAddProNote(mScreenDirection)) {
            encounterId = EncounterUtil.encounterId;
        } else {
            // This fallback reads AppData's selected patient, not the mSelectedPatient argument.
            encounterId = TextUtils.getFormatText(AppData.getInstance().getSelectedPatient().lastAWEncounterId);
        }
        return encounterId;
    }

    /**
     * Fetches the patient list into MyCareTeam. An invalid URL is replaced by the default
     * my-patients URL with page size 10000. The selected practice location, if any, is appended as
     * location_id. Without a callback, patientsCallBack on this instance handles the response.
     */
    public void loadRequiredPatients(FragmentActivity mFragmentActivity, String patientsUrl, boolean progress, CallBack callBack) {
        this.mContextActivity = mFragmentActivity;
        if (!TextUtils.isValidValues(patientsUrl)) {
            patientsUrl = String.format(Urls.getMyPatientUrl(), AppData.getUserToken(), "", "", "10000", "");
        }
        if (AppData.getInstance().isValidPracticeLoc() && TextUtils.isTextValid(AppData.getInstance().getSelectedPracticeLocation().id)) {
            patientsUrl = patientsUrl + "&location_id=" + AppData.getInstance().getSelectedPracticeLocation().id;
        }
        if (callBack == null) {
            callBack = new CallBack(this, "patientsCallBack");
        }
        new BaseService(mFragmentActivity).get(patientsUrl, callBack, MyCareTeam.getInstance(), progress);
    }

    /**
     * Search variant that returns early on a null activity. When patientsUrl is invalid it builds
     * the default search URL with the given pageSize, then appends location_id. The response is
     * parsed into the model passed in.
     */
    public void loadRequiredPatients(FragmentActivity mFragmentActivity, String patientsUrl, String encount_id, String page, String pageSize, boolean progress, Object model, CallBack callBack) {
        if (mFragmentActivity == null) {
            return;
        }
        this.mContextActivity = mFragmentActivity;
        if (!TextUtils.isTextValid(patientsUrl)) {
            patientsUrl = String.format(Urls.getPatientSearchUrl(), AppData.getUserToken(), "", pageSize, "");
        }
        if (AppData.getInstance().isValidPracticeLoc() && TextUtils.isValidValues(AppData.getInstance().getSelectedPracticeLocation().id)) {
            patientsUrl = patientsUrl + "&location_id=" + AppData.getInstance().getSelectedPracticeLocation().id;
        }
        // Appended unconditionally and after location_id, so a caller-supplied URL also gets this
        // filter.
        patientsUrl = patientsUrl + "&filter=ccm_practice_patient";
        if (callBack == null) {
            callBack = new CallBack(this, "patientsCallBack");
        }
        new BaseService(mFragmentActivity).get(patientsUrl, callBack, model, progress);
    }

    /**
     * Receives the patient list produced by a search.
     */
    public interface PatientSearchListener {
        void onSearchCallback(ArrayList<Patient> mPatientList);
    }

    /**
     * Stores the response in MyCareTeam. A code of "0" with valid data counts as success: it logs
     * and then calls isUserNotParentNorChild on AppData.
     */
    public void patientsCallBack(Object mCallerObject, Object response) {
        MyCareTeam.getInstance().setCareTeamList((MyCareTeam) response);
        String value = "" + MyCareTeam.getInstance().response.code;
        if (value.equalsIgnoreCase("0") && MyCareTeam.getInstance().isValidData()) {
            Logger.log("Patient Data Loaded");
            AppData.getInstance().isUserNotParentNorChild();
        }
    }

    /**
     * Registers each patient's non-empty jid, other than "0", as a calling user, then asks
     * ComManager to load the calling patients. The work is posted to a Handler bound to the
     * current thread's looper, so it runs on a later pass of that loop. It uses mContextActivity,
     * which loadRequiredPatients must already have set.
     */
    private void loadPatientCallingUsers() {
        Logger.log(TAG + "loadPatientCallingUsers");
        Runnable contentRunner = () -> {
            Logger.log(TAG + "loadPatientCallingUsers 1");
            if (MyCareTeam.getInstance().isValidData()) {
                Logger.log(TAG + "loadPatientCallingUsers contained data");
                for (Patient pat : MyCareTeam.getInstance().response.data) {
                    if (pat != null) {
                        String tempPatId = TextUtils.getFormatText(pat.patientjid);
                        if (!tempPatId.isEmpty() && !tempPatId.equalsIgnoreCase("0")) {
                            AppData.getInstance().addCallingUserId(mContextActivity, tempPatId);
                        }
                    }
                }
                // Called once after the loop, and only when the list is valid.
                ComManager.getInstance(mContextActivity).loadCallingPatients();
            }

        };
        new Handler().post(contentRunner);
    }

    /**
     * Builds an oval image view of width by width pixels, with 10-pixel margins and a 2.0 border.
     * It then starts loading the patient's 100x100 image, using the male placeholder whatever the
     * gender.
     */
    public static RoundedImageView getPatientUiImage(FragmentActivity mActivity, String patId, int width) {
        RoundedImageView tempView = new RoundedImageView(mActivity);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, width);
        params.setMargins(10, 10, 10, 10);
        tempView.setBorderColor(ContextCompat.getColor(mActivity, R.color.home_pt_name));
        tempView.setOval(true);
        tempView.setBorderWidth(2.0F);
        tempView.setLayoutParams(params);
        String patImgUrl = getPatientImgUrl(patId);
        BaseService.downloadImageWithVolley(patImgUrl, tempView, R.drawable.male_contact_picture_circle);
        return tempView;
    }

    /**
     * Both sizes go through getPatientImgUrlBySize; this one asks for 100x100 and the big one for
     * 200x200.
     */
    public static String getPatientImgUrl(String patId) {
        return getPatientImgUrlBySize(patId, "100x100");
    }

    public static String getPatientBigImgUrl(String patId) {
        return getPatientImgUrlBySize(patId, "200x200");
    }

    public static String getPatientImgUrlBySize(String patId, String size) {
        // The format arguments are, in order, the user token, the patient id and the size string.
        return String.format(Urls.patientProfileImageUrl(), AppData.getUserToken(), patId, size);
    }

    /**
     * Returns the provider id as text, or an empty string for a null provider.
     */
    public static String getProviderId(Patient.AttendingNurseDoctor provider) {
        if (provider != null) {
            return "" + provider.id;
        }
        return "";
    }

    /**
     * Refreshes only the provider and nurse data of the selected patient, through
     * getPatientSummaryDataCallBack.
     */
    public static void updatePatientProviders(FragmentActivity mContext, String patId) {
        new PatientService(mContext).getNewPatientSummary(patId, new CallBack(PatientUtil.getInstance(), "getPatientSummaryDataCallBack"), false);
    }

    /**
     * Handles the response for updatePatientProviders. On valid data with code "0", the provider
     * is reset to an empty entry and then filled from the summary doctor if there is one. The
     * nurse list is always reset to empty and rebuilt from the summary's nurse list when that list
     * is valid, so nurses from the previous response never remain.
     */
    public void getPatientSummaryDataCallBack(Object mCallerObject, Object response) {
        PatientSummaryModel.getInstance().setList((PatientSummaryModel) response);
        // check valid model
        String code = "" + PatientSummaryModel.getInstance().response.code;
        if (PatientSummaryModel.getInstance().isValidData() && code.equalsIgnoreCase("0")) {
            // Reset first so a patient without a valid doctor ends up with an empty provider, not
            // the previous one.
            AppData.getInstance().getSelectedPatient().provider = new Patient.AttendingNurseDoctor("", "", "");
            if (PatientSummaryModel.getInstance().isValidDoctor()) {
                String doctorName = "" + PatientSummaryModel.getInstance().response.data.doctor.name;
                String doctorId = "" + PatientSummaryModel.getInstance().response.data.doctor.userId;
                String doctorSpeciality = "" + PatientSummaryModel.getInstance().response.data.doctor.specialty;
                AppData.getInstance().getSelectedPatient().provider = new Patient.AttendingNurseDoctor(doctorId, doctorName, doctorSpeciality);
            }
        }
        AppData.getInstance().getSelectedPatient().primaryNurseList = new ArrayList<>();
        if (PatientSummaryModel.getInstance().isValidNurseList()) {
            ArrayList<Patient.AttendingNurseDoctor> tempNurseList = new ArrayList<>();
            if (PatientSummaryModel.getInstance().isValidNurseList()) {
                for (Doctor doctor : PatientSummaryModel.getInstance().response.data.nurseList) {
                    tempNurseList.add(new Patient.AttendingNurseDoctor(doctor.userId, doctor.name, doctor.specialty));
                }
            }
            AppData.getInstance().getSelectedPatient().primaryNurseList = tempNurseList;
        }
    }

    /**
     * False when no patient is selected.
     */
    public boolean isPatientActive() {
        return AppData.getInstance().getSelectedPatient() != null && AppData.getInstance().getSelectedPatient().isActive;
    }

    /**
     * Expects a selected patient in AppData.
     */
    public void setPatientActive(boolean active) {
        AppData.getInstance().getSelectedPatient().isActive = active;
    }

    /**
     * Text for an inactive patient's row: the inactive reason and, for deceased patients, the
     * formatted deceased date in parentheses. It is empty when there is no valid patient.
     */
    public static String getThirdRowTextForInactivePatient() {
        String secondRowInfo = "";
        if (AppData.getInstance().isValidPat()) {
            String inactiveReason = TextUtils.getValidText(AppData.getInstance().getSelectedPatient().getInactiveReasonNew());
            secondRowInfo = inactiveReason;
            String deceasedDate = AppData.getInstance().getSelectedPatient().deceasedDate;
            secondRowInfo = secondRowInfo + getDeceasedDate(inactiveReason, deceasedDate);
        }
        return secondRowInfo;
    }

    /**
     * Returns " (date)" with a leading space only when the reason is "Deceased", ignoring case,
     * and the date is valid. The date is reformatted from yyyy-MM-dd HH:mm:ss to MM/dd/yyyy. Any
     * other reason gives an empty string.
     */
    public static String getDeceasedDate(String inactiveReason, String deceasedDate) {
        String mTxt = "";
        if (TextUtils.isValidValues(deceasedDate, inactiveReason) && inactiveReason.equalsIgnoreCase("Deceased") && TextUtils.isTextValid(deceasedDate)) {
            deceasedDate = " (" + DateTimeUtil.getFormattedDate("yyyy-MM-dd HH:mm:ss", "MM/dd/yyyy", deceasedDate) + ")";
            mTxt = deceasedDate;
        }
        return mTxt;
    }

    /**
     * Fills a selected-patient row with the title, the name through getFormatTextNA, AppData's
     * subtitle and the photo with a gender placeholder, then shows the row. The cross icon asks
     * for confirmation. Choice index 0 hides the row and calls listener.onSuccess; with a null
     * listener the row stays.
     */
    public static void setPatientRow(FragmentActivity mActivity, Patient pat, LinearLayout selectedPatientLay, fragments.encounter.listeners.OnDoneListener listener) {
        RoundedImageView tempPat = selectedPatientLay.findViewById(R.id.imgSearchedProvider);
        TextView name = selectedPatientLay.findViewById(R.id.tvSearchedProviderName);
        TextView role = selectedPatientLay.findViewById(R.id.tvSearchedProviderRole);
        TextView title = selectedPatientLay.findViewById(R.id.layoutTitle);
        title.setText("Patient");
        String temp = "";
        name.setText(TextUtils.getFormatTextNA(pat.getName()));
        temp = AppData.getInstance().getPatientSubTitle(pat);
        role.setText(temp);
        View crossPatient = selectedPatientLay.findViewById(R.id.imgCrossProvider);
        crossPatient.setOnClickListener(v -> DialogUtil.showConformationDialog(mActivity, DialogUtil.CONFIRM, DialogUtil.REMOVE_MSG, index -> {
            if (index == 0 && listener != null) {
                selectedPatientLay.setVisibility(View.GONE);
                listener.onSuccess();
            }
        }));
        String patImgUrl = getPatientImgUrl(pat.pid);
        // Only gender "female", ignoring case, gets the female placeholder; any other or missing
        // value gets the male one.
        if (TextUtils.isValidValues(pat.gender) && pat.gender.equalsIgnoreCase("female"))
            BaseService.downloadImageWithVolley(patImgUrl, tempPat, R.drawable.female_contact_picture_circle);
        else
            BaseService.downloadImageWithVolley(patImgUrl, tempPat, R.drawable.male_contact_picture_circle);

        selectedPatientLay.setVisibility(View.VISIBLE);
    }

    /**
     * Builds the short info text: the uppercase first letter of gender plus Constants.COMMA, then
     * a space and the display date of birth. With isAdditionalRow, the age follows as "(NNy)" with
     * no space before it. Gender "male", age "64" and a valid dob give "M" + COMMA + " " + date +
     * "(64y)". Empty parts drop out.
     */
    public static String getInfo(Patient pat, boolean isAdditionalRow) {
        // Falls back to the DOB field and writes it into pat.dob, so the passed patient is
        // changed.
        if (!TextUtils.isValidValues(pat.dob)) {
            pat.dob = pat.DOB;
        }
        String newDob = DateTimeUtil.getDisplayDateF(pat.dob);
        String gender = TextUtils.getFormatText(pat.gender);
        String mage = TextUtils.getFormatText(pat.age);
        // The age is computed from dob only when the stored age text is not valid.
        if (!TextUtils.isTextValid(mage)) {
            mage = DateTimeUtil.calculateAge(pat.dob) + "";
        }

        String age = "";
        if (!mage.isEmpty()) {
            age = "(" + mage + "y)";
        }

        String datetime = "";
        if (!newDob.isEmpty()) {
            datetime = " " + newDob;
        }

        String service = "";
        if (!gender.isEmpty()) {
            service = gender.substring(0, 1).toUpperCase() + Constants.COMMA;
        }
        String mainInfo = service + datetime;
        if (isAdditionalRow) {
            mainInfo = mainInfo + age;
        }
        return mainInfo;
    }

    /**
     * The gender initial and a comma, then a space and the age: gender "female" with age "64"
     * gives "F, 64". Either part is left out when empty.
     */
    public static String getInfoForTask(Patient pat) {
        String age = TextUtils.getFormatText(pat.age);
        String gender = TextUtils.getFormatText(pat.gender);

        String service = "";
        if (!gender.isEmpty()) {
            service = gender.substring(0, 1).toUpperCase() + ",";
        }

        String tempAge = "";
        if (!age.isEmpty()) {
            tempAge = " " + age;
        }

        String mainInfo = service + tempAge;
        return mainInfo;
    }

    /**
     * Builds AppData's patient subtitle from a triage item, and only when both dob and gender are
     * valid. A missing age is computed from dob and written back into the item. Only the first
     * character of gender is passed, and its case is not changed.
     */
    public static String getPatAge(TriageNotesDataModel.Data childItem) {
        String temp = "";
        if (TextUtils.isValidValues(childItem.getDob(), childItem.getGender())) {
            Patient tempPatient = new Patient();
            tempPatient.dob = childItem.getDob();
            if (!TextUtils.isTextValid(childItem.getAge())) {
                childItem.setAge("" + DateTimeUtil.calculateAge(tempPatient.dob));
            }
            tempPatient.age = childItem.getAge();
            tempPatient.gender = childItem.getGender().substring(0, 1);
            temp = AppData.getInstance().getPatientSubTitle(tempPatient);
        }
        return temp;
    }

    /**
     * Clones each patient into a new list, skipping any patient that contains already reports as
     * present; invalid input gives an empty list.
     */
    public static ArrayList<?> getClonedData(ArrayList<Patient> mLists) {
        ArrayList<Patient> patients = new ArrayList<>();
        if (ListUtil.isValidList(mLists)) {
            for (Patient eachPat : mLists) {
                if (!patients.contains(eachPat)) {
                    patients.add(eachPat.clone());
                }
            }
        }
        return patients;
    }

    public static ArrayList<Patient> getClonedPatients(ArrayList<Patient> key) {
        // An invalid list yields a new empty list with capacity zero.
        if (ListUtil.isValidList(key)) {
            ArrayList<Patient> patients = new ArrayList<>(key);

            for (Patient eachPatient : key) {
                if (!patients.contains(eachPatient)) {
                    patients.add(eachPatient.clone());
                }
            }
            return patients;
        } else {
            return new ArrayList<>(0);
        }
    }

    /**
     * Stores the listener on this instance before the request, so this same instance must receive
     * the callback; getPatientSummaryCallBack runs the listener once and clears it.
     */
    public void loadPatSummary(FragmentActivity act, String selectedPatId, OnDoneListener doneListener) {
        mOnLoadSummaryListener = doneListener;
        new PatientService(act).getNewPatientSummary(selectedPatId, new CallBack(this, "getPatientSummaryCallBack"), false);
    }

    /**
     * Shows the consent dialog only when AppData.isSummit is true and encounter settings hold a
     * valid consent flag; otherwise the listener is never called.
     */
    public void performPatCCMConsent(FragmentActivity activity, String encounterId, OnDoneListener doneListener) {
        if (AppData.getInstance().isSummit() && EncounterSettingsModel.getInstance().isValidCcmConsentFlag()) {
            showCcmConsentDialog(activity, encounterId, doneListener);
        }
    }

    /**
     * Shows the CCM consent dialog. The three consent options are prefilled from AppData's stored
     * consent, and the prefill also builds that option's reason buttons with the stored reason
     * checked. Clicking an option rebuilds the reasons for it. Save requires a reason once the
     * user has clicked anything, then sends the consent and closes the dialog.
     */
    public void showCcmConsentDialog(FragmentActivity activity, String encounterId, OnDoneListener doneListener) {
        // The shared static state is reset each time so choices from an earlier dialog do not
        // carry over.
        titleValue = "";
        titleValueReason = true;
        titleCcmReasonValue = "";
        AlertDialog.Builder mDialogConsent = new AlertDialog.Builder(activity);
        View mLayoutConsent = activity.getLayoutInflater().inflate(R.layout.fragment_ccm_concent_reason, null);
        mDialogConsent.setView(mLayoutConsent);
        Dialog dialogConsent = mDialogConsent.create();
        AQuery aQueryActive = new AQuery(activity, mLayoutConsent);
        RadioButton radioButtonOne = (RadioButton) aQueryActive.id(R.id.taken_radio_btn).getButton();
        RadioButton radioButtonTwo = (RadioButton) aQueryActive.id(R.id.denied_radio_btn).getButton();
        RadioButton radioButtonThree = (RadioButton) aQueryActive.id(R.id.not_taken_radio_btn).getButton();
        RadioGroup mRadioGroup = (RadioGroup) aQueryActive.id(R.id.groupOptionRG).getView();
        EditText edt_comment = Util.getFloatingLabelCommentInput(aQueryActive, "CCM Consent Comments ", R.id.etCcmComment, true);
        // The prefill passes true, so the stored reason is preselected and titleValueReason stays
        // true until the user clicks.
        if (TextUtils.isTextEquals(AppData.getInstance().getPatCCMConsent(), TAKEN)) {
            radioButtonOne.setChecked(true);
            addRadioButtons(radioButtonOne.getText().toString(), mRadioGroup, activity, true);
        } else if (TextUtils.isTextEquals(AppData.getInstance().getPatCCMConsent(), DENIED)) {
            radioButtonTwo.setChecked(true);
            addRadioButtons(radioButtonTwo.getText().toString(), mRadioGroup, activity, true);
        } else if (TextUtils.isTextEquals(AppData.getInstance().getPatCCMConsent(), NOT_TAKEN)) {
            radioButtonThree.setChecked(true);
            addRadioButtons(radioButtonThree.getText().toString(), mRadioGroup, activity, true);
        }
        radioButtonOne.setOnClickListener(v1 -> {
            addRadioButtons(radioButtonOne.getText().toString(), mRadioGroup, activity, false);
        });
        radioButtonTwo.setOnClickListener(v12 -> {
            addRadioButtons(radioButtonTwo.getText().toString(), mRadioGroup, activity, false);
        });
        radioButtonThree.setOnClickListener(v13 -> {
            addRadioButtons(radioButtonThree.getText().toString(), mRadioGroup, activity, false);
        });
        if (TextUtils.isTextValid(AppData.getInstance().getPatCCMComments())) {
            edt_comment.setText(AppData.getInstance().getPatCCMComments());
        }
        aQueryActive.id(R.id.btn_reply_fax).text("Reset").visibility(-2);
        aQueryActive.id(R.id.btn_forward_fax).text("Save").clicked(v -> {
            // While titleValueReason is true, the stored reason is sent unchanged. Once it is
            // false, a clicked reason is required, and if none is set the dialog stays open with a
            // toast.
            if (!titleValueReason && !TextUtils.isTextValid(titleCcmReasonValue)) {
                ToastUtil.getInstance().showToastMsg(activity, "Please select CCM Consent Reason");
                return;
            }
            // The consent value is titleValue, which stays empty if no option was prefilled or
            // clicked.
            performConsentService(activity, encounterId, titleValue, (titleValueReason) ? AppData.getInstance().getPatCCMReason() : titleCcmReasonValue, TextUtils.getFieldText(edt_comment), doneListener);
            dialogConsent.dismiss();
        });
        aQueryActive.id(R.id.btn_link_patient).text(DialogUtil.CANCEL).clicked(v -> {
            dialogConsent.dismiss();
        });
        DialogUtil.show(dialogConsent, activity);
    }

    /**
     * Sets titleValue and titleValueReason, then replaces every radio button in the group with the
     * child reasons of the consent flag whose title equals title. A reason is checked if it equals
     * titleCcmReasonValue, or, when that is empty and selectedDisplay is true, if it equals
     * AppData's stored reason. Clicking a reason stores its text and marks that a reason was
     * chosen.
     */
    public void addRadioButtons(String title, RadioGroup mRadioGroup, FragmentActivity activity, boolean selectedDisplay) {
        titleValue = title;
        titleValueReason = selectedDisplay;
        mRadioGroup.setOrientation(RadioGroup.VERTICAL);
        // Removing first keeps the reasons of a previously picked option from piling up.
        mRadioGroup.removeAllViews();
        // Reads response.data.ccmConsentFlag directly; performPatCCMConsent checks
        // isValidCcmConsentFlag before it opens the dialog.
        for (EncounterCcmConsent mChildren : EncounterSettingsModel.getInstance().response.data.ccmConsentFlag) {
            if (TextUtils.isTextEquals(title, mChildren.title) && ListUtil.isValidList(mChildren.child)) {
                for (EncounterCcmConsent.Child mChild : mChildren.child) {
                    RadioButton newBtn = new RadioButton(activity);
                    // Generated ids keep the new buttons distinct, since a RadioGroup tracks its
                    // single checked button by id.
                    newBtn.setId(View.generateViewId());
                    newBtn.setText(mChild.value);

                    if (TextUtils.isTextValid(titleCcmReasonValue)) {
                        if (TextUtils.isTextEquals(titleCcmReasonValue, mChild.value)) {
                            newBtn.setChecked(true);
                        }
                    } else {
                        if (selectedDisplay) {
                            if (TextUtils.isTextEquals(AppData.getInstance().getPatCCMReason(), mChild.value)) {
                                newBtn.setChecked(true);
                            }
                        }
                    }
                    newBtn.setPadding(2, 5, 2, 5);
                    newBtn.setOnClickListener(v -> {
                        titleCcmReasonValue = newBtn.getText().toString();
                        titleValueReason = false;
                    });
                    mRadioGroup.addView(newBtn);
                }
            }
        }
    }

    /**
     * Saves the consent locally in AppData first, then posts pid, encounter, consent, reason and
     * comments as JSON with a progress indicator. The done listener is called right after the
     * request is sent, not when the response arrives.
     */
    private void performConsentService(FragmentActivity activity, String encounterId, String consentVal, String consentReason, String consentComment, OnDoneListener mOnDoneListener) {
        try {

            AppData.getInstance().setPatCCMConsent(consentVal);
            AppData.getInstance().setPatCCMConsentReason(consentReason);
            AppData.getInstance().setPatCCMConsentComments(consentComment);

            JSONObject params = new JSONObject();
            params.put("pid", AppData.getInstance().getPatPid());
            params.put("encounter", encounterId);
            params.put("ccm_consent", consentVal);
            params.put("ccm_consent_reason", consentReason);
            params.put("ccm_consent_comments", consentComment);

            String urlSavePat = String.format(Urls.getSavePAtData(), AppData.getUserToken());

            new BaseService(activity).postWithJson(urlSavePat, params, new CallBack(this, "savePatDataCallBack"), GeneralModel.getInstance(), true);
            if (mOnDoneListener != null)
                mOnDoneListener.performDone();


        } catch (Exception e) {

        }
    }

    /**
     * Stores the save response and shows the general message on MainActivity.sMainInstance,
     * without checking the response code.
     */
    public void savePatDataCallBack(Object mCallerObject, Object response) {
        GeneralModel.getInstance().setList((GeneralModel) response);
        ToastUtil.getInstance().showToastMsg(MainActivity.sMainInstance, Constants.getGeneralMsg());
    }

    /**
     * Loads the IVR reasons into IvrReasonListModel through ivrReasonCallBack.
     */
    public void loadIvrReasons(FragmentActivity act) {
        try {
            String urlIvrReasonList = String.format(Urls.getTwilioReasonListUrl(), AppData.getUserToken());
            new BaseService(act).get(urlIvrReasonList, new CallBack(this, "ivrReasonCallBack"), IvrReasonListModel.getInstance(), false);
        } catch (Exception e) {

        }
    }

    public void ivrReasonCallBack(Object mCallerObject, Object response) {
        IvrReasonListModel.getInstance().setList((IvrReasonListModel) response);
    }

    /**
     * Updates the CCM encounter and case ids of the selected patient when one exists.
     */
    public static void updateEncounterCaseId(String encounterId, String caseId) {
        if (AppData.getInstance().getSelectedPatient() != null) {
            AppData.getInstance().getSelectedPatient().lastCcmEncounterId = TextUtils.getValidText(encounterId);
            AppData.getInstance().getSelectedPatient().lastCcmCaseId = TextUtils.getValidText(caseId);
        }
    }

    /**
     * Keeps three copies of the AWV encounter id in step: the patient's current id, its last AWV
     * id and AppData's id. Expects a selected patient.
     */
    public static void updateAwvEncounterId(String encId) {
        AppData.getInstance().getSelectedPatient().awvEncounterId = encId;
        AppData.getInstance().getSelectedPatient().lastAWEncounterId = encId;
        AppData.getInstance().setAWVEncounterId(encId);
    }

    /**
     * Returns -1 for a null patient. Otherwise it returns the month difference between the display
     * dob and today's date, divided by 12.
     */
    public static double getPatientAge(Patient selPat) {
        if (selPat == null) {
            return -1;
        }
        String dob = DateTimeUtil.getDisplayDateF(selPat.dob);
        String researchEndDate = DateTimeUtil.getCurrentDate(true);
        return Util.differenceInMonths(dob, researchEndDate) / 12;
    }

    public static boolean isDirectionPatientPager(String screenDirection) {
        return TextUtils.isValidDir(screenDirection, DIRECTION_PATIENT_PAGER);
    }

    public static ReviewFilterModel.FilterData getSelectedReviewFilter() {
        return mSelectedFilter;
    }

    public static void setSelectedReviewFilter(ReviewFilterModel.FilterData mSelectedFilter) {
        PatientUtil.mSelectedFilter = mSelectedFilter;
    }

    /**
     * Clears isSelected on every patient in MyCareTeam when its data is valid.
     */
    public static void restReviewSelection() {
        if (MyCareTeam.getInstance().isValidData()) {
            for (Patient mPats : MyCareTeam.getInstance().response.data) {
                mPats.isSelected = false;
            }
        }
    }

    /**
     * True only when both dates, parsed as yyyy-MM-dd, share day of month and month, and their
     * years differ by exactly mDifferenceOfYears in either direction. Two dates five years apart
     * to the day give true for 5; a one-day offset gives false whatever the years.
     */
    public static boolean checkForDiffInYearsExact(String date1, String date2, int mDifferenceOfYears) {
        Date time1 = DateTimeUtil.getFormattedDate("yyyy-MM-dd", date1);
        Date time2 = DateTimeUtil.getFormattedDate("yyyy-MM-dd", date2);

        Calendar calendar1 = Calendar.getInstance();
        Calendar calendar2 = Calendar.getInstance();

        calendar1.setTime(time1); //set the first date
        calendar2.setTime(time2);//set the sec date
        if (calendar1.get(Calendar.DATE) == calendar2.get(Calendar.DATE)) {


            if (calendar1.get(Calendar.MONTH) == calendar2.get(Calendar.MONTH)) {


                if (Math.abs(calendar1.get(Calendar.YEAR) - calendar2.get(Calendar.YEAR)) == mDifferenceOfYears) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * The result lands in PatDemographicSummaryModel through getPatientDemographicCallback.
     */
    public static void loadPatDemographics(FragmentActivity activity, String patientId) {
        new PatientService(activity).getPatDemographic(patientId, new CallBack(PatientUtil.getInstance(), "getPatientDemographicCallback"), false);
    }

    public void getPatientDemographicCallback(Object caller, Object model) {
        PatDemographicSummaryModel.getInstance().setList((PatDemographicSummaryModel) model);
    }

    /**
     * Builds a minimal Patient with only id, MRN, name, dob and age set, each passed through
     * getValidText.
     */
    public static Patient getPatObj(String patId, String mrnValue, String viewName, String rawDob, String patientAge) {
        Patient pat = new Patient();
        pat.pid = TextUtils.getValidText(patId);
        pat.mrn = TextUtils.getValidText(mrnValue);
        pat.name = TextUtils.getValidText(viewName);
        pat.dob = TextUtils.getValidText(rawDob);
        pat.age = TextUtils.getValidText(patientAge);
        return pat;
    }

    /**
     * Notified with the patient that was removed.
     */
    public interface PatientCrossListener {
        void onRemoveSuccess(Patient mPatient);
    }
}
