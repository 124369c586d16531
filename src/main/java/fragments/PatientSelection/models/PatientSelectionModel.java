/*
 * Holds one process-wide patient list response, created lazily by getInstance and registered with
 * BaseActivity as a clear-data listener from its constructor. Readers go through getInstance, so
 * after onClearData drops the instance the next access builds an empty model. Lists from later
 * loads either replace the instance outright or are merged into it, skipping patients already
 * present.
 */
package fragments.PatientSelection.models;

import activities.BaseActivity;

import com.google.gson.annotations.SerializedName;

import interfaces.DrawerClickListener;

import java.util.ArrayList;

import listener.ClearAllModelsListener;

import models.Meta;
import models.Patient;

import util.utilities.listAdapterUtil.ListUtil;

public class PatientSelectionModel implements DrawerClickListener, ClearAllModelsListener {
    private static PatientSelectionModel instance;

    public Response response = new Response();

    private PatientSelectionModel() {
        // Registration runs once per created instance, including each one rebuilt after
        // onClearData.
        BaseActivity.addClearDataListener(this);
    }

    public static PatientSelectionModel getInstance() {
        if (instance == null) {
            instance = new PatientSelectionModel();
        }
        return instance;
    }

    @Override
    public void resetDataModel(boolean isClearDetail) {
        if(isClearDetail)
            getInstance().response.data.clear();
    }

    @Override
    public boolean onClearData() {
        // Dropping the reference instead of clearing the list means the next getInstance call
        // makes a fresh, empty model; the method always returns true.
        instance = null;
        return true;
    }

    public boolean isValidData() {
        return ListUtil.isValidList(getInstance().response.data);
    }

    public String getMetaTotal() {
        return getInstance().response.meta != null ? getInstance().response.meta.total
                : "";
    }

    public String getDataCount() {
        return ListUtil.getListCount(getInstance().response.data) + "";
    }

    /**
     * Replaces the shared instance wholesale, so the argument becomes what getInstance returns
     * from now on.
     */
    public void setCareTeamList(PatientSelectionModel patientModel) {
        instance = patientModel;
    }

    public void appendList(PatientSelectionModel patientModel) {
        for (Patient model : patientModel.response.data) {
            // Duplicates are judged by contains, that is by Patient.equals, so a patient already
            // in the list is not added again.
            if (!instance.response.data.contains(model))
                instance.response.data.add(model);
        }
    }

    public static class Response {
        public String code;
        @SerializedName("msg")
        public String message;
        public Meta meta;

        public ArrayList<Patient> data = new ArrayList<>();
    }
}
