/*
 * Holds one shared pharmacy response for the patient in a lazily created static instance, which
 * onClearData drops so that the next getInstance call builds a fresh, empty one. setList swaps in
 * a replacement instance. The checks read data through getInstance rather than through this
 * object, so they always report on the current shared instance.
 */
package models;

import activities.BaseActivity;

import java.io.Serializable;

import listener.ClearAllModelsListener;

import util.utilities.TextUtils;

public class PatientPharmacyModel implements Serializable, ClearAllModelsListener{

    private static final long serialVersionUID = 1L;


    private static PatientPharmacyModel _instance;
    public PatientPharmacyModel.Response response = new PatientPharmacyModel.Response();

    /**
     * Package-private, unlike the other models here, so code in the models package can create
     * extra instances; each one is passed to BaseActivity.addClearDataListener.
     */
    PatientPharmacyModel(){
        BaseActivity.addClearDataListener(this);
    }

    public static PatientPharmacyModel getInstance() {
        if (_instance == null) {
            _instance = new PatientPharmacyModel();
        }
        return _instance;
    }

    public void setList(PatientPharmacyModel obj) {
        _instance = obj;
    }
    @Override
    public boolean onClearData() {
        _instance = null;
        return true;
    }

        public boolean isValidData()
        {
            return getInstance().response.data != null && TextUtils.isValidValues(getInstance().response.data.name);
        }

        public String getScriptVersion()
        {
            // Returns an empty string rather than null when data is null or its name fails
            // TextUtils.isValidValues.
            return isValidData() ? getInstance().response.data.scriptVersion:"";

        }

        public class Response
        {
            public PatientPharmacy data = new PatientPharmacy();
            public String msg;
            public String code;
        }


    }
