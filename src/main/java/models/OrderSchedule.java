/*
 * Holds one shared schedule reply: a start and end time plus a list of dates, each with a list of
 * time strings. It is created lazily, replaced by setOrderSchedule and dropped on clear-data, and
 * isValidData tells whether any dates arrived.
 */
package models;

import activities.BaseActivity;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import listener.ClearAllModelsListener;

public class OrderSchedule implements ClearAllModelsListener {

    public class Response {
        @SerializedName("msg")
        public String message;
        public String code;
        public  Data data = new Data();

    }

    /**
     * Static nested types, unlike the inner Response, so they can be created without an
     * OrderSchedule instance.
     */
    public static class Data {
        public String start_time;
        public String end_time;
        public ArrayList<Schedule> schedule = new ArrayList<>();
    }

    public static class Schedule {
        public String date;
        public ArrayList<Time> times = new ArrayList<>();

    }

    public static class Time {
        public String time;
    }


    private static OrderSchedule instance;
    public Response response = new Response();

    private OrderSchedule() {
        BaseActivity.addClearDataListener(this);
    }

    public static OrderSchedule getInstance() {
        if (instance == null) {
            instance = new OrderSchedule();
        }

        return instance;
    }

    @Override
    public boolean onClearData() {
        instance = null;
        return true;
    }

    public void setOrderSchedule(OrderSchedule obj) {
        instance = obj;
    }

    /**
     * Checks the shared instance, not the receiver; a fresh instance has an empty list and returns
     * false.
     */
    public boolean isValidData() {
        return getInstance().response.data.schedule != null && !getInstance().response.data.schedule.isEmpty();
    }


}
