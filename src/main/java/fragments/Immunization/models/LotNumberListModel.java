/*
 * Keeps lot number search results in a lazily created shared instance. appendList merges later
 * result pages into the current list, and the other methods count active lots or find the first
 * one. Like the settings model, it registers with BaseActivity for clear data, and onClearData
 * blanks the status text and drops the shared instance.
 */
package fragments.Immunization.models;

import activities.BaseActivity;

import com.google.gson.annotations.SerializedName;

import fragments.Fax.models.PaginationMetaModel;

import java.util.ArrayList;

import listener.ClearAllModelsListener;

import util.utilities.listAdapterUtil.ListUtil;

public class LotNumberListModel implements ClearAllModelsListener {

    private static LotNumberListModel _obj;
    public LotNumberListModel.Response response;

    public LotNumberListModel() {
        response = new LotNumberListModel.Response();
        BaseActivity.addClearDataListener(this);
    }

    public static LotNumberListModel getInstance() {
        return _obj == null ? _obj = new LotNumberListModel() : _obj;
    }

    public void setList(LotNumberListModel obj) {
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
     * Returns the first lot with active set, in list order; the count check returns null early
     * when no lot is active.
     */
    public LotNumberSearchModel getFirstActiveItem() {
        if ((getInstance().getActiveLotsCount() > 0)) {
            for (LotNumberSearchModel result : getInstance().response.data)
                if (result.active) return result;
        }
        return null;
    }

    public boolean isValidData() {
        return ListUtil.isValidList(getInstance().response.data);
    }

    /**
     * Adds each incoming lot not already present. contains falls back to reference equality
     * because LotNumberSearchModel does not override equals, so a separately parsed copy of the
     * same lot is still added. Both data lists must be non-null.
     */
    public void appendList(LotNumberListModel currentListingList) {
        for (LotNumberSearchModel data : currentListingList.response.data) {
            if (!getInstance().response.data.contains(data)) {
                getInstance().response.data.add(data);
            }
        }
    }

    public int getActiveLotsCount() {
        int activeCount = 0;
        if (getInstance().isValidData()) {
            for (LotNumberSearchModel data : getInstance().response.data) {
                if (data.active) {
                    activeCount++;
                }
            }
        }
        return activeCount;
    }

    public class Response {

        @SerializedName("code")
        public String code;
        @SerializedName("msg")
        public String message;
        /**
         * No initializer, so data is null until filled; appendList and the counting methods depend
         * on it.
         */
        public ArrayList<LotNumberSearchModel> data;
        public PaginationMetaModel meta;
    }
}
