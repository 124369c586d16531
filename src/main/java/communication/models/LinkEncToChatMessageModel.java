package communication.models;

import listener.ClearAllModelsListener;

import models.Patient;

/**
 * The patient whose encounter note is being picked to share in a chat.
 */
public class LinkEncToChatMessageModel implements ClearAllModelsListener {
    private static LinkEncToChatMessageModel _obj;
    public Patient patient;

    public static LinkEncToChatMessageModel getInstance() {
        if (_obj == null) {
            _obj = new LinkEncToChatMessageModel();
        }
        return _obj;
    }

    public String getPatientId() {
        return patient != null ? patient.pid : NONE;
    }

    @Override
    public boolean onClearData() {
        _obj = null;
        return true;
    }
}
