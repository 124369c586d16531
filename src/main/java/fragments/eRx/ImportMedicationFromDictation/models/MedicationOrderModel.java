/*
 * Keeps a single ERXMedication from a response as a shared object, using the same getInstance,
 * setList and onClearData lifecycle as the other models here. isValidData requires both the
 * medication and its id, and isDSMatched builds on that check.
 */
package fragments.eRx.ImportMedicationFromDictation.models;

import activities.BaseActivity;

import fragments.eRx.models.ERXMedication;

import java.io.Serializable;

import listener.ClearAllModelsListener;

import util.utilities.TextUtils;

public class MedicationOrderModel implements Serializable, ClearAllModelsListener {

    private static final long serialVersionUID = 1;
    private static MedicationOrderModel _obj;
    public Response response;
    public boolean isServiceDataLoaded;

    public MedicationOrderModel() {
        response = new Response();
        BaseActivity.addClearDataListener(this);
    }

    public static MedicationOrderModel getInstance() {
        if (_obj == null)
            _obj = new MedicationOrderModel();
        return _obj;
    }

    /**
     * defines Instance for MedicationOrderModel.class.
     */
    public void setList(MedicationOrderModel obj) {
        _obj = obj;
        // Flags obj as loaded, not this, after making it the shared object.
        _obj.isServiceDataLoaded = true;
    }

    public boolean isDSMatched(){
        // The && stops before dsMatched is read when the data is missing, so a cleared or empty
        // model returns false.
        return isValidData() && getInstance().response.data.dsMatched;
    }

    @Override
    public boolean onClearData() {
        _obj.isServiceDataLoaded = false;
        _obj = null;
        return true;
    }

    @Override
    protected Object clone() throws CloneNotSupportedException {
        return super.clone();
    }


    public class Response {
        public String msg;
        public String code;
        public ERXMedication data;
    }

    public boolean isValidData() {
        // A medication whose id fails TextUtils.isTextValid counts as invalid, even when the
        // medication object itself is present.
        return getInstance().response.data != null &&
                TextUtils.isTextValid(getInstance().response.data.id);
    }

}
