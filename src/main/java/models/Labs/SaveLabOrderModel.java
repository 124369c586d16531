/*
 * Holds the shared result of saving a lab order: a code, a message and a list of returned orders.
 * isValidResponse confirms the code is accepted, the list is non-empty and the first order has an
 * id, which is what getId then reads. onClear replaces the shared model with a fresh empty one
 * rather than leaving it null.
 */
package models.Labs;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

import util.utilities.TextUtils;
import util.utilities.listAdapterUtil.ListUtil;
import util.utilities.volley.ServiceUtil;

public class SaveLabOrderModel {
    /**
     * Starts as an empty Response whose data list is null.
     */
    public Response response = new Response();
    private static SaveLabOrderModel _instance;


    public static SaveLabOrderModel getInstance() {
        if (_instance == null) _instance = new SaveLabOrderModel();
        return _instance;
    }

    public String getId() {
        // Throws when data is null or empty, so callers check isValidResponse first.
        return getInstance().response.data.get(0).id;
    }

    public void setList(SaveLabOrderModel model) {
        this._instance = model;
    }

    public boolean isValidResponse() {
        // Evaluation stops at the first false check, so the get(0) id check runs only after the
        // list is known to be non-empty.
        return ServiceUtil.isValidCode(getInstance().response.code) && ListUtil.isValidList(getInstance().response.data) &&
                TextUtils.isTextValid(getInstance().response.data.get(0).id);
    }

    public static class Response implements Serializable {
        public String code;
        @SerializedName("msg")
        public String message;
        public ArrayList<LabOrder> data;
    }

    public void onClear() {
        _instance = null;
        // Leaves a new empty model in place, so getInstance does not need to create one
        // afterwards.
        _instance = new SaveLabOrderModel();
    }
}
