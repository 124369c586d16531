/*
 * Singleton holding a list of drug restriction strings from the server. setList swaps in the
 * parsed instance and onClearData drops it. isValidData asks ListUtil whether the shared
 * instance's data list is usable.
 */
package fragments.eRx.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

import listener.ClearAllModelsListener;

import util.utilities.listAdapterUtil.ListUtil;

public class DrugRestrictionModel implements Serializable, ClearAllModelsListener {

    private static DrugRestrictionModel _obj;
    private static final long serialVersionUID = 1L;
    public Response response = new Response();

    private DrugRestrictionModel() {}

    public static DrugRestrictionModel getInstance() {
        if (_obj == null)
            _obj = new DrugRestrictionModel();
        return _obj;
    }

    public void setList(DrugRestrictionModel obj) {
        _obj = obj;
    }

    @Override
    public boolean onClearData() {
        _obj = null;
        return true;
    }

    public boolean isValidData() {
        return ListUtil.isValidList(getInstance().response.data);
    }

    /**
     * A non-static inner class; the data list holds plain strings, and msg maps to message.
     */
    public class Response {
        public ArrayList<String> data;
        public String code;
        @SerializedName("msg")
        public String message;
    }
}
