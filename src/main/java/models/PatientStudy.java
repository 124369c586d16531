/*
 * Caches the patient's study list in a static instance that getInstance creates on demand and
 * onClearData releases, so the data does not survive a clear. Each Data entry carries the
 * description, identifiers and date-time of one study as strings. isValidData is true only once
 * the list holds at least one entry.
 */
package models;

import activities.BaseActivity;

import java.io.Serializable;
import java.util.ArrayList;

import listener.ClearAllModelsListener;

public class PatientStudy implements Serializable, ClearAllModelsListener
{


    private static PatientStudy instance;
    public Response response = new Response();

    private PatientStudy(){
        BaseActivity.addClearDataListener(this);
    }
    public static PatientStudy getInstance(){
        if (instance==null)
        {
            instance = new PatientStudy();
        }
        return instance;
    }


    /**
     * Replaces the shared instance; the object passed in becomes what later getInstance calls
     * return.
     */
    public void setList(PatientStudy obj) {
        instance = obj;
    }

    @Override
    public boolean onClearData() {
        instance = null;
        return true;
    }

    public class Response
    {
        public ArrayList<Data> data = new ArrayList<>();
        public String msg;
        public String code;
    }

    public boolean isValidData()
    {
        return getInstance().response.data != null && !getInstance().response.data.isEmpty();
    }
    public class Data implements Serializable
    {
        public String study_desc;
        public String study_iuid;
        public String study_id;
        public String study_datetime;



    }


}
