/*
 * Sends login and code-resend requests through UserService and passes their asynchronous results
 * to a caller's OnLoginListener. Each request stores its listener and a CallBack that names a
 * method of this singleton by string, so those method names must stay in step with the strings.
 * When the service answers, that method stores the returned model in the shared UserModel or
 * GeneralModel instance, fires the listener once and clears it.
 */
package util.utilities.userManagementUtil;

import activities.DocToMeApplication;

import androidx.fragment.app.FragmentActivity;

import models.GeneralModel;
import models.UserModel;

import services.CallBack;
import services.Users.UserService;

import util.utilities.Util;
import util.utilities.userManagementUtil.listeners.OnLoginListener;

public class LoginUtil {

    private static final LoginUtil ourInstance = new LoginUtil();
    /**
     * Each start call replaces the pending callback and listener, so a second request made before
     * the first answers leaves only the latest listener to be told.
     */
    private CallBack mLoginCallBack, mOptCallBack;
    private OnLoginListener mOnLoginListener, mOptListener;

    public static LoginUtil getInstance() {
        return ourInstance;
    }

    private LoginUtil() {

    }

    public void performLogin(FragmentActivity context, boolean verifyCode,String usrName, String password , OnLoginListener listener) {
        mOnLoginListener = listener;
        mLoginCallBack = new CallBack(this, "loginSuccessCallBack");
        new UserService(context).login(verifyCode,usrName, password, Util.getTimeZone(), DocToMeApplication.prefs.getGcmid(), mLoginCallBack);
    }

    public void loginSuccessCallBack(Object caller, Object model) {
        UserModel.getInstance().setList((UserModel) model);
        if(mOnLoginListener != null){
            mOnLoginListener.onLoginSuccess();
            mOnLoginListener = null;
        }
        mLoginCallBack = null;
    }

    public void getOptAgain(FragmentActivity context, String usrName , OnLoginListener listener) {
        mOptListener = listener;
        mOptCallBack = new CallBack(this, "optAgainCallBack");
        new UserService(context).resendOptCode( usrName, Util.getTimeZone(),mOptCallBack);
    }

    /**
     * Reports a successful resend through onLoginSuccess on the resend listener, which is the same
     * interface used for login.
     */
    public void optAgainCallBack(Object caller, Object model) {
        GeneralModel.getInstance().setList((GeneralModel) model);
        if(mOptListener != null){
            mOptListener.onLoginSuccess();
            mOptListener = null;
        }
        mOptCallBack = null;
    }

}
