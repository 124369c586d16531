/*
 * Holds two lazily created shared AddressBookModel objects, one for the full address book and one
 * for favorites, each wrapping a parsed response whose data is a list of AddressBook entries.
 * setList and setListFavorite swap in a newly parsed object and mark it loaded. onClearData drops
 * both, so the next getInstance call yields an empty, unloaded object.
 */
package fragments.Fax.models;

import activities.BaseActivity;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import listener.ClearAllModelsListener;

import util.utilities.listAdapterUtil.ListUtil;

public class AddressBookModel implements ClearAllModelsListener{


    private static AddressBookModel _obj=null;
    private static AddressBookModel _objFavorite = null;

    public Response response = new Response();
    public boolean isServiceDataLoaded;



    public AddressBookModel() {
        // Every instance registers itself for the app-wide clear-data pass, including each one
        // that getInstance creates.
        BaseActivity.addClearDataListener(this);
    }

    public static  AddressBookModel getInstance(){
        if(_obj==null){
            _obj = new AddressBookModel();
        }
        return _obj;
    }

    public static  AddressBookModel getInstanceFavorites(){
        if(_objFavorite==null){
            _objFavorite = new AddressBookModel();
        }
        return _objFavorite;
    }

    /**
     * Replaces the shared object with the argument; the receiver itself is left unchanged.
     */
    public void setList(AddressBookModel object){
        _obj=object;
        object.isServiceDataLoaded = true;
    }


    public void setListFavorite(AddressBookModel object){
        _objFavorite=object;
        object.isServiceDataLoaded = true;
    }


    @Override
    public boolean onClearData() {
        isServiceDataLoaded = false;
        if(_obj!=null){
            _obj = null;
        }

        if(_objFavorite!=null){
            _objFavorite = null;
        }
        return true;
    }


    public boolean isValidData(){
        return ListUtil.isValidList(response.data);
    }


    public static class Response{
        @SerializedName("code")
        public String code;
        @SerializedName("data")
        public ArrayList<AddressBook> data;
        @SerializedName("msg")
        public String message;

    }

}
