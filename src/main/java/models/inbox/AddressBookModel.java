/*
 * Holds the address book reply, a code, a message and a list of email entries each with id, email
 * and date, in a shared instance, with the msg key mapped to message through SerializedName. Each
 * new instance registers itself with BaseActivity as a clear-data listener, and onClearData drops
 * the shared instance so getInstance builds a new one.
 */
package models.inbox;

import activities.BaseActivity;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

import listener.ClearAllModelsListener;

public class AddressBookModel implements Serializable, ClearAllModelsListener {
    public Response response = new Response();
    private static AddressBookModel _obj;
    private static final long serialVersionUID = 1L;

    public AddressBookModel() {
        BaseActivity.addClearDataListener(this);
    }



    public static AddressBookModel getInstance() {
        if (_obj == null)
            _obj = new AddressBookModel();
        return _obj;
    }

    /**
     * Despite being an instance method, it replaces the shared instance with obj and leaves the
     * receiver unchanged.
     */
    public void setList(AddressBookModel obj) {
        _obj = obj;
    }



    public static class EmailData implements Serializable {
        public String id;
        public String email;
        public String date;
        private static final long serialVersionUID = 1L;
    }
    public class Response implements Serializable {
        @SerializedName("code")
        public String code;
        @SerializedName("msg")
        public String message;
        public ArrayList<EmailData> data = new ArrayList<EmailData>();
    }

    @Override
    public boolean onClearData() {
        _obj = null;
        return true;
    }
}
