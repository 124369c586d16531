/*
 * Builds address-book and contact requests and hands each one, with the caller's callback and
 * loader flag, to the inherited get, post or postWithJson helpers. Each URL formats a Urls pattern
 * with the user token from AppData. List calls pass the AddressBookModel instance and writes pass
 * the GeneralModel instance; deletes send a JSON body holding only the id, while saves send the
 * caller's map unchanged.
 */
package fragments.Fax.services;

import android.app.Activity;

import fragments.Fax.models.AddressBookModel;

import java.util.HashMap;

import models.GeneralModel;

import org.json.JSONObject;

import services.BaseService;
import services.CallBack;

import util.utilities.AppData;
import util.utilities.TextUtils;
import util.utilities.Urls;

public class AddressBookService extends BaseService {
    public AddressBookService(Activity context) {
        super(context);
    }

    public void getAddressBookList(CallBack obj, boolean isLoaderRequired){
        String url = String.format(Urls.getAddressBookListUrl(), AppData.getUserToken());
        get(url,obj, AddressBookModel.getInstance(),isLoaderRequired);
    }

    /**
     * Building the body, formatting the URL and posting all sit inside the try, so an exception at
     * any step ends the call quietly, with nothing posted and the callback never handed on.
     */
    public void deleteAddressBook(final String contactId,final CallBack callBack, boolean isLoaderRequired){
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("id", contactId);

            String url = String.format(Urls.deleteAddressBookUrl(), AppData.getUserToken());

            postWithJson(url,jsonObject, callBack, GeneralModel.getInstance(), isLoaderRequired);
        }catch (Exception ex) { }
    }

    public void saveAddressBookContact(HashMap<String,String> requestMap,final CallBack callBack, boolean isLoaderRequired){
        String url = String.format(Urls.saveAddressBookUrl(), AppData.getUserToken());

        post(url,requestMap,callBack, GeneralModel.getInstance(),isLoaderRequired);
    }

    /**
     * The favourite flag reaches the URL as the text returned by TextUtils.getStrForBool, after
     * the token; the response model is shared with getAddressBookList.
     */
    public void getContactList(boolean isLoadFavorite,CallBack obj, boolean isLoaderRequired){
        String url = String.format(Urls.getContactsListUrl(), AppData.getUserToken(), TextUtils.getStrForBool(isLoadFavorite));
        get(url,obj, AddressBookModel.getInstance(),isLoaderRequired);
    }

    public void saveContact(HashMap<String, String> requestMap, final CallBack callBack, boolean isLoaderRequired){
        String url = String.format(Urls.addContactUrl(), AppData.getUserToken());

        post(url,requestMap,callBack, GeneralModel.getInstance(), isLoaderRequired);
    }

    /**
     * Unlike deleteAddressBook, only the put is guarded, so a failed put still posts, with a body
     * that lacks the id.
     */
    public void deleteContact(final String contactId, final CallBack callBack, boolean isLoaderRequired){
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("id", contactId);
        } catch (Exception e) {
        }
        String url = String.format(Urls.deleteContactUrl(), AppData.getUserToken());

        postWithJson(url,jsonObject, callBack, GeneralModel.getInstance(), isLoaderRequired);
    }
}
