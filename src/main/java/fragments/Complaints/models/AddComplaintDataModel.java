/*
 * Keeps the complaint entry being built as one shared, lazily created singleton that registers
 * with BaseActivity for clearing. Callers add, replace or remove ComplaintDetailModel items in
 * data.complaintList. Adding a new item is refused with a toast when its complaint text matches an
 * existing one, ignoring case. onClearData drops the static reference, so the next getInstance
 * call builds a fresh, empty model.
 */
package fragments.Complaints.models;

import activities.BaseActivity;

import androidx.fragment.app.FragmentActivity;

import java.util.ArrayList;

import listener.ClearAllModelsListener;

import util.utilities.TextUtils;
import util.utilities.ToastUtil;
import util.utilities.listAdapterUtil.ListUtil;

public class AddComplaintDataModel implements ClearAllModelsListener {
    private static AddComplaintDataModel instance;
    private static final long serialVersionUID = 1L;

    public ComplaintsData data = new ComplaintsData();
    public boolean isServiceDataLoaded;

    private AddComplaintDataModel() {
        super();
        // Registering here means each new instance, including one built after a clear, is hooked
        // into BaseActivity's clear-data callbacks.
        BaseActivity.addClearDataListener(this);
    }

    public static AddComplaintDataModel getInstance() {
        if (instance == null) {
            instance = new AddComplaintDataModel();
        }
        return instance;
    }

    public boolean onClearData() {
        instance = null;
        return true;
    }

    public void setList(AddComplaintDataModel obj) {
        instance = obj;
    }

    public boolean isValidComplaintsData() {
        return isDataValid() && ListUtil.isValidArrayList(data.complaintList);
    }

    public boolean isDataValid() {
        return getInstance().data != null;
    }

    /**
     * index -1 appends a new item after the duplicate check; any other index must be a position in
     * the list, and that element is replaced in place. With three items, index 1 swaps the second
     * one, while index 3 changes nothing yet still returns true, so false means only a rejected
     * duplicate.
     */
    public boolean addComplaint(FragmentActivity activity, ComplaintDetailModel model, int index) {
        // model is a new Item
        if (index == -1) {
            // check for already exist
            if (itemExistInComplaintList(model)) {
                ToastUtil.getInstance().showToastMsg(activity,"Item already exist!");
                return false;
            } else {
                data.complaintList.add(model);
            }
        } else {
            // Check overflow of index and List-Size
            if (data.complaintList.size() > index) {
                data.complaintList.remove(index);
                data.complaintList.add(index, model);
            }
        }
        return true;
    }

    private boolean itemExistInComplaintList(ComplaintDetailModel newItem) {
        if (!isValidComplaintsData())
            return false;
        for (ComplaintDetailModel item : data.complaintList) {
            if (TextUtils.getValidText(newItem.complaint).equalsIgnoreCase(
                    TextUtils.getValidText(item.complaint)))
                return true;
        }
        return false;
    }

    /**
     * ArrayList.remove(Object) drops the first equal element; ComplaintDetailModel declares no
     * equals, so item must be the very object held in the list.
     */
    public void removeItemFromComplaintsList(ComplaintDetailModel item) {
        if (isValidComplaintsData())
            data.complaintList.remove(item);
    }

    /**
     * complaintList starts as an empty list, so addComplaint can append without a null check.
     */
    public class ComplaintsData {
        public String pid;
        public String encounterId;
        public String complaintId;
        public String comments;
        public String recordedOn;

        public ArrayList<ComplaintDetailModel> complaintList = new ArrayList<>();
    }
}
