/*
 * Holds the preventive service plan response as a lazily created, process-wide singleton that
 * registers itself with BaseActivity's clear-data listeners. On clearing, the instance is dropped,
 * so the next getInstance() builds an empty one. Response, PreventiveService, Options and
 * DateObject are Gson-mapped shapes, with SerializedName linking snake_case keys to the fields.
 * The validation and selection helpers always go through getInstance() rather than this, so they
 * act on the current singleton whichever object they are called on.
 */
package fragments.AWV.PreventiveServicePlan.models;

import activities.BaseActivity;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import listener.ClearAllModelsListener;

import util.utilities.frequency.models.FrequencyDataModel;

public class AWVPreventiveServicePlanModel implements ClearAllModelsListener {

    private static final long serialVersionUID = 1L;
    private static AWVPreventiveServicePlanModel instance = null;
    public Response response = new Response();
    public boolean isServiceDataLoaded;

    /**
     * Each construction adds another clear-data registration with BaseActivity.
     */
    AWVPreventiveServicePlanModel() {
        BaseActivity.addClearDataListener(this);
    }

    public static AWVPreventiveServicePlanModel getInstance() {
        if (instance == null) {
            instance = new AWVPreventiveServicePlanModel();
        }
        return instance;
    }


    @Override
    public boolean onClearData() {
        instance = null;
        return true;
    }

    /**
     * The argument, not this object, becomes the singleton; later getInstance() calls and the
     * helpers below then read its response.
     */
    public void setList(AWVPreventiveServicePlanModel _obj) {
        AWVPreventiveServicePlanModel.instance = _obj;
    }

    /**
     * True only when data is non-empty and itemPosition is below its size; with three services,
     * position 2 passes and position 3 fails.
     */
    public boolean isValidItem(int itemPosition) {
        return AWVPreventiveServicePlanModel.getInstance().isDataValid()
            && AWVPreventiveServicePlanModel.getInstance().response.data.size() > itemPosition;
    }

    /**
     * Marks every option whose title matches, ignoring case, as "true" and all others as "false".
     * Choosing "yes" from [Yes, No] gives Yes=true and No=false, while a title matching nothing
     * leaves every option "false". An invalid position changes nothing.
     */
    public void setOptionsSelected(int itemPosition, String optionSelected) {
        if (AWVPreventiveServicePlanModel.getInstance().isValidItem(itemPosition)) {
            for (AWVPreventiveServicePlanModel.Options options : AWVPreventiveServicePlanModel.getInstance().response.data
                .get(itemPosition).optionsList) {
                options.selected = "false";
                if (options.title.equalsIgnoreCase(optionSelected)) {
                    options.selected = "true";
                }
            }
        }
    }

    /**
     * Requires a non-null, non-empty data list; an empty response counts as not loaded.
     */
    public boolean isDataValid() {
        return AWVPreventiveServicePlanModel.getInstance().response.data != null && AWVPreventiveServicePlanModel.getInstance().response.data.size() > 0;
    }

    /**
     * These are inner, non-static classes, so creating them directly needs an enclosing model
     * instance.
     */
    public class Response {
        public String code;
        @SerializedName("msg")
        public String message;
        public ArrayList<PreventiveService> data = new ArrayList<>();
    }

    public class PreventiveService {
        public String criteria;
        public DateObject comments;
        public DateObject date;
        public String frequency;
        @SerializedName("frequency_values")
        public FrequencyDataModel frequencyValues;
        @SerializedName("is_edited")
        public String isEdited;
        @SerializedName("options")
        public ArrayList<Options> optionsList;
        @SerializedName("psp_meta_id")
        public String pspMetaId;
        @SerializedName("schedule_date")
        public String scheduleDate;
        @SerializedName("schedule_notes")
        public String scheduleNotes;
        public String service;
        public String serviceType;
    }

    public class Options {
        public String id;
        public String selected;
        public String title;
    }

    public class DateObject {
        public String label;
        public String value;
    }

}
