/*
 * Keeps one shared list of external provider records parsed from a server response. getInstance
 * builds the shared object when none exists, setList replaces it with a parsed object, and
 * onClearData drops it. After that, the next getInstance returns a fresh object whose list is
 * empty. Each provider record carries names, contact numbers, an address, a specialty and audit
 * fields, with several JSON keys mapped to camel-case names.
 */
package fragments.CCM.support.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import listener.ClearAllModelsListener;

import util.utilities.listAdapterUtil.ListUtil;

public class SupportExternalProviderModel implements ClearAllModelsListener {

    private static SupportExternalProviderModel instance = null;
    public Response response = new Response();

    public static SupportExternalProviderModel getInstance() {
        if (instance == null) {
            instance = new SupportExternalProviderModel();
        }
        return instance;
    }

    /**
     * Later getInstance calls return obj itself. The object this is called on plays no part beyond
     * that.
     */
    public void setList(SupportExternalProviderModel obj) {
        instance = obj;
    }

    @Override
    public boolean onClearData() {
        instance = null;
        return true;
    }

    /**
     * Checks the list of whatever instance is currently shared, which may not be this one.
     */
    public boolean isProviderDataValid() {
        return ListUtil.isValidList(getInstance().response.data);
    }

    /**
     * Server envelope: a code and a message (from the JSON key msg) wrap the provider list, which
     * starts empty rather than null.
     */
    public class Response {
        public ArrayList<ProviderModel> data = new ArrayList<>();
        public String code;
        @SerializedName("msg")
        public String message;

    }

    public class ProviderModel {
        public String name;
        public String method;
        public String frequency;
        public String phone;
        @SerializedName("phonew1")
        public String phoneW1;
        @SerializedName("work_ext")
        public String workExt;
        @SerializedName("phonecell")
        public String phoneCell;
        public String fax;
        public String email;
        public String ssn;
        public String pid;
        public String uuid;
        @SerializedName("created_by")
        public String createdBy;
        @SerializedName("updated_by")
        public String updatedBy;
        public String created;
        public String updated;
        public String id;
        public String street;
        @SerializedName("streetb")
        public String streetB;
        public String city;
        public String state;
        public String zip;
        /**
         * Notes is typed as Object, so Gson fills it with whatever JSON shape arrives, such as a
         * string, a map or a list.
         */
        public Object notes;
        /**
         * Boxed Boolean, so the field stays null when the response leaves out the key.
         */
        public Boolean active;
        public String npi;
        @SerializedName("fname")
        public String fName;
        @SerializedName("mname")
        public String mName;
        @SerializedName("lname")
        public String lName;
        public String title;
        @SerializedName("specialty_id")
        public String specialtyId;
        @SerializedName("specialty_title")
        public String specialtyTitle;
        public String sex;
        public String suffix;

    }


}
