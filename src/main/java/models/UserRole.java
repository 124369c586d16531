/*
 * Loads and caches the care-team role list and splits it into top-level roles and the sub-roles of
 * a given parent. loadUserRoleList asks the server only when no roles are cached. By default the
 * reply reaches roleListCallBack, which installs it through setUserRoleList and marks the data as
 * loaded. onClearData resets that flag and drops the instance, so the next load fetches again.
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
import util.utilities.Constants;
import util.utilities.Urls;
import util.utilities.listAdapterUtil.ListUtil;

public class UserRole implements ClearAllModelsListener {

    private static UserRole instance;
    public Response response;
    /**
     * Set true whenever a role list is installed through setUserRoleList and false on clear.
     */
    public boolean isServiceDataLoaded;

    private UserRole() {
        response = new Response();
        BaseActivity.addClearDataListener(this);
    }

    public static UserRole getInstance() {
        if (instance == null)
            instance = new UserRole();

        return instance;
    }

    @Override
    public boolean onClearData() {
        instance.isServiceDataLoaded = false;
        instance = null;
        return true;
    }

    public void setUserRoleList(UserRole _obj) {
        instance = _obj;
        // The flag is set on the newly installed object, so it is true on whatever getInstance
        // returns next.
        instance.isServiceDataLoaded = true;
    }

    public void loadUserRoleList(Activity context, Fragment fragment, String callBack) {
        if (!getInstance().isValidData()) {
            BaseService services = new BaseService(context);
            CallBack call;
            // Without a fragment, the reply comes back to this object's roleListCallBack. With a
            // fragment, it goes to the named method on the fragment instead.
            if (fragment == null) {
                call = new CallBack(this, "roleListCallBack");
            } else {
                call = new CallBack(fragment, callBack);
            }

            // The user's token is appended to the role list URL. getInstance is passed along, and
            // roleListCallBack later casts the delivered data to UserRole before installing it.
            services.get(Urls.roleListUrl() + AppData.getUserToken(), call, getInstance(), false);
        }

    }

    public void roleListCallBack(Object caller, Object dataClass) {
        getInstance().setUserRoleList((UserRole) dataClass);
        // Clears the shared Constants.isDataServiceCalled flag once the role list has arrived.
        Constants.isDataServiceCalled = false;
    }

    private boolean isValidData() {
        return ListUtil.isValidList(getInstance().response.data);
    }

    public static ArrayList<CareTeamRole> getCareTeamRoleList() {
        ArrayList<CareTeamRole> array = new ArrayList<>();
        if (getInstance().response.data != null && !getInstance().response.data.isEmpty()) {

            for (CareTeamRole data : getInstance().response.data) {
                // Top-level roles are the ones whose parent_id is "0". Null entries are skipped.
                if (data != null && data.parent_id.equalsIgnoreCase("0")) {
                    array.add(data);
                }
            }
        }
        return array;
    }

    public static ArrayList<CareTeamRole> getCareTeamSubRoleList(String parentRoleId) {
        ArrayList<CareTeamRole> array = new ArrayList<>();
        if (getInstance().isValidData()) {
            for (CareTeamRole data : getInstance().response.data) {
                // Compares parent_id to the given id without regard to case, so passing a role's
                // id yields its children.
                if (data.parent_id.equalsIgnoreCase(parentRoleId)) {
                    array.add(data);
                }
            }
        }
        return array;
    }

    public static class Response {
        public String code;
        @SerializedName("msg")
        public String message;
        public ArrayList<CareTeamRole> data;
    }

    public static class CareTeamRole {
        public String id;
        public String parent_id;
        public String title;

    }
}
