/*
 * Keeps one shared insurance response, created lazily by getInstance, with Gson names mapping
 * "msg" and "un_grouped_insurances". A loaded object replaces the shared one through setList, and
 * onClearData drops it so the next getInstance builds an empty one. isValidData and
 * isValidInsurance read through getInstance, so they report on the shared instance rather than on
 * the object they are called on.
 */
package fragments.Calendar.triage.models;

import com.google.gson.annotations.SerializedName;

import fragments.CCM.PlanWizard.models.InsuranceMeta;

import java.io.Serializable;
import java.util.ArrayList;

import listener.ClearAllModelsListener;

import util.utilities.listAdapterUtil.ListUtil;

public class AppointmentInsuranceModel implements Serializable, ClearAllModelsListener
{
    private static final long serialVersionUID = 1L;
    private static AppointmentInsuranceModel _obj;
    /**
     * Set by setList and reset by onClearData; it stays false on a freshly built instance.
     */
    public boolean isServiceDataLoaded;
    public Response response = new Response();

    public static AppointmentInsuranceModel getInstance()
    {
        if(_obj == null)
            _obj = new AppointmentInsuranceModel();

        return _obj;
    }

    private AppointmentInsuranceModel()
    {
    }

    /**
     * Installs obj as the shared instance and marks the receiving object as loaded.
     */
    public void setList(AppointmentInsuranceModel obj)
    {
        _obj = obj;
        isServiceDataLoaded = true;
    }

    @Override
    public boolean onClearData()
    {
        // The flag is cleared before the reference is dropped, so anyone still holding that object
        // sees it as not loaded.
        _obj.isServiceDataLoaded = false;
        _obj = null;
        return true;
    }

    public boolean isValidData()
    {
        boolean isValidData = false;
        if(getInstance().isServiceDataLoaded) {
            isValidData = true;
        }

        return isValidData;
    }

    public boolean isValidInsurance()
    {
        boolean isValidInsurance = false;
        // Data and its list start non-null, so this returns false only when parsing left data null
        // or ListUtil rejects the list.
        if(getInstance().response.data != null && ListUtil.isValidList(getInstance().response.data.insuranceList))
            isValidInsurance = true;

        return isValidInsurance;
    }

    public class Response
    {
        public String code;

        @SerializedName("msg")
        public String message;
        /**
         * Defaults to an empty Data, so the insurance list starts as an empty list rather than
         * null.
         */
        public Data data = new Data();
    }

    public class Data
    {
        @SerializedName("un_grouped_insurances")
        public ArrayList<InsuranceMeta> insuranceList = new ArrayList<>();
    }
}
