/*
 * Holds the snooze list response as one lazily created shared instance. setList swaps in a freshly
 * parsed response and marks it as loaded. onClearData drops the shared instance, so the next
 * getInstance call builds an empty one with a non-null list.
 */
package fragments.Settings.SnoozeNotification.models;

import activities.BaseActivity;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import listener.ClearAllModelsListener;

import util.utilities.listAdapterUtil.ListUtil;

public class SnoozeNotificationModel implements ClearAllModelsListener {
    private static SnoozeNotificationModel _obj;
    public Response response;
    public boolean isServiceDataLoaded;

    public SnoozeNotificationModel() {
        response = new Response();
        BaseActivity.addClearDataListener(this);
    }

    public static SnoozeNotificationModel getInstance() {
        if (_obj == null) {
            _obj = new SnoozeNotificationModel();
        }
        return _obj;
    }

    public void setList(SnoozeNotificationModel obj) {
        _obj = obj;
        // The loaded flag is set on the incoming object, which is now the shared instance.
        _obj.isServiceDataLoaded = true;
    }

    @Override
    public boolean onClearData() {
        // Resets the flag on this object and drops the shared reference, so a stale instance still
        // reports not loaded.
        isServiceDataLoaded = false;
        _obj = null;
        return true;
    }

    /**
     * Checks the shared instance's list, not this object's, and may create a new empty instance if
     * none exists.
     */
    public boolean isValidData() {
        return ListUtil.isValidList(getInstance().response.data);
    }

    public static class Response {
        @SerializedName("msg")
        public String message;

        @SerializedName("code")
        public String code;

        /**
         * Starts as an empty list, so a freshly built instance never has a null data list.
         */
        public ArrayList<SnoozeData> data = new ArrayList<>();
    }
}
