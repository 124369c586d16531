/*
 * Keeps the encounter's bill charge response as a shared, lazily created instance. Each instance
 * built by the constructor registers with BaseActivity's clear-data listeners. setList installs a
 * new instance and runs convertCpt on its data when that data is present, so data read later
 * through getInstance has already been converted. onClearData only drops the reference.
 */
package fragments.AWV.wizard.models;

import activities.BaseActivity;

import com.google.gson.annotations.SerializedName;

import fragments.ESuperBill.model.BillCharge;

import listener.ClearAllModelsListener;

public class EncounterESuperBillModel implements ClearAllModelsListener {
    private static EncounterESuperBillModel _obj;
    public Response response;

    public EncounterESuperBillModel() {
        response = new Response();
        BaseActivity.addClearDataListener(this);
    }

    public static EncounterESuperBillModel getInstance() {
        if (_obj == null) {
            _obj = new EncounterESuperBillModel();
        }
        return _obj;
    }

    public void setList(EncounterESuperBillModel obj) {
        _obj = obj;
        // A null obj still replaces the shared instance, and getInstance then builds an empty one.
        // convertCpt is skipped when there is no data.
        if (obj != null && obj.response.data != null) {
            obj.response.data.convertCpt();
        }
    }

    @Override
    public boolean onClearData() {
        _obj = null;
        return true;
    }

    public boolean isValidData() {
        // A fresh instance has a Response with null data, so this is false until setList stores
        // loaded data.
        return getInstance().response.data != null;
    }

    public static class Response {
        @SerializedName("code")
        public String code;
        @SerializedName("msg")
        public String message;
        public BillCharge data;
    }
}
