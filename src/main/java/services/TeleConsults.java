/*
 * Posts an empty parameter map to the online users endpoint without a progress indicator, handing
 * OnlineUsersModel to the request.
 */
package services;

import android.app.Activity;

import java.util.HashMap;

import models.OnlineUsersModel;

import util.utilities.Urls;

public class TeleConsults extends BaseService {

    public TeleConsults(Activity ctx) {
        super(ctx);
    }

    public void onlineUsers(CallBack dataCallBack) {
        HashMap<String, String> params = new HashMap<>();

        post(Urls.onlineUsersUrl(), params, dataCallBack, OnlineUsersModel.getInstance(), false);
    }
}
