/*
 * Caches the priority key/value list as a lazily created singleton. loadPriorities sends a GET
 * only while the list is null or empty. The reply comes back through priorityCallBack, which
 * installs the parsed object as the singleton and clears the shared Constants.isDataServiceCalled
 * flag. Clearing app data drops the singleton, so the next load fetches again.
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

public class Priority implements ClearAllModelsListener {
    public Response response;
    private static Priority instance;
    private CallBack mFormCallBack = null;

    private Priority() {
        response = new Response();
        BaseActivity.addClearDataListener(Priority.this);
    }

    public static Priority getInstance() {
        if (instance == null) instance = new Priority();
        return instance;
    }

    @Override
    public boolean onClearData() {
        instance = null;
        return true;
    }

    public void setPriorityList(Priority obj) {
        instance = obj;
    }

    public void loadPriorities(Activity context) {
        if (getInstance().response.data == null || getInstance().response.data.isEmpty()) {
            BaseService mBaseService = new BaseService(context);
            // The reply is routed to priorityCallBack by the name given here, so the string and
            // the method name must match.
            mFormCallBack = new CallBack(this, "priorityCallBack");
            mBaseService.get(Urls.priorityUrl() + AppData.getUserToken(), mFormCallBack, getInstance(), false);
        }
    }

    @SuppressWarnings("unused")
    public void priorityCallBack(Object caller, Object response) {
        // The cast expects the service to hand back an object of the type passed to it, which here
        // is a Priority.
        Priority temp = (Priority) response;
        setPriorityList(temp);
        mFormCallBack = null;
        Constants.isDataServiceCalled = false;
    }

    public static class Data {
        public String key;
        public String value;
    }

    public static class Response {
        public String code;
        @SerializedName("msg")
        public String message;
        public ArrayList<Data> data;
    }
}
