/*
 * Caches the process-wide list of care team roles, each with an id, title, notes and active flag.
 * loadUserRoleList requests the list only while none is cached, and setUserRoleList installs the
 * parsed result and marks it loaded. onClearData clears the flag on the current instance before
 * dropping it, so the next getInstance starts unloaded.
 */
package models;

import activities.BaseActivity;

import android.app.Activity;

import androidx.fragment.app.Fragment;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import listener.ClearAllModelsListener;

import services.BaseService;
import services.CallBack;

import util.utilities.AppData;
import util.utilities.Urls;

public class NewUserRole implements ClearAllModelsListener {

    /******************************************
     * Instance
     ******************************************/
    private static NewUserRole _instance;
    public Response response = new Response();
    public boolean isServiceDataLoaded;

    private NewUserRole() {
        BaseActivity.addClearDataListener(this);
    }

    public static NewUserRole getInstance() {
        if (_instance == null)
            _instance = new NewUserRole();
        return _instance;
    }

    @Override
    public boolean onClearData() {
        // The flag is cleared on the old object first, so code still holding that object sees it
        // as unloaded.
        _instance.isServiceDataLoaded = false;
        _instance = null;
        return true;
    }

    public void setUserRoleList(NewUserRole _obj) {
        _instance = _obj;
        // Sets the flag on the incoming object, which is now the shared instance.
        _obj.isServiceDataLoaded = true;
    }

    public void loadUserRoleList(final Activity context,
                                 final Fragment fragment, final String methodName) {
        /* Load UserRole list */
        if (getInstance().response.data == null
                || getInstance().response.data.isEmpty()) {
            BaseService service = new BaseService(context);
            // The URL template receives an empty string first and the user token second.
            service.get(String.format(Urls.newRoleListUrl(), "",
                    AppData.getUserToken()),
                    new CallBack(fragment, methodName), getInstance(), false);
        }
    }

    /**
     * |***************************************************************
     * | PUBLIC DATA CATEGORY
     * |***************************************************************
     */
    public boolean isDataValid() {
        return (getInstance().response.data != null && !getInstance().response.data
                .isEmpty());
    }

    /****************************************************
     * Response Data
     ****************************************************/
    public class Response {
        public String code;

        @SerializedName("msg")
        public String message;
        public ArrayList<CareTeamRole> data;

    }// Response Ends

    public class CareTeamRole {

        public String id;
        public String title;
        public String notes;
        public String active;

    }
}
