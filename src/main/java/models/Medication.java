/*
 * Caches a process-wide list of medication frequency entries, each an id and a name, fetched from
 * the server. getInstance creates the single instance on first use, and loadFrequencyList sends a
 * request only while the cached list is empty. setFrequencyList swaps in the parsed result, and
 * onClearData drops the instance so the next getInstance call starts with an empty list.
 */
package models;

import activities.BaseActivity;

import android.app.Activity;

import androidx.fragment.app.Fragment;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import listener.ClearAllModelsListener;

import services.BaseService;
import services.CallBack;

import util.utilities.AppData;
import util.utilities.Urls;

public class Medication implements ClearAllModelsListener {

    /******************************************
     * Instance
     ******************************************/
    private static Medication _instance;
    public Response response = new Response();

    private Medication() {
        // Registers with BaseActivity so a global clear reaches this instance; each new instance
        // registers again.
        BaseActivity.addClearDataListener(this);
    }

    public static Medication getInstance() {
        if (_instance == null)
            _instance = new Medication();
        return _instance;
    }

    @Override
    public boolean onClearData() {
        // Only the static reference is dropped; callers still holding the old object keep its
        // data.
        _instance = null;
        return true;
    }

    public void setFrequencyList(Medication _obj) {
        _instance = _obj;
    }

    public void loadFrequencyList(final Activity context,
                                  final Fragment fragment, final String methodName) {
        /* Load frequency list */
        if (getInstance().response.data.isEmpty()) {
            BaseService service = new BaseService(context);
            // The user token is appended directly to the frequency URL, and the fragment and
            // method name tell CallBack whom to notify.
            service.get(Urls.frequencyUrl() + AppData.getUserToken(),
                    new CallBack(fragment, methodName), getInstance(), false);
        }
    }

    /**
     * |***************************************************************
     * | PUBLIC DATA CATEGORY
     * |***************************************************************
     */
    public boolean isValidData() {
        return getInstance().response.data != null
                && !getInstance().response.data.isEmpty();
    }

    /****************************************************
     * Response Data
     ****************************************************/
    public class Response {
        public String code;

        @SerializedName("msg")
        public String message;
        public ArrayList<Data> data = new ArrayList<Data>();

    }//Response Ends

    public class Data {

        public String id;
        public String name;
    }//Data Ends

}//Medication Class Ends
