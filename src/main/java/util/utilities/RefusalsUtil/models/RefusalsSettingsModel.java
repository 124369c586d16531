/*
 * Keeps refusal settings (types, reasons and search fields) in one lazily created shared instance
 * that is dropped when data is cleared. The isValid methods check the chain response, data and
 * list in order before any list is read. The static helpers build spinner items and look up a
 * reason's option id from that data.
 */
package util.utilities.RefusalsUtil.models;

import activities.BaseActivity;

import com.google.gson.annotations.SerializedName;

import fragments.CCM.PlanWizard.models.MetaKeyTitle;

import java.util.ArrayList;

import listener.ClearAllModelsListener;

import util.utilities.listAdapterUtil.ListUtil;
import util.utilities.spinnerUtil.SpinnerItem;
import util.utilities.spinnerUtil.SpinnerUtil;

public class RefusalsSettingsModel implements ClearAllModelsListener {

    private static RefusalsSettingsModel _obj;
    public Response response = new Response();

    public RefusalsSettingsModel() {
        BaseActivity.addClearDataListener(this);
    }

    public static RefusalsSettingsModel getInstance() {
        if (_obj == null)
            _obj = new RefusalsSettingsModel();
        return _obj;
    }

    public void setList(RefusalsSettingsModel arl) {
        _obj = arl;
    }

    @Override
    public boolean onClearData() {
        _obj.response.code = "";
        _obj.response.message = "";
        _obj = null;
        return true;
    }

    /**
     * Only response.data is checked here. Each list check below goes through this first so that
     * data is never dereferenced while null.
     */
    public boolean isValidData() {
        return getInstance().response.data != null;
    }
    public boolean isValidReason() {
        return isValidData() && ListUtil.isValidList(getInstance().response.data.refusalReasons);
    }

    public boolean isValidType() {
        return isValidData() && ListUtil.isValidList(getInstance().response.data.refusalTypes);
    }
        public boolean isValidSearchFields() {
        return isValidData() && ListUtil.isValidList(getInstance().response.data.searchFields);
    }

    /**
     * Returns an empty list, not null, when no reasons are loaded, so callers can bind it
     * directly.
     */
    public static ArrayList<SpinnerItem> getReasonSpinnerData() {
        ArrayList<SpinnerItem> items = new ArrayList<>();
        if (getInstance().isValidReason()) {
            return SpinnerUtil.getSpinnerData(getInstance().response.data.refusalReasons);
        }
        return items;
    }


    /**
     * Matches the title ignoring case, so "refused" finds a reason titled "Refused". The first
     * match in list order wins, and "" is returned when nothing matches or no reasons are loaded.
     */
    public static String getSnowMedByTitle(String title) {
        if (getInstance().isValidReason()) {
            for (RefusalReason obj : getInstance().response.data.refusalReasons) {
                if (obj.title.equalsIgnoreCase(title)) {
                    return obj.optionId;
                }
            }
        }

        return "";
    }

    public class Response {
        @SerializedName("code")
        public String code;
        @SerializedName("msg")
        public String message;
        public Data data;
    }

    public class Data {
        @SerializedName("refusal_types")
        public ArrayList<RefusalType> refusalTypes;
        @SerializedName("refusal_reasons")
        public ArrayList<RefusalReason> refusalReasons;
        @SerializedName("search_fields")
        public ArrayList<MetaKeyTitle> searchFields;
    }
}
