/*
 * Lazily created singleton holding a page of task records with pagination meta, plus static flags
 * and fax ids that screens share. appendList merges a later page into the shared data, and
 * addTaskList merges clones of linked tasks. Both skip records already present, using
 * TaskAndAlertModel.equals, which compares ids.
 */
package fragments.TaskAndAlert.models;

import activities.BaseActivity;

import com.google.gson.annotations.SerializedName;

import fragments.Fax.models.PaginationMetaModel;

import java.util.ArrayList;

import listener.ClearAllModelsListener;

import util.utilities.TextUtils;
import util.utilities.listAdapterUtil.ListUtil;

public class TaskAndAlertListModel implements ClearAllModelsListener {
    public Response response = new Response();
    private static TaskAndAlertListModel _obj = null;
    /**
     * These fields are static, so they survive onClearData, which only drops _obj.
     */
    public static String faxId = "";
    public static String faxUUId;

    public static boolean forFaxUpdate;
    public static boolean forLinkTask;

    public static class Response {
        @SerializedName(value = "code")
        public String code;

        @SerializedName(value = "msg")
        public String message;

        public ArrayList<TaskAndAlertModel> data;

        public PaginationMetaModel meta;
    }

    public TaskAndAlertListModel() {
        BaseActivity.addClearDataListener(this);
    }

    public static TaskAndAlertListModel getInstance() {
        if (_obj == null)
            _obj = new TaskAndAlertListModel();
        return _obj;
    }

    public boolean isValidFaxId() {
        return TextUtils.isTextValid(faxId);
    }

    public void setList(TaskAndAlertListModel obj) {
        _obj = obj;
    }

    @Override
    public boolean onClearData() {
        _obj = null;
        return true;
    }

    public boolean isValidData() {
        return getInstance().response != null && ListUtil.isValidArrayList(getInstance().response.data);
    }

    /**
     * Both the shared data list and obj.response.data must be non-null here. Example: shared ids
     * 1,2 and incoming ids 2,3 leave 1,2,3, keeping the existing object for id 2.
     */
    public void appendList(TaskAndAlertListModel obj) {
        for (TaskAndAlertModel newCallLog : obj.response.data) {
            if (!getInstance().response.data.contains(newCallLog)) {
                getInstance().response.data.add(newCallLog);
            }
        }
    }

    /**
     * Creates the list when it is absent, then adds a shallow clone of each model whose id is not
     * yet present. Reassigning a field on a stored clone therefore leaves the caller's object
     * untouched.
     */
    public void addTaskList(ArrayList<TaskAndAlertModel> linkedTask) {
        if (getInstance().response.data == null) {
            getInstance().response.data = new ArrayList<>();
        }
        for (TaskAndAlertModel model : linkedTask) {
            if (!getInstance().response.data.contains(model)) {
                TaskAndAlertModel tempModel = model.clone();
                getInstance().response.data.add(tempModel);
            }
        }
    }
}
