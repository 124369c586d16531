/*
 * Keeps one shared support-contact list parsed from a server response, nested as response, then
 * data, then support, then the contact list. getInstance creates the shared object on demand,
 * setList swaps in a parsed one, and onClearData drops it. Each level of a newly built instance
 * starts from a non-null default, so an empty instance can be read down the chain without nulls.
 * Each contact carries its phones in a ContactPhoneModel.
 */
package fragments.CCM.support.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import listener.ClearAllModelsListener;

import util.utilities.listAdapterUtil.ListUtil;

public class SupportListModel implements ClearAllModelsListener {

    private static SupportListModel instance = null;
    public Response response = new Response();


    public static SupportListModel getInstance() {
        if (instance == null) {
            instance = new SupportListModel();
        }
        return instance;
    }

    /**
     * Later getInstance calls, including the one in isContactsDataValid, read obj rather than the
     * object this was called on.
     */
    public void setList(SupportListModel obj) {
        instance = obj;
    }

    /**
     * Drops the shared instance and reports true. The next getInstance builds an empty one.
     */
    @Override
    public boolean onClearData() {
        instance = null;
        return true;
    }


    /**
     * Walks the chain from the shared instance and returns false as soon as data or support is
     * null, instead of throwing. Only then is the contact list handed to ListUtil.
     */
    public boolean isContactsDataValid() {
        return getInstance().response.data != null && getInstance().response.data.support != null &&
                ListUtil.isValidList(getInstance().response.data.support.contactList);
    }

    public class Response {

        public Data data = new Data();
        public String code;
        @SerializedName("msg")
        public String message;

    }

    public class Data {

        public Support support = new Support();
    }

    public class Support {
        /**
         * The JSON key contact is read into contactList.
         */
        @SerializedName("contact")
        public ArrayList<Contact> contactList = new ArrayList<>();
    }

    public class Contact {
        public String organization;
        @SerializedName("date_of_birth")
        public String dob;
        @SerializedName("poa_title")
        public String poaTitle;
        @SerializedName("address_type_title")
        public String addressTypeTitle;
        public String zip;
        public String active;
        public String email;
        @SerializedName("address_type")
        public String addressType;
        @SerializedName("address_line2")
        public String addressLine2;
        @SerializedName("supported_from")
        public String supportedFrom;
        @SerializedName("address_line1")
        public String addressLine1;
        public String poa;
        @SerializedName("supported_to")
        public String supportedTo;
        public String state;
        public String title;
        @SerializedName("support_contact")
        public String supportContact;
        public String pid;
        public String suffix;
        public String id;
        public String fax;
        /**
         * Phones are nested as their own object holding the home, mobile, work and work-extension
         * numbers, not as flat fields like fax.
         */
        public ContactPhoneModel phone = new ContactPhoneModel();
        public String country;
        public String city;
        @SerializedName("lname")
        public String lName;
        @SerializedName("mname")
        public String mName;
        @SerializedName("fname")
        public String fName;
        public String created;
        @SerializedName("relationship_title")
        public String relationshipTitle;
        @SerializedName("created_by")
        public String createdBy;
        public String relationship;
    }
}
