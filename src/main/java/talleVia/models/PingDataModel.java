/*
 * Keeps the latest ping response as a static instance cleared through BaseActivity, and answers
 * from its status whether the call is in progress or completed.
 */
package talleVia.models;

import activities.BaseActivity;

import com.google.gson.annotations.SerializedName;

import listener.ClearAllModelsListener;

import util.utilities.TextUtils;
import util.utilities.volley.ServiceUtil;

public class PingDataModel implements ClearAllModelsListener {
    private static PingDataModel _obj;
    public Response response = new Response();

    public PingDataModel() {
        //Means observer is need
        BaseActivity.addClearDataListener(this);
    }

    public static PingDataModel getInstance() {
        if (_obj == null) {
            _obj = new PingDataModel();
        }
        return _obj;
    }

    public void setList(PingDataModel _list) {
        _obj = _list;
    }

    @Override
    public boolean onClearData() {
        _obj = null;
        return true;
    }

    /**
     * All three conditions must hold, and the null check runs before the status read, so a
     * response with null data gives false instead of throwing. Example: an accepted code with
     * status "in-progress" gives true here, while "completed" gives false here and true in
     * isCallCompleted.
     */
    public boolean isCallInProgress() {
        return ServiceUtil.isValidCode(getInstance().response.code)
                && isValidData() && TextUtils.areTwoStringEqual(getInstance().response.data.status, "in-progress");
    }

    public boolean isCallCompleted() {
        return ServiceUtil.isValidCode(getInstance().response.code)
                && isValidData() && TextUtils.areTwoStringEqual(getInstance().response.data.status, "completed");
    }


    private boolean isValidData() {
        return getInstance().response.data != null;
    }

    public class Response {
        public String code;
        @SerializedName("msg")
        public String message;
        public Data data;
    }

    /**
     * Private, so the status is readable only through the two query methods.
     */
    private class Data {
        String status;
    }
}
