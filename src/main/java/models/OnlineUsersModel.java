/*
 * Holds one shared list of users parsed from a reply's online_users key. It is created lazily,
 * replaced with setList and dropped on clear-data.
 */
package models;

import activities.BaseActivity;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import listener.ClearAllModelsListener;

public class OnlineUsersModel implements ClearAllModelsListener {

    public class Response {

        @SerializedName("msg")
        public String msg;

        /**
         * Pre-created with an empty user list, so a fresh instance reads as no users rather than
         * null.
         */
        @SerializedName("data")
        public Data data = new Data();

    }

    public class Data {

        @SerializedName("online_users")
        public ArrayList<User> onlineUsers = new ArrayList<>();

    }

    public class User {

        public String fname;
        public String lname;
        public String user_type;
        public String specialty;
        public String uuid;
        public String username;
        public String facility;
    }

    private static OnlineUsersModel _obj;
    public Response response = new Response();

    /**
     * Public, so instances can be built outside getInstance; each one still registers itself with
     * BaseActivity.
     */
    public OnlineUsersModel() {
        BaseActivity.addClearDataListener(this);
    }

    public static OnlineUsersModel getInstance() {
        if (_obj == null) {
            _obj = new OnlineUsersModel();
        }

        return _obj;
    }
    @Override
    public boolean onClearData() {
        _obj = null;
        return true;
    }

    public void setList(OnlineUsersModel obj) {
        _obj = obj;
    }
}
