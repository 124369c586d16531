/*
 * Holds the shared list of practice locations from the service, each with an id, a name and a
 * default billing provider name. One static instance is built lazily, replaced by setList, and
 * dropped by onClearData after its loaded flag is reset.
 */
package fragments.Demographic.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

import listener.ClearAllModelsListener;

import util.utilities.listAdapterUtil.ListUtil;

public class PractiseLocModel implements Serializable, ClearAllModelsListener {

    private static final long serialVersionUID = 1L;

    public Response response;

    public boolean isServiceDataLoaded;

    private static PractiseLocModel _obj = null;

    private PractiseLocModel() {
        response = new Response();
    }

    public static PractiseLocModel getInstance() {
        if (_obj == null)
            _obj = new PractiseLocModel();
        return _obj;
    }

    public void setList(PractiseLocModel obj) {
        _obj = obj;
        _obj.isServiceDataLoaded = true;
    }

    @Override
    public boolean onClearData() {
        _obj.isServiceDataLoaded = false;
        _obj = null;
        return true;
    }

    public boolean isDataValid () {
        // Checks the shared instance's data list, not this object's.
        return ListUtil.isValidArrayList(getInstance().response.data);
    }

    public class Response {

        @SerializedName("msg")
        public String message;
        public String code;
        public ArrayList<Data> data;

    }

    public class Data {

        public String id;
        public String name;

        /**
         * The billing provider name arrives under the key default_billing_provider_name.
         */
        @SerializedName("default_billing_provider_name")
        public String billingPvdName;

        @Override
        public String toString() {
            // toString returns the name, so the location shows as its name when rendered as text.
            return name;
        }
    }
}
