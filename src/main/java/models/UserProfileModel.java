/*
 * Holds the editable profile fields of the user as a lazily created shared instance. getInstance
 * reaches it, setList replaces it and onClearData discards it. The constructor is private and
 * registers each instance for the app-wide clear.
 */
package models;

import activities.BaseActivity;

import com.google.gson.annotations.SerializedName;

import listener.ClearAllModelsListener;

public class UserProfileModel implements ClearAllModelsListener {

    private static UserProfileModel _obj;
    public UserProfileModel.Response response;

    private UserProfileModel() {
        response = new UserProfileModel.Response();
        BaseActivity.addClearDataListener(this);
    }

    public static UserProfileModel getInstance() {
        if (_obj == null)
            _obj = new UserProfileModel();

        return _obj;
    }

    public void setList(UserProfileModel _obj) {
        UserProfileModel._obj = _obj;

    }

    @Override
    public boolean onClearData() {
        _obj = null;
        return true;
    }

    public class Response {
        @SerializedName("code")
        public String code;
        @SerializedName("msg")
        public String message;
        @SerializedName("data")
        public Data data;

        public Response() {
            // Data is pre-built but its UserProfile is not, so userProfileData is null until a
            // response fills it.
            data = new Data();
        }

    }

    public class Data {
        @SerializedName("User")
        public UserProfile userProfileData;

     
    }

    /**
     * The profile fields use the server's JSON key names directly, so no SerializedName is needed.
     */
    public class UserProfile {
        public String city;
        public String email;
        public String fax;
        public String fname;
        public String lname;
        public String mname;
        public String phone;
        public String phone_ext;
        public String phonecell;
        public String state;
        public String street;
        public String suffix;
        public String title;
        public String zip;

    }
}
