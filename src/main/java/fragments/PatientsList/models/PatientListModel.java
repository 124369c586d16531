/*
 * Keeps the server's patient list in one shared, lazily created instance. The private constructor
 * registers each instance with BaseActivity's clear-data listeners. setList replaces the shared
 * instance and appendList merges a later page into it. resetDataModel empties the shared list, and
 * onClearData drops the instance.
 */
package fragments.PatientsList.models;

import activities.BaseActivity;

import com.google.gson.annotations.SerializedName;

import interfaces.DrawerClickListener;

import java.util.ArrayList;

import listener.ClearAllModelsListener;

import models.Meta;
import models.Patient;

import util.utilities.listAdapterUtil.ListUtil;

public class PatientListModel implements DrawerClickListener, ClearAllModelsListener {
    private static PatientListModel instance;
    public Response response = new Response();

    private PatientListModel() {
        BaseActivity.addClearDataListener(this);
    }

    public static PatientListModel getInstance() {
        if (instance == null) {
            instance = new PatientListModel();
        }
        return instance;
    }

    @Override
    public void resetDataModel(boolean value) {
        // Only true empties the list; the shared Response object itself is kept.
        if (value)
            getInstance().response.data.clear();
    }

    public class Response {
        public String code;
        @SerializedName("msg")
        public String message;
        public Meta meta;
        /**
         * Starts empty so callers can add to it and iterate over it without a null check.
         */
        public ArrayList<Patient> data = new ArrayList<>();
    }

    /**
     * Drops the shared model instance when app data is cleared.
     */
    @Override
    public boolean onClearData() {
        instance = null;
        return true;
    }

    /**
     * Checks the shared instance's list through ListUtil.isValidList, whatever this object holds.
     */
    public boolean isValidData() {
        return ListUtil.isValidList(getInstance().response.data);
    }

    public void setList(PatientListModel obj) {
        instance = obj;
    }

    public void appendList(PatientListModel obj) {
        // Adds only patients that contains reports as absent, which compares with Patient.equals,
        // so repeats across pages are skipped. Each check scans the whole list, so merging n
        // patients into m costs about n times m comparisons. The shared instance must already
        // exist.
        for (Patient patient : obj.response.data) if (!instance.response.data.contains(patient)) instance.response.data.add(patient);
    }
}
