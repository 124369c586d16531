/*
 * Holds the saved contraindications as a parsed server reply inside a shared instance that setList
 * replaces. Readers go through getInstance() and get the live list or a fresh empty one; they can
 * also look entries up or drop them by option id. A clear-data pass through BaseActivity blanks
 * code and message and discards the instance.
 */
package fragments.Immunization.models;

import activities.BaseActivity;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import listener.ClearAllModelsListener;

import util.utilities.TextUtils;
import util.utilities.listAdapterUtil.ListUtil;

public class ContraindicationListModel implements ClearAllModelsListener {

    private static ContraindicationListModel _obj;

    public Response response;

    public ContraindicationListModel() {
        response = new Response();

        BaseActivity.addClearDataListener(this);
    }

    public static ContraindicationListModel getInstance() {
        if (_obj == null) {
            _obj = new ContraindicationListModel();

        }
        return _obj;
    }

    public void setList(ContraindicationListModel obj) {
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
        public ArrayList<ContraindicationListItemModel> data;
    }

    /**
     * Returns the live list when it has entries, so changes reach the model; otherwise returns an
     * unattached empty list.
     */
    public ArrayList<ContraindicationListItemModel> getData() {
        return getInstance().isValidData() ? getInstance().response.data : new ArrayList<>();
    }

    public boolean isValidData() {
        return ListUtil.isValidList(getInstance().response.data);
    }

    public void removeItemAfterDelete(ContraindicationListItemModel item) {
        if (item != null && getInstance().isValidData()) {
            getInstance().response.data.removeIf(m -> TextUtils.areTwoStrEqIgnore(m.getOptionId(), item.getOptionId()));
        }
    }

    /**
     * Returns the first match, or null when nothing matches or the list is empty.
     */
    public ContraindicationListItemModel getItemFromOptionId(String optionId) {
        if (getInstance().isValidData()) {
            for (ContraindicationListItemModel model : getInstance().getData()) {
                if (TextUtils.areTwoStrEqIgnore(model.getOptionId(), optionId))
                    return model;
            }
        }
        return null;
    }

}
