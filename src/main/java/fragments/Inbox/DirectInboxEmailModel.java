/*
 * Models the direct-inbox email list response as a shared singleton that is reset with the app's
 * other models. Response maps msg and code, and its data list holds entries with an id, names,
 * email and creation time. getInstance creates the model lazily, setList replaces it and
 * onClearData discards it.
 */
package fragments.Inbox;

import activities.BaseActivity;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import listener.ClearAllModelsListener;

public class DirectInboxEmailModel implements ClearAllModelsListener {

    private static DirectInboxEmailModel _obj;
    public Response response = new Response();

    public static DirectInboxEmailModel getInstance() {
        if (_obj == null) {
            _obj = new DirectInboxEmailModel();
        }
        return _obj;
    }

    public DirectInboxEmailModel() {
        // Every instance enrols itself in BaseActivity's clear-data listeners.
        BaseActivity.addClearDataListener(this);
    }

    public void setList(DirectInboxEmailModel obj) {
        _obj = obj;
    }

    @Override
    public boolean onClearData() {
        // The next getInstance after a clear creates a model with an empty data list.
        _obj = null;
        return true;
    }

    public class Response {
        @SerializedName("msg")
        public String message;

        @SerializedName("code")
        public String code;
        public ArrayList<DirectEmailModel> data = new ArrayList<>();
    }

    public class DirectEmailModel {
        public String id;
        /**
         * The server's "fname" and "lname" keys map to the firstName and lastName fields.
         */
        @SerializedName("fname")
        public String firstName;
        @SerializedName("lname")
        public String lastName;
        public String email;
        public String created;
    }
}
