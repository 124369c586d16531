/*
 * Keeps the paged immunization list response in a static shared instance that getInstance creates
 * on demand, setList replaces and onClearData blanks and drops. appendList merges a later page
 * into that shared list.
 */
package fragments.Immunization.models;

import activities.BaseActivity;

import com.google.gson.annotations.SerializedName;

import fragments.Fax.models.PaginationMetaModel;

import java.util.ArrayList;

import listener.ClearAllModelsListener;

import util.utilities.listAdapterUtil.ListUtil;

public class ImmunizationListModel implements ClearAllModelsListener {

    public Response response            = new Response();

    public ImmunizationListModel() {
        BaseActivity.addClearDataListener(this);
    }

    private static ImmunizationListModel _obj;

    public static ImmunizationListModel getInstance() {
        if (_obj == null) {
            _obj = new ImmunizationListModel();
        }
        return _obj;
    }

    public class Response {

        @SerializedName("code")
        public String code;

        @SerializedName("msg")
        public String message;

        public PaginationMetaModel meta;
        public ArrayList<ImmunizationListItemModel> data;
    }

    public void setList(ImmunizationListModel obj) {
        _obj = obj;
    }

    @Override
    public boolean onClearData() {
        _obj.response.code      = "";
        _obj.response.message   = "";
        _obj                    = null;
        return true;
    }

    public boolean isValidData() {
        return ListUtil.isValidList(getInstance().response.data);
    }

    public void appendList(ImmunizationListModel listObj) {
        // Both listObj.response.data and the shared list must be non-null, as neither is checked
        // before the loop or the add.
        for (ImmunizationListItemModel obj : listObj.response.data) {
            // contains uses equals, which ImmunizationListItemModel does not override, so only the
            // very same object counts as present; items parsed from a new response are always
            // added even when their ids repeat.
            if(!getInstance().response.data.contains(obj)) {
                getInstance().response.data.add(obj);
            }
        }
    }
}
