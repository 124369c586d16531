/*
 * Holds a feedback conversation, its messages plus status and token, in one shared instance.
 * setList installs a fetched model and marks it loaded, and onClearData drops it when app data is
 * cleared.
 */
package models;

import activities.BaseActivity;

import java.io.Serializable;
import java.util.ArrayList;

import listener.ClearAllModelsListener;

public class FeedbackModel implements ClearAllModelsListener {

    private static FeedbackModel _obj;
    public FeedObject feedback = new FeedObject();
    public String status;
    public String token;
    public boolean isServiceDataLoaded;

    public FeedbackModel() {
        BaseActivity.addClearDataListener(this);
    }

    public static FeedbackModel getInstance() {
        if (_obj == null) {
            _obj = new FeedbackModel();
        }
        return _obj;
    }

    public void setList(FeedbackModel obj) {
        _obj = obj;
        _obj.isServiceDataLoaded = true;
    }

    @Override
    public boolean onClearData() {
        // Clears the flag on this listener object, which need not be the shared one, before
        // dropping the shared reference.
        isServiceDataLoaded = false;
        _obj = null;
        return true;
    }

    public static class FeedObject implements Serializable {
        /**
         * Starts empty, so a fresh model reports no valid data.
         */
        public ArrayList<Message> messages = new ArrayList<>();
        public String created_at;
        public String token;
        public String email;
        public String name;
        public int id;
    }

    public static class Message {
        public String os_version;
        public String subject;
        public String email;
        public String clean_text;
        public String oem;
        public String created_at;
        public String app_id;
        public String model;
        public String name;
        public int id;
        public String token;
        public String text;
    }

    public boolean isValidData() {
        // True only when the shared instance has at least one message.
        return getInstance().feedback.messages != null && !getInstance().feedback.messages.isEmpty();
    }

}
