/*
 * Holds one shared Appointment so its matching patients can be read anywhere. The instance is
 * created lazily, can be replaced with setList, and is dropped when BaseActivity broadcasts a
 * clear-data event.
 */
package fragments.Calendar.models;

import activities.BaseActivity;

import java.util.ArrayList;

import listener.ClearAllModelsListener;

import models.Patient;

public class AppointmentLinkModel implements ClearAllModelsListener {
    private static AppointmentLinkModel _obj;
    public Appointment appointment;

    public AppointmentLinkModel() {
        BaseActivity.addClearDataListener(this);
    }

    public static AppointmentLinkModel getInstance() {
        if (_obj == null)
            _obj = new AppointmentLinkModel();
        return _obj;
    }

    public void setList(AppointmentLinkModel aptList) {
        _obj = aptList;
    }

    @Override
    public boolean onClearData() {
        _obj = null;
        return true;
    }

    /**
     * Returns the appointment's own list, not a copy, or a new empty list when no appointment is
     * set.
     */
    public ArrayList<Patient> getMatchingPatients() {
        if (appointment != null)
            return appointment.matchingPatients;
        return new ArrayList<>();
    }

}
