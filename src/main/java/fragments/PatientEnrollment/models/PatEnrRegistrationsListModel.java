/*
 * Holds the registrations list response and its pagination meta in a singleton that later pages
 * are merged into. setList replaces the singleton with a parsed page, and appendList adds the
 * items of a further page onto it. Every constructed instance registers itself with BaseActivity
 * for clear-data calls, including instances Gson creates through the no-argument constructor.
 * onClearData blanks the code and message and then drops the singleton.
 */
package fragments.PatientEnrollment.models;

import activities.BaseActivity;

import com.google.gson.annotations.SerializedName;

import fragments.Fax.models.PaginationMetaModel;

import java.util.ArrayList;

import listener.ClearAllModelsListener;

import models.BaseModel;

import util.utilities.listAdapterUtil.ListUtil;

public class PatEnrRegistrationsListModel extends BaseModel implements ClearAllModelsListener
{

    private static PatEnrRegistrationsListModel _obj;

    public Response response = new Response();

    public PatEnrRegistrationsListModel() {
        BaseActivity.addClearDataListener(this);
    }

    public static PatEnrRegistrationsListModel getInstance()
    {
        if (_obj == null) _obj = new PatEnrRegistrationsListModel();
        return _obj;
    }

    public void setList(PatEnrRegistrationsListModel obj)
    {
        _obj = obj;
    }

    @Override
    public boolean onClearData() {
        _obj.response.code = "";
        _obj.response.message = "";
        _obj = null;
        return true;
    }

    public boolean isDataValid()
    {
        return getInstance().response.data != null;
    }

    /**
     * Unlike isDataValid, this also requires the list to pass ListUtil.isValidList, not just to be
     * non-null.
     */
    public boolean isValidData() {
        return ListUtil.isValidList(getInstance().response.data);
    }

    /**
     * Adds each item of obj that the stored list does not already contain, judged by
     * PatEnrData.equals. Existing items keep their order, and new ones go at the end.
     */
    public void appendList(PatEnrRegistrationsListModel obj) {
        for (PatEnrData data : obj.response.data) {
            if (!getInstance().response.data.contains(data)) {
                getInstance().response.data.add(data);
            }
        }
    }

    public boolean isValidMeta() {
        return getInstance().response.meta != null;
    }

    public class Response
    {
        public ArrayList<PatEnrData> data;

        public String code;

        @SerializedName(value = "msg")
        public String message;

        public PaginationMetaModel meta;
    }

}
