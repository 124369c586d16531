/*
 * Loads and caches frequency option lists for medication, infusion, lab and nrgorders entries.
 * loadFrequencyList asks BaseService for them only when the medication list is missing, the reply
 * arrives in frequencyCallBack, which stores it as the shared instance, and getFrequencyList hands
 * out the list for a type. The shared instance is dropped on clear-data, so the next load call
 * fetches again.
 */
package models;

import activities.BaseActivity;

import android.app.Activity;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import listener.ClearAllModelsListener;

import services.BaseService;
import services.CallBack;

import util.utilities.AppData;
import util.utilities.Constants;
import util.utilities.Urls;

public class Frequency implements ClearAllModelsListener {

    public static String ID = "id";
    public static String NAME = "name";

    public static final String MEDICATION = "medication";
    public static final String INFUSION = "infusion";
    public static final String LAB = "lab";
    public static final String NRGORDERS = "nrgorders";

    private static Frequency instance;

    public Response response = new Response();

    private CallBack mFormCallBack = null;

    private Frequency() {
        BaseActivity.addClearDataListener(this);
    }

    public static Frequency getInstance() {
        if (instance == null) {
            instance = new Frequency();
        }
        return instance;
    }

    @Override
    public boolean onClearData() {
        instance = null;
        return true;
    }

    public void setFrequencyList(Frequency _obj) {
        instance = _obj;
    }

    public void loadFrequencyList(Activity activity) {
        if (getInstance().response.data == null || getInstance().response.data.medication == null) {
            // The URL is the frequency endpoint followed by the user's token, and getInstance() is
            // handed to the service with the callback. CallBack names frequencyCallBack by string,
            // so renaming that method means changing this string too.
            new BaseService(activity).get(Urls.frequencyUrl() + AppData.getUserToken(),
                    mFormCallBack = new CallBack(this, "frequencyCallBack"), getInstance(), false);
        }
    }

    public void frequencyCallBack(Object caller, Object response) {
        // The reply is cast to Frequency and becomes the shared instance, so later getInstance
        // calls see the fetched lists.
        getInstance().setFrequencyList((Frequency) response);
        // Releases the callback reference held since the request and resets the shared
        // service-called flag.
        mFormCallBack = null;
        Constants.isDataServiceCalled = false;
    }

    public ArrayList<ListData> getFrequencyList(String type) {
        // type must be non-null and is matched ignoring case, so "LAB" returns the lab list. The
        // returned list is the cached one itself, so changes made by callers alter it.
        if (type.equalsIgnoreCase(MEDICATION)) {
            if (getInstance().response.data != null && getInstance().response.data.medication != null) {
                return getInstance().response.data.medication;
            }
        } else if (type.equalsIgnoreCase(INFUSION)) {
            if (getInstance().response.data != null && getInstance().response.data.infusion != null) {
                return getInstance().response.data.infusion;
            }
        } else if (type.equalsIgnoreCase(LAB)) {
            if (getInstance().response.data != null && getInstance().response.data.lab != null) {
                return getInstance().response.data.lab;
            }
        } else if (type.equalsIgnoreCase(NRGORDERS)) {
            if (getInstance().response.data != null && getInstance().response.data.nrgorders != null) {
                return getInstance().response.data.nrgorders;
            }
        }

        // Unknown types and missing lists both give a new empty list, never null.
        return new ArrayList<>();
    }

    public class Response {
        public String code;
        @SerializedName("msg")
        public String message;
        public Data data;
    }

    public class Data {
        public ArrayList<ListData> medication;
        public ArrayList<ListData> infusion;
        public ArrayList<ListData> lab;
        public ArrayList<ListData> nrgorders;
    }

    public static class ListData {
        public String id;
        public String name;
    }
}
