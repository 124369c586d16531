/*
 * Singleton that receives the health status options response, with two option lists under data;
 * HealthConcernService.getHealthStatusList parses into it. Every constructor call registers the
 * new object with BaseActivity for clearing. onClearData drops the singleton, so the next
 * getInstance creates and registers a fresh one.
 */
package fragments.CCM.HealthConcerns.models;

import activities.BaseActivity;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

import listener.ClearAllModelsListener;

import util.utilities.listAdapterUtil.ListUtil;

public class HealthStatusListModel implements Serializable, Cloneable, ClearAllModelsListener {

    private static HealthStatusListModel _obj = null;
    public Response response = new Response();

    public HealthStatusListModel() {
        BaseActivity.addClearDataListener(this);
    }

    public static HealthStatusListModel getInstance() {
        if (_obj == null) {
            _obj = new HealthStatusListModel();
        }
        return _obj;
    }

    @Override
    public boolean onClearData() {
        _obj = null;
        return true;
    }

    public class Response {
        @SerializedName("code")
        public String code;
        @SerializedName("msg")
        public String message;
        public Data data;
    }

    public class Data {
        @SerializedName("health_status")
        public ArrayList<HealthStatus> healthStatus;
        /**
         * Gson fills concernStatus only from a JSON field named exactly as written in this
         * annotation.
         */
        @SerializedName("consern_status")
        public ArrayList<HealthStatus> concernStatus;
    }


    public void setList(HealthStatusListModel obj) {
        _obj = obj;
    }

    public boolean isValidData() {
        // All three validity checks read the singleton rather than this object.
        return (this.getInstance().response.data != null);
    }

    public boolean isValidHealthStatus() {
        // False when data is missing or the health status list is null or empty.
        return (this.isValidData() && ListUtil.isValidArrayList(getInstance().response.data.healthStatus));
    }

    public boolean isValidConcernStatus() {
        return (this.isValidData() && ListUtil.isValidArrayList(getInstance().response.data.concernStatus));
    }

    @Override
    public HealthStatusListModel clone() {
        try {
            return (HealthStatusListModel) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new RuntimeException(e);
        }
    }

}
