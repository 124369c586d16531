/*
 * Covers two address-book tasks: parsing a server address-book response into autocomplete
 * suggestions, and picking a phone contact from the device. pickContact starts the system picker
 * with PICK_CONTACT_REQUEST, and the host later passes its activity result to handlePickContent,
 * which reads the chosen row into an AddressBook. The two type checks recognise the directory
 * contact listing strings.
 */
package fragments.Inbox;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;

import androidx.fragment.app.Fragment;

import fragments.Fax.models.AddressBook;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import util.utilities.GsonUtil;
import util.utilities.Logger;
import util.utilities.TextUtils;
import util.utilities.autoCompleteTextUtil.AutoCompleteObject;
import util.utilities.autoCompleteTextUtil.AutoCompleteUtil;
import util.utilities.phoneNumberMask.PhoneNumberMaskUtil;

/**
 * Handles address book contact retrieval, picking of contact and other
 * operations
 */
public class AddressBookUtil {

    /**
     * Shared by pickContact and handlePickContent; a result with any other request code is
     * ignored.
     */
    public static final int PICK_CONTACT_REQUEST = 1958;


    /**
     * Expects an "AddressBook" key whose value is a JSON array, either as text or as an array that
     * converts to text. Each element needs both the ID and EMAIL keys. On any failure the error is
     * logged and the entries parsed before it are returned, so a bad third element yields a list
     * of two.
     */
    public static ArrayList<AutoCompleteObject> getSuggestionList(String response) {
        ArrayList<AutoCompleteObject> list = new ArrayList<>();
        try {
            JSONObject jsonObject = GsonUtil.getObjData(response);
            String addressBookStr = jsonObject.getString("AddressBook");
            JSONArray jsonArray = new JSONArray(addressBookStr);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject addJsonObject = jsonArray.getJSONObject(i);
                // The first argument is passed as null, so suggestions carry only the id and the
                // email.
                AutoCompleteObject obj = AutoCompleteObject.getAutoObject(null, addJsonObject.getString(AutoCompleteUtil.ID), addJsonObject.getString(AutoCompleteUtil.EMAIL));
                list.add(obj);
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
        return list;
    }

    public static boolean isContactListing(String type) {
        // True for "dirContacts" and also for the favourites type "dirContactsFav".
        return TextUtils.areTwoStringEqual(type, "dirContacts") || isFavoriteContacts(type);
    }

    public static boolean isFavoriteContacts(String type) {
        return TextUtils.areTwoStringEqual(type, "dirContactsFav");
    }

    /**
     * This method starts activity for result through pick intent.
     */
    public static void pickContact(Fragment fragment) {
        // A null fragment is skipped without any error.
        if (fragment != null) {
            Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.CommonDataKinds.Phone.CONTENT_URI);
            fragment.startActivityForResult(intent, PICK_CONTACT_REQUEST);
        }
    }

    /**
     * Returns null unless the request code matches, the result is RESULT_OK and data is present.
     * It reads the phone number and display name from the first row of the picked URI. Any
     * exception is printed; if it happens before the AddressBook is created, the result stays
     * null.
     */
    public static AddressBook handlePickContent(Activity activity, int requestCode, int resultCode, Intent data) {
        AddressBook addressBook = null;
        if (requestCode == PICK_CONTACT_REQUEST && resultCode == Activity.RESULT_OK && data != null) {
            try {
                Uri uri = data.getData();
                Cursor c = activity.getContentResolver().query(uri, null, null, null, null);
                c.moveToFirst();
                int column = c.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
                String name = c.getString(c.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
                String number = c.getString(column);
                addressBook = new AddressBook();
                // The raw number is converted to a local US number before it is stored.
                addressBook.phone = PhoneNumberMaskUtil.getLocalUSNumber(number);
                addressBook.name = name;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return addressBook;
    }
}
