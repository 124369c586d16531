/*
 * Keeps two separate encounter list responses, each with its own setter: the main one from
 * getInstance and a case-scoped one from getInstanceCase. isValidData checks the object it is
 * called on, while parentEncounterAvailable and appendEncounters always work on the main instance.
 * appendEncounters merges a later page into the main list without repeating entries.
 */
package fragments.encounter.models;

import activities.BaseActivity;

import com.google.gson.annotations.SerializedName;

import fragments.Fax.models.PaginationMetaModel;

import java.util.ArrayList;

import listener.ClearAllModelsListener;

import util.utilities.TextUtils;
import util.utilities.listAdapterUtil.ListUtil;

public class EncountersListModel implements ClearAllModelsListener {
    private static EncountersListModel _obj, _caseEncObj;
    public Response response = new Response();

    public EncountersListModel() {
        // Clear data listener
        BaseActivity.addClearDataListener(this);
    }

    public static EncountersListModel getInstance() {
        if (_obj == null) _obj = new EncountersListModel();
        return _obj;
    }

    public static EncountersListModel getInstanceCase() {
        if (_caseEncObj == null) _caseEncObj = new EncountersListModel();
        return _caseEncObj;
    }

    public void setList(EncountersListModel obj) {
        _obj = obj;
    }

    public void setListForCase(EncountersListModel obj) {
        _caseEncObj = obj;
    }

    /**
     * Only the main instance is discarded; the case-scoped instance stays until it is replaced.
     */
    @Override
    public boolean onClearData() {
        _obj.response.code = "";
        _obj.response.message = "";
        _obj = null;
        return true;
    }

    public boolean isValidData() {
        return ListUtil.isValidArrayList(response.data);
    }

    /**
     * True as soon as one encounter's parentId is reported by isNotPositiveInt as not a positive
     * integer.
     */
    public boolean parentEncounterAvailable() {
        if (getInstance().isValidData()) {
            for (EncounterData encounterData : getInstance().response.data) {
                if (TextUtils.isNotPositiveInt(encounterData.parentId))
                    return true;
            }
        }
        return false;
    }

    /**
     * Duplicates are found with contains, so this relies on EncounterData's equals. The main list
     * must already hold data, and the argument's data must be non-null. Existing entries keep
     * their place and new ones follow in page order.
     */
    public void appendEncounters(EncountersListModel encountersListModel) {
        for (EncounterData encounterData : encountersListModel.response.data) {
            if (!getInstance().response.data.contains(encounterData))
                getInstance().response.data.add(encounterData);
        }
    }

    public static class Response {
        @SerializedName("code")
        public String code;

        @SerializedName("msg")
        public String message;

        public PaginationMetaModel meta;

        public ArrayList<EncounterData> data;
    }
}
