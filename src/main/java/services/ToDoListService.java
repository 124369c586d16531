/*
 * Wraps the to-do endpoints: list, add, delete, status change and full update. List and delete are
 * GETs with the token in the URL. Status change posts a String map. Add and the two update calls
 * use postWithFile with an Object-valued map, so the reminder flag is put in as a boolean.
 */
package services;

import android.app.Activity;
import android.content.Context;

import java.util.HashMap;

import models.GeneralModel;
import models.ToDoListModel;

import util.utilities.AppData;
import util.utilities.Urls;

public class ToDoListService extends BaseService {
    Context ctx;

    public ToDoListService(Activity ctx) {
        super(ctx);
        this.ctx = ctx;
    }

    public void getToDoList(boolean isProgress, CallBack callBack) {
        get(String.format(Urls.getTodoListUrl(), AppData.getUserToken()), callBack,
                ToDoListModel.getInstance(), isProgress);
    }

    /**
     * The notification field carries is_reminder, and notification_time carries the reminder date
     * text.
     */
    public void addToDoList(String title, String reminder_date_time, boolean is_reminder,
                            boolean isProgress, CallBack callBack) {
        HashMap<String, Object> params = new HashMap<>();

        params.put("token", AppData.getUserToken());
        params.put("task", title);
        params.put("notification_time", reminder_date_time);
        params.put("notification", is_reminder);

        postWithFile(Urls.addTodoListUrl(), params, callBack, GeneralModel.getInstance(), isProgress);
    }

    /**
     * In this pattern the id comes before the token in the format arguments.
     */
    public void deleteToDoList(String id, boolean isProgress, CallBack callBack) {
        get(String.format(Urls.deleteTodoListUrl(), id, AppData.getUserToken()),
                callBack, GeneralModel.getInstance(),
                isProgress);
    }

    /**
     * String.format with no arguments only returns the pattern after format processing. The id
     * travels in the body, not the URL.
     */
    public void updateTaskStatus(String id, String status, boolean isProgress, CallBack callBack) {
        String url = String.format(Urls.editTodoListUrl());
        HashMap<String, String> params = new HashMap<>();

        params.put("id", id);
        params.put("status", status);
        params.put("token", AppData.getUserToken());

        post(url, params, callBack, GeneralModel.getInstance(), isProgress);
    }

    /**
     * The id fills the URL pattern and is not repeated in the body.
     */
    public void updateToDiList(String id, String title, String reminder_date_time, String status,
                               boolean is_reminder, boolean isProgress, CallBack callBack) {
        String url = String.format(Urls.updateTodoListUrl(), id);
        HashMap<String, Object> params = new HashMap<>();

        params.put("token", AppData.getUserToken());
        params.put("task", title);
        params.put("notification_time", reminder_date_time);
        params.put("notification", is_reminder);
        params.put("status", status);

        postWithFile(url, params, callBack, GeneralModel.getInstance(), isProgress);
    }

    /**
     * Sends the same endpoint and fields as updateToDiList.
     */
    public void updateReminder(String id, String title, String reminder_date_time, String status,
                               boolean is_reminder, boolean isProgress, CallBack callBack) {
        String url = String.format(Urls.updateTodoListUrl(), id);

        HashMap<String, Object> params = new HashMap<>();

        params.put("token", AppData.getUserToken());
        params.put("task", title);
        params.put("notification_time", reminder_date_time);
        params.put("notification", is_reminder);
        params.put("status", status);

        postWithFile(url, params, callBack, GeneralModel.getInstance(), isProgress);

    }

}
