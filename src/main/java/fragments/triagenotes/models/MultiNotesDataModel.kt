/*
 * Keeps a shared record of a multi-task pass through notes, with one list of pending tasks and one
 * of tasks already visited. Tasks are added to the pending list, then moved one at a time into the
 * visited list. A task is never placed twice in the same list. onClearData empties both lists and
 * ends the flow.
 */
package fragments.triagenotes.models

import listener.ClearAllModelsListener
import util.utilities.listAdapterUtil.ListUtil

class MultiNotesDataModel: ClearAllModelsListener {
    var isMultiTaskFlow = false
   /**
    * Pending tasks; addTaskData checks contains first, so an entry equal to one already here is
    * not added again.
    */
   private var taskList: ArrayList<TriageNotesDataModel.Data> = arrayListOf()
   private var visitedTaskList: ArrayList<TriageNotesDataModel.Data> = arrayListOf()

    companion object {

        @JvmStatic
        var instance: MultiNotesDataModel = MultiNotesDataModel()
    }

    /**
     * Swaps the shared instance, while code still holding the old object keeps using it.
     */
    fun setList(obj: MultiNotesDataModel) {
        instance = obj
    }
    fun addTaskData(data: TriageNotesDataModel.Data){
        // The flag is set even when the data is a duplicate, and only onClearData sets it back to
        // false.
        isMultiTaskFlow = true

        if (!taskList.contains(data))
            taskList.add(data)
    }

    fun removeTaskData(data: TriageNotesDataModel.Data){
        taskList.remove(data)
    }

    fun getTaskList():ArrayList<TriageNotesDataModel.Data>{
        return taskList
    }
    fun getListSize():Int{
        return ListUtil.getListSize(taskList)
    }

    fun containsItem(data: TriageNotesDataModel.Data):Boolean{
      return  taskList.contains(data)
    }

    fun isValidTaskList(): Boolean {
        return ListUtil.isValidList(taskList)
    }

    /**
     * Data that is not pending is still added to the visited list.
     */
    fun  moveVisitedTask(data: TriageNotesDataModel.Data){
        if (taskList.contains(data)) {
            taskList.remove(data)
        }
        if (!visitedTaskList.contains(data)) {
            visitedTaskList.add(data)
        }
    }

    fun getVisitedTaskList():ArrayList<TriageNotesDataModel.Data>{
        return visitedTaskList
    }

    fun getVisitedListSize():Int{
        return ListUtil.getListSize(visitedTaskList)
    }

    /**
     * The total stays the same as tasks move between lists: three added and one moved gives 2 + 1
     * = 3.
     */
    fun getCompleteSize():Int{
        return getListSize()+ getVisitedListSize()
    }

    fun moveTaskAt0ToVisited(){
        if (isValidTaskList()){
            // Index 0 is the earliest-added task still pending, because additions go to the end of
            // the list.
            moveVisitedTask(getTaskList()[0])
        }
    }

    override fun onClearData(): Boolean {
        isMultiTaskFlow = false
        taskList.clear()
        visitedTaskList.clear()
        return true
    }

}
