/*
 * Builds the signed-in user's requests and hands each one to the inherited get, post, postWithFile
 * or postWithJson call. Each call gets a URL from Urls or AppUrls, the caller's CallBack, the
 * model singleton that matches the expected answer, and a progress flag. Most URLs are format
 * templates filled with getUserToken() first and any ids after it. The password and PIN changes
 * instead send the token as a body field. The static UserLogout is separate: it ends the session
 * locally, while logout only sends the logout request.
 */
package services.Users;

import activities.DocToMeApplication;
import activities.LoginActivity;
import activities.MainActivity;

import android.content.Intent;

import androidx.fragment.app.FragmentActivity;

import fragments.ACL.ACLModel;
import fragments.Practices.models.PracticeListModel;
import fragments.Practices.models.PracticeSearchModel;
import fragments.Settings.LeftMenuOptions.LeftMenuOptionListModel;
import fragments.Settings.preferences.model.PreferenceListModel;

import garvavo.room.RoomListModel;
import garvavo.room.models.TeleMListModel;

import java.util.HashMap;

import models.ApplicationVersionModel;
import models.GeneralModel;
import models.ProviderProfileModel;
import models.SettingsByKeyListModel;
import models.UpdatePasswordModel;
import models.UploadPatientImageModel;
import models.UserModel;

import org.json.JSONObject;

import services.BaseService;
import services.CallBack;

import talleVia.utils.AppUrls;

import util.utilities.AppData;
import util.utilities.AppParam;
import util.utilities.DateTimeUtil;
import util.utilities.Urls;
import util.utilities.volley.ServiceUtil;

/**
 * The signed-in user's own requests: login, session, profile, security, practice and settings.
 */
public class UserService extends BaseService {
    /**
     * Set by the PIN screen before its forced logout, so the login screen can say why.
     */
    public static boolean WRONG_PIN = false;

    public UserService(FragmentActivity activity) {
        super(activity);
    }

    /**
     * With verifyCode the user name is the two-factor id and the password the code sent to the
     * user.
     */
    public void login(boolean verifyCode, String userName, String password, String timezone, String deviceToken, CallBack callBack) {
        HashMap<String, String> params = new HashMap<>();
        // The two modes differ only in the keys under which these two values are sent; the
        // timezone and device token below go with either mode.
        if (verifyCode) {
            params.put("two_factor_auth_id", userName);
            params.put("code", password);
        } else {
            params.put(AppParam.USERNAME, userName);
            params.put(AppParam.PASSWORD, password);
        }
        params.put(AppParam.TIMEZONE, timezone);
        // The device token is sent under the IMEI parameter name.
        params.put(AppParam.IMEI, deviceToken);
        // No user token is added, since none exists before login, and progress is passed as false;
        // the answer is read into the UserModel singleton.
        post(Urls.getLoginUrl(), params, callBack, UserModel.getInstance(), false);
    }

    /**
     * Identified by the same two_factor_auth_id that login sends when verifyCode is true; unlike
     * login, this runs with progress true.
     */
    public void resendOptCode(String twoFactorAuthId, String timezone, CallBack callBack) {
        HashMap<String, String> params = new HashMap<>();
        params.put("two_factor_auth_id", twoFactorAuthId);
        params.put(AppParam.TIMEZONE, timezone);
        post(Urls.getResendOptUrl(), params, callBack, GeneralModel.getInstance(), true);
    }

    /**
     * The token is appended straight after the logout URL rather than filled into a template;
     * local state is cleared by UserLogout, not here.
     */
    public void logout(CallBack callBack) {
        get(Urls.logoutUrl() + getUserToken(), callBack, GeneralModel.getInstance(), false);
    }

    /**
     * Ends the session on this device: chat service stopped, stored user and data dropped (the
     * chosen server stays), back to the login screen.
     */
    public static void UserLogout(FragmentActivity activity) {
        ServiceUtil.stopBgService(activity);
        // Both server URLs are read before clearSharedPrefs wipes them and are written back right
        // after; reading them after the clear would lose them.
        String server = DocToMeApplication.prefs.getBaseUrl();
        String forgetPasswordServer = DocToMeApplication.prefs.getForgetPasswordBaseUrl();
        DocToMeApplication.prefs.clearSharedPrefs();
        DocToMeApplication.prefs.setBaseUrl(server);
        DocToMeApplication.prefs.setForgetPasswordBaseUrl(forgetPasswordServer);
        // Clears the in-memory AppData singleton too, not just the stored preferences.
        AppData.getInstance().clearData();
        LeftMenuOptionListModel.getInstance().onClearData(); // the next user's menu options are fetched for them
        Intent intent = new Intent(activity, LoginActivity.class);
        // NEW_TASK together with CLEAR_TASK starts the login screen in a fresh task and removes
        // the existing activities, so Back cannot return to signed-in screens.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        activity.startActivity(intent);
        // MainActivity is finished through its static instance as well, because the calling
        // activity may be a different one; the null check covers the case where no instance is
        // held.
        if (MainActivity.sMainInstance != null) MainActivity.sMainInstance.finish();
        activity.finish();
    }

    /**
     * The token goes in the body as "token" rather than in the URL; the answer is read into
     * UpdatePasswordModel.
     */
    public void updatePassword(String currentPassword, String newPassword, CallBack callBack, boolean progress) {
        HashMap<String, String> params = new HashMap<>();
        params.put("token", getUserToken());
        params.put("current_password", currentPassword);
        params.put("new_password", newPassword);
        post(Urls.changePasswordUrl(), params, callBack, UpdatePasswordModel.getInstance(), progress);
    }

    /**
     * Same shape as updatePassword, but the new PIN uses the AppParam.PINCODE key while the
     * current PIN uses a literal key.
     */
    public void updatePinCode(String currentPinCode, String newPinCode, CallBack callBack, boolean progress) {
        HashMap<String, String> params = new HashMap<>();
        params.put("token", getUserToken());
        params.put("current_pincode", currentPinCode);
        params.put(AppParam.PINCODE, newPinCode);
        post(Urls.getChangePinUrl(), params, callBack, GeneralModel.getInstance(), progress);
    }

    public void loadProfileData(CallBack callBack, boolean progress) {
        get(String.format(Urls.getUserProfileUrl(), getUserToken()), callBack, ProviderProfileModel.getInstance(), progress);
    }

    /**
     * Uploads the picture; the answer carries the attachment id that updateProfile then links.
     */
    public void updateProfileImage(HashMap<String, Object> params, CallBack callBack, boolean progress) {
        // The URL template takes the token first and then the user id from AppData, so the upload
        // is tied to the stored user.
        postWithFile(String.format(Urls.uploadFileUrl(), getUserToken(), AppData.getUserId()), params, callBack,
                UploadPatientImageModel.getInstance(), progress);
    }

    public void updateProfile(HashMap<String, Object> params, CallBack callBack, boolean progress) {
        // Unlike the other calls, neither a token nor an id is put into this URL, so anything the
        // server needs beyond the URL has to come in params.
        postWithFile(Urls.changeProfileUrl(), params, callBack, GeneralModel.getInstance(), progress);
    }

    /**
     * The account and its password go as form fields, while the token goes into the URL template.
     */
    public void updateHispAccount(String hispAccount, String password, CallBack callBack, boolean progress) {
        HashMap<String, String> params = new HashMap<>();
        params.put("hisp_account", hispAccount);
        params.put(AppParam.PASSWORD, password);
        post(String.format(Urls.updateHispAccountUrl(), getUserToken()), params, callBack, GeneralModel.getInstance(), progress);
    }

    public void getPreferences(CallBack callBack, boolean progress) {
        get(String.format(Urls.getPreferencesUrl(), getUserToken()), callBack, PreferenceListModel.getInstance(), progress);
    }

    /**
     * This and saveSortingPreference post a JSON object built by the caller as the body, with the
     * token in the URL.
     */
    public void setPreferences(JSONObject params, CallBack callBack, boolean progress) {
        postWithJson(String.format(Urls.setPreferenceUrl(), getUserToken()), params, callBack, GeneralModel.getInstance(), progress);
    }

    public void saveSortingPreference(JSONObject params, CallBack callBack, boolean progress) {
        postWithJson(String.format(Urls.saveSortingPreference(), getUserToken()), params, callBack, GeneralModel.getInstance(), progress);
    }

    public void getApplicationVersion(CallBack callBack, boolean progress) {
        get(String.format(AppUrls.appVersionUrl(), getUserToken()), callBack, ApplicationVersionModel.getInstance(), progress);
    }

    /**
     * Both emergency-access calls are GETs whose template takes the token and then the pid, in
     * that order; revoke differs only in its URL.
     */
    public void getEmergencyAccess(String pid, CallBack callBack, boolean progress) {
        get(String.format(AppUrls.emergencyAccessUrl(), getUserToken(), pid), callBack, GeneralModel.getInstance(), progress);
    }

    public void revokeEmergencyAccess(String pid, CallBack callBack, boolean progress) {
        get(String.format(AppUrls.revokeEmergencyAccessUrl(), getUserToken(), pid), callBack, GeneralModel.getInstance(), progress);
    }

    public void getPracticeList(CallBack callBack, boolean progress) {
        get(String.format(AppUrls.practiceListUrl(), getUserToken()), callBack, PracticeListModel.getInstance(), progress);
    }

    /**
     * The keyword is placed into the URL itself, so it passes through encodeUrlString before
     * formatting; the other values in these URLs are ids or tokens inserted as they are.
     */
    public void performSearchPractice(String keyword, CallBack callBack, boolean progress) {
        get(String.format(AppUrls.searchPracticeUrl(), getUserToken(), encodeUrlString(keyword)), callBack,
                PracticeSearchModel.getInstance(), progress);
    }

    /**
     * This method takes no progress argument and always posts with progress false; the practice
     * and location ids go as form fields.
     */
    public void setDefaultPractice(String practiceId, String locationId, CallBack callBack) {
        HashMap<String, String> params = new HashMap<>();
        params.put(AppParam.PRACTICE_ID, practiceId);
        params.put("location_id", locationId);
        post(String.format(AppUrls.setDefaultPracticeUrl(), getUserToken()), params, callBack, GeneralModel.getInstance(), false);
    }

    public void getUserPermissionsForPractice(CallBack callBack, boolean progress) {
        get(String.format(AppUrls.userPermissionsUrl(), getUserToken()), callBack, ACLModel.getInstance(), progress);
    }

    public void getRoomList(CallBack callBack, boolean progress) {
        get(String.format(AppUrls.roomListUrl(), getUserToken()), callBack, RoomListModel.getInstance(), progress);
    }

    public void getRoomSessions(String vezoId, CallBack callBack, boolean progress) {
        // For a date D from getCurrentDate(false), the request spans D 00:00:00 to D 23:59:59, so
        // only that one day's sessions are asked for; the template order is token, vezoId, start,
        // end.
        String date = DateTimeUtil.getCurrentDate(false);
        get(String.format(AppUrls.roomSessionUrl(), getUserToken(), vezoId, date + " 00:00:00", date + " 23:59:59"), callBack,
                TeleMListModel.getInstance(), progress);
    }

    /**
     * The setting key goes into the template after the token; the answer goes to
     * SettingsByKeyListModel.
     */
    public void getSettingsByKey(String key, CallBack callBack, boolean progress) {
        get(String.format(Urls.getSettingsByKeyUrl(), getUserToken(), key), callBack, SettingsByKeyListModel.getInstance(), progress);
    }
}
