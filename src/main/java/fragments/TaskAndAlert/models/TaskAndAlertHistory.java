/*
 * Task record shown as history, reusing the parent's fields and adding a taskId of its own.
 */
package fragments.TaskAndAlert.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import util.utilities.listAdapterUtil.ListUtil;

public class TaskAndAlertHistory extends TaskAndAlertModel implements Serializable, Cloneable {

    @SerializedName(value = "task_id")
    public String taskId;

    /**
     * The parent's shallow copy already has this runtime type, so the cast always holds.
     */
    @Override
    public TaskAndAlertHistory clone() {
        return (TaskAndAlertHistory) super.clone();
    }

    @Override
    public boolean isValidAssignTo() {
        return ListUtil.isValidArrayList(assignToList);
    }
}
