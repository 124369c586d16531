/*
 * Holds a lazily created shared response listing encounter templates and encounter types, with the
 * same listener, setList and onClearData lifecycle as the other response models. The validity
 * checks require data and then a valid list. getEncTemplateListFromEncTypeSlug hands the full
 * template list to EncounterUtil to pick the templates for one type.
 */
package fragments.encounter.models;

import activities.BaseActivity;

import com.google.gson.annotations.SerializedName;

import fragments.encounter.EncounterUtil;

import java.util.ArrayList;

import listener.ClearAllModelsListener;

import util.utilities.listAdapterUtil.ListUtil;

public class EncProviderTemplatesModel implements ClearAllModelsListener {
    private static EncProviderTemplatesModel _obj;
    public Response response = new Response();

    /**
     * Static nested classes, so Gson can build Data and Response without an enclosing model
     * instance.
     */
    public static class Data {
        @SerializedName("encounter_templates")
        public ArrayList<EncTemplate> encounterTemplates;
        @SerializedName("encounter_types") public ArrayList<EncType> encounterTypes;
    }

    public static class Response {
        public String code;
        public Data data;
        @SerializedName("msg")
        public String message;
    }

    public EncProviderTemplatesModel() {
        BaseActivity.addClearDataListener(this);
    }

    public static EncProviderTemplatesModel getInstance() {
        if (_obj == null) {
            _obj = new EncProviderTemplatesModel();
        }
        return _obj;
    }

    public void setList(EncProviderTemplatesModel _obj) {
        EncProviderTemplatesModel._obj = _obj;
    }

    @Override
    public boolean onClearData() {
        _obj.response.code = "";
        _obj.response.message = "";
        _obj = null;
        return true;
    }

    public boolean isValidData() {
        return getInstance().response.data != null;
    }

    /**
     * True only when data exists and encounterTemplates passes ListUtil.isValidList; the check
     * below does the same for encounterTypes.
     */
    public boolean isEncounterTemplatesValid() {
        return (
                isValidData()
                        &&
                ListUtil.isValidList(
                        getInstance().response.data.encounterTemplates
                )
        );
    }

    public boolean isEncounterTypesValid() {
        return (
                isValidData()
                        &&
                        ListUtil.isValidList(
                                getInstance().response.data.encounterTypes
                        )
        );
    }

    /**
     * Returns a new empty list when no templates are loaded; otherwise returns what EncounterUtil
     * produces for item and the full template list.
     */
    public ArrayList<EncTemplate> getEncTemplateListFromEncTypeSlug(EncType item) {
        return (
                getInstance().isEncounterTemplatesValid()
            ) ?
            EncounterUtil.getEncTemplateListFromEncTypeSlug(
                    item,
                    getInstance().response.data.encounterTemplates
            )
            : new ArrayList<>();
    }

}
