/*
 * Keeps the latest immunization chart response in a static shared instance, with pagination meta
 * and a Data block of slots, chart items and other-category items. getInstance creates it on
 * demand, setList replaces it, and onClearData blanks code and message and then drops it. Every
 * check and lookup reads through getInstance, so the shared response, not the receiver, is what
 * they inspect.
 */
package fragments.Immunization.models;

import activities.BaseActivity;

import com.google.gson.annotations.SerializedName;

import fragments.Fax.models.PaginationMetaModel;

import java.util.ArrayList;

import listener.ClearAllModelsListener;

import util.utilities.TextUtils;
import util.utilities.listAdapterUtil.ListUtil;

public class ImmunizationChartsListModel implements ClearAllModelsListener {


    public Response response = new Response();

    public ImmunizationChartsListModel() {
        BaseActivity.addClearDataListener(this);
    }

    private static ImmunizationChartsListModel _obj;

    public static ImmunizationChartsListModel getInstance() {
        if (_obj == null) {
            _obj = new ImmunizationChartsListModel();
        }
        return _obj;
    }

    public void setList(ImmunizationChartsListModel obj) {
        _obj = obj;
    }

    @Override
    public boolean onClearData() {
        _obj.response.code = "";
        _obj.response.message = "";
        _obj = null;
        return true;
    }

    public class Response {

        @SerializedName("code")
        public String code;

        @SerializedName("msg")
        public String message;

        public PaginationMetaModel meta;
        public Data data;
    }

    public class Data {

        public ArrayList<ChartsSlotsModel> slots = new ArrayList<>();
        public ArrayList<ChartsListItemModel> data = new ArrayList<>();
        @SerializedName("other")
        public ArrayList<ChartsListItemModel> otherCategories = new ArrayList<>();

    }

    public boolean isValidData() {
        // Checks response.data for null first, so the nested list is only read when the block
        // exists; the slot and other-category checks below follow the same pattern.
        return getInstance().response.data != null && ListUtil.isValidList(getInstance().response.data.data);
    }

    public boolean isValidSlotsList() {
        return getInstance().response.data != null && ListUtil.isValidList(getInstance().response.data.slots);
    }

    public boolean isValidOtherCategories() {
        return getInstance().response.data != null && ListUtil.isValidList(getInstance().response.data.otherCategories);
    }

    /**
     * Scans the main chart list for the first item whose id equals the given id ignoring case, for
     * example "ab1" matches "AB1"; an invalid id, an invalid list or no match gives null.
     */
    public ChartsListItemModel getUpdatedChartObj(String id) {
        if(TextUtils.isValidValues(id) && getInstance().isValidData()) {
            for(ChartsListItemModel obj: getInstance().response.data.data) {
                if(TextUtils.getValidText(obj.id).equalsIgnoreCase(id)) {
                    return obj;
                }
            }
        }
        return null;
    }
}
