/*
 * Caches the study detail response in a static instance that getInstance creates lazily and
 * onClearData clears. Each Data entry pairs one series description with its list of objects. Each
 * object holds an image URL plus the attributes of one image instance, all kept as strings. Unlike
 * the study list model, this class has no isValidData check, so callers inspect response.data
 * themselves.
 */
package models;

import activities.BaseActivity;

import java.io.Serializable;
import java.util.ArrayList;

import listener.ClearAllModelsListener;

public class PatientStudyDetailModel implements ClearAllModelsListener{

    private static PatientStudyDetailModel instance;
    public Response response = new Response();

    private PatientStudyDetailModel(){
        BaseActivity.addClearDataListener(this);
    }
    public static PatientStudyDetailModel getInstance()
    {
        if (instance == null) {
            instance = new PatientStudyDetailModel();
        }
        return instance;
    }
    public void setList(PatientStudyDetailModel obj) {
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


    public class Data implements Serializable
    {
        /**
         * Created up front, like objects below, so a Data entry built without these keys still has
         * non-null members.
         */
        public SeriesData Series = new SeriesData();
        public ArrayList<SeriesObjects> objects = new ArrayList<>();

    }

    public class SeriesObjects
    {
        public String image_url;
        /**
         * Package-private rather than public, so only code in the models package can read it
         * directly.
         */
        SeriesInstance Instance = new SeriesInstance();
    }


    /**
     * Every attribute, including times and status flags, is a string, so callers must parse any
     * number or date they need.
     */
    public class SeriesInstance
    {
        public String all_attrs;
        public String inst_attrs;
        public String created_time;
        public String updated_time;
        public String inst_custom1;
        public String inst_custom2;
        public String inst_custom3;
        public String inst_no;
        public String sop_iuid;
        public String sop_cuid;
        public String content_datetime;
        public String inst_status;
        public String availability;
        public String commitment;
        public String retrieve_aets;
        public String archived;
        public String sr_complete;
        public String sr_verified;
        public String ext_retr_aet;

    }
    public class SeriesData
    {
        public String series_desc;
        public String series_iuid;
        public String modality;
        public String series_no;
    }

}
