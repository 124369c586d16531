/*
 * Holds the patient enrollment response as a lazily created singleton. setList replaces that
 * singleton with a parsed object and marks it loaded. onClearData clears the flag and drops the
 * singleton, so a later getInstance returns a fresh model that is not loaded.
 */
package fragments.PatientEnrollment.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import listener.ClearAllModelsListener;

public class PatEnrPatientDataModel implements Serializable, ClearAllModelsListener
{
    private static final long serialVersionUID = 1L;

    private static PatEnrPatientDataModel _obj;

    public boolean isServiceDataLoaded;

    public Response response = new Response();

    private PatEnrPatientDataModel()
    {
    }

    public static PatEnrPatientDataModel getInstance()
    {
        if (_obj == null) _obj = new PatEnrPatientDataModel();
        return _obj;

    }

    public void setList(PatEnrPatientDataModel obj)
    {
        _obj = obj;
        obj.isServiceDataLoaded = true;
    }

    @Override
    public boolean onClearData() {
        _obj.isServiceDataLoaded = false;
        _obj = null;
        return true;
    }

    /**
     * Checks the current singleton rather than this object, so it reflects whatever setList stored
     * last.
     */
    public boolean isDataValid()
    {
        return getInstance().response.data != null;
    }

    public class Response
    {
        public String code;

        @SerializedName("msg")
        public String message;

        public PatEnrData data;
    }

}
