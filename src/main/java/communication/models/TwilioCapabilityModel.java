/*
 * Holds a shared, lazily created pair of public token and identity strings, registered with
 * BaseActivity for clear-data events. onClearData drops the instance so the next getInstance
 * starts with both values null. isDataValid returns false in every case, whatever token and
 * identity hold.
 */
package communication.models;

import activities.BaseActivity;

import listener.ClearAllModelsListener;

public class TwilioCapabilityModel implements ClearAllModelsListener {

    private static TwilioCapabilityModel _obj;
    public String token, identity;

    public TwilioCapabilityModel() {
        BaseActivity.addClearDataListener(this);
    }

    public static TwilioCapabilityModel getInstance() {
        if (_obj == null)
            _obj = new TwilioCapabilityModel();
        return _obj;
    }

    public void setList(TwilioCapabilityModel obj) {
        _obj = obj;
    }

    @Override
    public boolean onClearData() {
        _obj = null;
        return true;
    }

    public boolean isDataValid() {
        return false;
    }
}
