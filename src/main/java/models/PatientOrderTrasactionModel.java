/*
 * Keeps one shared order transaction view: the full order, with its prescription and config, plus
 * three schedule lists under "current", "prev" and "next". newInstance creates it on first use,
 * setList replaces it, and onClearData drops it so the next call starts empty. Each entry in the
 * three lists wraps one OrderSchedule.
 */
package models;

import activities.BaseActivity;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

import listener.ClearAllModelsListener;

public class PatientOrderTrasactionModel implements ClearAllModelsListener {
    /**
     * Shared object; null until newInstance first runs and again after onClearData.
     */
    private static PatientOrderTrasactionModel _instance;

    // Singleton
    public static PatientOrderTrasactionModel newInstance()
    {
        if(_instance==null) {
            _instance = new PatientOrderTrasactionModel();
        }
        return _instance;
    }
    /**
     * Public, so every construction registers for clear-data callbacks, not only the shared one.
     */
    public PatientOrderTrasactionModel() {
        BaseActivity.addClearDataListener(this);
    }

    /**
     * Declared after the constructor, but field initializers run before the constructor body, so
     * it is already set when registration happens.
     */
    public Response response = new Response();

    public void setList(PatientOrderTrasactionModel _obj) {
        // Writes the static field through this; null makes the next newInstance build an empty
        // model.
        this._instance = _obj;
    }

    @Override
    public boolean onClearData() {
        _instance = null;
        return true;
    }

    public class Response {
        /**
         * Package-private, unlike data, so code and message can be read only from classes in the
         * models package.
         */
        String code;
        @SerializedName("msg")
        String message;
        public Data data = new Data();
    }

    /**
     * Splits the order's schedule into three lists read from "current", "prev" and "next"; all
     * start empty.
     */
    public class Data {
        @SerializedName("Order")
        public Order order = new Order();

        @SerializedName("current")
        public ArrayList<Current> currentList = new ArrayList<>();

        @SerializedName("prev")
        public ArrayList<Previous> previousList = new ArrayList<>();

        @SerializedName("next")
        public ArrayList<Next> nextList = new ArrayList<>();
    }
    /**
     * Differs from PatientOrderChartModel.Order: it adds route, unit, the prescription,
     * is_editable and config, and has no prn.
     */
    public class Order implements Serializable {

        public String id;
        public String pid;
        public String order_class_id;
        public String title;
        public String summary;
        public String start_time;
        public String end_time;
        public String duration;
        public String duration_unit;
        public String phase_of_care_id;
        public String entity_id;
        public String entity_type_id;
        public String provider_id;
        public String priority;
        public String route;
        public String route_text;
        public String unit;
        public String unit_text;
        public String additional_instructions;
        public String administration_instruction;
        public String reminder_settings;
        public String dosage;
        public String provider_name;
        public String is_signed;
        public String signed_required;
        public String signed_datetime;
        public String drug_frequency_id;
        public String entity;
        public String signed_required_by;
        public String created_at;
        @SerializedName("Prescription")
        public Prescription prescription = new Prescription();

        @SerializedName("comments")
        public String mComments;

        @SerializedName("status")
        public String mStatus;
        /**
         * Kept as a string, like is_signed, rather than a boolean.
         */
        public String is_editable;
        public Config config = new Config();
    }
    public class Prescription {
        public String dosage;
        public String drug;
        public String route;
    }

    public class Config {
        public String bag_changed;
        public String specimen_site;
        public String specimen_type;
        public String dosage;
    }

    /**
     * Current, Previous and Next have the same shape, one OrderSchedule under "OrderSchedule";
     * they are separate types, one for each list in Data.
     */
    public class Current {
        @SerializedName("OrderSchedule")
        public OrderSchedule orderSchedule = new OrderSchedule();
    }


    public class Previous {
        @SerializedName("OrderSchedule")
        public OrderSchedule orderSchedule = new OrderSchedule();
    }
    public class Next {
        @SerializedName("OrderSchedule")
        public OrderSchedule orderSchedule = new OrderSchedule();
    }
    /**
     * Has fewer fields than the chart model's OrderSchedule: it has no overdue, executed_by_name
     * or summary.
     */
    public class OrderSchedule {
        public String id;
        public String order_id;
        public String status;
        public String due_datetime;
        public String executed_by;
        public String execution_datetime;
        public String notes;
    }
}
