/*
 * Holds the latest immunity list response in a static shared instance that getInstance creates on
 * demand and setList replaces, and each new instance is passed to
 * BaseActivity.addClearDataListener. onClearData blanks the shared response's code and message,
 * then drops the reference so the next getInstance starts empty. isValidData and getClonData read
 * the shared instance, not the object they are called on.
 */
package fragments.Immunization.models;

import activities.BaseActivity;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import listener.ClearAllModelsListener;

import util.utilities.listAdapterUtil.ListUtil;

public class ImmunityListModel implements ClearAllModelsListener {

    public Response response            = new Response();

    public ImmunityListModel() {
        BaseActivity.addClearDataListener(this);
    }

    private static ImmunityListModel _obj;

    public static ImmunityListModel getInstance() {
        if (_obj == null) {
            _obj = new ImmunityListModel();
        }
        return _obj;
    }

    public class Response {

        @SerializedName("code")
        public String code;

        @SerializedName("msg")
        public String message;

        public ArrayList<ImmunityListItemModel> data;
    }

    public void setList(ImmunityListModel obj) {
        _obj = obj;
    }

    @Override
    public boolean onClearData() {
        _obj.response.code      = "";
        _obj.response.message   = "";
        _obj                    = null;
        return true;
    }

    public ArrayList<ImmunityListItemModel> getClonData() {
        ArrayList<ImmunityListItemModel> resultList = new ArrayList<>();
        if(isValidData()) {
            // Each element is copied with its own clone(), so the result holds new element
            // objects, and an invalid list yields an empty result list.
            for(ImmunityListItemModel obj: getInstance().response.data) {
                resultList.add(obj.clone());
            }
        }
        return resultList;
    }

    public boolean isValidData() {
        return ListUtil.isValidList(getInstance().response.data);
    }
}
