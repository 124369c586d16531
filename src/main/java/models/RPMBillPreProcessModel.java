/*
 * Holds the remote-monitoring billing preview returned by the server as a singleton, with one
 * MainDataObject per entry, and resets it on the app's clear-data broadcast. Each entry carries
 * reading counts for nine vital-sign trackers plus totals, suggested codes and billing flags, all
 * kept as strings or ints as the server sends them. isEligibleForBill scans the entries and
 * answers whether any one of them is marked eligible.
 */
package models;

import activities.BaseActivity;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import listener.ClearAllModelsListener;

import util.utilities.TextUtils;

public class RPMBillPreProcessModel implements ClearAllModelsListener {
    private static RPMBillPreProcessModel _obj;
    public Response response;

    public RPMBillPreProcessModel() {
        response = new Response();
        BaseActivity.addClearDataListener(RPMBillPreProcessModel.this);
    }

    public static RPMBillPreProcessModel getInstance() {
        if (_obj == null) {
            _obj = new RPMBillPreProcessModel();
        }
        return _obj;
    }

    public void setList(RPMBillPreProcessModel rpmBillPreProcessModel) {
        _obj = rpmBillPreProcessModel;
    }

    @Override
    public boolean onClearData() {
        _obj = null;
        return true;
    }

    public boolean isDataValid() {
        return getInstance().response.data != null;
    }

    public boolean isEligibleForBill() {
        // Stops at the first entry whose flag TextUtils.isValueOne accepts, and an empty list
        // gives false. The loop needs a non-null list. The default Response provides one, but a
        // parsed reply may not, so isDataValid is the check to make first.
        for (MainDataObject element : getInstance().response.data) {
            if (TextUtils.isValueOne(element.isElligibleForBill))
                return true;
        }
        return false;
    }

    public class TrackerObject {
        public int readings;
        public String color_code, title;
    }

    public class MainDataObject {
        public TrackerObject blood_pressure, blood_oxygen, body_temperature, sleep, weight, respiratory_rate,
                glucose, water, heart_rate;
        public int total_readings;
        public int percentage;
        public String title;
        public String total_minutes;
        @SerializedName("is_eligible_for_bill")
        public String isElligibleForBill;
        public @SerializedName("suggestion_text")
        String suggestionText;
        public @SerializedName("addon_code")
        String addOnCode;
        public @SerializedName("addon_code_unit")
        String addOnCodeUnit;
        public @SerializedName("CPT_CODE")
        String cptCode;
        @SerializedName("is_billed_for_current_month")
        public String isBilled;

        /**
         * Each tracker starts as an empty object, so a MainDataObject built with this constructor
         * never has a null tracker.
         */
        public MainDataObject() {
            blood_pressure = new TrackerObject();
            blood_oxygen = new TrackerObject();
            body_temperature = new TrackerObject();
            sleep = new TrackerObject();
            weight = new TrackerObject();
            respiratory_rate = new TrackerObject();
            glucose = new TrackerObject();
            water = new TrackerObject();
            heart_rate = new TrackerObject();
        }


    }

    public class Response {
        public String code;
        @SerializedName("msg")
        public String message;
        public ArrayList<MainDataObject> data;

        public Response() {
            data = new ArrayList<>();
        }
    }
}
