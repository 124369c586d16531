/*
 * Shared state for linking patients to a call: the call's number, SID and time, plus the
 * PatientLinkData rows. The constructor registers with BaseActivity's clear-data listeners;
 * onClearData drops the shared instance so the next getInstance call recreates it with an empty
 * list.
 */
package fragments.TwilioDialer.models;

import activities.BaseActivity;

import java.util.ArrayList;

import listener.ClearAllModelsListener;

import util.utilities.listAdapterUtil.ListUtil;

public class TwilioLinkPatientModel implements ClearAllModelsListener {

    private static TwilioLinkPatientModel _obj;

    public String phoneNumber = "";
    public String callSid = "";
    public String callTime = "";
    public ArrayList<PatientLinkData> dataList = new ArrayList<>();

    public TwilioLinkPatientModel() {
        BaseActivity.addClearDataListener(this);
    }

    public static TwilioLinkPatientModel getInstance() {
        if (_obj == null) {
            _obj = new TwilioLinkPatientModel();
        }
        return _obj;
    }

    /**
     * Replaces the shared instance outright; the replaced object stays registered as a clear-data
     * listener.
     */
    public void setList(TwilioLinkPatientModel obj) {
        _obj = obj;
    }

    @Override
    public boolean onClearData() {
        _obj = null;
        return true;
    }

    /**
     * Delegates to ListUtil, so the answer depends on that helper's treatment of a null or empty
     * dataList.
     */
    public boolean isValidPatients() {
        return ListUtil.isValidList(dataList);
    }
}
