/*
 * Serializable container for lab order request fields stored as strings, shared through a static
 * instance. Every constructed object registers itself with BaseActivity as a clear-data listener,
 * and onClearData releases the shared instance so the next getInstance() call creates a new one.
 */
package models.Labs;

import activities.BaseActivity;

import java.io.Serializable;

import listener.ClearAllModelsListener;

public class LabDataModel implements Serializable,ClearAllModelsListener{
    private static final long serialVersionUID = 1L;


    public String provider_id;
    public String date_ordered;
    public String clinical_hx;

    public LabDataModel(){
        // Each new instance registers itself, including the one getInstance() creates after a
        // clear. Every object built with this constructor therefore becomes a listener.
        BaseActivity.addClearDataListener(this);
    }

    public String patient_instructions;
    public String specimen_transport;
    public String specimen_scheduled_time;
    public String specimen_collection_time;

    public String specimen_collected;
    public String specimen_volume;


    public String specimen_duration;
    public String specimen_fasting;

    public String order_notes;

    public String quest_codes;
    public String clinical_codes;
    public String request_account;
    public String request_billing;


    public String pid;

    private static LabDataModel _obj;

    /**
     * Replaces the shared instance with obj. A following getInstance() then returns obj as it is,
     * without creating anything.
     */
    public void setList(LabDataModel obj) {
        _obj = obj;
    }

    public static LabDataModel getInstance() {
        if (_obj == null) {
            _obj = new LabDataModel();
        }
        return _obj;
    }

    @Override
    public boolean onClearData() {
        // Only the static reference is dropped. Callers that kept the old object still read its
        // fields.
        _obj =  null;
        return  true;
    }
}
