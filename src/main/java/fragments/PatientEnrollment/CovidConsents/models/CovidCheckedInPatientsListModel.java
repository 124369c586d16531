/*
 * Keeps the checked-in patients returned by the server in one replaceable shared instance,
 * registered with the activity's clear-data listeners on construction. setList swaps in a parsed
 * reply, and appendList merges a later page into the list already held. Clearing also clears the
 * search filter model, so the list and its filters reset together.
 */
package fragments.PatientEnrollment.CovidConsents.models;

import activities.BaseActivity;

import com.google.gson.annotations.SerializedName;

import fragments.Fax.models.PaginationMetaModel;

import java.util.ArrayList;

import listener.ClearAllModelsListener;

import util.utilities.listAdapterUtil.ListUtil;

public class CovidCheckedInPatientsListModel implements ClearAllModelsListener {

    private static CovidCheckedInPatientsListModel _obj;
    public Response response = new Response();

    public CovidCheckedInPatientsListModel() {
        // Each new instance adds itself to the activity's clear-data listeners.
        BaseActivity.addClearDataListener(this);
    }

    public static CovidCheckedInPatientsListModel getInstance() {
        if (_obj == null) {
            _obj = new CovidCheckedInPatientsListModel();
        }
        return _obj;
    }

    public void setList(CovidCheckedInPatientsListModel obj) {
        _obj = obj;
    }

    @Override
    public boolean onClearData() {
        _obj = null;
        CovidCheckedInPatSearchModel.getInstance().onClearData();
        return true;
    }

    public boolean isValidData() {
        // True only when the held reply's data list passes the list helper's validity check.
        return ListUtil.isValidArrayList(getInstance().response.data);
    }

    public void appendList(CovidCheckedInPatientsListModel data) {
        // Adds the given page's items in their order, skipping any that the held list already
        // contains as judged by equals. The held data list must already exist.
        for(CovidConsentPatListItemModel item : data.response.data) {
            if(!getInstance().response.data.contains(item)) {
                getInstance().response.data.add(item);
            }
        }
    }

    public boolean isValidMeta() {
        return getInstance().response.meta != null;
    }

    public class Response {
        public PaginationMetaModel meta;
        public ArrayList<CovidConsentPatListItemModel> data;
        @SerializedName("code")
        public String code;
        @SerializedName("msg")
        public
        String message;

    }

}
