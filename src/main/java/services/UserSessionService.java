/*
 * Lists the user's sessions and logs sessions out, using one logout pattern for both logout calls.
 * After the token, the second and third format arguments choose the scope. logoutAllUsers sends
 * "1" with an empty token, while logoutSingleUser sends "0" with the chosen session token.
 */
package services;

import android.app.Activity;

import models.GeneralModel;
import models.UsersSessionModel;

import util.utilities.AppData;
import util.utilities.Urls;

public class UserSessionService extends BaseService {


    public UserSessionService(Activity act) {
        super(act);
    }

    public void getUserSessions(CallBack callBack, boolean progress) {

        String url = String.format(Urls.usersSessionsUrl(), AppData.getUserToken());
        get(url, callBack, UsersSessionModel.getInstance(), progress);

    }
    public void logoutAllUsers(CallBack callBack,boolean progress) {
        String url = String.format(Urls.usersSessionsLogoutUrl(), AppData.getUserToken(),"1","");
        get(url, callBack,GeneralModel.getInstance(), progress);
    }
    public void logoutSingleUser(String token, CallBack callBack,boolean progress) {
        String url = String.format(Urls.usersSessionsLogoutUrl(), AppData.getUserToken(),"0",token);
        get(url, callBack,GeneralModel.getInstance(), progress);
    }
}
