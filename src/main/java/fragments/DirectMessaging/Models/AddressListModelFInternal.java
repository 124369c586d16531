/*
 * Process-wide cache of internal address-book entries, for a response whose data field is the
 * entry list itself. getInstance creates the cache lazily, setList swaps in a parsed response, and
 * append adds another response's entries. onClearData, registered with BaseActivity when the
 * object is built, drops the cache. Lookups read the static instance, not the receiver, and return
 * null or a fresh empty list when no entries exist.
 */
package fragments.DirectMessaging.Models;

import activities.BaseActivity;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

import listener.ClearAllModelsListener;

import util.utilities.listAdapterUtil.ListUtil;

public class AddressListModelFInternal implements Serializable, ClearAllModelsListener {
    public Response response = new Response();
    private static AddressListModelFInternal instance;

    public class Response implements Serializable{
        public String code;
        @SerializedName("msg")
        public String message;
        public ArrayList<AddressBookModel> data;
    }

    public class Data implements Serializable {
        @SerializedName("AddressBook")
        public ArrayList<AddressBookModel> addressBook;

        public Data() {
            addressBook = new ArrayList<>();
        }
    }

    public AddressListModelFInternal() {
        BaseActivity.addClearDataListener(this);
    }

    public static AddressListModelFInternal getInstance() {
        if (instance == null)
            instance = new AddressListModelFInternal();
        return instance;
    }

    public void setList(AddressListModelFInternal mList){
        instance = mList;
    }

    public void append(AddressListModelFInternal obj) {
        instance.response.data.addAll(obj.response.data);
    }

    @Override
    public boolean onClearData() {
        instance = null;
        return true;
    }

    public AddressBookModel getAddress(int position){
        // Returns null when there is no data or when position is at or past the end of the list.
        if (isValidData() && position < getAddressList().size()) return getAddressList().get(position);
        return null;
    }

    public boolean isValidData() {
        return instance.response != null && ListUtil.isValidList(instance.response.data);
    }

    public ArrayList<AddressBookModel> getAddressList() {
        return isValidData() ? instance.response.data :  new ArrayList<>();
    }
}
