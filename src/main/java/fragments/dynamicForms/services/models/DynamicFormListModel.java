/*
 * Keeps the server's dynamic form list in one lazily created shared instance and hands out copies
 * of its data, optionally filtered by note section. Each instance registers as a BaseActivity
 * clear-data listener. On a clear it blanks the response and drops the shared instance. The
 * readers use getInstance, not the receiver.
 */
package fragments.dynamicForms.services.models;

import activities.BaseActivity;

import com.google.gson.annotations.SerializedName;

import fragments.AWV.Histories.dynamicHistory.models.DynamicHistoryFormItemModel;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import listener.ClearAllModelsListener;

import util.utilities.TextUtils;
import util.utilities.listAdapterUtil.ListUtil;

public class DynamicFormListModel implements ClearAllModelsListener {
    private static DynamicFormListModel _obj;

    public Response response;

    public DynamicFormListModel() {
        BaseActivity.addClearDataListener(this);
    }

    public static DynamicFormListModel getInstance() {
        if (_obj == null) {
            _obj = new DynamicFormListModel();
        }
        return _obj;
    }

    /**
     * Replaces the shared instance, whichever object it is called on.
     */
    public void setList(DynamicFormListModel obj) {
        _obj = obj;
    }

    @Override
    public boolean onClearData() {
        if (_obj != null) {
            if (_obj.response != null) {
                // Blanking the fields before dropping the reference also clears them for code
                // still holding the old instance.
                _obj.response.code = "";
                _obj.response.message = "";
            }
        }

        _obj = null;
        return true;
    }

    public static class Response {

        @SerializedName("msg")
        public String message;
        @SerializedName("data")
        public ArrayList<DynamicHistoryFormItemModel> data;
        public String code;
    }

    public ArrayList<DynamicHistoryFormItemModel> getData() {
        return getData("");
    }

    /**
     * Builds a new list on each call, but the items themselves are shared. If noteSection passes
     * TextUtils.isValidValues, only forms whose jsonData has an entry with that section are kept.
     * For example, with three forms of which one has a "ROS" entry, getData("ROS") returns that
     * one. Otherwise every form is returned.
     */
    public ArrayList<DynamicHistoryFormItemModel> getData(String noteSection) {
        ArrayList<DynamicHistoryFormItemModel> list = new ArrayList<>();
        if (getInstance().response != null) {
            if (ListUtil.isValidList(getInstance().response.data)) {
                if (TextUtils.isValidValues(noteSection)) {
                    List<DynamicHistoryFormItemModel> modelList = getInstance().response.data.stream()
                            .filter(model -> model.isValidJsonData() && model.jsonData.stream()
                                    .anyMatch(model1 -> TextUtils.areTwoStringEqual(noteSection, model1.noteSection)))
                            .collect(Collectors.toList());
                    list.addAll(modelList);
                } else {
                    list.addAll(getInstance().response.data);
                }
            }
        }
        return list;
    }

    public String getMsg() {
        if (getInstance().response != null) {
            return getInstance().response.message;
        }
        return "";
    }

    /**
     * Adds an empty Response only when the shared instance has none.
     */
    public void initResponse() {
        if (getInstance().response == null) {
            getInstance().response = new Response();
        }
    }

    public boolean isValidData(String noteSection) {
        return ListUtil.isValidList(getInstance().getData(noteSection));
    }


}
