/*
 * Holds the shared list of past organization records parsed from the data key of a history
 * response. getInstance creates the instance lazily, and setList replaces it. onClearData blanks
 * the code and message, drops the instance and returns false. Its constructor does not register
 * with BaseActivity. isOrgHValidData tests the current singleton's list with
 * ListUtil.isValidArrayList.
 */
package fragments.Hospice.models;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import listener.ClearAllModelsListener;

import util.utilities.listAdapterUtil.ListUtil;

public class OrgHistoryModel implements ClearAllModelsListener {
    private static OrgHistoryModel instance;
    public Response response = new Response();


    public static OrgHistoryModel getInstance() {
        if (instance == null) {
            instance = new OrgHistoryModel();
        }
        return instance;
    }

    public OrgHistoryModel() {

    }

    @Override
    public boolean onClearData() {
        instance.response.code = "";
        instance.response.message = "";
        instance = null;
        return false;
    }

    public void setList(OrgHistoryModel obj) {
        instance = obj;
    }

    public boolean isOrgHValidData() {
        return ListUtil.isValidArrayList(getInstance().response.organizationList);
    }

    public class Response {
        public String code;
        public String message;
        @SerializedName("data")
        public ArrayList<Organization> organizationList = new ArrayList<>();
    }
}
