/*
 * Holds the shared result of a pharmacy search as a list of PatientPharmacy entries. It uses the
 * same cycle as the other eRx response holders: getInstance creates it lazily, setList replaces
 * it, and onClearData drops it.
 */
package fragments.eRx.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

import listener.ClearAllModelsListener;

import models.PatientPharmacy;

import util.utilities.listAdapterUtil.ListUtil;

public class SearchPharmacyModel implements Serializable, ClearAllModelsListener {
    private static final long serialVersionUID = 1L;

    private static SearchPharmacyModel _obj;

    public Response response;

    private SearchPharmacyModel() {
        response = new Response();
    }

    public static SearchPharmacyModel getInstance() {
        if (_obj == null) {
            _obj = new SearchPharmacyModel();
        }
        return _obj;
    }

    public void setList(SearchPharmacyModel obj) {
        _obj = obj;
    }

    @Override
    public boolean onClearData() {
        _obj = null;
        return true;
    }

    /**
     * Checks the current shared instance through ListUtil.isValidList, not this object. After
     * onClearData it builds a fresh instance, so the empty list allocated in Response is what gets
     * checked.
     */
    public boolean isValidData() {
        return ListUtil.isValidList(SearchPharmacyModel.getInstance().response.data);
    }

    public class Response {
        public String code;

        @SerializedName("msg")
        public String message;

        public ArrayList<PatientPharmacy> data;

        public Response() {
            data = new ArrayList<>();
        }
    }
}
