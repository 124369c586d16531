/*
 * Keeps one shared patient list from a response whose data is an array of Patient. getInstance
 * creates the model on first use, setList replaces it, onClearData drops it, and isValidData hands
 * the list to ListUtil.isValidList.
 */
package models;

import activities.BaseActivity;

import java.util.ArrayList;

import listener.ClearAllModelsListener;

import util.utilities.listAdapterUtil.ListUtil;

public class PatientModel implements ClearAllModelsListener {
    private static PatientModel _obj;
    public Response response = new Response();

    // Singleton
    public static PatientModel getInstance() {
        if (_obj == null)
            _obj = new PatientModel();
        return _obj;
    }

    private PatientModel() {
        BaseActivity.addClearDataListener(this);
    }

    public void setList(PatientModel _obj) {
        // Writes the static field; any instance can be used to replace the shared one.
        PatientModel.this._obj = _obj;
    }

    @Override
    public boolean onClearData() {
        _obj = null;
        return true;
    }

    public boolean isValidData() {
        return ListUtil.isValidList(getInstance().response.data);
    }

    public class Response {
        public String code;
        public String msg;
        /**
         * Starts empty rather than null, so isValidData always receives a list on a fresh
         * instance.
         */
        public ArrayList<Patient> data = new ArrayList<>();


    }


}
