/*
 * Shares the unread voice message and missed call counts through one lazily created instance.
 * setList replaces it with a parsed response and onClearData drops it. isDataValid reads
 * getInstance rather than this object, so calling it on any instance reports on the shared one.
 */
package fragments.VoiceMessage.models;

import activities.BaseActivity;

import com.google.gson.annotations.SerializedName;

import listener.ClearAllModelsListener;

/**
 * Singleton for the voice message and missed call badge counts shown in the drawer and on the
 * voice message tabs.
 */
public class NotificationsCounterModel implements ClearAllModelsListener {

    private static NotificationsCounterModel instance;

    public Response response = new Response();

    public NotificationsCounterModel() {
        // Registration happens for every instance, including each parsed response passed to
        // setList.
        BaseActivity.addClearDataListener(this);
    }

    public static NotificationsCounterModel getInstance() {
        if (instance == null) {
            instance = new NotificationsCounterModel();
        }
        return instance;
    }

    /**
     * obj becomes the shared instance.
     */
    public void setList(NotificationsCounterModel obj) {
        instance = obj;
    }

    public boolean isDataValid() {
        // On a cleared singleton getInstance builds a new one whose data is an empty Data, so this
        // returns true with every count 0.
        return getInstance().response != null && getInstance().response.data != null;
    }

    @Override
    public boolean onClearData() {
        instance = null;
        return true;
    }

    public static class Response {
        @SerializedName("code")
        public String code;
        @SerializedName("msg")
        public String message;

        public Data data = new Data();
    }

    public static class Data {
        /**
         * A count missing from the JSON stays at the int default of 0.
         */
        public int prvUnreadCount;
        public int practiseTotalUnreadCount;
        public int practiseUrgentCount;
        public int practiseNonUrgentCount;
        public int missedCallCount;
    }
}
