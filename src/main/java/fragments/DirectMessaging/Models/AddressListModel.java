/*
 * Process-wide cache of the address book parsed from a response with code, msg and a
 * data.AddressBook list. getInstance creates the cache lazily; setList replaces the cached object,
 * and append adds another response's entries to it. Each new object registers with BaseActivity
 * for clearing, and onClearData drops the cached one so the next getInstance starts afresh. The
 * accessors read the static instance rather than the receiver.
 */
package fragments.DirectMessaging.Models;

import activities.BaseActivity;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

import listener.ClearAllModelsListener;

import util.utilities.listAdapterUtil.ListUtil;

public class AddressListModel implements Serializable, ClearAllModelsListener {
    public Response response = new Response();
    private static AddressListModel instance;

    public class Response implements Serializable{
        public String code;
        @SerializedName("msg")
        public String message;
        public Data data;
    }

    public class Data implements Serializable {
        @SerializedName("AddressBook")
        public ArrayList<AddressBookModel> addressBook;

        public Data() {
            addressBook = new ArrayList<>();
        }
    }

    public AddressListModel() {
        BaseActivity.addClearDataListener(this);
    }

    public static AddressListModel getInstance() {
        if (instance == null)
            instance = new AddressListModel();
        return instance;
    }

    public void setList(AddressListModel mList){
        instance = mList;
    }

    public void append(AddressListModel obj) {
        instance.response.data.addressBook.addAll(obj.response.data.addressBook);
    }

    @Override
    public boolean onClearData() {
        instance = null;
        return true;
    }

    /**
     * Returns null when there is no data or when directionPos is at or past the end of the list.
     */
    public AddressBookModel getAddress(int directionPos){
        if (isValidData() && directionPos < getAddressList().size()) return getAddressList().get(directionPos);
        return null;
    }

    public boolean isValidData() {
        return instance.response.data != null && ListUtil.isValidList(instance.response.data.addressBook);
    }

    public ArrayList<AddressBookModel> getAddressList() {
        // The empty fallback is a new list on each call, so anything added to it is not kept.
        return isValidData() ? instance.response.data.addressBook :  new ArrayList<>();
    }
}
