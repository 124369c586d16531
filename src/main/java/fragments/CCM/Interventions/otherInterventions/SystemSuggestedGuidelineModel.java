/*
 * Keeps two lazily created, app-wide copies of the system-suggested intervention response: one for
 * the main list and one for search results. A parsed response is stored with setList or
 * setSearchList, and the validity checks then read the stored copy through getInstance or
 * getSearchInstance, not the receiver's own fields. Each new instance registers with BaseActivity
 * as a clear-data listener, and onClearData drops both copies so the next getter call builds empty
 * ones.
 */
package fragments.CCM.Interventions.otherInterventions;

import activities.BaseActivity;

import com.google.gson.annotations.SerializedName;

import fragments.CCM.Interventions.models.CCMOtherIntervention;
import fragments.CCM.models.SuggestedGeneralMeta;

import java.io.Serializable;
import java.util.ArrayList;

import listener.ClearAllModelsListener;

public class SystemSuggestedGuidelineModel implements ClearAllModelsListener, Serializable {
    private static final long serialVersionUID = 1L;
    private static SystemSuggestedGuidelineModel instance = null;
    private static SystemSuggestedGuidelineModel searchInstance = null;

    public boolean isServiceDataLoaded;

    public SystemSuggestedGuidelineModel.Response response;

    private SystemSuggestedGuidelineModel() {
        response = new Response();
        BaseActivity.addClearDataListener(this);
    }

    public static SystemSuggestedGuidelineModel getInstance() {
        if (instance == null)
            instance = new SystemSuggestedGuidelineModel();
        return instance;
    }

    public static SystemSuggestedGuidelineModel getSearchInstance() {
        if (searchInstance == null)
            searchInstance = new SystemSuggestedGuidelineModel();
        return searchInstance;
    }

    @Override
    public boolean onClearData() {
        // After both copies are dropped, the getters build fresh objects whose new Response has a
        // null meta and an empty list, so every validity check returns false until a response is
        // stored again.
        instance = null;
        searchInstance = null;
        return true;
    }

    /**
     * Replaces the shared main copy rather than this object's fields, so any instance can be used
     * to store a parsed response.
     */
    public void setList(SystemSuggestedGuidelineModel obj) {
        instance = obj;
    }

    public void setSearchList(SystemSuggestedGuidelineModel obj) {
        searchInstance = obj;
    }

    public boolean isValidMeta() {
        return getInstance().response.meta != null;
    }

    /**
     * True only when the stored main response has at least one intervention; the empty list of a
     * newly built response gives false.
     */
    public boolean isSysGeneratedDataValid() {
        return (getInstance().response.interventions != null && getInstance().response.interventions.size() > 0);
    }

    public boolean isSearchSysGeneratedDataValid() {
        return (getSearchInstance().response.interventions != null
                && getSearchInstance().response.interventions != null
                && getSearchInstance().response.interventions.size() > 0);
    }

    public class Response {
        public String code;

        /**
         * Gson maps the JSON key msg to this field and the key data to interventions; a newly
         * built Response starts with an empty, non-null list.
         */
        @SerializedName("msg")
        public String message;
        public SuggestedGeneralMeta meta;
        @SerializedName("data")
        public ArrayList<CCMOtherIntervention> interventions = new ArrayList<>();
    }

}
