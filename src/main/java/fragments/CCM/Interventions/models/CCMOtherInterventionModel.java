/*
 * Shared holder for other-intervention data grouped by type. Response holds Data, whose list holds
 * one InterventionData per type, and each of those has its own list of interventions. Every
 * instance built through the constructor registers with BaseActivity as a clear-data listener.
 * onClearData drops the shared instance, so the next getInstance builds and registers a new one.
 */
package fragments.CCM.Interventions.models;

import activities.BaseActivity;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import listener.ClearAllModelsListener;

import util.utilities.listAdapterUtil.ListUtil;

public class CCMOtherInterventionModel implements ClearAllModelsListener {

    private static CCMOtherInterventionModel _instance;

    public Response response = new Response();

    /**
     * Package-private, so outside this package instances come only through getInstance; any
     * instance later passed to setList has registered here as well.
     */
    CCMOtherInterventionModel() {
        BaseActivity.addClearDataListener(this);
    }

    public static CCMOtherInterventionModel getInstance() {
        if (_instance == null) {
            _instance = new CCMOtherInterventionModel();
        }
        return _instance;
    }

    public void setList(CCMOtherInterventionModel obj) {
        _instance = obj;
    }


    @Override
    public boolean onClearData() {
        _instance = null;
        return true;
    }

    /**
     * Needs both the Data object and a list of type groups that ListUtil accepts; the groups' own
     * intervention lists are not checked.
     */
    public boolean isDataValid() {
        return getInstance().response.data != null && ListUtil.isValidList(getInstance().response.data.interventionList);
    }

    public class Response {
        public String code;
        public String msg;
        public Data data = new Data();
    }

    public class Data {
        @SerializedName("other_interventions")
        public ArrayList<InterventionData> interventionList = new ArrayList<InterventionData>();

    }

    public class InterventionData {
        public String type;

        @SerializedName("other_interventions")
        public ArrayList<CCMOtherIntervention> interventions = new ArrayList<CCMOtherIntervention>();

    }

}
