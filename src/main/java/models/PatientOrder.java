/*
 * Describes one patient order as plain public fields, with a list of action texts, and is used as
 * the "Order" element in PatientOrderModel.
 */
package models;

import java.util.ArrayList;

public class PatientOrder {
    public String id;
    public String pid;
    public String entity_id;
    public String entity;
    public String order_class_id;
    public String phase_of_settings;
    public String title;
    public String summary;
    public String start_time;
    public String end_time;
    public String frequency_id;
    public String duration;
    public String duration_unit;
    public String status;
    public String provider_id;
    public String provider_name;
    public String created_at;
    /**
     * Booleans here, while the order classes in the chart and transaction models keep is_signed
     * and signed_required as strings.
     */
    public boolean is_signed;
    public boolean signed_required;
    public String priority;
    public String signed_datetime;
    public String signed_required_by;
    public String administration_instruction;
    public String additional_instructions;
    public String comments;
    public String reminder_settings;
    /**
     * Starts empty, so a directly constructed order can be iterated without a null check.
     */
    public ArrayList<Actions> actions = new ArrayList<>();


    /**
     * Inner class, so each Actions object is tied to an enclosing PatientOrder.
     */
    public class Actions {
        public String text;
    }
}
