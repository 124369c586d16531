/*
 * Tracks a batch of fax items worked through one by one: a pending list, a visited list and a flag
 * marking a multi-fax flow. Items move from pending to visited as they are handled, so the
 * combined size stays constant. A BaseActivity clear resets everything and drops the singleton.
 */
package fragments.Fax.models;

import activities.BaseActivity;

import java.util.ArrayList;

import listener.ClearAllModelsListener;

import util.utilities.listAdapterUtil.ListUtil;

public class MultiFaxDataModel implements ClearAllModelsListener {

    private boolean isMultiFaxFlow;
    private static MultiFaxDataModel _obj;
    private ArrayList<FaxData> faxDataList = new ArrayList<>();
    private ArrayList<FaxData> visitedFaxList = new ArrayList<>();

    public MultiFaxDataModel() {
        BaseActivity.addClearDataListener(this);
    }

    public static MultiFaxDataModel getInstance() {
        if (_obj == null)
            _obj = new MultiFaxDataModel();
        return _obj;
    }

    /**
     * Nulls the lists on this object. Anything holding this instance must not use it afterwards,
     * while getInstance() returns a new object with empty lists.
     */
    @Override
    public boolean onClearData() {

        isMultiFaxFlow = false;

        if (faxDataList != null){
            faxDataList.clear();
            faxDataList = null;
        }

        if (visitedFaxList != null){
            visitedFaxList.clear();
            visitedFaxList = null;
        }

        _obj = null;
        return true;
    }

    /**
     * Adding any non-null item switches the flow on. Duplicates, judged by the item's equals, are
     * skipped.
     */
    public void addFaxData(final FaxData faxData) {
        if (faxData == null)
            return ;

        isMultiFaxFlow = true;
        if (!faxDataList.contains(faxData))
            faxDataList.add(faxData);
    }

    /**
     * Removing items never switches the flow flag off, even when the list empties.
     */
    public void removeFaxData(final FaxData faxData) {
        if (faxData == null)
            return ;

        faxDataList.remove(faxData);
    }

    /**
     * Returns the live list, so changes made by the caller affect this model.
     */
    public ArrayList<FaxData> getFaxList() {
        return faxDataList;
    }

    public int getListSize() {
        return ListUtil.getListSize(faxDataList);
    }

    public boolean containsItem(final FaxData faxData) {
        if (faxData == null)
            return false;
        return faxDataList.contains(faxData);
    }

    public void setMultiFaxFlow(final boolean _isMultiFaxFlow) {
        isMultiFaxFlow = _isMultiFaxFlow;
    }

    public boolean isValidFaxList() {
        return ListUtil.isValidList(faxDataList);
    }

    public boolean isMultiFaxFlow() {
        return isMultiFaxFlow;
    }

    /**
     * Moves the item from pending to visited without duplicating it. An item that was never
     * pending is still recorded as visited.
     */
    public void moveVisitedFax(final FaxData faxDataItem) {
        if (faxDataItem == null)
            return ;

        if (faxDataList.contains(faxDataItem))
            faxDataList.remove(faxDataItem);

        if (!visitedFaxList.contains(faxDataItem))
            visitedFaxList.add(faxDataItem);
    }

    public ArrayList<FaxData> getVisitedFaxList() {
        return visitedFaxList;
    }

    public int getVisitedListSize() {
        return ListUtil.getListSize(visitedFaxList);
    }

    /**
     * Counts pending plus visited. With 3 pending items, visiting one gives 2 + 1 = 3, so the
     * total stays the same while items move.
     */
    public int getCompleteSize() {
        return getListSize() + getVisitedListSize();
    }

}
