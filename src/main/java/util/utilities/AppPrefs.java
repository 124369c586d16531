/*
 * Persists app and session state in a private preferences file named by SHARED_NAME, with a few
 * static helpers that read and write the app's default preferences file instead. Flags, strings
 * and ints go through saveBoolPref, saveStrPref and saveIntPref, and their getters fall back to
 * false, the empty string and 0. Models such as users, practices and ACL data are stored as Gson
 * JSON strings. Profile fields of the signed-in user live on the AppData current user; setters
 * change that object and then call updateCurrentUser to rewrite its stored JSON. Accounts are kept
 * as one parent, a map of children keyed by userId, and the current user, while offline scribe
 * lists go to a database table keyed by user id.
 */
package util.utilities;

import activities.DocToMeApplication;
import activities.MainActivity;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import fragments.ACL.GlobalACLModel;
import fragments.ImportData.models.HumanApiConstants;
import fragments.Patients.models.PatMetaModel;
import fragments.Practices.models.PracticeData;
import fragments.Practices.models.PracticeLocationData;
import fragments.scribe.models.ScribeDbModel;
import fragments.scribe.models.ScribeMetaModel;
import fragments.scribe.models.ScribeOfflineListModel;

import java.lang.reflect.Type;
import java.util.HashMap;

import models.Provider;
import models.ProviderProfileModel;
import models.User;

import util.utilities.database.AppDataBase;
import util.utilities.database.dao.ScribeDbDao;

public class AppPrefs {

    /**
     * Key of the main server base URL, written by setBaseUrl and read by getBaseUrl in the
     * SHARED_NAME file; public so other code can refer to the same entry.
     */
    public static final String SEVER_OPTION_KEY = "server";

    /**
     * The forgot-password base URL is stored under its own key, so setting one URL leaves the
     * other unchanged.
     */
    public static final String FORGET_PASSWORD_SEVER_OPTION_KEY = "forget_password_server";

    private final String TAG = TagUtil.getTag(this);

    private Gson gson = new Gson();

    /**
     * Name of the private file opened by the constructor. It is a non-final static, so changing it
     * before constructing makes later instances use a different file, and the static prefsEditor
     * follows whichever file was opened last.
     */
    public static String SHARED_NAME = "com.vector.videoCalling";

   static String PREFS_NAME = "pref";


    private String user_name = "user_name";

    private String chat_user_name = "chat_user_name";

    private String user_id = "user_id";


    private String token = "token";

    private String notifyCount = "notifyCount";

    private String chatUserName = "XmppChatUserName";

    private String orderPagerPosition = "orderPagerPosition";

    private String chart_time = "charttime";

    private String provider_id = "provider_id";

    private String user_role = "user_role";

    private String userAge = "userAgePrefKey";

    private String userPhoneExt = "userPhoneExtKey";

    private String pincode_set = "pinCodeSet";

    private String isInWeemoCall = "weemo_call";

    private String chatNotifyCount = "chatNotifyCount";

    private String Uuid = "uuid";

    private String userSpeciality = "userSpeciality";

    private String userFax = "userFax";



    private String lastSaveTime = "screenSavedTime";

    private String lockScreenKey = "lockScreenKey";

    private String exitAppKey = "exitAppKey";

    private String backgroundKey = "backgroundKey";

    private String outside_appKey = "outside_appKey";

    /**
     * Whether screen locking is switched on at all, as opposed to lockScreenKey, which records
     * whether the screen is locked right now.
     */
    private final String lockScreenEnableKey = "screenLockeEnablePrefKey";

    private final String APP_USER_KEY = "appUserPrefKey";
    /**
     * Holds the JSON of the account acting now; isAppLoggedIn tests only whether this key is
     * present.
     */
    public static final String APP_CURRENT_USER_KEY = "appCurrentUserPrefKey";
    /**
     * JSON of the first account stored by setAppCurrentUser. In this class it is rewritten later
     * only by updateCurrentUser, and only when the current user reports itself as a parent.
     */
    public static final String APP_PARENT_USER_KEY = "appParentUserPrefKey";
    /**
     * JSON object that maps userId to User for the accounts added after the parent; read with
     * getHashMap and written with saveHashMap.
     */
    public static final String APP_CHILD_USER_KEY = "appChildUserPrefKey";

    private final String HUM_CONST_KEY = "HumanApiConstKey";


    private final String GLOBAL_ACL_KEY = "globalACLKey";

    private final String PRACTICE_OBJECT_KEY = "selectedPracticeKey";

    private final String USER_TYPE_KEY = "userTypePrefKey";

    private final String PROBLEM_FILTER_KEY = "problem_filter_key";

    private static final String ACTION_BAR_ITEM_KEY = "ACTION_BAR_ITEM_KEY";

    private static final String DIRECTIVE_CONSENT_DESCRIPTION_KEY = "directiveConsentDescriptionKey";

    private final String USER_TYPE_TITLE_KEY = "userTypeTitlePrefKey";

    private final String CARE_PLAN_DIRECTION_KEY = "CarePlanDirectionPrefKey";

    private final String TERMS_ACCEPTED = "termsAccepted";

    private final String gcmid = "gcmid";

    private final String EMAIL_KEY = "emailPrefKey";

    private final String STATE_KEY = "statePrefKey";

    private final String STREET_KEY = "streetPrefKey";

    private final String ZIP_KEY = "zipPrefKey";

    private final String CITY_KEY = "cityPrefKey";

    private final String PHONE_KEY = "phonePrefKey";

    private final String PHONE_CELL_KEY = "phoneCellPrefKey";

    private final String FIRST_TIME_LOGIN = "firstLogin";

    private final String IS_TERMS_ACCEPTED = "isTermsAccepted";

    private final String HISP_KEY = "hisp_key";

    private static final String MASKING_PHONE_KEY = "maskingPhonePrefKey";

    private static final String PRACTICE_TYPE_ID_KEY = "practiceTypeIdKey";

    private static final String MSG_TYPE_KEY = "msgTypeKey";

    private static final String CALL_TIME_KEY = "callTimePrefKey";

    private static final String DOSE_SPOT_ID_KEY = "doseSpotId";

    private final String GENDER_KEY = "gender";

    private static final String NOTE_TEMP_POS_KEY = "notTemplateSelectedPrefKey";

    private static final String LAB_TRENDS_KEY = "labTrends";

    private static final String NOTE_SIGNED_KEY = "noteSignedKey";

    private static final String IS_FROM_LABS = "isFromLABS";

    private static final String IS_ARCHIVED_MSG = "isArchivedMsg";

    private static final String USER_ORGANIZATION_KEY = "user_organization_key";

    private static final String ENR_LOC_KEY = "enr_loc_key";

    private static final String IS_FROM_PRV_LIST = "isFromPrvList";

    private static final String ERX_MED_PLAN = "keyERXPlan";

    private static final String SELECTED_ERX_KEY = "keyERXSelected";

    private static final String SELECTED_STRENGTH_KEY = "keyStrengthSelected";

    private static final String ACTIVE_ALLERGIES_KEY = "active_allergies_key";

    private static final String INACTIVE_ALLERGIES_KEY = "inactive_allergies_key";

    private static final String UPLOAD_CONSENT_KEY = "keyUploadConsent";

    private static final String CHAT_THREAD_ID_KEY = "chatThreadIdKey";

    private static final String DASHBOARD_NAV_KEY = "dashboard_nav_key";

    private static final String ADD_LAB_DIRECTION = "keyAddLabDirection";

    private static final String ADD_CARETEAM_FROM_CCM_KEY = "add_careteam_from_ccm";

    private static final String ERX_SEARCHED_MED = "keyErxSearchedMed";

    private static final String ERX_SEARCHED_DESC = "keyErxSearchedDesc";

    private static final String ERX_SEARCHED_BRAND = "keyErxSearchedBrand";

    private static final String ERX_SEARCHED_FORM = "keyErxSearchedForm";

    private static final String ERX_SEARCHED_STRENGTH = "keyErxSearchedStrength";

    private static final String APPOINTMENT_LOADED_KEY = "keyAppointmentLoaded";

    private static final String KEY_APPT_ID = "keyApptID";

    private static final String KEY_VOICE_MESSAGE_COUNT = "key_voice_message";

    private static final String KEY_VISIT_HISTORY_ID = "keyVisitHistoryID";

    private static final String KEY_APP_VERSION = "keyAppVersion";

    private static final String KEY_RESCHEDULE = "keyReschedule";

    private static final String PWD_EXP_DATE = "pwdExpirationDatePref";

    private static final String KEY_IS_FROM_ADD_PROBLEM = "isFromAddProblem";

    private static final String ERX_SEARCH_DRUG_CODE = "keyErxSearchedDrugCode";

    private static final String ERX_SEARCHED_GENERIC = "keyErxSearchedGenericName";

    private static final String KEY_FAX_FONT_SIZE = "KEY_FAX_FONT_SIZE";

    /**
     * Together with KEY_SNOOZE_LOCK_TIME this forms the screen-lock snooze: a boolean flag plus an
     * expiry in epoch milliseconds, both set by setScreenLockSnooze.
     */
    private static final String KEY_SCREEN_LOCK_SNOOZE = "ScreenLockSnoozeKey";

    private static final String KEY_SNOOZE_LOCK_TIME = "SnoozeScreenLockTimeKey";

    private static final String KEY_SELF_REPORTED_ORDER = "KEY_SELF_REPORTED_ORDER";

    private static final String KEY_THREAD_MESSAGE_COMMENTS = "KEY_MESSAGE__PDF_COMMENTS";

    private static final String DRAFT_ID_UPDATE_KEY = "KEY_DRAFT_TO_DELETE_ID";

    private static final String KEY_FAX_DEL = "eFax_KEY_Deleted";

    private static final String KEY_ENCOUNTER_BILL = "KEY_ENCOUNTER_BILL";

    public static final String ADD_AWV_BS_LAB_DIRECTION = "keyAddLabDirectionForAwvBs";

    private static final String KEY_CALENDAR_MODE = "keyCalendarMode";

    private static final String KEY_PROVIDER_OBJECT = "providerKey";

    private static final String PIN_SCREEN_TIMER_KEY = "pin_screen_timer_key";

    private static final String PRACTICE_LOCATION_OBJECT_KEY = "practice_location_key";

    public static final String OLD_MESSAGES_DELETED = "old_messages_deleted";

    private static final String PIN_CODE = "pinCodePrefKey";

    private static final String ELIGIBILITY_ID_KEY = "eligibilityIdKey";

    private static final String KEY_IS_AWV_FLOW  = "isAWVFlow";

    public static final String FROM_TCM_INITIATE_CONTACT = "fromTCMInitiateContact";

    public static final String FAX_CONTACT_FROM_TCM= "faxContactFromTCM";

    private static final  String CCM_SUMMARY_KEY = "ccmSummaryKey";

    public static final String CCM_CONSENT_STATUS_KEY= "CCM_consent_key";

    public static final String XMPP_SERVER = "xmpp_server_url";

    public static final String XMPP_JID = "xmpp_jid";

    public static final String XMPP_PASSWORD = "xmpp_password";

    public static final String XMPP_LOGGED_IN = "xmpp_logged_in";

    public static final String XMPP_USER_STATUS = "xmpp_user_status";

    public static final String XMPP_COLOR = "xmpp_color";

    public static final String SCRIBE_LIST_MODEL = "scribeListModelOffline";

    public static final String SCRIBE_MODEL = "scribeModelForSections";

    private static final String IN_CALL_KEY = "IN_CALL_KEY";

    public static final String LINK_DIRECTION_KEY = "link_direction_key";

    /**
     * Static, so writes from every instance go through the editor of the most recently constructed
     * one. With SHARED_NAME unchanged, that editor targets the same file the instance reads from.
     */
    public static SharedPreferences.Editor prefsEditor;

    /**
     * Reader for the SHARED_NAME file, set by the constructor from the given context; several
     * getters read it without a null check.
     */
    private SharedPreferences appSharedPrefs;

    /**
     * Opens the private file and creates the shared editor for it. The apply() right after has no
     * staged changes to write, and the context must be non-null.
     */
    public AppPrefs(Context context) {
        appSharedPrefs = context.getSharedPreferences(SHARED_NAME, Context.MODE_PRIVATE);
        prefsEditor = appSharedPrefs.edit();
        prefsEditor.apply();
    }

    public String getGcmid() {
        return getStrPref(gcmid);
    }

    public void setGcmid(String _gcmid) {
        saveStrPref(gcmid, _gcmid);
    }

    /**
     * Removes every key in the SHARED_NAME file with a synchronous commit, including the stored
     * users, server URLs and XMPP credentials, so isAppLoggedIn returns false afterwards. Values
     * written by the static default-preferences helpers are in a different file and stay.
     */
    public void clearSharedPrefs() {
        prefsEditor.clear().commit();
    }

    public void setPagerPosition(int _position) {
        saveIntPref(orderPagerPosition, _position);
    }

    /**
     * Defaults to 0, the first page, when no position was saved.
     */
    public int getPagerPosition() {
        return appSharedPrefs.getInt(orderPagerPosition, 0);
    }

    public void setChartTime(String chartTime) {
        saveStrPref(chart_time, chartTime);
    }

    public void setProviderId(String _provider_id) {
        saveStrPref(provider_id, _provider_id);
    }

    public String getProviderId() {
        return getStrPref(provider_id);
    }

    public String getChartTime() {
        return getStrPref(chart_time);
    }

    public void setCallingUserName(String name) {
        saveStrPref(chat_user_name, name);
    }

    public String getCallingUserName() {
        return getStrPref(chat_user_name);
    }

    /**
     * Profile getters like this one read from the in-memory AppData current user, not from the
     * preferences file; the stored JSON is only its saved copy.
     */
    public String getUserName() {
        return AppData.getInstance().getCurrentUserFullName();
    }

    public String getUserFormatName() {
        return AppData.getInstance().getCurrentUserFormtName();
    }

    public String getParentUserName() {
        return AppData.getInstance().getParentUserFullName();
    }

    public void setNotifyCount(int value) {
        saveIntPref(notifyCount, value);
    }

    /**
     * Stages the int, applies it, then commits synchronously so the value is on disk before the
     * method returns. Nothing is written if the editor is null, and any exception is dropped
     * without being logged, unlike in the bool and string helpers.
     */
    private void saveIntPref(String key, int value) {
        if (isValidPrefEditor()) {
            try {
                prefsEditor.putInt(key, value).apply();
                prefsEditor.commit();
            } catch (Exception e) {
            }
        }
    }

    /**
     * prefsEditor is static and set by the constructor, so it is null only before any instance has
     * been built.
     */
    private boolean isValidPrefEditor() {
        return prefsEditor != null;
    }

    public int getNotifyCount() {
        return appSharedPrefs.getInt(notifyCount, 0);
    }

    /**
     * Does nothing when no current user is loaded; otherwise it updates the in-memory user and
     * rewrites every stored copy of it.
     */
    public void setUserIMId(Integer value) {
        if (AppData.getInstance().getAppCurrentUser() != null) {
            AppData.getInstance().getAppCurrentUser().jid = value;
            updateCurrentUser();
        }
    }

    /**
     * There is no null check here: this setter, like the other current-user setters that lack one,
     * assumes AppData already holds a current user.
     */
    public void setUserPincodeset(String value) {
        AppData.getInstance().getAppCurrentUser().pinCodeSet = value;
        updateCurrentUser();
    }

    String getPinCodeSet() {
        return AppData.getInstance().getCurrentUserPinCodeSet();
    }

    public String getUserRole() {
        return AppData.getInstance().getCurrentUserRole();
    }

    public String getUserAge() {
        return AppData.getInstance().getCurrentUserAge();
    }

    /**
     * The lock time belongs to the AppData current user, so switching accounts also switches the
     * value returned here.
     */
    public long getLastSavedTime() {
        return AppData.getInstance().getCurrentUserLockTime();
    }

    public void setLastSavedTime(long time) {
        if (AppData.getInstance().getAppCurrentUser() != null) {
            AppData.getInstance().getAppCurrentUser().appLockTime = time;
            updateCurrentUser();
        }
    }

    public void setScreenLocked(boolean isLocked) {
        saveBoolPref(lockScreenKey, isLocked);
    }

    /**
     * Same write path as saveIntPref: stage, apply, then synchronous commit. Failures here are
     * passed to Logger.
     */
    public void saveBoolPref(String key, boolean val) {
        if (isValidPrefEditor()) {
            try {
                prefsEditor.putBoolean(key, val).apply();
                prefsEditor.commit();
            } catch (Exception e) {
                Logger.logException(e);
            }
        }
    }

    public boolean getScreenLocked() {
        return getBoolPref(lockScreenKey);
    }

    /**
     * Returns false both for a missing key and when no file was opened, so callers cannot tell
     * "absent" from "false".
     */
    public boolean getBoolPref(String key) {
        if (appSharedPrefs != null) {
            return appSharedPrefs.getBoolean(key, false);
        }
        return false;
    }

    public void setAppExit(boolean isExit) {
        saveBoolPref(exitAppKey, isExit);
    }

    public boolean isAppExit() {
        return getBoolPref(exitAppKey);
    }

    public void enableLockOutFromApp(boolean enable) {
        saveBoolPref(outside_appKey, enable);
    }

    public boolean isLockEnableOutFromApp() {
        return getBoolPref(outside_appKey);
    }

    public void setAppInBackground(boolean isBackground) {
        saveBoolPref(backgroundKey, isBackground);
    }

    public boolean isAppInBackground() {
        return getBoolPref(backgroundKey);
    }

    String getChatUserName() {
        return AppData.getInstance().getUserChatName();
    }

    public String getQbUserName() {
        return AppData.getInstance().getQbUserName();
    }

    /**
     * Adds one to the stored counter by reading it, incrementing and writing it back. Example:
     * with nothing stored the read gives 0 and 1 is saved; a stored 4 becomes 5.
     * reSetChatNotifyCount puts it back to 0.
     */
    public void setChatNotifyCount() {
        int i = getChatNotifyCount();
        i++;
        saveIntPref(chatNotifyCount, i);
    }

    public void reSetChatNotifyCount() {
        saveIntPref(chatNotifyCount, 0);
    }

    public int getChatNotifyCount() {
        return appSharedPrefs.getInt(chatNotifyCount, 0);
    }

    public String getUuid() {
        return AppData.getInstance().getCurrentUserUuid();
    }

    /**
     * From here the static helpers use the app's default preferences file, not SHARED_NAME, so
     * clearSharedPrefs does not remove what they store.
     */
    public static boolean checkPreferenceExists(Context context, String key) {
        return PreferenceManager.getDefaultSharedPreferences(context).contains(key);
    }

    /**
     * A missing key reads as the empty string.
     */
    public static String getStrPreference(Context context, String key) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString(key, "");
    }

    /**
     * The address of an outside host that the setting `key` names (runs on another machine point it at a stand-in),
     * else the fixed one. It is kept over a logout, as the server is.
     */
    public static String getHostPreference(Context context, String key, String fixedUrl) {
        String url = getStrPreference(context, key);
        // A stored empty string is treated the same as no entry, so writing an empty string
        // restores fixedUrl.
        return url.isEmpty() ? fixedUrl : url;
    }

    public static void setStrPreferences(Context act, String key, String value) {
        PreferenceManager.getDefaultSharedPreferences(act)
                .edit()
                .putString(key, value)
                .apply();
    }

    public static void setBooleanPrefrences(Context act, String key, boolean value) {
        PreferenceManager.getDefaultSharedPreferences(act)
                .edit()
                .putBoolean(key, value)
                .apply();
    }

    public static boolean getBooleanPrefrences(Context act, String key) {
        return PreferenceManager.getDefaultSharedPreferences(act).getBoolean(key, false);
    }

    /**
     * Unlike its neighbours this method is not static, yet it still writes to the default file
     * through the passed context and does not touch this instance's editor.
     */
    public void setLongPrefrences(Context act, String key, long value) {
        PreferenceManager.getDefaultSharedPreferences(act)
                .edit()
                .putLong(key, value)
                .apply();
    }

    /**
     * Returns 0 when the key was never written.
     */
    public static long getLongPrefrences(Context act, String key) {
        return PreferenceManager.getDefaultSharedPreferences(act).getLong(key, 0);
    }

    /**
     * Uses a literal key instead of a named constant; isTelephonySet reads the same literal, so
     * both must change together.
     */
    public void setTelephonyCheck(boolean b) {
        saveBoolPref("telephonyCallKey", b);
    }

    public boolean isTelephonySet() {
        return getBoolPref("telephonyCallKey");
    }

    public void setActionBarThirdItem(String text) {
        saveStrPref(ACTION_BAR_ITEM_KEY, text);
    }

    public String getActionBarThirdItem() {
        return getStrPref(ACTION_BAR_ITEM_KEY);
    }

    public void setNoteSigned(boolean value) {
        saveBoolPref(NOTE_SIGNED_KEY, value);
    }

    public boolean getNoteSigned() {
        return getBoolPref(NOTE_SIGNED_KEY);
    }

    public void setCallTimeId(String value) {
        saveStrPref(CALL_TIME_KEY, value);
    }

    public String getCallTimeId() {
        return getStrPref(CALL_TIME_KEY);
    }

    public void setLabTrendsMenuEnable(boolean value) {
        saveBoolPref(LAB_TRENDS_KEY, value);
    }

    public boolean getLabTrendsMenuEnable() {
        return getBoolPref(LAB_TRENDS_KEY);
    }

    /**
     * Stored in the SHARED_NAME file, so after clearSharedPrefs getBaseUrl returns the empty
     * string until this is called again.
     */
    public void setBaseUrl(String value) {
        saveStrPref(SEVER_OPTION_KEY, value);
    }

    public void setForgetPasswordBaseUrl(String value) {
        saveStrPref(FORGET_PASSWORD_SEVER_OPTION_KEY, value);
    }

    public String getBaseUrl() {
        return getStrPref(SEVER_OPTION_KEY);
    }

    public String getForgetPasswordBaseUrl() {
        return getStrPref(FORGET_PASSWORD_SEVER_OPTION_KEY);
    }

    public String getUserEmail() {
        return AppData.getInstance().getCurrentUserEmail();
    }

    public String getUserState() {
        return AppData.getInstance().getCurrentUserState();
    }

    public String getUserStreet() {
        return AppData.getInstance().getCurrentUserStreet();
    }

    public String getUserZip() {
        return AppData.getInstance().getCurrentUserZip();
    }

    public String getUserCity() {
        return AppData.getInstance().getCurrentUserCity();
    }

    public String getUserPhone() {
        return AppData.getInstance().getCurrentUserPhone();
    }

    public String getUserPhoneCell() {
        return AppData.getInstance().getCurrentUserPhoneCell();
    }

    public String getUserGender() {
        return AppData.getInstance().getCurrentUserGender();
    }

    public void setScreenLockEnabled(boolean isLocked) {
        saveBoolPref(lockScreenEnableKey, isLocked);
    }

    public boolean getScreenLockEnabled() {
        return getBoolPref(lockScreenEnableKey);
    }

    public boolean getFirstTimeLogin() {
        return AppData.getInstance().getCurrentUserFistLogin();
    }

    public void setHisp(String hisp) {
        AppData.getInstance().getAppCurrentUser().hisp = hisp;
        updateCurrentUser();
    }

    public String getHisp() {
        return AppData.getInstance().getCurrentUserHisp();
    }

    public void setIsTermsAccepted(boolean value) {
        AppData.getInstance().getAppCurrentUser().isTermConditionSet = value;
        updateCurrentUser();
    }

    public boolean getIsTermsAccepted() {
        return AppData.getInstance().getCurrentUserAcceptTerms();
    }

    public boolean isFromLabTrends() {
        return getBoolPref(IS_FROM_LABS);
    }

    public void setIsLabTrends(boolean value) {
        saveBoolPref(IS_FROM_LABS, value);
    }

    /**
     * The PIN is kept on the user object and saved inside its JSON through updateCurrentUser, not
     * under a separate preference key.
     */
    public void setPinCode(String value) {
        AppData.getInstance().getAppCurrentUser().pinCode = value;
        updateCurrentUser();
    }

    public String getPinCode() {
        return AppData.getInstance().getCurrentUserPin();
    }

    public void setUserTwilioPhone(String value) {
        AppData.getInstance().getAppCurrentUser().twilioPhone = value;
        updateCurrentUser();
    }

    public String getUserTwilioPhone() {
        return AppData.getInstance().getCurrentUserTwilioPhone();
    }

    public void setExpirationDate(String value) {
        AppData.getInstance().getAppCurrentUser().pwdExpirationDate = value;
        updateCurrentUser();
    }

    public String getExpirationDate() {
        return AppData.getInstance().getCurrentUserExpDate();
    }

    public void setUserSpeciality(String speciality) {
        AppData.getInstance().getAppCurrentUser().speciality = speciality;
        updateCurrentUser();
    }

    public String getUserSpeciality() {
        return AppData.getInstance().getCurrentUserSpeciality();
    }

    public String getUserFax() {
        return AppData.getInstance().getCurrentUserFax();
    }

    public void setUserOrganization(String organization) {
        AppData.getInstance().getAppCurrentUser().organization = organization;
        updateCurrentUser();
    }

    /**
     * Saves the in-memory AppData current user under the current-user key. It also saves it as the
     * parent when it is one, or puts it into the child map under its userId when it is a child.
     * Example: a child with userId "7" replaces entry "7" in that map. The current user must be
     * non-null because isUserParent is called on it.
     */
    private void updateCurrentUser() {
        saveUserWithType(AppData.getInstance().getAppCurrentUser(), APP_CURRENT_USER_KEY);
        if (AppData.getInstance().getAppCurrentUser().isUserParent()) {
            saveUserWithType(AppData.getInstance().getAppCurrentUser(), APP_PARENT_USER_KEY);
        }else if(AppData.getInstance().getAppCurrentUser().isUserChild()){
            updateChildIfExists(AppData.getInstance().getAppCurrentUser());
        }
    }

    public String getUserOrganization() {
        return AppData.getInstance().getCurrentUserOrg();
    }

    public boolean isAddCareTeamFromCCM() {
        return getBoolPref(ADD_CARETEAM_FROM_CCM_KEY);
    }

    public void setAddCareTeamFromCCM(boolean value) {
        saveBoolPref(ADD_CARETEAM_FROM_CCM_KEY, value);
    }

    public void setIsFromTCMInitiateContact(boolean value) {
        saveBoolPref(FROM_TCM_INITIATE_CONTACT, value);
    }

    public boolean getIsFromTCMInitiateContact() {
        return getBoolPref(FROM_TCM_INITIATE_CONTACT);
    }

    public void setSearchedERXDesc(String med) {
        saveStrPref(ERX_SEARCHED_DESC, med);
    }

    public String getSearchedERXDesc() {
        return getStrPref(ERX_SEARCHED_DESC);
    }

    public void setSearchedERXBrand(String med) {
        saveStrPref(ERX_SEARCHED_BRAND, med);
    }

    public String getSearchedERXBrand() {
        return getStrPref(ERX_SEARCHED_BRAND);
    }

    public void setSearchedERXForm(String med) {
        saveStrPref(ERX_SEARCHED_FORM, med);
    }

    public void setSearchedERXGenericName(String genricName) {
        saveStrPref(ERX_SEARCHED_GENERIC, genricName);
    }

    public String getSearchedERXForm() {

        return getStrPref(ERX_SEARCHED_FORM);
    }

    public String getSearchedERXGenericName() {

        return getStrPref(ERX_SEARCHED_GENERIC);
    }

    public void setSearchedERX(String med) {
        saveStrPref(ERX_SEARCHED_MED, med);
    }

    public String getSearchedERX() {
        return getStrPref(ERX_SEARCHED_MED);
    }

    public void setSearchDrugCode(String med) {

        saveStrPref(ERX_SEARCH_DRUG_CODE, med);
    }

    public String getSearchDrugCode() {

        return getStrPref(ERX_SEARCH_DRUG_CODE);
    }

    public void setSearchedERXStrength(String med) {
        saveStrPref(ERX_SEARCHED_STRENGTH, med);
    }

    public String getSearchedERXStrength() {
        return getStrPref(ERX_SEARCHED_STRENGTH);
    }

    /**
     * Never returns null: if the stored JSON yields no object, a new default instance is returned.
     * Each call builds a fresh object, so changes must be saved back with setHumanApiConstant.
     */
    public HumanApiConstants getHumanApiConstant() {
        HumanApiConstants model;
        String profileStr;
        profileStr = getStrPref(HUM_CONST_KEY);
        model = new Gson().fromJson(profileStr, HumanApiConstants.class);
        if (model == null)
            model = new HumanApiConstants();
        return model;

    }

    public void setHumanApiConstant(HumanApiConstants humanApiConstants) {
        String profileStr = new Gson().toJson(humanApiConstants, HumanApiConstants.class);
        saveStrPref(HUM_CONST_KEY, profileStr);
    }

    public void setEnrollmentLocation(PatMetaModel.LocationData location) {
        String profileStr = new Gson().toJson(location, PatMetaModel.LocationData.class);
        saveStrPref(ENR_LOC_KEY, profileStr);
    }

    /**
     * Unlike getHumanApiConstant this has no fallback, so callers must handle null when nothing
     * usable is stored.
     */
    public PatMetaModel.LocationData getEnrollmentLocation() {
        String profileStr = getStrPref(ENR_LOC_KEY);
        return new Gson().fromJson(profileStr, PatMetaModel.LocationData.class);
    }

    public String getUserPhoneExt() {
        return AppData.getInstance().getCurrentUserPhoneExt();
    }

    public void setNoteTempSelectedPos(int value) {
        saveIntPref(NOTE_TEMP_POS_KEY, value);
    }

    /**
     * Defaults to -1 so that "nothing saved" differs from a real first position of 0.
     */
    public int getNoteTempSelectedPos() {
        return appSharedPrefs.getInt(NOTE_TEMP_POS_KEY, -1);
    }

    public void setGlobalACLModel(GlobalACLModel model) {
        saveStrPref(GLOBAL_ACL_KEY, gson.toJson(model, GlobalACLModel.class));
    }

    /**
     * Rebuilds the ACL singleton from the JSON saved by setGlobalACLModel. The parsed result,
     * which may be null if nothing was saved, is passed on unchanged.
     */
    public void loadGlobalACLModel() {
        String model;
        model = getStrPref(GLOBAL_ACL_KEY);
        GlobalACLModel.getInstance().setGlobalACLModel(gson.fromJson(model, GlobalACLModel.class));
    }

    public void setSelectedPractice(PracticeData model) {
        saveStrPref(PRACTICE_OBJECT_KEY, gson.toJson(model, PracticeData.class));
    }

    /**
     * Restores the selected practice into AppData from its saved JSON; the selection survives
     * restarts only if setSelectedPractice ran earlier.
     */
    public void loadSelectedPractice() {
        String model;
        model = getStrPref(PRACTICE_OBJECT_KEY);
        AppData.getInstance().setSelectedPractice(gson.fromJson(model, PracticeData.class));
    }

    public void setAppointmentLoaded(boolean isLocked) {
        saveBoolPref(APPOINTMENT_LOADED_KEY, isLocked);
    }

    public boolean getAppointmentLoaded() {
        return getBoolPref(APPOINTMENT_LOADED_KEY);
    }

    /**
     * Commits directly on the shared editor instead of going through saveStrPref, so this write
     * has no surrounding try block; getApptID returns the empty string when nothing is set.
     */
    public void setApptID(String id) {
        prefsEditor.putString(KEY_APPT_ID, id).commit();
    }

    public String getApptID() {
        return appSharedPrefs.getString(KEY_APPT_ID, "");
    }

    public void setVisitHistoryID(String id) {
        prefsEditor.putString(KEY_VISIT_HISTORY_ID, id).commit();
    }

    public String getVisitHistoryID() {
        return appSharedPrefs.getString(KEY_VISIT_HISTORY_ID, "");
    }

    public void setAppVersion(String version) {
        saveStrPref(KEY_APP_VERSION, version);
    }

    public String getAppVersion() {
        return getStrPref(KEY_APP_VERSION);
    }

    public void setERXPlan(String version) {
        saveStrPref(ERX_MED_PLAN, version);
    }

    public String getERXPlan() {
        return getStrPref(ERX_MED_PLAN);
    }

    public String getDoseSpotId() {
        return AppData.getInstance().getCurrentUserDoseSpotId();
    }

    public void setSelectedERXMed(String med) {
        saveStrPref(SELECTED_ERX_KEY, med);
    }

    public String getSelectedERXMed() {
        return getStrPref(SELECTED_ERX_KEY);
    }

    public void setSelectedERXStrength(String med) {
        saveStrPref(SELECTED_STRENGTH_KEY, med);
    }

    public String getSelectedERXStrength() {
        return getStrPref(SELECTED_STRENGTH_KEY);
    }

    public void setReschedule(boolean isLocked) {
        saveBoolPref(KEY_RESCHEDULE, isLocked);
    }

    public boolean getReschedule() {
        return getBoolPref(KEY_RESCHEDULE);
    }

    public void setCalendarSelectedDate(String mode) {
        saveStrPref(KEY_CALENDAR_MODE, mode);
    }

    public String getCalendarSelectedDate() {
        return getStrPref(KEY_CALENDAR_MODE);
    }

    public void setPracticeTypeId(String mode) {
        saveStrPref(PRACTICE_TYPE_ID_KEY, mode);
    }

    public String getPracticeTypeId() {
        return getStrPref(PRACTICE_TYPE_ID_KEY);
    }

    public void setMsgTypeSelected(String mode) {
        saveStrPref(MSG_TYPE_KEY, mode);
    }

    public String getMsgTypeSelected() {
        return getStrPref(MSG_TYPE_KEY);
    }

    public void setIsFromProviderList(boolean isFromPrvList) {
        saveBoolPref(IS_FROM_PRV_LIST, isFromPrvList);
    }

    public boolean getIsFromProviderList() {
        return getBoolPref(IS_FROM_PRV_LIST);
    }

    public void setIsArchivedMsg(boolean isArchived) {
        saveBoolPref(IS_ARCHIVED_MSG, isArchived);
    }

    public boolean getIsArchivedMsg() {
        return getBoolPref(IS_ARCHIVED_MSG);
    }

    public void setCalendarProvider(Provider model) {
        String profileStr = new Gson().toJson(model, Provider.class);
        saveStrPref(KEY_PROVIDER_OBJECT, profileStr);
    }

    /**
     * May return null when no provider JSON was stored, because Gson yields null for an empty
     * input.
     */
    public Provider getCalendarProvider() {
        String profileStr = getStrPref(KEY_PROVIDER_OBJECT);
        return new Gson().fromJson(profileStr, Provider.class);
    }

    public void setPlanEligibilityId(String selectedEligibilityId) {
        saveStrPref(ELIGIBILITY_ID_KEY, selectedEligibilityId);
    }

    public String getPlanEligibilityId() {
        return getStrPref(ELIGIBILITY_ID_KEY);
    }

    public void setActiveAllergiesUpdate(boolean active) {
        saveBoolPref(ACTIVE_ALLERGIES_KEY, active);
    }

    public boolean getActiveAllergiesUpdate() {
        return getBoolPref(ACTIVE_ALLERGIES_KEY);
    }

    public void setInActiveAllergiesUpdate(boolean inActive) {
        saveBoolPref(INACTIVE_ALLERGIES_KEY, inActive);
    }

    public boolean getInActiveAllergiesUpdate() {
        return getBoolPref(INACTIVE_ALLERGIES_KEY);
    }

    public void setAddLabDirection(String direction) {
        saveStrPref(ADD_LAB_DIRECTION, direction);
    }

    public String getAddLabDirection() {
        return getStrPref(ADD_LAB_DIRECTION);
    }


    public void setUploadingConsent(boolean inActive) {
        saveBoolPref(UPLOAD_CONSENT_KEY, inActive);
    }

    public boolean getUploadingConsent() {
        return getBoolPref(UPLOAD_CONSENT_KEY);
    }

    public String getUserTypeTitle() {
        return AppData.getInstance().getCurrentUserTypeTitle();
    }

    public void setProblemFilter(String problemFilter) {
        saveStrPref(PROBLEM_FILTER_KEY, problemFilter);
    }

    public String getProblemFilter() {
        return getStrPref(PROBLEM_FILTER_KEY);
    }

    public void setCarePlanDirection(String value) {
        saveStrPref(CARE_PLAN_DIRECTION_KEY, value);
    }

    public String getCarePlanDirection() {
        return getStrPref(CARE_PLAN_DIRECTION_KEY);
    }

    public void setCurrentMasking(String value) {
        saveStrPref(MASKING_PHONE_KEY, value);
    }

    public String getCurrentMasking() {
        return getStrPref(MASKING_PHONE_KEY);
    }

    public void setFloatingTimerRunning(boolean isRunning) {
        saveBoolPref(PIN_SCREEN_TIMER_KEY, isRunning);
    }

    public boolean getFloatingTimerRunning() {
        return getBoolPref(PIN_SCREEN_TIMER_KEY);
    }

    public void setSelectedPracticeLocation(PracticeLocationData model) {
        saveStrPref(PRACTICE_LOCATION_OBJECT_KEY, gson.toJson(model, PracticeLocationData.class));
    }

    /**
     * Same pattern as loadSelectedPractice: the stored location JSON is parsed and handed to
     * AppData, which receives null when none was saved.
     */
    public void loadSelectedPracticeLocation() {
        String model;
        model = getStrPref(PRACTICE_LOCATION_OBJECT_KEY);
        AppData.getInstance().setSelectedPracticeLocation(gson.fromJson(model, PracticeLocationData.class));
    }

    public void setAWVFlow(boolean b) {
        saveBoolPref(KEY_IS_AWV_FLOW, b);
    }

    public boolean isAWVFlow() {
        return getBoolPref(KEY_IS_AWV_FLOW);
    }

    public void setDescriptionForDirectiveConsent(String value) {
        saveStrPref(DIRECTIVE_CONSENT_DESCRIPTION_KEY, value);
    }

    public String getDescriptionForDirectiveConsent() {
        return getStrPref(DIRECTIVE_CONSENT_DESCRIPTION_KEY);
    }

    public void setChatThreadIdForFax(String value) {
        saveStrPref(CHAT_THREAD_ID_KEY, value);
    }

    public String getChatThreadIdForFax() {
        return getStrPref(CHAT_THREAD_ID_KEY);
    }

   /**
    * Example: logging in as A and then B first stores A as both parent and current. Because the
    * parent key now exists, B goes into the child map as {B.userId: B} and becomes current. Any
    * exception is logged, and the steps after the failing one are skipped.
    */
   public void setAppCurrentUser(User user){
       try {
           // The parent slot is filled only while it is empty; after that each account passed here
           // goes to the child map.
           if (!appSharedPrefs.contains(APP_PARENT_USER_KEY)) {
               saveUserWithType(user,APP_PARENT_USER_KEY);
           } else {
               if(!appSharedPrefs.contains(APP_CHILD_USER_KEY))
               {
                   HashMap<String,User> map = new HashMap<>();
                   map.put(user.userId,user);

                   saveHashMap(APP_CHILD_USER_KEY,map);
               }else {
                   updateChildIfExists(user);
               }
           }
           // Runs after either branch, so the account passed in always becomes the current user
           // unless an earlier step threw.
           saveUserWithType(user,APP_CURRENT_USER_KEY);

       } catch (Exception e) {
           Logger.logException(e);
       }
   }

   /**
    * Adds the user when it is absent as well as replacing it when present, and then rewrites the
    * whole map under APP_CHILD_USER_KEY.
    */
   private void updateChildIfExists(User user){
       HashMap<String,User> hashMap = getHashMap(APP_CHILD_USER_KEY);
       if(hashMap.containsKey(user.userId)){
           hashMap.remove(user.userId);
       }
       hashMap.put(user.userId,user);
       saveHashMap(APP_CHILD_USER_KEY,hashMap);
   }



    /**
     * A null user writes nothing, so the previous value under key stays in place.
     */
    public void saveUserWithType(User user, String key) {
        if (user != null) {
            String profileStr = new Gson().toJson(user, User.class);
            saveStrPref(key, profileStr);
        }
    }

    public User getAppCurrentUser() {
      return getUserFromPref(APP_CURRENT_USER_KEY);
    }

   public User getAppParentUser(){
       return getUserFromPref(APP_PARENT_USER_KEY);
   }

    /**
     * Returns whatever Gson yields for the stored string, which is null when the key is missing
     * because the string is then empty.
     */
    private User getUserFromPref(String key){
        String profileStr;
        profileStr = getStrPref(key);
        return new Gson().fromJson(profileStr, User.class);
    }

    /**
     * Login state is simply whether the current-user JSON exists: setAppCurrentUser writes it and
     * clearSharedPrefs removes it.
     */
    public boolean isAppLoggedIn(){
        return appSharedPrefs != null && appSharedPrefs.contains(APP_CURRENT_USER_KEY);
    }

    private void saveHashMap(String key,Object obj){
       saveStrPref(key,new Gson().toJson(obj));
    }

    /**
     * Returns a new empty map when the key is missing. Otherwise the TypeToken passes the full
     * generic type to Gson so that the values come back as User objects rather than generic maps.
     */
    public HashMap<String,User> getHashMap(String key){
       HashMap<String,User> map = new HashMap<>();
       if(appSharedPrefs.contains(key)){
           Type type = new TypeToken<HashMap<String,User>>() {}.getType();
           map =new Gson().fromJson(getStrPref(key),type);
       }
       return map;
    }

    /**
     * Copies edited profile fields onto the AppData current user and saves them. The full name is
     * first and last name joined by one space, so "Ann" and "Lee" give "Ann Lee"; gender is stored
     * as sex and DOB as dob.
     */
    public void updateUserProfile(ProviderProfileModel.User user) {
        AppData.getInstance().getAppCurrentUser().userFullName = user.firstName + " " + user.lastName;
        AppData.getInstance().getAppCurrentUser().email = user.email;
        AppData.getInstance().getAppCurrentUser().state = user.state;
        AppData.getInstance().getAppCurrentUser().street = user.street;
        AppData.getInstance().getAppCurrentUser().zip = user.zip;
        AppData.getInstance().getAppCurrentUser().city = user.city;
        AppData.getInstance().getAppCurrentUser().phone = user.phone;
        AppData.getInstance().getAppCurrentUser().phoneExt = user.phoneExt;
        AppData.getInstance().getAppCurrentUser().phoneCell = user.phoneCell;
        AppData.getInstance().getAppCurrentUser().fax = user.fax;
        AppData.getInstance().getAppCurrentUser().dob = user.DOB;
        AppData.getInstance().getAppCurrentUser().sex = user.gender;
        AppData.getInstance().getAppCurrentUser().npi = user.npi;
        updateCurrentUser();
    }

    public void setPracticeTags(String tags) {
        AppData.getInstance().getAppCurrentUser().tags = tags;
        updateCurrentUser();
    }

    public boolean isParentUserExists(){
       // The order of the checks matters: the parent JSON is parsed only after the key is known to
       // exist, and the parsed user must also report itself as a parent.
       return appSharedPrefs != null && appSharedPrefs.contains(AppPrefs.APP_PARENT_USER_KEY) && getAppParentUser().isUserParent();
    }

    public void setAddProblemFromEducation(boolean b) {
        saveBoolPref(KEY_IS_FROM_ADD_PROBLEM, b);
    }

    public boolean getAddProblemFromEducation() {
        return getBoolPref(KEY_IS_FROM_ADD_PROBLEM);
    }

    /**
     * Rewrites the map even when userId was not in it. If no map existed yet, an empty one is
     * stored, and setAppCurrentUser then takes its update branch, which still adds the user.
     */
    public void removeChild(String userId){
        HashMap<String,User> hashMap = getHashMap(APP_CHILD_USER_KEY);
        if(hashMap.containsKey(userId)){
            hashMap.remove(userId);
        }
        saveHashMap(APP_CHILD_USER_KEY,hashMap);
    }

    public String getParentToken() {

        // Uses the parent account's token when AppData reports a valid parent; otherwise it uses
        // the current user's token.
        return AppData.getInstance().isValidParent() ? AppData.getInstance().getAppParentUser().token : AppData.getInstance().getCurrentUserToken();
    }

    /**
     * Checks the parent's username first and then each child's, using exact, case-sensitive
     * equality. It returns true on the first match and false when the parent is absent or does not
     * match and the child map is empty or has no match.
     */
    public boolean isUserAlreadyExists(String userName) {
        User parentUser = DocToMeApplication.prefs.getAppParentUser();
        if(parentUser != null && parentUser.username.equals(userName)){
            return true;
        }
        HashMap<String,User> hashMap = DocToMeApplication.prefs.getHashMap(APP_CHILD_USER_KEY);
        if(!hashMap.isEmpty()){
            for (User user: hashMap.values()) {
                if(user.username.equals(userName)){
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Sets the flag and then its expiry. The flag goes through a committed write, while the expiry
     * below uses apply only.
     */
    public void setScreenLockSnooze(boolean value) {
        saveBoolPref(KEY_SCREEN_LOCK_SNOOZE, value);
        setScreenLockSnoozeTime(value);
    }

    public boolean getScreenLockSnooze() {
        return getBoolPref(KEY_SCREEN_LOCK_SNOOZE);
    }

    private void setScreenLockSnoozeTime(boolean isChecked) {
        if (isChecked) {
            // Expiry is now plus 30 × 60 × 1000 = 1,800,000 ms, so a clock reading of 1,000,000
            // stores 2,800,000.
            long time30MinFromNow = System.currentTimeMillis() + (30 * 60 * 1000);
            prefsEditor.putLong(KEY_SNOOZE_LOCK_TIME, time30MinFromNow).apply();
        } else {
            // Disabling stores 0, which is also what getSnoozeTime returns when nothing was ever
            // saved.
            prefsEditor.putLong(KEY_SNOOZE_LOCK_TIME, 0L).apply();
        }
    }

    public long getSnoozeTime() {
        return appSharedPrefs.getLong(KEY_SNOOZE_LOCK_TIME, 0L);
    }

    public void setEFaxFontSize(int size) {
        saveIntPref(KEY_FAX_FONT_SIZE, size);
    }

    public int getEFaxFontSize() {
        return appSharedPrefs.getInt(KEY_FAX_FONT_SIZE, 0);
    }

    public void setSelfReportedOrder(boolean b) {
        saveBoolPref(KEY_SELF_REPORTED_ORDER, b);
    }

    public boolean getSelfReportedOrder() {
        return getBoolPref(KEY_SELF_REPORTED_ORDER);
    }

    public void setPdfCommentsForChatThread(String comments) {
        saveStrPref(KEY_THREAD_MESSAGE_COMMENTS, comments);
    }

    public String getPdfCommentsForChatThread() {
        return getStrPref(KEY_THREAD_MESSAGE_COMMENTS);
    }

    public void setDraftIdToUpdate(String draftId) {
        saveStrPref(DRAFT_ID_UPDATE_KEY, draftId);
    }

    public String getDraftIdToUpdate() {
        return getStrPref(DRAFT_ID_UPDATE_KEY);
    }

    public void setEncounterBillGenerated(boolean encounterBillGenerated) {
        saveBoolPref(KEY_ENCOUNTER_BILL, encounterBillGenerated);
    }

    public boolean getEncounterBillGenerated() {
        return getBoolPref(KEY_ENCOUNTER_BILL);
    }

    public void setLabDirectionForAwvBottomSheet(String direction) {
        saveStrPref(ADD_AWV_BS_LAB_DIRECTION, direction);
    }

    // Generic recycle function to save preferences as String
    private void saveStrPref(String key, String val) {
        if (isValidPrefEditor()) {
            try {
                // apply() stages the change in memory and the following commit() writes it
                // synchronously; a null editor makes the whole call do nothing.
                prefsEditor.putString(key, val).apply();
                prefsEditor.commit();
            } catch (Exception e) {
                Logger.logException(e);
            }
        }
    }

    // Generic recycle function to get preferences as String
    private String getStrPref(String key) {
        if (appSharedPrefs != null) {
            // A missing key and an unopened file both give the empty string, which the model
            // loaders then pass to Gson unchanged.
            return appSharedPrefs.getString(key, "");
        }
        return "";
    }

    public String getLabDirectionForAwvBottomSheet() {
        return getStrPref(ADD_AWV_BS_LAB_DIRECTION);
    }

    public void setFaxDeleted(boolean faxDeleted) {
        saveBoolPref(KEY_FAX_DEL, faxDeleted);
    }

    public boolean getFaxDeleted() {
        return getBoolPref(KEY_FAX_DEL);
    }

    public void setScribeMetaModel(ScribeMetaModel model) {
        // Uses the same literal as the SCRIBE_MODEL constant, so the two name one entry.
        saveStrPref("scribeModelForSections", gson.toJson(model, ScribeMetaModel.class));
    }

    public boolean loadScribeMetaModel() {
        String model;
        model = getStrPref("scribeModelForSections");
        // Fills the ScribeMetaModel singleton from the stored JSON and reports that singleton's
        // own validity check rather than whether parsing succeeded.
        ScribeMetaModel.getInstance().setList(gson.fromJson(model, ScribeMetaModel.class));
        return ScribeMetaModel.getInstance().isValidData();
    }
    /**
     * Stores the list as JSON in a database row keyed by AppData.getUserId(). It inserts when
     * getItemById finds no row for that id and updates otherwise. The database is opened with
     * MainActivity.sMainInstance as its context, and the lookup and write run on the calling
     * thread.
     */
    public void setScribeOfflineList(ScribeOfflineListModel obj) {
        String json = gson.toJson(obj, ScribeOfflineListModel.class);
        ScribeDbModel scribeDbModel = new ScribeDbModel();
        scribeDbModel.setProviderId(AppData.getUserId());
        scribeDbModel.setDataJson(json);
        ScribeDbDao scribeDbDao = AppDataBase.getAppDatabase(MainActivity.sMainInstance).scribeDbDao();
        if(scribeDbDao.getItemById(scribeDbModel.getProviderId())==null){
            //no data
            scribeDbDao.insert(scribeDbModel);
        }else {
            scribeDbDao.update(scribeDbModel);
        }
    }

    /**
     * Returns false when the current user has no row or when its JSON fails
     * TextUtils.isValidValues. Otherwise it fills the singleton and calls runMigration; if that
     * reports a change, the migrated singleton is written back through setScribeOfflineList before
     * validity is returned.
     */
    public boolean loadScribeOfflineListModel() {
        ScribeDbDao scribeDbDao = AppDataBase.getAppDatabase(MainActivity.sMainInstance).scribeDbDao();
        ScribeDbModel scribeListModel = scribeDbDao.getItemById(AppData.getUserId());
        if(scribeListModel!=null && TextUtils.isValidValues(scribeListModel.getDataJson())){
            //valid data found
            String json = scribeListModel.getDataJson();
            ScribeOfflineListModel.getInstance().setList(gson.fromJson(json, ScribeOfflineListModel.class));
            boolean migrationDone = ScribeOfflineListModel.getInstance().runMigration();
            Logger.log("loadScribeOfflineListModel::: migration done "+migrationDone);
            if(migrationDone){
                //migration done so save back to db
                setScribeOfflineList(ScribeOfflineListModel.getInstance());
            }
            return ScribeOfflineListModel.getInstance().isValidData();
        }
        return false;
    }

    public String getUserDob() {
        return AppData.getInstance().getCurrentUserDob();
    }

    public void setAppLinkRoutingDirection(String str) {
        saveStrPref(LINK_DIRECTION_KEY, str);
    }

    public String getAppLinkRoutingDirection() {
        return getStrPref(LINK_DIRECTION_KEY);
    }

    public boolean isCurrentUserProvider(){
        return AppData.getInstance().getIsCurrentUserProvider();
    }

    public boolean isCurrentUserNurse(){
        return AppData.getInstance().getIsCurrentUserNurse();
    }

    public boolean isCurrentUserCaregiver(){
        return AppData.getInstance().getIsCurrentUserCaregiver();
    }

    public  boolean isCurrentUserPatient(){
        return AppData.getInstance().getIsCurrentUserPatient();
    }

    public void setXmppLoggedIn(boolean isLoggedIn)
    {
        saveBoolPref(XMPP_LOGGED_IN,isLoggedIn);
    }

    public boolean isXmppLoggedIn()
    {
        return  getBoolPref(XMPP_LOGGED_IN);
    }

    /**
     * The XMPP JID, password and server URL are plain strings in the SHARED_NAME file, so
     * clearSharedPrefs removes all three along with the login flag.
     */
    public void setXmppJid(String jid)
    {
        saveStrPref(XMPP_JID,jid);
    }

    public String getXmppJid()
    {
        return  getStrPref(XMPP_JID);
    }

    public void setXmppPassword(String password)
    {
        saveStrPref(XMPP_PASSWORD,password);
    }

    public String getXmppPassword()
    {
        return  getStrPref(XMPP_PASSWORD);
    }

    public void setXmppServerUrl(String url)
    {
        saveStrPref(XMPP_SERVER,url);
    }

    public String getXmppServerUrl()
    {
        return  getStrPref(XMPP_SERVER);
    }

    public void putStrKey(String key,String val)
    {
        // A general setter for callers that manage their own keys in the SHARED_NAME file; it
        // commits synchronously on the shared editor.
        prefsEditor.putString(key,val).commit();
    }

    public String getStrWithKey(String key)
    {
        // Reads any key from the same file and returns the empty string when it is missing.
        return  appSharedPrefs.getString(key, "");
    }

    public void setUserInCall(boolean inCall)
    {
        saveBoolPref(IN_CALL_KEY,inCall);
    }

    public boolean isUserInCall()
    {
        return getBoolPref(IN_CALL_KEY);
    }

    public boolean getUserOnline() {
        // Online status is stored as a boolean under XMPP_USER_STATUS and reads as false when it
        // was never set.
        return getBoolPref(XMPP_USER_STATUS);
    }

    public void setUserOnline(boolean val) {
        saveBoolPref(XMPP_USER_STATUS, val);
    }

    public void setDeletedOldMessagesForNewIds(boolean val) {
        saveBoolPref(OLD_MESSAGES_DELETED, val);
    }

    public boolean isDeletedOldMessagesForNewIds() {
        return getBoolPref(OLD_MESSAGES_DELETED);
    }

    public void setXmppColor(int val)
    {
        saveIntPref(XMPP_COLOR, val);
    }

    public int getXmppColor() {
        // Returns 0 when no color was saved.
        return appSharedPrefs.getInt(XMPP_COLOR, 0);
    }

    public String getUserNpi() {
        return AppData.getInstance().getCurrentUserNpi();
    }

    public String getUserDea() {
        return AppData.getInstance().getCurrentUserDea();
    }

}
