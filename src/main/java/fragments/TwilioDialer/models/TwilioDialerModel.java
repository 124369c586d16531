/*
 * Shared dialer state: phone number, call SID, link-patient flag and call time, all empty or false
 * by default. Every construction registers with BaseActivity's clear-data listeners, and
 * onClearData nulls the shared instance, so the next getInstance builds a fresh default one.
 */
package fragments.TwilioDialer.models;

import activities.BaseActivity;

import listener.ClearAllModelsListener;

public class TwilioDialerModel  implements ClearAllModelsListener {

    private static TwilioDialerModel _obj;

    public String phoneNumber = "";
    public String callSid = "";
    public boolean linkPatinetCheck = false;
    public String callTime = "";

    public TwilioDialerModel() {
        BaseActivity.addClearDataListener(this);
    }

    public static TwilioDialerModel getInstance() {
        if (_obj == null) {
            _obj = new TwilioDialerModel();
        }
        return _obj;
    }

    public void setList(TwilioDialerModel obj) {
        _obj = obj;
    }

    @Override
    public boolean onClearData() {
        _obj = null;
        return true;
    }

}
