/*
 * Keeps three static pages of amendment requests, one each for pending, accepted and rejected, and
 * each getter creates its page lazily. Screens store a first page with a set method and add later
 * pages with the matching append method. A clear-data broadcast resets all three slots to null, so
 * the next getter returns an empty model.
 */
package fragments.Request;

import activities.BaseActivity;

import com.google.gson.annotations.SerializedName;

import fragments.Fax.models.PaginationMetaModel;

import java.io.Serializable;
import java.util.ArrayList;

import listener.ClearAllModelsListener;

import util.utilities.listAdapterUtil.ListUtil;

public class AmendmentsListModel implements ClearAllModelsListener {

    public Response response = new Response();

    private static AmendmentsListModel _pending;
    private static AmendmentsListModel _accepted;
    private static AmendmentsListModel _rejected;

    /**
     * Each new instance registers itself with BaseActivity, so a clear through any one of them
     * resets every slot.
     */
    private AmendmentsListModel() {
        BaseActivity.addClearDataListener(this);
    }

    public static AmendmentsListModel getPendingInstance() {
        if (_pending == null)
            _pending = new AmendmentsListModel();
        return _pending;
    }

    public static AmendmentsListModel getAcceptedInstance() {
        if (_accepted == null)
            _accepted = new AmendmentsListModel();
        return _accepted;
    }

    public static AmendmentsListModel getRejectedInstance() {
        if (_rejected == null)
            _rejected = new AmendmentsListModel();
        return _rejected;
    }

    public static void setPending(AmendmentsListModel model) {
        _pending = model;
    }

    /**
     * Writes the slot that getAcceptedInstance reads.
     */
    public static void setCompleted(AmendmentsListModel model) {
        _accepted = model;
    }

    public static void setRejected(AmendmentsListModel model) {
        _rejected = model;
    }

    /**
     * Adds the page only when ListUtil.isValidArrayList accepts both the held list and the new
     * one; otherwise the page is dropped. An empty held list therefore never grows this way, and a
     * first page has to go through setPending.
     */
    public static void appendPending(AmendmentsListModel model) {
        if (ListUtil.isValidArrayList(getPendingInstance().response.data)
                && ListUtil.isValidArrayList(model.response.data)) {
            getPendingInstance().response.data.addAll(model.response.data);
        }
    }

    public static void appendAccepted(AmendmentsListModel model) {
        if (ListUtil.isValidArrayList(getAcceptedInstance().response.data)
                && ListUtil.isValidArrayList(model.response.data)) {
            getAcceptedInstance().response.data.addAll(model.response.data);
        }
    }

    public static void appendRejected(AmendmentsListModel model) {
        if (ListUtil.isValidArrayList(getRejectedInstance().response.data)
                && ListUtil.isValidArrayList(model.response.data)) {
            getRejectedInstance().response.data.addAll(model.response.data);
        }
    }

    /**
     * Nulling the slot, rather than emptying its list, makes the next getter build a fresh model.
     */
    public static void clearPending() {
        _pending = null;
    }

    public static void clearAccepted() {
        _accepted = null;
    }

    public static void clearRejected() {
        _rejected = null;
    }

    @Override
    public boolean onClearData() {
        clearPending();
        clearAccepted();
        clearRejected();
        return true;
    }

    public class Response implements Serializable {

        public String code;

        @SerializedName("msg")
        public String message;
        public PaginationMetaModel meta;
        public ArrayList<AmendmentRequest> data = new ArrayList<>();
    }
}
