/*
 * Caches a contact list from a server response in one shared instance, with a self choice that can
 * be placed at its head. setList installs a parsed object and marks it loaded; onClearData marks
 * it unloaded and drops it. getSelfContactOption relies on addSelfOptionToContacts having run
 * first, and getContactObjById looks up entries by id in the same list.
 */
package fragments.Demographic.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

import listener.ClearAllModelsListener;

import util.utilities.TextUtils;
import util.utilities.listAdapterUtil.ListUtil;

public class ContactModel implements Serializable, ClearAllModelsListener {
    private static final long serialVersionUID = 1L;
    private static ContactModel _obj;


    public boolean isServiceDataLoaded;

    public Response response = new Response();


    private ContactModel() {
    }


    public static ContactModel getInstance() {

        if (_obj == null) {
            _obj = new ContactModel();
        }
        return _obj;
    }

    public void setList(ContactModel obj) {
        _obj = obj;
        _obj.isServiceDataLoaded = true;
    }

    @Override
    public boolean onClearData() {
        _obj.isServiceDataLoaded = false;
        _obj = null;
        return true;
    }

    public boolean isDataValid() {
        return ListUtil.isValidArrayList(getInstance().response.data);
    }

    /**
     * When the list is not valid per ListUtil, it is replaced by a new empty list. Then a contact
     * with id "0" and a title built from "self" is put at index 0. Each call adds another such
     * entry, so calling twice puts two at the head.
     */
    public void addSelfOptionToContacts() {
        if (!isDataValid()) {
            getInstance().response.data = new ArrayList<>();
        }
        ContactData data = new ContactData();
        data.title = TextUtils.makeFirstLetterCapitals("self");
        data.id = "0";
        getInstance().response.data.add(0, data);
    }

    public ContactData getSelfContactOption() {
        // Returns whatever sits at index 0, so it is the self entry only after
        // addSelfOptionToContacts has run; data must be non-null and non-empty.
        return getInstance().response.data.get(0);
    }


    /**
     * @param id contact id
     * @return contact object which will get from list based on id, else null
     */

    public ContactData getContactObjById(String id) {
        ContactData contactObj = null;
        if (TextUtils.isTextValid(id)) {
            // Iterates the list without a validity check, so data must be non-null. The first
            // matching id wins, and null comes back for an invalid id or no match.
            for (ContactData contact : getInstance().response.data) {
                if (TextUtils.areTwoStrEqIgnore(contact.id, id)) {
                    contactObj = contact;
                    break;
                }
            }
        }
        return contactObj;
    }


    public class Response {
        @SerializedName("msg")
        public String message;
        @SerializedName("code")
        public String code;
        @SerializedName("data")
        public ArrayList<ContactData> data;
    }

    public class ContactData {
        public String id;
        @SerializedName("fname")
        public String firstName;
        @SerializedName("mname")
        public String middleName;
        @SerializedName("lname")
        public String lastName;
        public String title;
        public String suffix;
        public String firm;
        public String organization;
        public String department;
        public String relationship;
        public String city;
        public String email;
        public String state;
        public String country;
        public String zip;
        @SerializedName("address_line1")
        public String addressLine1;
        @SerializedName("address_line2")
        public String addressLine2;
        @SerializedName("address_type")
        public String addressType;
        public String active;
        @SerializedName("created_by")
        public String createdBy;
        public String pid;
        @SerializedName("support_contact")
        public String supportContact;
        @SerializedName("contact_person")
        public String contactPerson;
        public ContactPhone phone;
        public String created;
        @SerializedName("supported_from")
        public String supportedFrom;
        @SerializedName("supported_to")
        public String supportedTo;

        @Override
        public String toString() {
            return getName();
        }

        /**
         * Joins whichever of the title, first name and last name are valid, putting a leading
         * space before each name. Example: title "Dr", first "Ann", last "Lee" gives "Dr Ann Lee".
         * With no title it gives " Ann Lee", and with none valid it gives "".
         */
        private String getName() {
            String fName = "";
            if (TextUtils.isTextValid(title)) {
                fName = title;
            }
            if (TextUtils.isTextValid(firstName)) {
                fName = fName + " " + firstName;
            }
            if (TextUtils.isTextValid(lastName)) {
                fName = fName + " " + lastName;
            }
            return fName;
        }
    }

    public static class ContactPhone {
        public String home;
    }


}
