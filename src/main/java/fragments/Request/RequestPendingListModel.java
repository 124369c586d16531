/*
 * Caches the pending care giver request list response in one static instance that the service
 * fills and screens read. It registers for clear-data events and drops the cache on them, so the
 * next getInstance creates an empty model.
 */
package fragments.Request;

import activities.BaseActivity;

import com.google.gson.annotations.SerializedName;

import fragments.Demographic.Caregivers.models.CareGiversRequestItemModel;

import java.util.ArrayList;

import listener.ClearAllModelsListener;

/**
 * Model for the pending request list json response.
 */
public class RequestPendingListModel implements ClearAllModelsListener {
    private static RequestPendingListModel _obj = null;

    public Response response = new Response();

    public class Response {
        public String code;
        @SerializedName("msg")
        public String message;
        public ArrayList<CareGiversRequestItemModel> data = new ArrayList<>();
    }

    public RequestPendingListModel() {
        BaseActivity.addClearDataListener(this);
    }

    public static RequestPendingListModel getInstance() {
        if (_obj == null)
            _obj = new RequestPendingListModel();
        return _obj;
    }


    /**
     * Replaces the shared instance; the object this is called on is left unchanged.
     */
    public void setList(RequestPendingListModel pr) {
        _obj = pr;
    }


    @Override
    public boolean onClearData() {
        _obj = null;
        return true;
    }

    /**
     * True only when the shared instance holds at least one request.
     */
    public boolean isValidData() {
        return (getInstance().response.data != null && !getInstance().response.data.isEmpty());
    }


}
