/*
 * Holds one task's history response in a lazily created shared object: Gson fills Response.data
 * with the task itself under "Task" and its transactions under "TaskTransaction". The constructor
 * registers each object for BaseActivity's clear-data callbacks, and onClearData drops the shared
 * reference so the next getInstance() starts empty. The check methods read through getInstance(),
 * letting callers test for data before reading it.
 */
package fragments.TaskAndAlert.models;

import activities.BaseActivity;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import listener.ClearAllModelsListener;

import util.utilities.listAdapterUtil.ListUtil;

public class TaskHistoryListModel implements ClearAllModelsListener {

    private static TaskHistoryListModel _obj;
    public Response response;

    public TaskHistoryListModel() {
        response = new Response();
        BaseActivity.addClearDataListener(this);
    }

    public static TaskHistoryListModel getInstance() {
        if (_obj == null) {
            _obj = new TaskHistoryListModel();
        }
        return _obj;
    }

    /**
     * Replaces the shared object; later getInstance() calls return the given one.
     */
    public void setList(TaskHistoryListModel obj) {
        _obj = obj;
    }

    @Override
    public boolean onClearData() {
        _obj = null;
        return true;
    }

    public boolean isValidData() {
        return getInstance().response.data != null;
    }

    public boolean isValidHistory() {
        return isValidData() && ListUtil.isValidList(getInstance().response.data.historyList);
    }

    public boolean isValidTaskData() {
        return isValidData() && getInstance().response.data.historyTask != null;
    }

    /**
     * Each transaction entry uses the same TaskAndAlertModel type as the task it belongs to.
     */
    public class TaskHistory {
        @SerializedName("TaskTransaction")
        public ArrayList<TaskAndAlertModel> historyList;

        @SerializedName("Task")
        public TaskAndAlertModel historyTask;
    }

    public class Response {
        @SerializedName("code")
        public String code;
        @SerializedName("msg")
        public String message;

        public TaskHistory data;

    }
}
