/*
 * Holds one app-wide copy of the badge-count reply parsed from JSON. getInstance creates it on
 * first use, and it is dropped when BaseActivity's clear-data listeners fire. Callers swap in a
 * freshly parsed object with setBadgeData and read the counters from response.data after checking
 * hasNotifications.
 */
package models;

import activities.BaseActivity;

import com.google.gson.annotations.SerializedName;

import listener.ClearAllModelsListener;

import util.utilities.volley.ServiceUtil;

public class NotificationBadge implements ClearAllModelsListener {

    private static NotificationBadge instance;

    /**
     * Starts as an empty Response whose data is null, so hasNotifications stays false until a
     * parsed reply is stored.
     */
    public NotificationBadge.Response response = new Response();

    private NotificationBadge() {
        BaseActivity.addClearDataListener(this);
    }

    public static NotificationBadge getInstance() {
        if (instance == null) {
            instance = new NotificationBadge();
        }
        return instance;
    }

    @Override
    public boolean onClearData() {
        instance = null;
        return true;
    }

    public static class Response {
        public Data data;
        public String code;

        @SerializedName("msg")
        public String message;
    }

    public static class Data {

        public int prescription_badge;
        public int labreports_badge;
        public int alert_badge;
        public int appointment_badge;
        public int total_badge;
        public int message_badge;
        public int documents_badge;

        @SerializedName("erx_total_badge")
        public int eRxCount;

        @SerializedName("direct_messaging_unread_badge")
        public int directMsgUnreadCount;
    }

    /**
     * Reads the shared singleton, not this object, and needs both a data block and a code that
     * ServiceUtil.isValidCode accepts.
     */
    public boolean hasNotifications(){
        return getInstance().response.data != null &&
                ServiceUtil.isValidCode(getInstance().response.code);
    }

    /**
     * Replaces the shared instance with obj; the receiver's own fields are not changed.
     */
    public void setBadgeData(NotificationBadge obj) {
        instance = obj;
    }
}
