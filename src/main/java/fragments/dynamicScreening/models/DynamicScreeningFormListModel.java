/*
 * Keeps the list of screening forms that can be added as one shared, lazily created instance,
 * registered for clearing when constructed. getData, getFilteredData and isValidData all read
 * through getInstance, so they see the shared instance's response whichever object they are called
 * on. onClearData blanks code and message and drops the instance.
 */
package fragments.dynamicScreening.models;

import activities.BaseActivity;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.stream.Collectors;

import listener.ClearAllModelsListener;

import util.utilities.TextUtils;
import util.utilities.listAdapterUtil.ListUtil;

public class DynamicScreeningFormListModel implements ClearAllModelsListener {

    private static DynamicScreeningFormListModel _obj;
    public Response response = new Response();

    public static DynamicScreeningFormListModel getInstance() {
        if (_obj == null) {
            _obj = new DynamicScreeningFormListModel();
        }

        return _obj;
    }

    public void setList(DynamicScreeningFormListModel _obj) {
        DynamicScreeningFormListModel._obj = _obj;
    }

    public DynamicScreeningFormListModel() {
        BaseActivity.addClearDataListener(this);
    }

    public class Response {

        public String code;
        @SerializedName("msg")
        public String message;
        @SerializedName("data")
        public ArrayList<DynamicScreeningFormItemModel> data;
    }

    @Override
    public boolean onClearData() {
        _obj.response.code = "";
        _obj.response.message = "";
        _obj = null;
        return true;
    }

    /**
     * When valid, returns the list held by the response itself, so changes to it change the stored
     * data; otherwise a new empty list.
     */
    public ArrayList<DynamicScreeningFormItemModel> getData() {
        if (getInstance().isValidData()) {
            return getInstance().response.data;
        }
        return new ArrayList<>();
    }

    /**
     * With a filter string that TextUtils.isValidValues rejects, the full list from getData is
     * returned unchanged.
     */
    public ArrayList<DynamicScreeningFormItemModel> getFilteredData(String filterStr) {
        ArrayList<DynamicScreeningFormItemModel> models = getInstance().getData();
        if (TextUtils.isValidValues(filterStr)) {
            // Keeps the forms whose title matches filterStr under TextUtils.containsAnyCase and
            // collects them into a new list.
            models = (ArrayList<DynamicScreeningFormItemModel>) models.stream().filter(model -> {
                return TextUtils.containsAnyCase(model.title, filterStr);
            }).collect(Collectors.toList());
            return models;
        }

        return models;
    }

    public boolean isValidData() {
        return ListUtil.isValidArrayList(getInstance().response.data);
    }
}
