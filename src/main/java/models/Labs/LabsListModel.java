/*
 * Keeps two shared pages of lab orders, one pending and one completed, each with its own get, set
 * and append methods. A set call replaces a whole list, while an append call adds a later page's
 * orders to the end and takes that page's pagination meta. Every new instance registers with
 * BaseActivity's clear-data listeners, and any one of them clears both shared lists.
 */
package models.Labs;

import activities.BaseActivity;

import com.google.gson.annotations.SerializedName;

import fragments.Fax.models.PaginationMetaModel;

import java.io.Serializable;
import java.util.ArrayList;

import listener.ClearAllModelsListener;

import util.utilities.listAdapterUtil.ListUtil;

public class LabsListModel implements Serializable, ClearAllModelsListener {

    public Response response;
    /**
     * Separate static slots, so pending and completed lists never share data.
     */
    private static LabsListModel pendingInstance;
    private static LabsListModel completedInstance;

    public LabsListModel() {
        response = new Response();
        BaseActivity.addClearDataListener(this);
    }

    public static LabsListModel getPendingInstance() {
        if (pendingInstance == null)
            pendingInstance = new LabsListModel();
        return pendingInstance;
    }

    public void setPendingList(LabsListModel obj) {
        pendingInstance = obj;
    }

    public void appendPending(LabsListModel obj) {
        // Uses the static field directly, so pendingInstance must already exist through
        // getPendingInstance or setPendingList. Data grows by concatenation and meta is
        // overwritten. For example, a 20-item list plus a 20-item page becomes 40 items carrying
        // the second page's meta.
        pendingInstance.response.data.addAll(obj.response.data);
        pendingInstance.response.meta = obj.response.meta;
    }

    public static LabsListModel getCompletedInstance() {
        if (completedInstance == null)
            completedInstance = new LabsListModel();
        return completedInstance;
    }

    public void setCompletedList(LabsListModel obj) {
        completedInstance = obj;
    }

    public void appendComplete(LabsListModel obj) {
        // Same rule as appendPending: completedInstance must already exist. Orders are appended
        // and meta is replaced by the newest page's meta.
        completedInstance.response.data.addAll(obj.response.data);
        completedInstance.response.meta = obj.response.meta;
    }

    @Override
    public boolean onClearData() {
        // Clears both lists together, whichever registered instance receives the callback.
        pendingInstance = null;
        completedInstance = null;
        return true;
    }

    public boolean isValidPendingData() {
        // Reads through getPendingInstance, which creates an empty pending model if none exists,
        // so this returns false rather than failing.
        return ListUtil.isValidList(getPendingInstance().response.data);
    }

    public boolean isValidCompletedData() {
        return ListUtil.isValidList(getCompletedInstance().response.data);
    }

    public static class Response implements Serializable {

        @SerializedName("code")
        public String code;

        @SerializedName("msg")
        public String message;

        @SerializedName("data")
        public ArrayList<LabOrder> data = new ArrayList<>();

        public PaginationMetaModel meta;
    }

    /**
     * A pagination record of page, limit, count and next/previous flags; Response itself holds its
     * meta as PaginationMetaModel.
     */
    public static class Meta {

        public int page;
        public int limit;
        public int count;
        public boolean nextPage;
        public boolean prevPage;

    }

}
