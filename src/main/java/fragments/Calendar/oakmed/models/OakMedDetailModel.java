/*
 * Keeps one shared, lazily created detail response whose data is a single Appointment, registered
 * with BaseActivity's clear-data listeners like the other models here. isValidData checks only
 * that data is present. isValidEncounters and isValidProviders dereference data directly, so call
 * them only after isValidData returns true.
 */
package fragments.Calendar.oakmed.models;

import activities.BaseActivity;

import com.google.gson.annotations.SerializedName;

import fragments.Calendar.models.Appointment;

import java.util.List;

import listener.ClearAllModelsListener;

import util.utilities.listAdapterUtil.ListUtil;

public class OakMedDetailModel implements ClearAllModelsListener {
    private static OakMedDetailModel _obj;

    public Response response = new Response();

    //********************************************************COMMON********************************************************************************************************

    private OakMedDetailModel() {
        BaseActivity.addClearDataListener(this);
    }

    public static OakMedDetailModel getInstance() {
        if(_obj == null) {
            _obj = new OakMedDetailModel();
        }
        return _obj;
    }

    /**
     * Swaps the shared instance; every later getInstance call returns the one passed here.
     */
    public void setList(OakMedDetailModel obj) {
        _obj = obj;
    }

    @Override
    public boolean onClearData() {
        // Drops the shared reference so the next getInstance starts with an empty Response whose
        // data is null.
        _obj = null;
        return true;
    }

    private String getSize(List list) {
        return " (" + ListUtil.getListCount(list) + ")";
    }

    public boolean isValidEncounters() {
        return ListUtil.isValidList(getInstance().response.data.lastEncounters);
    }

    public boolean isValidProviders() {
        return ListUtil.isValidList(getInstance().response.data.providers);
    }

    public boolean isValidData() {
        return getInstance().response.data != null;
    }

    public static class Response {
        public String code;

        @SerializedName("msg")
        public String message;

        public Appointment data;
    }
    //********************************************************COMMON********************************************************************************************************
}
