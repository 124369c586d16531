/*
 * Holds the shared response from saving an insurance plan; its data is one plan record with payer,
 * claim, billing and provider details. The instance is built lazily, replaced through setList and
 * dropped by onClearData. isDataValid only checks that the record is present.
 */
package fragments.Demographic.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import listener.ClearAllModelsListener;

public class SaveInsPlanModel implements Serializable, ClearAllModelsListener {

    private static final long serialVersionUID = 1L;

    public SaveInsPlanModel.Response response;

    public boolean isServiceDataLoaded;

    private static SaveInsPlanModel _obj = null;

    private SaveInsPlanModel() {
        response = new SaveInsPlanModel.Response();
    }

    public static SaveInsPlanModel getInstance() {
        if (_obj == null)
            _obj = new SaveInsPlanModel();
        return _obj;
    }

    public void setList(SaveInsPlanModel obj) {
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
        // Only checks that a record came back, not any of its fields.
        return getInstance().response.data != null;

    }

    public class Response {

        @SerializedName("msg")
        public String message;
        public String code;
        public SaveInsPlanModel.Data data;

    }


    public class Data {

        /**
         * Unannotated fields are filled only from JSON keys spelled exactly like them, snake_case
         * included.
         */
        public String id;
        public String practice_id;
        /**
         * The int ids here stay 0 when the key is absent, so a value of 0 cannot be told apart
         * from a missing one.
         */
        public int submit_insurance_id;
        public String name;
        /**
         * With no annotation this is read only from a key named planName; toString returns it, so
         * it is null when the service sends only name.
         */
        public String planName;

        public String plan_type;

        /**
         * Stored as a boolean, unlike the text field active in InsuranceDetailModel.
         */
        public boolean active;


        public String payer_id;

        public String claim_indicator_name;
        public String claim_indicator;
        public String is_electronic_claim;
        public String x12_default_partner_id;
        public String freeb_type;
        public String required_rendering;
        public String category_name;
        public String category;
        public String payer_name;
        public int service_location_id;
        public String service_location_name;
        public int rendering_provider_id;
        public String rendering_provider_name;
        public int billing_provider_id;
        public String billing_provider_name;
        public String payment_typology_code;
        public String cob_claims;

        public String x12_receiver_id;
        public String submit_insurance_name;
        public int eligibility_insurance_id;
        public String eligibility_insurance_name;
        public String object_response;

        @Override
        public String toString() {
            return planName;
        }
    }
}
