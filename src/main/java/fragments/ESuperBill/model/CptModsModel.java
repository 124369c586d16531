/*
 * Holds CPT codes with their modifier strings in a lazily created static instance. Each
 * construction registers with BaseActivity's clear-data listeners. onClearData then blanks the
 * response code and message and drops the instance.
 */
package fragments.ESuperBill.model;

import activities.BaseActivity;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import listener.ClearAllModelsListener;

import models.BaseModel;

import util.utilities.listAdapterUtil.ListUtil;

public class CptModsModel extends BaseModel implements ClearAllModelsListener {

    public Response response;
    private static CptModsModel _obj = null;

    public CptModsModel() {
        super();
        response = new Response();
        // Every construction registers the new object, including ones made by getInstance after a
        // clear.
        BaseActivity.addClearDataListener(this);
}

    public static class Response {
        @SerializedName("msg")
        public String message;
        public String code;
        public Data data;
    }

    public static class Data {
        @SerializedName("CPT")
        public ArrayList<BillCptMod> cptList;
    }

    public static class BillCptMod {
        @SerializedName("cpt_code")
        public String cptCode;
        public ArrayList<String> modifier;
    }

    public static CptModsModel getInstance() {
        if (_obj == null)
            _obj = new CptModsModel();

        return _obj;
    }

    public void setList(CptModsModel obj) {
        _obj = obj;
    }


    @Override
    public boolean onClearData() {
        // Acts on the shared instance rather than this, and needs that instance to be non-null.
        _obj.response.code = "";
        _obj.response.message = "";
        _obj = null;
        return true;
    }

    /**
     * True only when data exists and its CPT list passes ListUtil.isValidList.
     */
    public boolean isValidData() {
        return getInstance().response.data != null &&
                ListUtil.isValidList(getInstance().response.data.cptList);
    }
}
