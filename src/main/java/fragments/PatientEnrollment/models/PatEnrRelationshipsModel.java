/*
 * Caches the relationship options in one static instance: getInstance() creates an empty one on
 * demand, setList() swaps in a parsed object and marks it loaded, and onClearData() drops it. The
 * query methods always read through getInstance(), so calling them on any instance checks the
 * current static one.
 */
package fragments.PatientEnrollment.models;

import com.google.gson.annotations.SerializedName;

import fragments.Demographic.models.insurances.InsUtilModel;

import java.io.Serializable;
import java.util.ArrayList;

import listener.ClearAllModelsListener;

import util.utilities.TextUtils;
import util.utilities.listAdapterUtil.ListUtil;

public class PatEnrRelationshipsModel implements Serializable, ClearAllModelsListener {
    private static PatEnrRelationshipsModel _obj;
    private static final long serialVersionUID = 1L;
    public boolean isServiceDataLoaded;
    public Response response;

    private PatEnrRelationshipsModel() {
    }

    public static PatEnrRelationshipsModel getInstance() {
        if (_obj == null) {
            _obj = new PatEnrRelationshipsModel();
        }
        return _obj;
    }

    public void setList(PatEnrRelationshipsModel obj) {
        _obj = obj;
        obj.isServiceDataLoaded = true;
    }

    @Override
    public boolean onClearData() {
        // Reads _obj before nulling it, so an instance must exist when this runs; the next
        // getInstance() then starts from a fresh, unloaded object.
        _obj.isServiceDataLoaded = false;
        _obj = null;
        return true;
    }

    public boolean isDataValid() {
        return getInstance().response != null && ListUtil.isValidList(getInstance().response.data);
    }

    public static class Response {
        @SerializedName("msg")
        public String message;
        public String code;
        public ArrayList<InsUtilModel.Data> data;
    }

    /**
     * Returns the first entry whose title equals "Self", or null when the list is missing, fails
     * ListUtil.isValidList, or has no such entry.
     */
    public InsUtilModel.Data getSelfDataItem() {
        if (getInstance().isDataValid()) {
            for (InsUtilModel.Data familyRelDatum : getInstance().response.data) {
                if (TextUtils.areTwoStringEqual(familyRelDatum.title, "Self")) {
                    return familyRelDatum;
                }
            }
        }
        return null;
    }
}
