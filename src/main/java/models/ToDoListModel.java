/*
 * Holds the to-do list response as a lazily created shared instance, with tasks grouped under one
 * DateData entry per day. getInstance creates an empty instance on first use, setList replaces it
 * with a loaded one, and onClearData discards it so the next access starts over.
 */
package models;

import activities.BaseActivity;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

import listener.ClearAllModelsListener;

public class ToDoListModel implements Serializable, ClearAllModelsListener {

    private static ToDoListModel _obj;
    private static final long serialVersionUID = 1L;
    public Response response;

    public ToDoListModel() {
        response = new Response();
        // Registering here lets the app-wide clear reset this shared instance.
        BaseActivity.addClearDataListener(this);
    }

    public static ToDoListModel getInstance() {
        if (_obj == null)
            _obj = new ToDoListModel();

        return _obj;
    }

    public void setList(ToDoListModel _obj) {
        ToDoListModel._obj = _obj;

    }

    @Override
    public boolean onClearData() {
        _obj = null;
        return true;
    }

    public static class ToDoTask implements Serializable {
        public String created_at;
        public String description;
        public String id;
        public String notification;
        public String notification_time;
        public String status;
        public String task;
        public String title;
        public String user_id;
    }

    public static class DateData {
        public String day;
        @SerializedName("data")
        public ArrayList<ToDoTask> notesDataArray;

        /**
         * Starts with an empty list, so a newly built day has no tasks rather than a null list.
         */
        public DateData() {
            notesDataArray = new ArrayList<>();
        }

    }

    public class Response {
        @SerializedName("code")
        public String code;
        @SerializedName("msg")
        public String message;
        @SerializedName("data")
        public ArrayList<DateData> dateDataArray;

        public Response() {
            // A new response likewise reports no days instead of null.
            dateDataArray = new ArrayList<>();
        }

    }
}
