/*
 * Holds the shared lookup lists for hospice organization forms: organization types, services, and
 * discharged-from and discharged-to options, read from the JSON keys on Data. getInstance creates
 * the instance lazily, and setList replaces it with a parsed response. Each constructed object
 * registers with BaseActivity so onClearData can blank the code and message and drop the instance.
 * Every getter and check reads through getInstance(), so calling them on any object reads the
 * current singleton.
 */
package fragments.Hospice.models;

import activities.BaseActivity;

import com.google.gson.annotations.SerializedName;

import fragments.CCM.PlanWizard.models.MetaIdTitle;

import java.util.ArrayList;

import listener.ClearAllModelsListener;

import util.utilities.listAdapterUtil.ListUtil;

public class HospiceMetaModel implements ClearAllModelsListener {
    private static HospiceMetaModel _obj;
    public Response response = new Response();

    public static HospiceMetaModel getInstance() {
        if (_obj == null) {
            _obj = new HospiceMetaModel();
        }
        return _obj;
    }

    public HospiceMetaModel() {
        BaseActivity.addClearDataListener(this);
    }

    public void setList(HospiceMetaModel obj) {
        _obj = obj;
    }

    @Override
    public boolean onClearData() {
        _obj.response.code = "";
        _obj.response.message = "";
        _obj = null;
        return true;
    }

    /**
     * These four getters return the stored lists themselves and read response.data directly, so
     * they depend on data having been parsed.
     */
    public ArrayList<MetaIdTitle> getTypes() {
        return getInstance().response.data.orgTypes;
    }
    public ArrayList<MetaIdTitle> getServices() {
        return getInstance().response.data.orgServices;
    }
    public ArrayList<MetaIdTitle> getFrom() {
        return getInstance().response.data.dischargeFromList;
    }
    public ArrayList<MetaIdTitle> getTo() {
        return getInstance().response.data.dischargeToList;
    }

    /**
     * Both checks test data for null first, then test the specific list with ListUtil.isValidList,
     * so callers can use them before touching the getters.
     */
    public boolean isValidOrgTypes(){
        return isValidData() &&  ListUtil.isValidList(getInstance().response.data.orgTypes);
    }
    public boolean isValidOrgServices(){
        return isValidData() &&  ListUtil.isValidList(getInstance().response.data.orgServices);
    }

    private boolean isValidData(){
        return getInstance().response.data != null;
    }
    public class Response{
        public String code;
        @SerializedName("msg")
        public String message;
        public Data data;
    }

    /**
     * Fields are package-private and filled by Gson from the snake_case keys named in each
     * annotation.
     */
    public class Data{
        @SerializedName("organization_types")
        ArrayList<MetaIdTitle> orgTypes;
        @SerializedName("organization_services")
        ArrayList<MetaIdTitle> orgServices;
        @SerializedName("discharged_from_list")
        ArrayList<MetaIdTitle> dischargeFromList;
        @SerializedName("discharged_to_list")
        ArrayList<MetaIdTitle> dischargeToList;
    }
}
