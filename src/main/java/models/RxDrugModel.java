/*
 * Holds one drug-name lookup result as a singleton, reached through the path
 * response.data.rxDrug.drugName, which mirrors the server's RXNCONSO object.
 */
package models;

import activities.BaseActivity;

import com.google.gson.annotations.SerializedName;

import listener.ClearAllModelsListener;

public class RxDrugModel implements ClearAllModelsListener {
    private static RxDrugModel _obj;
    public Response response;

    /**
     * The constructor is private, so code outside this class gets its instance through
     * getInstance.
     */
    private RxDrugModel() {
        response = new Response();
        BaseActivity.addClearDataListener(RxDrugModel.this);
    }

    public static RxDrugModel getInstance() {
        if (_obj == null) {
            _obj = new RxDrugModel();
        }
        return _obj;
    }

    public void setList(RxDrugModel rxDrugModel) {
        _obj = rxDrugModel;
    }

    @Override
    public boolean onClearData() {
        _obj = null;
        return true;
    }

    public class Response {
        public String code;
        public String msg;
        @SerializedName("data")
        public Data data;

        public Response() {
            // Data is created up front but rxDrug inside it is not, so readers still need to check
            // rxDrug for null.
            data = new Data();
        }
    }

    public class Data {
        @SerializedName("RXNCONSO")
        public Drug rxDrug;
    }

    public class Drug {
        @SerializedName("drug_name")
        public String drugName;
    }
}
