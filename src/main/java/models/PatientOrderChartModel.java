/*
 * Keeps one shared order chart: a list of time slots, each with a date, a time, a continued
 * counter and the orders due in it. Each order entry pairs the order's details with its schedule
 * entry. getInstance creates the model on first use, setList replaces it, and onClearData drops it
 * so the next call starts empty.
 */
package models;

import activities.BaseActivity;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

import listener.ClearAllModelsListener;

public class PatientOrderChartModel implements ClearAllModelsListener {
    public Response response = new Response();
    private static PatientOrderChartModel _instance;

    /**
     * Package-private, so classes in models can construct it directly; each construction registers
     * for clear-data callbacks.
     */
    PatientOrderChartModel() {
        BaseActivity.addClearDataListener(this);
    }

    // Singleton
    public static PatientOrderChartModel getInstance() {
        if (_instance == null)
            _instance = new PatientOrderChartModel();
        return _instance;
    }

    public void setList(PatientOrderChartModel _obj) {
        // Writes the static field through a qualified this, so it replaces the shared model
        // whichever object it is called on.
        PatientOrderChartModel.this._instance = _obj;
    }

    @Override
    public boolean onClearData() {
        _instance = null;
        return true;
    }

    public class Response {
        public String code;
        public String msg;
        /**
         * Starts empty, so a fresh chart has no slots rather than a null list.
         */
        public ArrayList<Data> data = new ArrayList<>();
    }

    public class Data {
        public String date;
        public String time;
        /**
         * The only numeric field in a slot; date and time stay strings.
         */
        public int continued;

        /**
         * Read from the capitalised "Orders" key.
         */
        @SerializedName("Orders")
        public ArrayList<Orders> orders = new ArrayList<>();
    }

    /**
     * One scheduled item: the order under "Order" and its schedule entry under "OrderSchedule",
     * both created eagerly.
     */
    public class Orders {
        // Order details
        @SerializedName("Order")
        public Order order = new Order();
        @SerializedName("OrderSchedule")
        public OrderSchedule orderSchedule = new OrderSchedule();
    }

    /**
     * Timing and execution data for one occurrence; every field, including overdue, is kept as a
     * string.
     */
    public class OrderSchedule {
        public String id;
        public String overdue;
        public String order_id;
        public String status;
        public String due_datetime;
        public String executed_by;
        public String execution_datetime;
        public String executed_by_name;
        public String notes;
        public String summary;
    }

    /**
     * Holds most of the order fields of PatientOrderTrasactionModel.Order plus prn; it is a
     * separate class, so changes to one do not affect the other.
     */
    public class Order implements Serializable {
        public String id;
        public String pid;
        public String order_class_id;
        public String title;
        public String start_time;
        public String end_time;
        public String duration;
        public String duration_unit;
        public String phase_of_care_id;
        public String entity_id;
        public String entity_type_id;
        public String provider_id;
        public String priority;
        public String route_text;
        public String unit_text;
        public String additional_instructions;
        public String administration_instruction;
        public String reminder_settings;
        public String prn;
        public String dosage;
        public String provider_name;
        public String is_signed;
        public String signed_required;
        public String signed_datetime;
        public String drug_frequency_id;
        public String entity;
        public String signed_required_by;
        public String created_at;
        /**
         * Initialized to an empty string, unlike every other field here, so a directly constructed
         * order reads "" rather than null.
         */
        public String summary = "";

        @SerializedName("comments")
        public String mComments;

        @SerializedName("status")
        public String mStatus;

    }

}
