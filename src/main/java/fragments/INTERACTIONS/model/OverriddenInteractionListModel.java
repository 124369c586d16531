/*
 * Holds the current page of overridden interaction records as a replaceable singleton whose
 * Response mirrors the server reply: code, message, paging meta and data. Each new instance
 * registers itself with BaseActivity as a clear-data listener, and onClearData drops the shared
 * instance so that the next getInstance starts empty.
 */
package fragments.INTERACTIONS.model;

import activities.BaseActivity;

import com.google.gson.annotations.SerializedName;

import fragments.Fax.models.PaginationMetaModel;

import java.util.ArrayList;

import listener.ClearAllModelsListener;

import util.utilities.listAdapterUtil.ListUtil;

public class OverriddenInteractionListModel implements ClearAllModelsListener {
    private static OverriddenInteractionListModel _obj;
    public Response response;

    public OverriddenInteractionListModel() {
        response = new Response();
        BaseActivity.addClearDataListener(this);
    }

    public static OverriddenInteractionListModel getInstance() {
        if (_obj == null) {
            _obj = new OverriddenInteractionListModel();
        }
        return _obj;
    }

    /**
     * Replaces the shared instance outright with a parsed reply; unlike appendList, the earlier
     * records are discarded.
     */
    public void setList(OverriddenInteractionListModel model) {
        _obj = model;
    }


    @Override
    public boolean onClearData() {
        _obj = null;
        return true;
    }

    public boolean isValidData() {
        // Checks the shared instance, not this object, so the result reflects whatever setList
        // last stored.
        return ListUtil.isValidArrayList(OverriddenInteractionListModel.getInstance().response.data);
    }

    /**
     * Adds the given records to the shared list and skips those already present; contains relies
     * on equals, which OverriddenInteractionModel does not override, so only the very same object
     * counts as a duplicate.
     */
    public void appendList(OverriddenInteractionListModel model) {
        for (OverriddenInteractionModel m : model.response.data) {
            if (!getInstance().response.data.contains(m))
                getInstance().response.data.add(m);
        }
    }

    public class Response {
        @SerializedName("code")
        public String code;
        @SerializedName("msg")
        public String message;
        public PaginationMetaModel meta;
        public ArrayList<OverriddenInteractionModel> data;
    }

}
