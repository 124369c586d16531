/*
 * Shared holder for the list of education records fetched from the server. setList replaces the
 * shared instance with a parsed reply and marks it loaded. onClearData drops it, so the next
 * getInstance builds an empty one, and isValidData checks the list of whichever instance is
 * current.
 */
package fragments.CCM.Interventions.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

import listener.ClearAllModelsListener;

import util.utilities.listAdapterUtil.ListUtil;

public class CCMEducationModel implements Serializable, ClearAllModelsListener {

    private static final long serialVersionUID = 1L;

    private static CCMEducationModel _obj;
    public boolean isServiceDataLoaded;
    public Response response = new Response();

    private CCMEducationModel() {
    }

    public static CCMEducationModel getInstance() {
        if (_obj == null)
            _obj = new CCMEducationModel();

        return _obj;
    }

    /**
     * Can be called on any instance, but it swaps the static instance, so references taken earlier
     * keep pointing at the old object.
     */
    public void setList(CCMEducationModel obj) {
        _obj = obj;
        _obj.isServiceDataLoaded = true;
    }


    public class Response {
        @SerializedName("code")
        public  String code;
        @SerializedName("msg")
        public  String message;
        public ArrayList<CCMEducation> data;
    }


    // data clean
    @Override
    public boolean onClearData() {
        _obj.isServiceDataLoaded = false;
        _obj = null;
        return true;
    }

    public boolean isValidData() {
        return (ListUtil.isValidList(getInstance().response.data));
    }
}
