/*
 * Holds the shared list of insurance addresses returned by the service, each an id with a display
 * name. setList installs a parsed object as the shared instance and marks it loaded, and
 * onClearData marks the current instance not loaded and drops it.
 */
package fragments.Demographic.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

import listener.ClearAllModelsListener;

import util.utilities.listAdapterUtil.ListUtil;

public class InsuranceAddressModel implements Serializable, ClearAllModelsListener{

    private static final long serialVersionUID = 1L;

    public Response response;

    public boolean isServiceDataLoaded;

    private static InsuranceAddressModel _obj = null;

    private InsuranceAddressModel() {
        response = new Response();
    }

    public static InsuranceAddressModel getInstance() {
        if (_obj == null)
            _obj = new InsuranceAddressModel();
        return _obj;
    }

    public void setList(InsuranceAddressModel obj) {
        _obj = obj;
        _obj.isServiceDataLoaded = true;
    }

    @Override
    public boolean onClearData() {
        // The flag is reset before the reference is dropped, so a caller still holding the old
        // object sees it as not loaded.
        _obj.isServiceDataLoaded = false;
        _obj = null;
        return true;
    }

    public boolean isDataValid () {
        return ListUtil.isValidArrayList(getInstance().response.data);

    }

    public static class Response {

        @SerializedName("msg")
        public String message;
        public String code;
        public ArrayList<InsuranceAddressData> data;

    }

    public static class InsuranceAddressData
    {
        public String id;
        public String name;

        @Override
        public String toString() {
            // Gives the name, so the entry shows as its name wherever it is turned into text.
            return name;
        }
    }
}
