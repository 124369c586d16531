/*
 * Lazily created singleton holding the result of setting a reminder, where data wraps a
 * ScheduledReminder under "ScheduledNotification". Instances register for clear-data callbacks.
 * setList swaps in the parsed response, and onClearData blanks code and message before dropping
 * the shared instance.
 */
package fragments.Fax.models;

import activities.BaseActivity;

import com.google.gson.annotations.SerializedName;

import listener.ClearAllModelsListener;

public class ReminderSetCallbackModel implements ClearAllModelsListener {

    private static ReminderSetCallbackModel _obj;

    public Response response = new Response();

    public ReminderSetCallbackModel() {
        BaseActivity.addClearDataListener(this);
    }

    public static ReminderSetCallbackModel getInstance() {
        if (_obj == null) {
            _obj = new ReminderSetCallbackModel();
        }

        return _obj;
    }

    public void setList(ReminderSetCallbackModel _inboxReminderModel) {
        _obj = _inboxReminderModel;
    }

    /**
     * Writes through _obj rather than this, so the shared instance must be set when this runs.
     * Anyone still holding that object sees the blanked code and message.
     */
    @Override
    public boolean onClearData() {
        _obj.response.code = "";
        _obj.response.message = "";
        _obj = null;
        return true;
    }

    /**
     * data has no initializer, so a fresh instance reports false until a parsed response with a
     * reminder is set.
     */
    public boolean isValidData() {

        return (getInstance().response.data != null && getInstance().response.data.scheduledReminder != null);
    }


    public class Response {

        @SerializedName("code")
        public String code;
        @SerializedName("msg")
        public String message;
        public Data data;
    }

    public class Data {
        @SerializedName("ScheduledNotification")
        public ScheduledReminder scheduledReminder;
    }
}
