/*
 * Holds the pregnancy immunization list response as a lazily created singleton registered for
 * app-wide data clearing. Response and PregnancyImmunization are static nested classes, so records
 * can be created and passed around without an enclosing model, as the list adapter does.
 */
package fragments.OBGynae.model;

import activities.BaseActivity;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import listener.ClearAllModelsListener;

import models.BaseModel;

import util.utilities.listAdapterUtil.ListUtil;

public class PregImmunizationModel extends BaseModel implements ClearAllModelsListener {
    private static PregImmunizationModel _obj;
    public Response response;

    public static PregImmunizationModel getInstance() {
        if (_obj == null)
            _obj = new PregImmunizationModel();

        return _obj;
    }

    public void setList(PregImmunizationModel _obj) {
        PregImmunizationModel._obj = _obj;
    }

    public PregImmunizationModel() {
        response = new Response();
        BaseActivity.addClearDataListener(this);
    }

    @Override
    public boolean onClearData() {
        _obj.response.message = "";
        _obj.response.code = "";
        _obj = null;
        return true;
    }

    /**
     * Reads the singleton's list; Response has no constructor, so the list is null until a parsed
     * response is installed.
     */
    public boolean isValidPregImmunizationList() {
        return ListUtil.isValidList(getInstance().response.pregImmunizationList);
    }


    public static class Response extends BaseModel {
        public String code;
        @SerializedName("msg")
        public String message;
        @SerializedName("data")
        public ArrayList<PregnancyImmunization> pregImmunizationList;

    }

    public static class PregnancyImmunization extends BaseModel {
        public String id;
        @SerializedName("immunization_title")
        public String immunizationTitle;
        /**
         * yesNo and editable are strings that the adapter turns into booleans through
         * TextUtils.getBoolFromStr, so their exact text decides the display and edit behaviour.
         */
        @SerializedName("yes_no")
        public String yesNo;
        @SerializedName("month_year")
        public String monthYear;
        @SerializedName("refusal_reason")
        public String refusalReason;
        public String editable;
    }
}
