/*
 * Holds a process-wide list of medication records, each pairing a prescription summary with the
 * order behind it. getInstance creates the instance on first use, setList swaps in a parsed
 * response, and onClearData drops it so the next access starts empty; isValidData reports whether
 * any record is held.
 */
package models;

import activities.BaseActivity;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

import listener.ClearAllModelsListener;

public class MedicationModel implements ClearAllModelsListener {

    public static MedicationModel _instance;
    public Response response = new Response();

    public static MedicationModel getInstance() {
        if (null == _instance) {
            _instance = new MedicationModel();
        }
        return _instance;
    }

    /**
     * Public, so instances can be made directly; each one registers its own clear-data listener
     * with BaseActivity.
     */
    public MedicationModel() {
        super();
        BaseActivity.addClearDataListener(this);
    }

    public void setList(MedicationModel _obj) {
        _instance = _obj;
    }

    @Override
    public boolean onClearData() {
        _instance = null;
        return true;
    }

    /***********************************************
     * Response Data
     ***********************************************/

    public class Response {
        public String code;

        @SerializedName("msg")
        public String message;
        public ArrayList<Data> data = new ArrayList<Data>();
    } // Response Class Ends

    public class Data {
        /**
         * The JSON keys Prescription and Order are capitalized; both objects start non-null when a
         * Data is constructed.
         */
        @SerializedName("Prescription")
        public Prescription prescription = new Prescription();

        @SerializedName("Order")
        public Order order = new Order();

    } // Data Class Ends

    public class Prescription {
        public String id;
        public String drug;
        public String date_added;
        public String summary;
        public String provider_name;
    }

    public class Order implements Serializable {
        /**
         * The fixed serialVersionUID keeps serialized Order objects readable while their fields
         * stay compatible.
         */
        private static final long serialVersionUID = 1L;
        /**
         * Field names match the snake_case JSON keys, so Gson's default naming maps them without
         * annotations.
         */
        public String entity;
        public String entity_id;
        public String provider_id;
        public String pid;
        public String title;
        public String dosage;
        public String unit;
        public String drug_frequency_id;
        public String route;
        public String comments;
    }

    /*******************************************
     * PUBLIC DATA CATEGORY
     ********************************************/
    public boolean isValidData() {
        return ((getInstance().response.data != null)
                && (!getInstance().response.data.isEmpty())) ? true : false;
    }

}//MedicationModel Class Ends
