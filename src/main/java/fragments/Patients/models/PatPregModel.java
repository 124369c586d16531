/*
 * Keeps one shared copy of a service reply that says whether the patient is pregnant, with the
 * same getInstance, setList and onClearData lifecycle as PatMetaModel. isPatPreg is true only when
 * the reply's is_patient_preg value passes TextUtils.isValueOne.
 */
package fragments.Patients.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import listener.ClearAllModelsListener;

import util.utilities.TextUtils;

public class PatPregModel implements Serializable, ClearAllModelsListener {
    public static PatPregModel _obj;
    /**
     * Because response starts non-null, isDataValid only needs to check data; unlike PatMetaModel,
     * it does not test isServiceDataLoaded.
     */
    public Response response = new Response();
    public boolean isServiceDataLoaded;
    public static final long serialVersionUID = 1L;

    public static PatPregModel getInstance() {
        if (_obj == null) _obj = new PatPregModel();
        return _obj;
    }

    public void setList(PatPregModel list) {
        _obj = list;
        list.isServiceDataLoaded = true;
    }

    @Override
    public boolean onClearData() {
        _obj.isServiceDataLoaded = false;
        _obj = null;
        return true;
    }

    public static class Response {
        public String code;

        @SerializedName("msg")
        public String message;
        public MyData data;
    }

    public static class MyData {
        @SerializedName("is_patient_preg")
        public String isPatPreg;
    }

    public boolean isDataValid() {
        return getInstance().response.data != null;
    }

    public boolean isPatPreg() {
        return isDataValid() && TextUtils.isValueOne(getInstance().response.data.isPatPreg);
    }
}
