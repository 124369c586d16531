/*
 * Caches the patient's vitals in a static instance that getInstance creates, setList replaces and
 * onClearData drops. Each VitalData record is one recorded set with its metadata. Its value list
 * holds the individual VitalValue readings, which can be copied with clone. isValidData is true
 * only when the list holds at least one record.
 */
package models;

import activities.BaseActivity;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

import listener.ClearAllModelsListener;

public class PatientVitalsModel implements ClearAllModelsListener, Serializable {

    /**
     * Fixed, so Java serialization keeps matching this class across compatible changes.
     */
    private static final long serialVersionUID = 1L;

    private static PatientVitalsModel _instance;
    public Response response = new Response();

    private PatientVitalsModel(){
        BaseActivity.addClearDataListener(this);
    }

    public static PatientVitalsModel getInstance()
    {
        if (_instance == null)
            _instance = new PatientVitalsModel();
        return _instance;
    }

    public void setList(PatientVitalsModel _obj) {
        _instance = _obj;
    }

    @Override
    public boolean onClearData() {
        _instance = null;
        return true;
    }

    public boolean isValidData()
    {
        return getInstance().response.data != null && !getInstance().response.data.isEmpty();
    }


    public class Response
    {
        /**
         * Starts empty, so isValidData stays false until a response with records is installed.
         */
        public ArrayList<VitalData> data = new ArrayList<>();
        @SerializedName("msg")
        public String message;
        public String code;
    }

    public class VitalData implements Serializable
    {
        private static final long serialVersionUID = 1L;
        public ArrayList<VitalValue> value = new ArrayList<>();
        public String id;
        public String code;
        public String effective_datetime;
        public String status;
        public String system;
        public String extra_data;
        public String patient_instructions;
        public String created;
        public String created_by_name;
        public String pid;

    }

    /**
     * Static nested, unlike VitalData, so readings can be created and copied without an enclosing
     * model instance.
     */
    public static class VitalValue implements Serializable, Cloneable {
        private static final long serialVersionUID = 1L;
        public String title;
        public String value;
        public String unit;
        public String code;
        public String abnormal;
        public String status;
        public String section;
        public String slug;
        public String datetime;
        public String age;
        @SerializedName("value_id")
        public String valueId;
        @SerializedName("age_months")
        public String ageMonths;
        @SerializedName("age_weeks_days")
        public String ageWeeksDays;
        public String percentile;
        @SerializedName("value_range")
        public String valueRange;
        @SerializedName("tooltip_value")
        public String tooltipvalue;
        @SerializedName("tooltip_unit")
        public String tooltipUnit;
        @SerializedName("tooltip_sub_unit")
        public String tooltipSubUnit;
        @SerializedName("tooltip_sub_value")
        public String tooltipSubValue;
        @SerializedName("ptv_id")
        public String ptvId;
        @SerializedName("sub_val")
        public String subVal;
        @SerializedName("sub_unit")
        public String subUnit;
        /**
         * Gson reads this from is_deleted and leaves it false when the key is absent.
         */
        @SerializedName("is_deleted")
        public boolean isDeleted;




        @SuppressWarnings("MethodDoesntCallSuperMethod")
        @Override
        public VitalValue clone() {
            try {
                return (VitalValue) super.clone();
            } catch (CloneNotSupportedException e) {
                // Not expected to happen, because the class implements Cloneable; the checked
                // exception is wrapped so that clone needs no throws clause.
                throw new RuntimeException(e);
            }
        }
    }
}
