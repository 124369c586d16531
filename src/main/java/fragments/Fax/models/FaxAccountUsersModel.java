/*
 * Keeps the latest users-of-fax-account response in a shared instance. setList installs a parsed
 * model, and onClearData drops it. The validity check reads the user list of whatever shared
 * instance is current.
 */
package fragments.Fax.models;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import listener.ClearAllModelsListener;

import models.BaseModel;
import models.Provider;

import util.utilities.DataUtil;
import util.utilities.TextUtils;
import util.utilities.listAdapterUtil.ListUtil;

public class FaxAccountUsersModel extends BaseModel implements ClearAllModelsListener {

    private static FaxAccountUsersModel _obj;

    public Response response = new Response();

    public static class Response {
        public String code;
        @SerializedName("msg")
        public String message;
        @SerializedName("data")
        public ArrayList<Provider> userList;
    }

    public static FaxAccountUsersModel getInstance() {
        if (_obj == null) {
            _obj = new FaxAccountUsersModel();
        }
        return _obj;
    }

    public void setList(FaxAccountUsersModel obj) {
        _obj = obj;
    }

    @Override
    public boolean onClearData() {
        if (_obj != null) {
            _obj = null;
        }
        return true;
    }

    /**
     * Reads the shared instance rather than this, so it reflects whatever setList last installed.
     */
    public boolean isValidUserData() {
        return ListUtil.isValidArrayList(getInstance().response.userList);
    }

    /**
     * True only when userId is non-blank, the selection has entries and one of them has a matching
     * "id", so a blank id never counts as added.
     */
    public boolean isAlreadyAdded(ArrayList<Provider> selectedUserList, String userId) {
        return TextUtils.isTextValid(userId)
                && ListUtil.isValidList(selectedUserList)
                && DataUtil.getObjByKV(selectedUserList, "id", userId) != null;
    }
}
