/*
 * Tracks a batch of task items for step-by-step handling. Pending tasks sit in one list and
 * handled ones in a visited list, and a flag marks a multi-task flow. moveTaskAt0ToVisited
 * advances through the queue from the front. A BaseActivity clear empties and nulls both lists and
 * drops the singleton.
 */
package fragments.Fax.models;

import activities.BaseActivity;

import fragments.TaskAndAlert.models.TaskAndAlertModel;

import java.util.ArrayList;

import listener.ClearAllModelsListener;

import util.utilities.listAdapterUtil.ListUtil;

public class MultiTaskDataModel implements ClearAllModelsListener {

    private boolean isMultiTaskFlow;
    private static MultiTaskDataModel _obj;
    /**
     * Despite its name, this holds the pending TaskAndAlertModel items.
     */
    private ArrayList<TaskAndAlertModel> faxDataList = new ArrayList<>();
    private ArrayList<TaskAndAlertModel> visitedTaskList = new ArrayList<>();

    public MultiTaskDataModel() {
        BaseActivity.addClearDataListener(this);
    }

    public static MultiTaskDataModel getInstance() {
        if (_obj == null)
            _obj = new MultiTaskDataModel();
        return _obj;
    }

    @Override
    public boolean onClearData() {

        isMultiTaskFlow = false;

        if (faxDataList != null){
            faxDataList.clear();
            faxDataList = null;
        }

        if (visitedTaskList != null){
            visitedTaskList.clear();
            visitedTaskList = null;
        }

        _obj = null;
        return true;
    }

    /**
     * Any non-null task switches the flow on. A task already present by equals is not added twice.
     */
    public void addTaskData(final TaskAndAlertModel faxData) {
        if (faxData == null)
            return ;

        isMultiTaskFlow = true;
        if (!faxDataList.contains(faxData))
            faxDataList.add(faxData);
    }

    public void removeTaskData(final TaskAndAlertModel faxData) {
        if (faxData == null)
            return ;

        faxDataList.remove(faxData);
    }

    /**
     * Returns the live pending list rather than a copy held by this model.
     */
    public ArrayList<TaskAndAlertModel> getTaskList() {
        return faxDataList;
    }

    public int getListSize() {
        return ListUtil.getListSize(faxDataList);
    }

    public boolean containsItem(final TaskAndAlertModel faxData) {
        if (faxData == null)
            return false;
        return faxDataList.contains(faxData);
    }

    public void setMultiTaskFlow(final boolean _isMultiTaskFlow) {
        isMultiTaskFlow = _isMultiTaskFlow;
    }

    public boolean isValidTaskList() {
        return ListUtil.isValidList(faxDataList);
    }

    public boolean isMultiTaskFlow() {
        return isMultiTaskFlow;
    }

    /**
     * Takes the task out of pending if present and adds it to visited once. Calling it again with
     * the same task changes nothing.
     */
    public void moveVisitedTask(final TaskAndAlertModel faxDataItem) {
        if (faxDataItem == null)
            return ;

        if (faxDataList.contains(faxDataItem))
            faxDataList.remove(faxDataItem);

        if (!visitedTaskList.contains(faxDataItem))
            visitedTaskList.add(faxDataItem);
    }

    public ArrayList<TaskAndAlertModel> getVisitedTaskList() {
        return visitedTaskList;
    }

    public int getVisitedListSize() {
        return ListUtil.getListSize(visitedTaskList);
    }

    /**
     * The total stays fixed while tasks move: 4 pending become 3 pending and 1 visited, still 4.
     */
    public int getCompleteSize() {
        return getListSize() + getVisitedListSize();
    }

    /**
     * Each call moves the current head, so repeated calls visit tasks in insertion order: with [A,
     * B, C] one call leaves [B, C] pending and [A] visited. It does nothing on an empty list.
     */
    public void moveTaskAt0ToVisited() {
        if (isValidTaskList()) {
            moveVisitedTask(getTaskList().get(0));
        }
    }

}
