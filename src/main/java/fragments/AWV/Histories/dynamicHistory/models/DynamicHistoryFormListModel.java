/*
 * Shared holder for the response that lists dynamic history forms. getInstance creates it lazily,
 * setList swaps in another instance, and every constructed instance registers with BaseActivity to
 * be cleared. getData and isValidData always read the shared instance rather than the receiver.
 * onClearData blanks code and message on the shared instance and drops it, so the next getInstance
 * builds a new empty one.
 */
package fragments.AWV.Histories.dynamicHistory.models;

import activities.BaseActivity;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import listener.ClearAllModelsListener;

import util.utilities.listAdapterUtil.ListUtil;

public class DynamicHistoryFormListModel implements ClearAllModelsListener {

    private static DynamicHistoryFormListModel _obj;
    public Response response;

    public DynamicHistoryFormListModel() {
        response = new Response();
        BaseActivity.addClearDataListener(this);
    }

    public static DynamicHistoryFormListModel getInstance() {
        if (_obj == null) {
            _obj = new DynamicHistoryFormListModel();
        }
        return _obj;
    }

    /**
     * Whatever instance is passed becomes the one that every later getInstance call returns.
     */
    public void setList(DynamicHistoryFormListModel model) {
        _obj = model;
    }

    @Override
    public boolean onClearData() {
        _obj.response.code = "";
        _obj.response.message = "";
        _obj = null;
        return true;
    }

    public class Response {

        public Response() {
        }

        public String code;

        @SerializedName("data")
        public ArrayList<DynamicHistoryFormItemModel> data;

        @SerializedName("msg")
        public String message;
    }

    /**
     * Returns a new empty list when there is no usable data, so callers never receive null from
     * it.
     */
    public ArrayList<DynamicHistoryFormItemModel> getData() {
        if (getInstance().isValidData()) {
            return getInstance().response.data;
        } else {
            return new ArrayList<>();
        }
    }

    public boolean isValidData() {
        return ListUtil.isValidArrayList(getInstance().response.data);
    }
}
