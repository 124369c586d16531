/*
 * Lazily created shared holder for a medication response with data, code and message. The validity
 * checks read through getInstance rather than this object, so they always reflect whichever
 * instance is currently shared.
 */
package fragments.CCM.PlanWizard.models;

import com.google.gson.annotations.SerializedName;

import fragments.eRx.models.ErxMedData;

import java.io.Serializable;

import listener.ClearAllModelsListener;

import util.utilities.TextUtils;
import util.utilities.listAdapterUtil.ListUtil;

public class WizardMedicationModel implements Serializable, ClearAllModelsListener {
    private static final long serialVersionUID = 1L;
    private static WizardMedicationModel _obj;
    public boolean isServiceDataLoaded;
    public Response response = new Response();

    private WizardMedicationModel() {

    }

    public static WizardMedicationModel getInstance() {
        if (_obj == null) {
            _obj = new WizardMedicationModel();
        }

        return _obj;
    }

    /**
     * Makes the passed object the shared instance and marks it loaded, so later getInstance calls
     * return it instead of an empty model.
     */
    public void setList(WizardMedicationModel obj) {
        _obj = obj;
        _obj.isServiceDataLoaded = true;
    }

    /**
     * Resets the loaded flag on the current shared object, then drops it so the next getInstance
     * returns an empty model; always reports true.
     */
    @Override
    public boolean onClearData() {
        _obj.isServiceDataLoaded = false;
        _obj = null;
        return true;
    }

    /**
     * isDataValid runs first, so a null data payload returns false before the medication list is
     * read.
     */
    public boolean isValidActiveMed() {
        return isDataValid() && ListUtil.isValidList(getInstance().response.data.approvedMedication);
    }

    public boolean isValidInActiveMed() {
        return isDataValid() && ListUtil.isValidList(getInstance().response.data.inactiveMedication);
    }

    public boolean isAnyMedValid() {
        return isDataValid() && (isValidActiveMed() || isValidInActiveMed());
    }

    public boolean isDataValid() {
        return getInstance().response.data != null;
    }

    /**
     * This depends only on the response message and ignores data, so it can be true even when a
     * payload is present.
     */
    public boolean isPatientError() {
        return getInstance().response != null && TextUtils.isValidValues(getInstance().response.message);
    }

    public class Response {
        public ErxMedData data;
        @SerializedName("code")
        public String code;
        @SerializedName("msg")
        public String message;


    }
}
