/*
 * Holds the parsed allergy-medication response as a lazily created shared instance, which a caller
 * replaces with a deserialized copy through setList; setList also marks that copy as loaded. The
 * constructor registers every new instance with BaseActivity for clearing. onClearData then drops
 * the shared reference, so the next getInstance builds an empty one.
 */
package fragments.eRx.models;

import activities.BaseActivity;

import java.util.ArrayList;

import listener.ClearAllModelsListener;

import util.utilities.listAdapterUtil.ListUtil;

public class AllergyParsedMedModel implements ClearAllModelsListener {

    private static AllergyParsedMedModel _obj;
    public boolean isServiceDataLoaded;
    public Response response = new Response();

    public AllergyParsedMedModel() {
        BaseActivity.addClearDataListener(this);
    }

    public static AllergyParsedMedModel getInstance() {
        if (_obj == null) _obj = new AllergyParsedMedModel();
        return _obj;
    }

    public void setList(AllergyParsedMedModel obj) {
        _obj = obj;
        obj.isServiceDataLoaded = true;
    }

    public boolean isValidData() {
        // Reads through getInstance(), so it tests the shared instance rather than the receiver.
        return ListUtil.isValidList(getInstance().response.data);
    }

    @Override
    public boolean onClearData() {
        _obj = null;
        return true;
    }

    public class Response {
        public String code;
        public ArrayList<MedData> data;
        public String msg;
    }
}
