/*
 * Shared, lazily created holder for the appointments being saved, plus the selected appointment, a
 * location id, pid and the isDirectEnc flag. appointments is created on the first add or
 * dumpServiceModel call. add wraps each OakMedAppointment in its own OakMedAppointModel with the
 * same date, and dumpServiceModel replaces the list with the entries of
 * OakMedPatAppointListModel's response. getAppointForCalendar then takes the first appointment of
 * each model.
 */
package fragments.Calendar.oakmed.models;

import activities.BaseActivity;

import java.util.ArrayList;

import listener.ClearAllModelsListener;

import util.utilities.listAdapterUtil.ListUtil;

public class OakMedSaveModel implements ClearAllModelsListener {
    private static OakMedSaveModel _obj;

    public ArrayList<OakMedAppointModel> appointments;

    public OakMedAppointment selectedAppointment;

    public String locationId,pid;

    public boolean isDirectEnc = false;

    //********************************************************COMMON********************************************************************************************************

    private OakMedSaveModel() {
        BaseActivity.addClearDataListener(this);
    }

    public static OakMedSaveModel getInstance() {
        if(_obj == null) {
            _obj = new OakMedSaveModel();
        }
        return _obj;
    }

    @Override
    public boolean onClearData() {
        // Clearing the fields before dropping the reference means anyone still holding the old
        // instance sees them empty.
        _obj.selectedAppointment = null;
        _obj.appointments = null;
        _obj = null;
        return true;
    }

    private boolean isSelectAppointValid(){
        return getInstance().selectedAppointment!=null;
    }

    public boolean isValidData() {
        return ListUtil.isValidArrayList(appointments);
    }

    /**
     * Each call appends a new model even when one with the same date exists. Example: two calls
     * with the same date give two models holding one appointment each.
     */
    public void add(OakMedAppointment saveModel){
        initData();
        OakMedAppointModel model = new OakMedAppointModel();
        model.date = saveModel.date;
        model.data = new ArrayList<>();
        model.data.add(saveModel);
        appointments.add(model);
    }

    private void initData(){
        if (appointments == null) {
            appointments = new ArrayList<>();
        }
    }

    public void dumpServiceModel(){
        initData();
        // Clearing first leaves the list holding exactly the source's entries, as the same
        // objects. The source response's data must be non-null, since it is iterated directly.
        appointments.clear();
        for (OakMedAppointModel eachModel:OakMedPatAppointListModel.getInstance().response.data) {
            appointments.add(eachModel);
        }
    }
    //********************************************************COMMON********************************************************************************************************

    public ArrayList<OakMedAppointment> getAppointForCalendar(){
        // Needs appointments to be non-null and each model's data to have at least one element,
        // since get(0) is read. The result follows the order of appointments.
        ArrayList<OakMedAppointment> main = new ArrayList<>();
        for (OakMedAppointModel eachModel:appointments) {
            OakMedAppointment mAppoint = eachModel.data.get(0);
            main.add(mAppoint);
        }
        return main;
    }

    public OakMedAppointment getAppointmentByDate(String chooseDate){
        return null;
    }

    public void updateExisting(){

    }


}
