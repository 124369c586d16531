/*
 * Holds server-provided endpoint addresses and credentials in one shared instance, parsed from the
 * "data" object of a response. setList installs a parsed object and marks it loaded; onClearData
 * marks it unloaded and drops it, so getInstance next builds an empty one. isDataValid only
 * reports that the data object exists, not that any field in it is filled.
 */
package fragments.Demographic.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import listener.ClearAllModelsListener;

import models.BaseModel;

/**
 * Shared cache of Norrilin endpoint and credential settings from the server.
 */
public class NorrilinConfigModel extends BaseModel implements Serializable, ClearAllModelsListener {
    private static final long serialVersionUID = 1L;
    private static NorrilinConfigModel _obj;

    public boolean isServiceDataLoaded;

    public Response response = new Response();


    private NorrilinConfigModel() {
    }

    public static NorrilinConfigModel getInstance() {

        if (_obj == null) {
            _obj = new NorrilinConfigModel();
        }
        return _obj;
    }

    /**
     * The loaded flag is set on the incoming object, because that object becomes the shared one.
     */
    public void setList(NorrilinConfigModel obj) {
        _obj = obj;
        _obj.isServiceDataLoaded = true;
    }

    @Override
    public boolean onClearData() {
        _obj.isServiceDataLoaded = false;
        _obj = null;
        return true;
    }

    public boolean isDataValid() {
        return getInstance().response.data != null;
    }


    public class Response {
        @SerializedName("msg")
        public String message;
        public String code;
        public ConfigValues data;
    }

    /**
     * Holds nine endpoint fields, then username and password pairs for the id service and the
     * passive service, plus a subscription id.
     */
    public class ConfigValues {
        @SerializedName("norrilin_id_endpoint")
        public String norrilinEndPoint;
        @SerializedName("norrilin_assureid_endpoint")
        public String norrilinAssureIDEP;
        @SerializedName("norrilin_mediscan_endpoint")
        public String norrilinMediscanEndPoint;
        @SerializedName("norrilin_liveness_endpoint")
        public String norrilinLivenessEndPoint;
        @SerializedName("norrilin_passive_liveness_endpoint")
        public String norrilinPLEP;
        @SerializedName("norrilin_med_endpoint")
        public String norrilinMedEP;
        @SerializedName("norrilin_frm_endpoint")
        public String norrilinFrmEP;
        @SerializedName("norrilin_ozone_endpoint")
        public String norrilinOzoneEP;
        @SerializedName("norrilin_acas_endpoint")
        public String norrilinAcasEP;
        /**
         * The id credentials land in fields with the active prefix, while the passive ones use the
         * Passive suffix.
         */
        @SerializedName("norrilin_id_username")
        public String activeUsername;
        @SerializedName("norrilin_id_password")
        public String activePassword;
        @SerializedName("norrilin_passive_username")
        public String usernamePassive;
        @SerializedName("norrilin_passive_password")
        public String passwordPassive;
        @SerializedName("norrilin_passive_subscriptionId")
        public String subscriptionId;
    }
}
