/*
 * Holds app-wide session state in one lazily created instance: the logged-in user and parent user,
 * the selected patient, practice and practice location, plus flags and ids that one screen sets
 * and a later screen reads. The user fields fill themselves from DocToMeApplication.prefs only
 * when prefs exists and reports a login. getAppCurrentUser and getAppParentUser therefore load
 * before they read, while the field-backed getters read only what is already cached. Most getters
 * for the user, patient or practice return an empty string, zero or false when that object is
 * null. clearData drops the instance, so the next getInstance call starts again from the field
 * defaults.
 */
package util.utilities;

import activities.DocToMeApplication;

import androidx.fragment.app.FragmentActivity;

import evvoVan.models.EvvoVanModel;

import communication.db.managers.UsersDatabaseManager;
import communication.models.IMUser;

import fragments.ACL.GlobalACLModel;
import fragments.AWV.models.DashboardItemModel;
import fragments.CCM.Interventions.models.RadiologyProvider;
import fragments.NewNote.models.ProblemFact;
import fragments.NewNote.models.ProcessNoteModel;
import fragments.Patients.models.PatMetaModel;
import fragments.Practices.models.PracticeData;
import fragments.Practices.models.PracticeLocationData;
import fragments.TaskAndAlert.models.TaskAndAlertModel;
import fragments.eRx.models.ERXMedication;
import fragments.encounter.models.ProviderInfoModel;

import java.util.ArrayList;

import models.Doctor;
import models.Patient;
import models.User;

import util.utilities.voiceCommand.VoiceObject;

public class AppData {

    public boolean fromQuestionnaire = false;
    public boolean fromAddCareTeam = false;
    public boolean isBackPressed = false;
    public boolean isPatAlertPending = false;
    public String AWVEncDate = "";
    public int patientNavigationFragment = 1;
    public boolean patTriageNoteDir = false;
    public boolean patDemographicDir = false;
    public ProblemFact problemFactObject = new ProblemFact();
    public boolean isAddERX = false;
    public ProcessNoteModel.Visit selectedBill = new ProcessNoteModel.Visit();
    public boolean isVoiceCarePlan = false;
    public ERXMedication erxMedication = null;
    /**
     * IM user ids that had no local user record when addCallingUserId ran. The contains check
     * there keeps each id in this list at most once.
     */
    public ArrayList<String> pendingCallPatientList = new ArrayList<>();
    public boolean fromSentMsg = false;
    public boolean isNoteSigned = false;
    private String mEncounterId;
    private String mESuperBillId;
    /**
     * Created by the first getInstance call and set back to null by clearData.
     */
    private static AppData _instance;
    private Patient mSelectedPatient;
    private Doctor mPatientDoctor;
    private PracticeData mSelectedPractice;
    private PracticeLocationData mSelectedPracticeLocation;
    private String mAWVEncounterId;
    private String callReason;
    private RadiologyProvider ccmRenderingProvider;
    private RadiologyProvider awvRenderingProvider;
    private DashboardItemModel dashboardPatientTypeObject;
    private ProviderInfoModel providerNoteInfoObject;
    private boolean mShowAllCcm;
    private TaskAndAlertModel taskDataForDocument;
    private TaskAndAlertModel taskAndAlertViewFax;
    private boolean mScribeModuleOpen = false;
    private VoiceObject mVoiceObject;
    private boolean isVoiceEnable, isLoadingResources;
    /**
     * The current user is cached here after setAppCurrentUser or loadAppCurrentUser. The parent
     * user is filled by loadAppParentUser only while it is still null.
     */
    private User mAppCurrentUser, mAppParentUser;
    private String mCaregiverId;
    private String mPatientInviteId;
    /**
     * Starts as an empty string rather than null. getEFaxId still passes it through
     * TextUtils.getValidText.
     */
    private String meFaxId = "";
    public boolean loadFromDashboard = false;

    private AppData() {
    }

    public static String getUserToken() {
        // Reads only the cached user and does not call loadAppCurrentUser first. It yields "0"
        // until a user has been set or loaded.
        return getInstance().getCurrentUserToken();
    }

    public static String getUserId() {
        return getInstance().getCurrentUserId();
    }

    /**
     * Gives 0 when no user is cached, the same as the private getCurrentUserIMId it delegates to.
     */
    public static int getUserIMId() {
        return getInstance().getCurrentUserIMId();
    }

    public boolean isVoiceEnable() {
        return isVoiceEnable;
    }

    /**
     * Turning voice off also resets EvvoVanModel. Turning it on leaves that model as it is.
     */
    public void setVoiceEnable(boolean voiceEnable) {
        isVoiceEnable = voiceEnable;
        if (!voiceEnable) {
            // resetFields runs on every call with false, including when voice was already off.
            EvvoVanModel.getInstance().resetFields();
        }
    }

    /**
     * The first call creates the instance and later calls return that same object. After
     * clearData, the next call builds a new one.
     */
    public static AppData getInstance() {
        if (_instance == null) {
            _instance = new AppData();
        }
        return _instance;
    }

    public Patient getSelectedPatient() {
        return mSelectedPatient;
    }

    public void setSelectedPatient(Patient mSelectedPatient) {
        // The flag is set to true before the patient is stored, even when the argument is null.
        // logPatEvent runs only after the new patient is in the field.
        PatientUtil.isAccessingPatient = true;
        this.mSelectedPatient = mSelectedPatient;
        HockeyUtil.logPatEvent();
    }

    public Doctor getPatientDoctor() {
        return mPatientDoctor;
    }

    public void setPatientDoctor(Doctor mPatientDoctor) {
        this.mPatientDoctor = mPatientDoctor;
    }

    public PracticeData getSelectedPractice() {
        return mSelectedPractice;
    }

    public void setSelectedPractice(PracticeData mSelectedPractice) {
        this.mSelectedPractice = mSelectedPractice;
    }

    public void setAWVEncounterId(String id) {
        this.mAWVEncounterId = id;
    }

    public void setCallReason(String callReason) {
        this.callReason = callReason;
    }

    public String getCallReason() {
        // Goes through TextUtils.getValidText, so callers get that helper's result for a null
        // reason rather than the raw field.
        return TextUtils.getValidText(callReason);
    }

    public String getAWVEncounterId() {
        return TextUtils.getValidText(mAWVEncounterId);
    }

    public String getPatientTitle(Patient mSelectedPatient) {
        // Works on the patient passed in, not on the selected patient. A null argument yields an
        // empty string.
        if (mSelectedPatient == null) {
            return "";
        }
        return mSelectedPatient.getPatientFullName();
    }

    public String getPatientTitleFNameLName(Patient mSelectedPatient) {
        if (mSelectedPatient == null) {
            return "";
        }
        return mSelectedPatient.getPatientFNameLName();
    }

    /**
     * Builds a line from sex, date of birth and age. The DOB is converted from yyyy-MM-dd to
     * MM/dd/yyyy. With sex S, date D and age A the result is "S, D (A)". Without sex it is "D
     * (A)", and without a date it is "S (A)". A null patient gives "".
     */
    public String getPatientSubTitle(Patient mSelectedPatient) {
        if (mSelectedPatient != null) {
            String age = TextUtils.getFormatText(mSelectedPatient.age);
            String sex = TextUtils.getFormatText(mSelectedPatient.gender);
            String mDob = DateTimeUtil.getFormattedDate("yyyy-MM-dd",
                    "MM/dd/yyyy", mSelectedPatient.getPatientDoB());
            sex = TextUtils.makeFirstLetterCapital(sex);

            String textData = "";
            sex = TextUtils.makeFirstLetterCapital(sex);
            if (sex.isEmpty()) {
                sex = "";
            }
            textData = textData + sex;
            // The comma is added only when both sex and date are non-empty, so the text never
            // starts with ", ".
            textData = textData + (mDob.isEmpty() ? "" : (sex.isEmpty() ? "" : ", ") + mDob);
            textData = textData + (age.isEmpty() ? "" : " (" + age + ")");
            return textData;
        }
        return "";
    }

    /**
     * Uses fullName when it is valid. Otherwise it uses "lname, fname" when both parts are valid,
     * then whichever single part is valid, and finally "".
     */
    public String getPatientName(Patient mSelectedPatient) {
        if (mSelectedPatient != null) {
            if (TextUtils.isTextValid(mSelectedPatient.fullName)) {
                return mSelectedPatient.fullName;
            } else {
                if (TextUtils.isTextValid(mSelectedPatient.lname) && TextUtils.isTextValid(mSelectedPatient.fname)) {
                    return mSelectedPatient.lname + ", " + mSelectedPatient.fname;
                } else if (TextUtils.isTextValid(mSelectedPatient.lname)) {
                    return mSelectedPatient.lname;
                } else if (TextUtils.isTextValid(mSelectedPatient.fname)) {
                    return mSelectedPatient.fname;
                }
            }
        }
        return "";
    }

    public void setVoiceObject(VoiceObject mVoiceObject) {
        this.mVoiceObject = mVoiceObject;
    }

    public VoiceObject getVoiceObject() {
        return mVoiceObject;
    }

    /**
     * A null context returns at once. For a valid id with no matching user in
     * UsersDatabaseManager, the id is queued in pendingCallPatientList. Any exception from the
     * lookup is logged and swallowed, so the caller never sees it.
     */
    public void addCallingUserId(FragmentActivity context, String imUserId) {
        if (context == null) {
            return;
        }
        try {
            if (TextUtils.isValidValues(imUserId)) {
                IMUser user = UsersDatabaseManager.getUserByJId(imUserId);
                if (user == null) {
                    // Writes to whatever instance getInstance returns, which after clearData need
                    // not be this object.
                    if (!AppData.getInstance().pendingCallPatientList.contains(imUserId)) {
                        AppData.getInstance().pendingCallPatientList.add(imUserId);
                    }
                }
            }
        } catch (Exception ex) {
            Logger.logException(ex);
        }
    }

    public boolean isValidPatientDoctor() {
        // Requires both a doctor object and a userId that passes TextUtils.isValidValues.
        return mPatientDoctor != null && TextUtils.isValidValues(mPatientDoctor.userId);

    }

    public void setPatientForNotification(Patient patient) {
        // Sets the patient only when none is selected, so an existing selection is never replaced.
        // The side effects of setSelectedPatient then happen only in that case.
        if (AppData.getInstance().getSelectedPatient() == null) {
            AppData.getInstance().setSelectedPatient(patient);
        }
    }

    public User getAppCurrentUser() {
        // Loads first, but can still return null when prefs is missing, the app is not logged in,
        // or prefs holds no user.
        loadAppCurrentUser();
        return mAppCurrentUser;
    }

    public void setAppCurrentUser(User mAppCurrentUser) {
        this.mAppCurrentUser = mAppCurrentUser;
        // Fills the parent user from prefs only if none is cached yet. An already cached parent is
        // kept even when the current user changes.
        loadAppParentUser();
    }

    User getAppParentUser() {
        loadAppParentUser();
        return mAppParentUser;
    }

    public void setAppParentUser(User mAppParentUser) {
        this.mAppParentUser = mAppParentUser;
    }

    /**
     * Reads the user from prefs only when none is cached, so a user set through setAppCurrentUser
     * is not overwritten. The parent load afterwards does nothing once a parent is cached.
     */
    public void loadAppCurrentUser() {
        if (isAppLogin()) {
            if (isAppUserEmpty()) {
                setAppCurrentUser(DocToMeApplication.prefs.getAppCurrentUser());
            }
            loadAppParentUser();
        }
    }

    private boolean isAppLogin() {
        // A null prefs counts as not logged in, so nothing is loaded before the application has
        // set prefs.
        return DocToMeApplication.prefs != null && DocToMeApplication.prefs.isAppLoggedIn();
    }

    private void loadAppParentUser() {
        if (isAppLogin() && mAppParentUser == null) {
            setAppParentUser(DocToMeApplication.prefs.getAppParentUser());
        }
    }

    String getCurrentUserToken() {
        // Gives "0" with no user, unlike most string getters here, which fall back to "".
        return isAppUserEmpty() ? "0" : this.mAppCurrentUser.token;
    }

    private boolean isAppUserEmpty() {
        return this.mAppCurrentUser == null;
    }

    private String getCurrentUserId() {
        return isAppUserEmpty() ? "" : this.mAppCurrentUser.userId;
    }

    private boolean getCurrentUserEnrolStatus() {
        // False with no user. Otherwise the result comes from comparing epcsEnrolStatus with
        // "ENROLLED" through TextUtils.areTwoStrEqIgnore.
        return (!isAppUserEmpty() && TextUtils.areTwoStrEqIgnore(this.mAppCurrentUser.epcsEnrolStatus, "ENROLLED"));
    }

    private String getCurrentUserUUID() {
        return isAppUserEmpty() ? "" : this.mAppCurrentUser.uuid;
    }

    private Integer getCurrentUserIMId() {
        return isAppUserEmpty() ? 0 : this.mAppCurrentUser.jid;
    }

    String getUserChatName() {
        return isAppUserEmpty() ? "" : this.mAppCurrentUser.username;
    }

    String getQbUserName() {
        return isAppUserEmpty() ? "" : this.mAppCurrentUser.qbUserName;
    }

    public String getCurrentUserFullName() {
        // Prefers fullName when it is valid and falls back to userFullName.
        return isAppUserEmpty() ? "" : TextUtils.isTextValid(this.mAppCurrentUser.fullName) ? TextUtils.getValidText(this.mAppCurrentUser.fullName) : this.mAppCurrentUser.userFullName;
    }

    public String getCurrentUserFormtName() {
        // Falls back to title, firstName and lastName joined by TextUtils.getSpacedString when
        // fullName is not valid.
        return isAppUserEmpty() ? "" : TextUtils.isTextValid(this.mAppCurrentUser.fullName) ? TextUtils.getValidText(this.mAppCurrentUser.fullName) : TextUtils.getSpacedString(this.mAppCurrentUser.title, this.mAppCurrentUser.firstName, this.mAppCurrentUser.lastName);
    }

    public String getCurrentUserFirstLastName() {
        return isAppUserEmpty() ? "" : TextUtils.getSpacedString(this.mAppCurrentUser.firstName, this.mAppCurrentUser.lastName);
    }

    String getParentUserFullName() {
        // Reads only the cached parent and does not load it. Call getAppParentUser or
        // loadAppCurrentUser first to fill the field from prefs.
        return this.mAppParentUser == null ? "" : this.mAppParentUser.userFullName;
    }

    boolean isValidParent() {
        // True only when a parent user is already cached. Like the getter above, it does not load
        // one.
        return this.mAppParentUser != null;
    }

    String getCurrentUserRole() {
        // Returns the speciality field, the same value getCurrentUserSpeciality returns.
        return isAppUserEmpty() ? "" : this.mAppCurrentUser.speciality;
    }

    String getCurrentUserUuid() {
        return isAppUserEmpty() ? "" : this.mAppCurrentUser.uuid;
    }

    String getCurrentUserAge() {
        // Returns the stored dob value as is, the same as getCurrentUserDob. No age is computed
        // here.
        return isAppUserEmpty() ? "" : this.mAppCurrentUser.dob;
    }

    public String getCurrentUserLoginKey() {
        return isAppUserEmpty() ? "" : this.mAppCurrentUser.imHash;
    }

    String getCurrentUserOrg() {
        return isAppUserEmpty() ? "" : this.mAppCurrentUser.organization;
    }

    String getCurrentUserExpDate() {
        return isAppUserEmpty() ? "" : this.mAppCurrentUser.pwdExpirationDate;
    }

    String getCurrentUserTypeTitle() {
        return isAppUserEmpty() ? "" : this.mAppCurrentUser.userTypeTitle;
    }

    String getCurrentUserPinCodeSet() {
        return isAppUserEmpty() ? "" : this.mAppCurrentUser.pinCodeSet;
    }

    String getCurrentUserPin() {
        return isAppUserEmpty() ? "" : this.mAppCurrentUser.pinCode;
    }

    public String getCurrentUserTags() {
        return isAppUserEmpty() ? "" : this.mAppCurrentUser.tags;
    }

    String getCurrentUserDoseSpotId() {
        return isAppUserEmpty() ? "" : this.mAppCurrentUser.doseSpotId;
    }

    boolean getCurrentUserAcceptTerms() {
        // False when no user is cached, as are the other boolean user checks below.
        return this.mAppCurrentUser != null && this.mAppCurrentUser.isTermConditionSet;
    }

    String getCurrentUserFax() {
        return isAppUserEmpty() ? "" : this.mAppCurrentUser.fax;
    }

    String getCurrentUserSpeciality() {
        return isAppUserEmpty() ? "" : this.mAppCurrentUser.speciality;
    }

    String getCurrentUserGender() {
        return isAppUserEmpty() ? "" : this.mAppCurrentUser.sex;
    }

    String getCurrentUserEmail() {
        return isAppUserEmpty() ? "" : this.mAppCurrentUser.email;
    }

    String getCurrentUserState() {
        return isAppUserEmpty() ? "" : this.mAppCurrentUser.state;
    }

    String getCurrentUserStreet() {
        return isAppUserEmpty() ? "" : this.mAppCurrentUser.street;
    }

    String getCurrentUserZip() {
        return isAppUserEmpty() ? "" : this.mAppCurrentUser.zip;
    }

    String getCurrentUserCity() {
        return isAppUserEmpty() ? "" : this.mAppCurrentUser.city;
    }

    String getCurrentUserPhone() {
        return isAppUserEmpty() ? "" : this.mAppCurrentUser.phone;
    }

    String getCurrentUserPhoneCell() {
        return isAppUserEmpty() ? "" : this.mAppCurrentUser.phoneCell;
    }

    String getCurrentUserTwilioPhone() {
        return isAppUserEmpty() ? "" : this.mAppCurrentUser.twilioPhone;
    }

    String getCurrentUserPhoneExt() {
        return isAppUserEmpty() ? "" : this.mAppCurrentUser.phoneExt;
    }

    String getCurrentUserHisp() {
        return isAppUserEmpty() ? "" : this.mAppCurrentUser.hisp;
    }

    boolean getCurrentUserFistLogin() {
        return this.mAppCurrentUser != null && this.mAppCurrentUser.firstLogin;
    }

    public boolean isCurrentUserChild() {
        return this.mAppCurrentUser != null && this.mAppCurrentUser.isUserChild();
    }

    public boolean isCurrentUserParent() {
        return this.mAppCurrentUser != null && this.mAppCurrentUser.isUserParent();
    }

    long getCurrentUserLockTime() {
        // Zero when no user is cached.
        return isAppUserEmpty() ? 0 : this.mAppCurrentUser.appLockTime;
    }

    public boolean isUserNotParentNorChild() {
        // Also true when no user is cached, because both the parent and child checks are false
        // then.
        return !AppData.getInstance().isCurrentUserParent() && !AppData.getInstance().isCurrentUserChild();
    }

    public RadiologyProvider getCcmRenderingProvider() {
        return ccmRenderingProvider;
    }

    public void setCcmRenderingProvider(RadiologyProvider ccmRenderingProvider) {
        this.ccmRenderingProvider = ccmRenderingProvider;
    }

    public RadiologyProvider getAwvRenderingProvider() {
        return awvRenderingProvider;
    }

    public void setAwvRenderingProvider(RadiologyProvider awvRenderingProvider) {
        this.awvRenderingProvider = awvRenderingProvider;
    }

    public String getPatPid() {
        if (getSelectedPatient() != null) {
            return getSelectedPatient().pid;
        }
        return "";
    }

    public String getPatCCMConsent() {
        if (getSelectedPatient() != null) {
            return getSelectedPatient().ccmConsent;
        }
        // With no patient this gives "Not taken" rather than the empty string the other patient
        // getters use.
        return "Not taken";
    }

    public String getPatCCMReason() {
        if (getSelectedPatient() != null) {
            return getSelectedPatient().ccmConsentReason;
        }
        return "";
    }

    public String getPatCCMComments() {
        if (getSelectedPatient() != null) {
            return getSelectedPatient().ccmConsentComments;
        }
        return "";
    }

    public void setPatCCMConsentComments(String ccmConsentComments) {
        if (getSelectedPatient() != null) {
            // Writes into the selected Patient object itself, so every holder of that object sees
            // the change. With no patient selected, the value is silently dropped; the next two
            // setters work the same way.
            getSelectedPatient().ccmConsentComments = ccmConsentComments;
        }
    }

    public void setPatCCMConsent(String consent) {
        if (getSelectedPatient() != null) {
            getSelectedPatient().ccmConsent = consent;
        }
    }

    public void setPatCCMConsentReason(String ccmConsentReason) {
        if (getSelectedPatient() != null) {
            getSelectedPatient().ccmConsentReason = ccmConsentReason;
        }
    }

    public boolean isValidPractice() {
        return getInstance().getSelectedPractice() != null;
    }

    public boolean isValidPracticeId() {
        return (getInstance().getSelectedPractice() != null && TextUtils.isValidValues(getInstance().getSelectedPractice().id));
    }

    public void clearData() {
        // Only the static reference is cleared and this object's fields stay as they are. The next
        // getInstance call builds a fresh object whose fields start at their defaults.
        _instance = null;
    }

    public String getPracticeTypeId() {
        if (getSelectedPractice() != null) {
            // With no practice selected this returns "" without calling getValidText.
            return TextUtils.getValidText(getSelectedPractice().practiceTypeId);
        }
        return "";
    }

    public String getPracticeId() {
        if (getSelectedPractice() != null) {
            return TextUtils.getValidText(getSelectedPractice().id);
        }
        return "";
    }

    String getPracticeName() {
        return isValidPractice() ? getInstance().getSelectedPractice().name : "";
    }

    public String getPatName() {
        return getInstance().getSelectedPatient() != null ? getInstance().getSelectedPatient().getPatientFullName() : "";
    }

    public boolean isValidPat() {
        return (getInstance().getSelectedPatient() != null);
    }

    public boolean isValidAppUserId() {
        return isValidAppUser() && TextUtils.isTextValid(getInstance().getAppCurrentUser().userId);
    }

    public String getAppUserId() {
        return TextUtils.getValidText(getInstance().getAppCurrentUser().userId);
    }

    private boolean isValidAppUser() {
        return (getInstance().getAppCurrentUser() != null);
    }

    public void setEFaxId(String id) {
        this.meFaxId = id;
    }

    public String getEFaxId() {
        return TextUtils.getValidText(meFaxId);
    }

    public boolean isDentalEnable() {
        return isValidPractice() && getSelectedPractice().isDentalEnable;
    }

    public boolean isBillingEnable() {
        return isValidPractice() && getSelectedPractice().isBillingEnable;
    }

    public boolean isFqhcPractice() {
        return isValidPractice() && getSelectedPractice().fqhcPractice;
    }

    public boolean isHisFreeText() {
        // True only when showHistoryType matches "1" through TextUtils.areTwoStrEqIgnore.
        return isValidPractice() && TextUtils.areTwoStrEqIgnore(getSelectedPractice().showHistoryType, "1");
    }

    public boolean isVezoEnable() {
        return isValidPractice() && getSelectedPractice().isVezoEnable;
    }

    public boolean isScanEnable() {
        return isValidPractice() && getSelectedPractice().isScanEnable;
    }

    public String getUserUUID() {
        return getCurrentUserUUID();
    }

    public boolean isAllowWithoutPro() {
        // Requires a selected practice, because the practice is dereferenced without a check.
        return getInstance().getSelectedPractice().allowAptWithoutProvider;
    }

    public boolean isOakMed() {
        // Compares the selected practice id with a fixed id string. With no practice selected,
        // getPracticeId gives "" and is compared the same way. The checks below work alike, and
        // isSummit accepts either of two ids.
        return TextUtils.areTwoStringEqual(getPracticeId(), "320");
    }

    public boolean isSummit() {
        return TextUtils.areTwoStringEqual(getPracticeId(), "204", "449");
    }

    public boolean isFCPC() {
        return TextUtils.areTwoStringEqual(getPracticeId(), "387");
    }

    public boolean isSMC() {
        return TextUtils.areTwoStringEqual(getPracticeId(), "165");
    }

    public boolean isFourCorner() {
        return TextUtils.areTwoStringEqual(getPracticeId(), "397");
    }

    public boolean isSynEnergy() {
        return TextUtils.areTwoStringEqual(getPracticeId(), "120");
    }

    public boolean checkMoveTo() {
        // True when any one of the three practice-id checks matches.
        return (isSummit() || isOakMed() || isSynEnergy());
    }

    public boolean isOakMedEnable() {
        // When the ACL flag is true, the practice is never read. Otherwise a selected practice is
        // required, since it is dereferenced directly.
        return (GlobalACLModel.getInstance().isAllowBackOfficeApptEnable() ||
                getInstance().getSelectedPractice().allowAptWithoutProvider);
    }

    public boolean isDefaultUser() {
        // Compares the cached user's username with WebSchemeUtil.DEFAULT_USER. With no user loaded
        // the name is "".
        return TextUtils.areTwoStringEqual(WebSchemeUtil.DEFAULT_USER, getInstance().getUserChatName());
    }

    public boolean isPediatricDevHist() {
        // Gated on a cached parent user, but the value read is the selected patient's
        // pediatricDevHist. A patient must be selected whenever a parent is cached.
        if (isValidParent()) {
            return TextUtils.getBoolFromStr(getInstance().getSelectedPatient().pediatricDevHist);
        }
        return false;
    }

    public String getPatMrn() {
        if (getSelectedPatient() != null) {
            return getSelectedPatient().mrn;
        }
        return "";
    }

    public void setSelectedPracticeLocation(PracticeLocationData mSelectedPracticeLocation) {
        this.mSelectedPracticeLocation = mSelectedPracticeLocation;
    }

    public PracticeLocationData getSelectedPracticeLocation() {
        // A missing location triggers a load through prefs, and the field is returned as it stands
        // afterwards. The result stays null if that load does not set it. Unlike isAppLogin, this
        // path expects prefs to be non-null.
        if (mSelectedPracticeLocation == null) {
            DocToMeApplication.prefs.loadSelectedPracticeLocation();
        }
        return mSelectedPracticeLocation;
    }

    public String getPracticeLocId() {
        // The getter call can load the location, and then the field is read directly.
        if (getSelectedPracticeLocation() != null) {
            return TextUtils.getValidText(mSelectedPracticeLocation.id);
        }
        return "";
    }

    public boolean isValidPracticeLoc() {
        // Checks only the field and never triggers the prefs load.
        return (mSelectedPracticeLocation != null);
    }

    public void setDBPatTypeObject(DashboardItemModel dashboardPatientTypeObject) {
        this.dashboardPatientTypeObject = dashboardPatientTypeObject;
    }

    public DashboardItemModel getDBPatTypeObject() {
        return dashboardPatientTypeObject;
    }

    public boolean isValidDBTypeObj() {
        return (getDBPatTypeObject() != null);
    }

    public void setProviderNoteInfoObject(ProviderInfoModel providerNoteInfoObject) {
        this.providerNoteInfoObject = providerNoteInfoObject;
    }

    public ProviderInfoModel getProviderNoteInfoObject() {
        return providerNoteInfoObject;
    }

    public void setESuperBillId(String mESuperBillId) {
        this.mESuperBillId = mESuperBillId;
    }

    public String getESuperBillId() {
        return TextUtils.getValidText(mESuperBillId);
    }

    public void setEncounterDelId(String mEncounterId) {
        this.mEncounterId = mEncounterId;
    }

    public String getEncounterDelId() {
        return TextUtils.getValidText(mEncounterId);
    }

    public boolean showAllCcmData() {
        return mShowAllCcm;
    }

    public void setShowAllCcm(boolean mShowAllCcm) {
        this.mShowAllCcm = mShowAllCcm;
    }

    public void setTaskDataDocument(TaskAndAlertModel taskDataForDocument) {
        this.taskDataForDocument = taskDataForDocument;
        // Passing null also clears the fax task. A non-null value leaves the fax task as it was.
        if (taskDataForDocument == null) {
            this.taskAndAlertViewFax = taskDataForDocument;
        }
    }

    public boolean isValidTaskDataForDoc() {
        return taskDataForDocument != null;
    }

    public TaskAndAlertModel getTaskDataForDocument() {
        return taskDataForDocument;
    }

    public void setTaskDataFax(TaskAndAlertModel taskAndAlertModel) {
        this.taskAndAlertViewFax = taskAndAlertModel;
    }

    public boolean isValidTaskDataForView() {
        return taskAndAlertViewFax != null;
    }

    public TaskAndAlertModel getTaskDataForView() {
        return taskAndAlertViewFax;
    }

    public void setScribeModuleOpen(boolean scribeModuleOpen) {
        this.mScribeModuleOpen = scribeModuleOpen;
    }

    public boolean getScribeModuleOpen() {
        return mScribeModuleOpen;
    }

    String getCurrentUserDob() {
        return isAppUserEmpty() ? "" : this.mAppCurrentUser.dob;
    }

    public boolean isLoadingResources() {
        return isLoadingResources;
    }

    public void setLoadingResources(boolean loadingResources) {
        isLoadingResources = loadingResources;
    }

    boolean getIsCurrentUserProvider() {
        return !isAppUserEmpty() && mAppCurrentUser.isUserProvider();
    }

    boolean getIsCurrentUserPatient() {
        return !isAppUserEmpty() && mAppCurrentUser.isUserPatient();
    }

    boolean getIsCurrentUserCaregiver() {
        return !isAppUserEmpty() && mAppCurrentUser.isUserCaregiver();
    }

    boolean getIsCurrentUserNurse() {
        return !isAppUserEmpty() && mAppCurrentUser.isUserNurse();
    }

    public void setCaregiverDelId(String mCaregiverId) {
        this.mCaregiverId = mCaregiverId;
    }

    public String getCaregiverDelId() {
        return TextUtils.getValidText(mCaregiverId);
    }

    public void setInviteIdForRejection(String mPatientInviteId) {
        this.mPatientInviteId = mPatientInviteId;
    }

    public String getInviteIdForRejection() {
        return TextUtils.getValidText(mPatientInviteId);
    }

    String getCurrentUserNpi() {
        return isAppUserEmpty() ? "" : this.mAppCurrentUser.npi;
    }

    String getCurrentUserDea() {
        return isAppUserEmpty() ? "" : this.mAppCurrentUser.dea;
    }

    public boolean isPatHospice() {
        if (isValidPat()) {
            return TextUtils.getBoolFromStr(getSelectedPatient().isHospice);
        }
        return false;
    }

    public void setEnrollmentLocation(PatMetaModel.LocationData location) {
        // A null location is ignored, so the stored location stays. The value lives in prefs
        // rather than in this object, so clearData does not remove it.
        if (location != null) {
            DocToMeApplication.prefs.setEnrollmentLocation(location);
        }
    }

    public PatMetaModel.LocationData getEnrollmentLocation() {
        return DocToMeApplication.prefs.getEnrollmentLocation();
    }

    /**
     * Mutable int indexes. LAB_TRENDS is 6 and CARE_COORDINATORS is 7, so the declaration order
     * does not follow the values.
     */
    public static class SummaryNavigationFragment {
        public static int PATIENT_SUMMARY = 0;
        public static int PAST_ENCOUNTERS = 1;
        public static int PATIENT_NOTIFICATIONS = 2;
        public static int PATIENT_APPOINTMENTS = 3;
        public static int DEMOGRAPHICS = 4;
        public static int BILLING = 5;
        public static int CARE_COORDINATORS = 7;
        public static int LAB_TRENDS = 6;
    }

    /**
     * Mutable int indexes that run from 0 to 9 and then continue at 11 and 12. None of them is
     * assigned 10.
     */
    public static class CarePlanVoiceNavigation {
        public static int HEALTH_CONDITION = 0;
        public static int CCM_MEDICATION = 1;
        public static int CCM_GOALS = 2;
        public static int CCM_TRACKERS = 3;
        public static int CCM_SCREENING = 4;
        public static int CCM_PSYCO_SOCIAL = 5;
        public static int CCM_EVENTS = 6;
        public static int CCM_GUIDELINES = 7;
        public static int CCM_PHARMACY = 8;
        public static int CCM_ERX = 9;
        public static int CCM_LABS = 11;
        public static int CARE_STREAM = 12;
    }
}
