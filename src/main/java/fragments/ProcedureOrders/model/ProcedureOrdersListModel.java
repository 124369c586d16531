/*
 * Caches two paged lists of procedure orders, pending and completed, each in its own lazily built
 * static slot. A page of results is either stored whole through setPendingList or
 * setCompletedList, or added to the cached list through appendPending or appendComplete. Each
 * instance passes itself to BaseActivity.addClearDataListener when it is built. onClearData drops
 * both slots, so the next getter builds empty lists.
 */
package fragments.ProcedureOrders.model;

import activities.BaseActivity;

import com.google.gson.annotations.SerializedName;

import fragments.Fax.models.PaginationMetaModel;

import java.io.Serializable;
import java.util.ArrayList;

import listener.ClearAllModelsListener;

import util.utilities.listAdapterUtil.ListUtil;

public class ProcedureOrdersListModel implements Serializable, ClearAllModelsListener {
    private static ProcedureOrdersListModel pendingInstance = null;
    public Response response = new Response();

    private static ProcedureOrdersListModel completedInstance = null;

    /**
     * Gson uses this public no-argument constructor for parsed responses as well, so each parsed
     * page also registers itself.
     */
    public ProcedureOrdersListModel() {
        BaseActivity.addClearDataListener(this);
    }

    public static ProcedureOrdersListModel getPendingInstance() {
        if (pendingInstance == null) {
            pendingInstance = new ProcedureOrdersListModel();
        }
        return pendingInstance;
    }

    /**
     * Replaces the static slot regardless of which instance calls it; setCompletedList does the
     * same for the completed slot.
     */
    public void setPendingList(ProcedureOrdersListModel _obj) {
        pendingInstance = _obj;
    }

    /**
     * Needs pendingInstance to be non-null, so getPendingInstance or setPendingList must run
     * first. New items go after the cached ones and meta is replaced: a cached page of 20 plus a
     * new page of 20 gives 40 items with the new page's meta.
     */
    public void appendPending(ProcedureOrdersListModel _obj) {
        pendingInstance.response.data.addAll(_obj.response.data);
        pendingInstance.response.meta = _obj.response.meta;
    }

    public static ProcedureOrdersListModel getCompletedInstance() {
        if (completedInstance == null) {
            completedInstance = new ProcedureOrdersListModel();
        }
        return completedInstance;
    }

    public void setCompletedList(ProcedureOrdersListModel obj) {
        completedInstance = obj;
    }

    /**
     * Same rule as appendPending, applied to the completed slot.
     */
    public void appendComplete(ProcedureOrdersListModel _obj) {
        completedInstance.response.data.addAll(_obj.response.data);
        completedInstance.response.meta = _obj.response.meta;
    }


    @Override
    public boolean onClearData() {
        pendingInstance = null;
        completedInstance = null;
        return true;
    }

    public boolean isValidPendingData() {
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

        public PaginationMetaModel meta;


        @SerializedName("data")
        public ArrayList<ProcedureOrder> data = new ArrayList<>();

    }

    public static class Meta {
        public int count;
        public int page;
        public int limit;

    }
}
