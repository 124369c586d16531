/*
 * Fetches the care team and paged notifications, changes a notification's read status, snoozes
 * notifications, and reads or answers practice invites. getModel maps a type string to one of
 * three NotificationModel instances, so pages of all, read and unread notifications are delivered
 * to separate models.
 */
package services;

import android.app.Activity;

import fragments.Notification.InviteDataModel;
import fragments.Practices.models.UpdateInviteDataModel;

import java.util.HashMap;

import models.GeneralModel;
import models.NotificationModel;
import models.NotificationsModel;

import util.utilities.AppData;
import util.utilities.Urls;

public class NotificationService extends BaseService {
    /**
     * These are public, non-final statics. getModel compares the type against their current
     * values, ignoring case.
     */
    public static String TYPE_ALL_NOTIFICATION = "all";
    public static String TYPE_READ_NOTIFICATION = "read";
    public static String TYPE_UNREAD_NOTIFICATION = "unread";

    public NotificationService(Activity context) {
        super(context);
    }

    public void getCareTeam(CallBack obj) {
        // Care team results go to NotificationsModel rather than NotificationModel, and no
        // progress indicator is shown.
        String url = Urls.careTeamUrl();
        url += "token=" + AppData.getUserToken();
        get(url, obj, NotificationsModel.getInstance(), false);
    }

    public void getNotifications(String page, String status, String type, String pid, CallBack callBack, boolean isProgress) {
        String url = Urls.notificationsUrl();
        // The status filter, page, token and pid go into the query. type only selects the
        // receiving model and is never sent.
        url += "status=" + status + "&page=" + page + "&token=" + AppData.getUserToken()+"&pid="+pid;
        get(url, callBack, getModel(type), isProgress);
    }

    public void changeStatus(String alertID, String status, CallBack callBack) {
        String url = Urls.notificationReadUrl();
        HashMap<String, String> params = new HashMap<>();
        params.put("status", status);
        params.put("alert_id", alertID);
        params.put("token", AppData.getUserToken());
        post(url, params, callBack, GeneralModel.getInstance(), false);
    }

    /**
     * Any value other than all or read, ignoring case and including an empty string, maps to the
     * unread instance. A null type throws NullPointerException.
     */
    public static NotificationModel getModel(String type) {
        if (type.equalsIgnoreCase(TYPE_ALL_NOTIFICATION))
            return NotificationModel.getallInstance();
        else if (type.equalsIgnoreCase(TYPE_READ_NOTIFICATION))
            return NotificationModel.getReadInstance();
        else
            return NotificationModel.getUnReadInstance();
    }

    public void notificationSnooze(HashMap<String, String> params, CallBack callBack, boolean isProgress) {
        // The caller's map is posted unchanged. Unlike changeStatus, no token is added here.
        String url = Urls.notificationSnoozeUrl();
        post(url, params, callBack, GeneralModel.getInstance(), isProgress);
    }

    public void getInviteDetail(String inviteId, CallBack callBack, boolean isProgress){
        String url = Urls.getInviteDetailUrl();
        url = String.format(url,inviteId, AppData.getUserToken());
        get(url,callBack, InviteDataModel.getInstance(),isProgress);
    }

    public void performInvite(String inviteId, String status, CallBack callBack, boolean isProgress){
        String url = Urls.getInviteUrl();
        // The token goes in the URL, while status and id go in the form body. The response goes to
        // UpdateInviteDataModel.
        url = String.format(url,AppData.getUserToken());
        HashMap<String, String> params = new HashMap<>();
        params.put("status", status);
        params.put("id", inviteId);
        post(url, params, callBack, UpdateInviteDataModel.getInstance(), isProgress);
    }

    public void markAllNotificationsAsRead(CallBack callBack,boolean isProgress){
        String url = Urls.getMarkNotificationReadUrl();
        url = String.format(url,AppData.getUserToken());
        // An empty map is posted because the token in the URL is the only input.
        HashMap<String,String> hashMap = new HashMap<>();
        post(url,hashMap,callBack, GeneralModel.getInstance(),isProgress);
    }
}
