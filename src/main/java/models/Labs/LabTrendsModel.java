/*
 * Keeps one shared trends response, a list of dated groups of VitalValues, behind getInstance.
 * setList swaps in a parsed model and onClearData drops the shared one. Unlike the other lab
 * models, the public constructor does not add itself to BaseActivity's clear-data listeners.
 */
package models.Labs;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

import listener.ClearAllModelsListener;

import models.VitalValues;

public class LabTrendsModel implements Serializable, ClearAllModelsListener {

    public Response response;
    private static LabTrendsModel _obj;

    public LabTrendsModel() {
        response = new Response();
    }

    public static LabTrendsModel getInstance() {
        if (_obj == null)
            _obj = new LabTrendsModel();
        return _obj;
    }

    public void setList(LabTrendsModel obj) {
        this._obj = obj;
    }

    @Override
    public boolean onClearData() {
        _obj = null;
        return true;
    }

    /**
     * Inner (non-static) classes, so each Response and TrendUnit is bound to an enclosing
     * LabTrendsModel object.
     */
    public class Response implements Serializable {

        @SerializedName("code")
        public String code;

        @SerializedName("msg")
        public String message;

        @SerializedName("data")
        public ArrayList<TrendUnit> data = new ArrayList<>();
    }

    public class TrendUnit {
        public String date;
        public ArrayList<VitalValues> values = new ArrayList<>();
    }
}
