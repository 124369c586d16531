/*
 * Logs the current user out of the server and the chat service, and for a child account returns
 * the app to its parent user. doLogout sends parent and child users straight to logout(); other
 * users first leave the chat service, whose callback then calls logout(). logout() shuts down
 * Twilio when a token loads and sends the server logout, whose reply reaches onLogout. The
 * singleton keeps the activity, the listener and two mode flags between these asynchronous steps.
 * logoutCallServiceOnly reuses the chat callback but stops before the server logout.
 */
package util.utilities.userManagementUtil;

import activities.DocToMeApplication;
import activities.MainActivity;

import android.content.Intent;

import androidx.fragment.app.FragmentActivity;

import communication.ComManager;
import communication.services.QBBackgroundService;
import communication.twilio.TwilioCallingUtil;
import communication.twilio.TwilioComManager;

import fragments.Settings.LeftMenuOptions.LeftMenuOptionListModel;
import fragments.SocketIO.Utils.SocketUtil;
import fragments.userManagement.OnLogoutSuccessListener;

import interfaces.OnLogoutFromComCallBack;

import models.GeneralModel;
import models.User;

import talleVia.utils.FloatingVoipService;
import talleVia.utils.OpenVidManager;

import services.CallBack;
import services.Users.UserService;

import util.utilities.AppData;
import util.utilities.Constants;
import util.utilities.DialogUtil;
import util.utilities.LocalBroadcastUtil;
import util.utilities.LockScreen;
import util.utilities.Logger;
import util.utilities.NetworkUtil;
import util.utilities.NuanceUtil;
import util.utilities.TagUtil;
import util.utilities.TextUtils;
import util.utilities.Util;
import util.utilities.progressDialog.ServiceProgressDialog;

public class LogoutUtil {

    public static final String NETWORK_ERROR = "Network not connected";
    public static final String SERVICE_NULL = "Service null";
    public static final String SERVICE_NOT_LOGIN = "Service not login";
    public static final String CONTEXT_NULL = "Context is null";
    private final String TAG = TagUtil.getTag(this);
    private static LogoutUtil _instance;
    private OnLogoutSuccessListener mOnLogoutSuccessListener;
    /**
     * Set while a chat-only logout is in flight so that logoutCallServiceOnly ignores repeat
     * calls; the chat callback clears it.
     */
    private boolean logoutCallOnly;
    /**
     * Kept from doLogout because logout() and onLogout run later and need an activity for
     * services, dialogs and restarting MainActivity.
     */
    private FragmentActivity sLogoutContext;
    /**
     * When true, the chat callback stops after the chat logout instead of going on to logout();
     * doLogout resets it to false.
     */
    private boolean mIsOnlySwitchScreen;

    public static LogoutUtil getInstance(){
        if(_instance == null){
            _instance = new LogoutUtil();
        }
        return _instance;
    }

    private LogoutUtil(){

    }

    public void doLogout(FragmentActivity context, OnLogoutSuccessListener logoutSuccessListener){
        NuanceUtil.getInstance().close();

        // Without a connection nothing is stored and no progress bar shows, so any earlier
        // listener and context stay in place.
        if(!NetworkUtil.isInternetConnected(context)){
            NetworkUtil.internetFailedDialog(context);
            return;
        }

        mOnLogoutSuccessListener = logoutSuccessListener;
        sLogoutContext = context;
        ServiceProgressDialog.showProgressBar(context, "Logging out");
        logoutCallOnly = false;
        mIsOnlySwitchScreen = false;
        // Parent and child users skip the chat-service logout and go straight to the server call.
        if (AppData.getInstance().isCurrentUserParent() || AppData.getInstance().isCurrentUserChild()) {
            logout();
        } else {
            if (FloatingVoipService.isServiceRunning && FloatingVoipService.getInstance().getSession() != null) {
                LocalBroadcastUtil.sendBroadcast(context, "end_call");
            }

            OpenVidManager.getInstance().stopIncomingCallService(context);

            QBBackgroundService.isUserLoggedOut = true;
            SocketUtil.getInstance().unlockSecOnAppBackG();
            ComManager.getInstance(context).logoutFromChatService(context, onLogoutFromComCallBack);
        }
    }

    private void logout(){
        try {
            if(!DocToMeApplication.prefs.getScreenLocked())
                LockScreen.getInstance(sLogoutContext).cancel();
            Util.toggleServerConfigurations();
            UserService service = new UserService(sLogoutContext);
            // The server logout is sent inside the token callback whether or not a token came
            // back, so Twilio is shut down first whenever a token is available.
            TwilioComManager.getInstance().loadAccessToken(sLogoutContext,(accessToken, error) -> {
                if(TextUtils.isValidValues(accessToken)){
                    Logger.log(TwilioCallingUtil.TWILIO_TAG+" Twilio Shutdown");
                    TwilioComManager.getInstance().logout(sLogoutContext,accessToken);
                }
                service.logout(new CallBack(this, "onLogout"));
            });
        }catch (Exception e){
            Logger.logException(e);
        }
    }

    public void onLogout(Object caller, Object model) {
        GeneralModel.getInstance().setList((GeneralModel) model);
        // Appending an empty string compares the code as text, so the check holds for code 0
        // whether it is stored as a number or a string; any other code only dismisses the progress
        // bar.
        if ((GeneralModel.getInstance().response.code + "").equalsIgnoreCase("0")) {
            NuanceUtil.getInstance().close();

            if (AppData.getInstance().isCurrentUserChild()) {
                Logger.log(TAG + "UserLogout as child return");
                // For a child, its entry is dropped and the saved parent becomes the current user
                // again, without clearing caches or ending the full session.
                DocToMeApplication.prefs.removeChild(AppData.getInstance().getAppCurrentUser().userId);
                User parent = DocToMeApplication.prefs.getAppParentUser();
                if (parent != null && parent.isUserParent()) {
                    LeftMenuOptionListModel.getInstance().onClearData(); // the parent's own menu options
                    DocToMeApplication.prefs.saveUserWithType(parent, "appCurrentUserPrefKey");
                    AppData.getInstance().setAppCurrentUser(parent);
                    ServiceProgressDialog.dismissProgressBar();
                    // The listener fires once and is then cleared; with no listener, as from
                    // showLogoutDialog, MainActivity is finished and started again for the parent.
                    if(mOnLogoutSuccessListener != null){
                        mOnLogoutSuccessListener.logoutOnSuccess();
                        mOnLogoutSuccessListener = null;
                    }else if (MainActivity.sMainInstance != null && sLogoutContext != null) {
                        MainActivity.sMainInstance.finish();
                        sLogoutContext.startActivity(new Intent(sLogoutContext, MainActivity.class));
                    }
                    return;
                }
            }

            // A full logout clears image loader references, the cache and pending requests before
            // UserService ends the session.
            DocToMeApplication.getInstance().removeImageLoaderReferences();
            DocToMeApplication.getInstance().clearCashWithKey();
            DocToMeApplication.getInstance().cancelPendingRequests();
            Constants.isDataServiceCalled = false;

            if(sLogoutContext != null){
                UserService.UserLogout(sLogoutContext);
            }

        }
        // Also reached for non-zero codes and for a child whose saved parent is missing or not a
        // parent.
        ServiceProgressDialog.dismissProgressBar();
    }

    private void clearData(){
        ComManager.deleteUserData();
        Logger.log("Logout with application process started ");
        DocToMeApplication.imAppPrefs.setAppLogout(true);
        logout();
    }

    private final OnLogoutFromComCallBack onLogoutFromComCallBack = new OnLogoutFromComCallBack() {

            @Override
            public void onServiceLogoutSuccess() {
                Logger.log("OnLogoutFromComCallBack  onServiceLogoutSuccess");
                // A chat-only logout ends here and frees logoutCallOnly for the next call.
                if (mIsOnlySwitchScreen) {
                    logoutCallOnly = false;
                    Logger.log("OnLogoutFromComCallBack  return");
                    return;
                }
                logout();
            }

            @Override
            public void onGeneralError(String errorMsg) {
                Logger.log("OnLogoutFromComCallBack  onGeneralError ::"+ errorMsg);
                // An empty or invalid message is treated as a failed chat logout, so user data is
                // wiped and the server logout still runs.
                if (!TextUtils.isTextValid(errorMsg)) {
                    clearData();
                } else {
                    // With a stored context, a network error stops the logout and shows the
                    // connection dialog without clearing anything.
                    if (errorMsg.equalsIgnoreCase(NETWORK_ERROR) && sLogoutContext != null) {
                        ServiceProgressDialog.dismissDialog();
                        NetworkUtil.internetFailedDialog(sLogoutContext);
                        return;
                    }
                    if (mIsOnlySwitchScreen) {
                        logoutCallOnly = false;
                        return;
                    }
                    // we will wipe out the data and logout from the application
                    if (errorMsg.equalsIgnoreCase(SERVICE_NULL) || errorMsg.equalsIgnoreCase(SERVICE_NOT_LOGIN)
                            || errorMsg.equalsIgnoreCase(CONTEXT_NULL)) {
                        // These three messages mean the chat service is unavailable or not signed
                        // in, so local data is wiped and the server logout still runs; any other
                        // message changes nothing.
                        clearData();
                    }
                }

            }
    };

    /**
     * Leaves only the chat service; the flags make the shared callback return early instead of
     * calling logout().
     */
    public void logoutCallServiceOnly(FragmentActivity context) {
        if(logoutCallOnly || context == null)
            return;
        logoutCallOnly = true;
        mIsOnlySwitchScreen = true;
        ComManager.getInstance(context).logoutFromChatService(context,onLogoutFromComCallBack);
    }

    public static void showLogoutDialog(final FragmentActivity activity) {
        String message = DialogUtil.LOGOUT_MSG;
        if (AppData.getInstance().isCurrentUserParent())
            message = DialogUtil.LOGOUT_P_MSG;

        DialogUtil.showConformationDialog(activity, DialogUtil.LOGOUT, message, positiveButtonPressed -> {
            if (DialogUtil.isAccept(positiveButtonPressed)) {
                // A null listener makes a child logout restart MainActivity.
                getInstance().doLogout(activity, null);
            }
        });
    }
}
