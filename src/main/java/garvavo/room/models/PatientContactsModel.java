/*
 * Holds the patient contact list from the server as a lazily made shared instance, and defines
 * PatientContact, the entry a session draft selects by email or phone. getData returns the list,
 * or a new empty list when there is none. getContacts turns each entry into JSON through GsonUtil.
 * setList swaps in a parsed response and onClearData drops the instance.
 */
package garvavo.room.models;

import activities.BaseActivity;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Objects;

import listener.ClearAllModelsListener;

import org.json.JSONArray;
import org.json.JSONException;

import util.utilities.GsonUtil;
import util.utilities.TextUtils;
import util.utilities.listAdapterUtil.ListUtil;

public class PatientContactsModel implements ClearAllModelsListener {
    private static PatientContactsModel _obj;
    public Response response = new Response();

    {
        BaseActivity.addClearDataListener(this);
    }

    public PatientContactsModel() {
    }

    public static PatientContactsModel getInstance() {
        if (_obj == null) {
            _obj = new PatientContactsModel();
        }
        return _obj;
    }

    public void setList(PatientContactsModel obj) {
        _obj = obj;
    }

    @Override
    public boolean onClearData() {
        _obj = null;
        return true;
    }

    public ArrayList<PatientContact> getData() {
        return getInstance().isValidData() ? getInstance().response.data : new ArrayList<>();
    }

    public JSONArray getContacts() throws JSONException {
        JSONArray array = new JSONArray();
        // Iterates response.data directly, so the list must be non-null; an empty list gives an
        // empty array.
        for (PatientContactsModel.PatientContact contact : getInstance().response.data) {
            array.put(GsonUtil.getJSONObj(contact));
        }
        return array;
    }

    public boolean isValidData() {
        return ListUtil.isValidList(getInstance().response.data);
    }

    public class Response {
        @SerializedName("msg")
        public String message;
        public String code;
        public ArrayList<PatientContact> data;
    }

    /**
     * Two contacts are equal when their ids match through TextUtils.areTwoStringEqual; the list
     * lookups in AddGarvavoSessionDataModel rely on this.
     */
    public static class PatientContact {
        public String phone, email, type, name,id;
        @SerializedName("full_name")
        public String fullName;
        /**
         * Transient keeps both flags out of Gson and Java serialisation, so getContacts here never
         * sends them.
         */
        public transient boolean emailSelected, cellSelected;

        /**
         * isEmail true reads emailSelected and false reads cellSelected; setChecked uses the same
         * mapping.
         */
        public boolean getChecked(boolean isEmail) {
            return isEmail ? emailSelected : cellSelected;
        }


        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            PatientContact contact = (PatientContact) o;
            return TextUtils.areTwoStringEqual(id,contact.id);
        }

        @Override
        public int hashCode() {
            return Objects.hash(phone, email, type, name);
        }

        public void setChecked(boolean isEmail, boolean checked) {
            if (isEmail) emailSelected = checked;
            else cellSelected = checked;
        }

        /**
         * Prefers fullName and falls back to name. Example: an empty fullName and a set name gives
         * name.
         */
        public String getName() {
            String name = TextUtils.getValidText(fullName);
            if (!TextUtils.isTextValid(name)) name = TextUtils.getValidText(this.name);
            return name;
        }
    }
}
