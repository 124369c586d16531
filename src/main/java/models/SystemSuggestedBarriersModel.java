/*
 * Keeps system-suggested care-plan barriers in two separate singletons, one for the regular list
 * and one for search results, so a search does not overwrite the main list. setList and
 * setSearchList install parsed replies into their own slot. The validity checks report whether
 * each slot holds a non-empty barrier list, and a single clear-data call empties both slots.
 */
package models;

import activities.BaseActivity;

import com.google.gson.annotations.SerializedName;

import fragments.CCM.models.SuggestedGeneralMeta;

import java.io.Serializable;
import java.util.ArrayList;

import listener.ClearAllModelsListener;

import util.utilities.listAdapterUtil.ListUtil;

public class SystemSuggestedBarriersModel implements ClearAllModelsListener, Serializable {

    private static final long serialVersionUID = 1L;
    public Response response;
    private static SystemSuggestedBarriersModel instance;
    private static SystemSuggestedBarriersModel searchInstance;
    public boolean isServiceDataLoaded;

    private SystemSuggestedBarriersModel() {
        response = new Response();
        BaseActivity.addClearDataListener(SystemSuggestedBarriersModel.this);
    }

    public static SystemSuggestedBarriersModel getInstance() {
        if (instance == null) {
            instance = new SystemSuggestedBarriersModel();
        }
        return instance;
    }

    public static SystemSuggestedBarriersModel getSearchInstance() {
        if (searchInstance == null) {
            searchInstance = new SystemSuggestedBarriersModel();
        }
        return searchInstance;
    }

    /**
     * Both slots are dropped together, whichever instance receives the call.
     */
    public boolean onClearData() {
        instance = null;
        searchInstance = null;
        return true;
    }

    public void setList(SystemSuggestedBarriersModel systemSuggestedBarriersModel) {
        instance = systemSuggestedBarriersModel;
    }

    public void setSearchList(SystemSuggestedBarriersModel systemSuggestedBarriersModel) {
        searchInstance = systemSuggestedBarriersModel;
    }

    /**
     * Looks only at the top-level meta of the main slot; the nested Barriers.meta, which holds the
     * patient id, is not consulted.
     */
    public boolean isValidMeta() {
        return getInstance().response.meta != null;
    }

    public boolean isSysGeneratedBarriersDataValid() {
        return getInstance().response.data != null && ListUtil.isValidList(getInstance().response.data.barriers);
    }

    public boolean isSearchSysGeneratedBarriersDataValid() {
        return getSearchInstance().response.data != null && ListUtil.isValidList(getSearchInstance().response.data.barriers);
    }

    public class Response {
        public String code;
        @SerializedName("msg")
        public String message;
        public SuggestedGeneralMeta meta;
        public Barriers data;

        /**
         * Data starts as an empty Barriers, so the validity checks return false rather than
         * throwing before any reply is installed.
         */
        public Response() {
            data = new Barriers();
        }
    }

    public class Barriers {
        public MetaClass meta;
        public ArrayList<CarePlanModel.CCMBarriers> barriers;

        public Barriers() {
            barriers = new ArrayList<>();
        }
    }

    public class MetaClass {
        @SerializedName("patient_id")
        public String patientId;
    }


}
