/*
 * Keeps one shared LabOrderModel holding the latest lab order response: its code, order data and
 * message. Instance methods read the static instance rather than this. setList swaps in a new
 * instance, onClear replaces it with an empty one, and isValidResponse should be checked before
 * getId.
 */
package models.Labs;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import util.utilities.TextUtils;
import util.utilities.volley.ServiceUtil;

public class LabOrderModel {
    private static LabOrderModel _instance;

    public LabOrderModel.Response response = new LabOrderModel.Response();

    public static class Response implements Serializable {
        public String code;
        public LabOrder data;
        @SerializedName("msg")
        public String message;
    }

    public static LabOrderModel getInstance() {
        if (_instance == null) {
            _instance = new LabOrderModel();
        }

        return _instance;
    }

    /**
     * Throws NullPointerException if response.data is null, so check isValidResponse first.
     */
    public String getId() {
        return getInstance().response.data.id;
    }

    public void setList(LabOrderModel model) {
        _instance = model;
    }

    /**
     * Valid only when the code passes ServiceUtil.isValidCode, data is present and data.id passes
     * TextUtils.isTextValid.
     */
    public boolean isValidResponse() {
        return ServiceUtil.isValidCode(getInstance().response.code) &&
                getInstance().response.data != null &&
                TextUtils.isTextValid(getInstance().response.data.id);
    }

    /**
     * Leaves a fresh instance whose response has null code and data.
     */
    public void onClear() {
        _instance = null;
        _instance = new LabOrderModel();
    }
}
