/*
 * Holds a server response's patient contact list in a static instance registered with BaseActivity
 * for clearing, and serialises those contacts into a JSONArray in list order.
 */
package talleVia.models;

import activities.BaseActivity;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import listener.ClearAllModelsListener;

import org.json.JSONArray;
import org.json.JSONException;

import util.utilities.GsonUtil;
import util.utilities.listAdapterUtil.ListUtil;

public class PatientContactsModel implements ClearAllModelsListener {
    private static PatientContactsModel _obj;
    public Response response = new Response();

    public PatientContactsModel() {
        //Means observer is need
        BaseActivity.addClearDataListener(this);
    }

    public static PatientContactsModel getInstance() {
        if (_obj == null) {
            _obj = new PatientContactsModel();
        }
        return _obj;
    }

    public void setList(PatientContactsModel _list) {
        _obj = _list;
    }

    @Override
    public boolean onClearData() {
        _obj = null;
        return true;
    }

    /**
     * response.data must be non-null, which isValidData checks, because the loop dereferences it
     * directly.
     */
    public JSONArray getContacts() throws JSONException {
        JSONArray mContactArray = new JSONArray();

        for (PatientContact patientContact :
                getInstance().response.data) {
            mContactArray.put(GsonUtil.getJSONObj(patientContact));
        }

        return mContactArray;
    }

    public boolean isValidData() {
        return ListUtil.isValidList(getInstance().response.data);
    }

    public class Response {
        public String code;
        @SerializedName("msg")
        public String message;
        public ArrayList<PatientContact> data;
    }

    public class PatientContact {
        public String cell;
        public String email;
        public String name;
        public String type;
        /**
         * transient keeps this UI selection flag out of Gson and Java serialisation, so it is
         * never sent or read from JSON; it starts false.
         */
        public transient boolean isChecked = false;
    }
}
