/*
 * Caches the complaint listing response as a lazily created singleton that BaseActivity can clear.
 * onClearData drops the static reference, so the next getInstance call builds an empty one. The
 * response object exists from construction, but its dataList stays null until it is filled.
 */
package fragments.Complaints.models;

import activities.BaseActivity;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import listener.ClearAllModelsListener;

import util.utilities.listAdapterUtil.ListUtil;

public class ComplaintListingModel implements ClearAllModelsListener {
    private static ComplaintListingModel instance;
    private static final long serialVersionUID = 1L;

    public Response response = new Response();
    public boolean isServiceDataLoaded;


    private ComplaintListingModel() {
        super();
        BaseActivity.addClearDataListener(this);
    }

    public static ComplaintListingModel getInstance() {
        if (instance == null) {
            instance = new ComplaintListingModel();
        }
        return instance;
    }

    public boolean onClearData() {
        instance = null;
        return true;
    }

    public void setList(ComplaintListingModel obj) {
        instance = obj;
    }

    /**
     * Reads through getInstance, so it checks the current shared model, which after a clear or
     * setList need not be this object.
     */
    public boolean isDataValid() {
        return ListUtil.isValidArrayList(getInstance().response.dataList);
    }


    public class Response {
        public String code;
        @SerializedName("msg")
        public String message;
        @SerializedName("data")
        public ArrayList<ComplaintListItem> dataList;

    }
}
