/*
 * Holds the shared list of organizations from a JSON response, with Gson mapping data to
 * organizationList. getInstance creates the instance lazily, and setList replaces it with a parsed
 * object. onClearData blanks the code and message, drops the instance and returns false. The list
 * starts empty, not null, on a freshly built instance.
 */
package fragments.Hospice.models;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import listener.ClearAllModelsListener;

import util.utilities.listAdapterUtil.ListUtil;

public class HospiceOrganizationModel implements ClearAllModelsListener {
    private static HospiceOrganizationModel instance;
    public Response response = new Response();


    public static HospiceOrganizationModel getInstance() {
        if (instance == null) {
            instance = new HospiceOrganizationModel();
        }
        return instance;
    }



    public void setList(HospiceOrganizationModel obj) {
        instance = obj;
    }

    @Override
    public boolean onClearData() {
        instance.response.code = "";
        instance.response.message = "";
        instance = null;
        return false;
    }

    /**
     * Inserts at index 0, so a newly added organization comes first in the list.
     */
    public void addOrg(Organization org){
        getInstance().response.organizationList.add(0,org);
    }

    /**
     * Validity is decided by ListUtil.isValidArrayList on the current singleton's list.
     */
    public boolean isOrganizationDataValid() {
        return ListUtil.isValidArrayList(getInstance().response.organizationList);
    }

    public class Response {
        public String code;
        public String message;
        @SerializedName("data")
        public ArrayList<Organization> organizationList = new ArrayList<>();
    }
}
