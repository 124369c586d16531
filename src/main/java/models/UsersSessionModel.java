/*
 * Holds the list of the user's sessions, each with its device token, IP and last activity. It is a
 * lazily created shared instance that setList replaces and onClearData discards.
 */
package models;

import activities.BaseActivity;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import listener.ClearAllModelsListener;

public class UsersSessionModel implements ClearAllModelsListener {

    private static UsersSessionModel _instance;
    public Response response;


    private UsersSessionModel() {
        response = new Response();
         // Registering here lets the app-wide clear reset this shared instance.
         BaseActivity.addClearDataListener(this);
    }

    public static UsersSessionModel getInstance() {
        if (_instance == null)
            _instance = new UsersSessionModel();

        return _instance;
    }

    public void setList(UsersSessionModel _obj) {
        UsersSessionModel._instance = _obj;
    }

    @Override
    public boolean onClearData() {
        _instance = null;
        return true;
    }

    public boolean isValidData() {
        // Reads the current instance, not the receiver. A fresh instance has an empty list, so it
        // is reported invalid.
        return getInstance().response.data != null && !getInstance().response.data.isEmpty();
    }

    public class Response {
        public String code;
        @SerializedName("msg")
        public String message;
        public ArrayList<Data> data;

        public Response() {
            // The empty default list keeps data non-null on a new instance.
            data = new ArrayList<>();
        }
    }

    public class Data {
        public String created_at;
        public String device_token;
        public String ip;
        public String last_active;
        public String token;
        public String user_id;
        public String username;
    }
}
