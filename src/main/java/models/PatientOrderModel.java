/*
 * Keeps six shared order lists in separate static slots: a general one reached through newInstance
 * and one each for active, pending, hold, disc and comp orders. Each getter builds its own object
 * on first use, each setter replaces one slot, and onClearData empties all six at once. Every
 * entry pairs a PatientOrder with its list of status changes.
 */
package models;

import activities.BaseActivity;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import listener.ClearAllModelsListener;

public class PatientOrderModel implements ClearAllModelsListener {
    /**
     * Each slot is independent; filling one does not affect the others.
     */
    private static PatientOrderModel _obj;
    private static PatientOrderModel _active;
    private static PatientOrderModel _pending;
    private static PatientOrderModel _hold;


    private static PatientOrderModel _disc;


    private static PatientOrderModel _comp;

    public Response response = new Response();

    // Singleton
    public static PatientOrderModel newInstance() {
        if (_obj == null)
            _obj = new PatientOrderModel();
        return _obj;
    }
    private PatientOrderModel() {
        // Private, but it runs once per slot, so up to six objects register for clear-data
        // callbacks.
        BaseActivity.addClearDataListener(this);
    }

    public static PatientOrderModel getActOrderInstance() {
        if (_active == null)
            _active = new PatientOrderModel();
        return _active;
    }
    public static PatientOrderModel getpendingOrderInstance() {
        if (_pending == null)
            _pending = new PatientOrderModel();
        return _pending;
    }
    public static PatientOrderModel getholdOrderInstance() {
        if (_hold == null)
            _hold = new PatientOrderModel();
        return _hold;
    }
    public static PatientOrderModel getdisOrderInstance() {
        if (_disc == null)
            _disc = new PatientOrderModel();
        return _disc;
    }

    public static PatientOrderModel getCompletedOrderInstance() {
        if (_comp == null)
            _comp = new PatientOrderModel();
        return _comp;
    }


    public void setActiveList(PatientOrderModel active) {
        // Instance method writing a static slot; calling it on any model replaces the shared
        // active list.
        this._active = active;
    }
    public void setPendingList(PatientOrderModel pending) {
        this._pending = pending;
    }
    public void setHoldList(PatientOrderModel hold) {
        this._hold = hold;
    }
    public void setDiscList(PatientOrderModel disc) {
        this._disc = disc;
    }
    public void setCompList(PatientOrderModel comp) {
        this._comp = comp;
    }
    public void setList(PatientOrderModel _obj) {
        PatientOrderModel.this._obj = _obj;
    }
    @Override
    public boolean onClearData() {
        // Clears every slot, so one callback on any registered object resets all six lists;
        // callers holding old objects keep their data.
        _obj = null;
        _active = null;
        _pending = null;
        _hold = null;
        _disc = null;
        _comp = null;
        return true;
    }

    public class Response {
        public String code;
        @SerializedName("msg")
        public String message;
        public ArrayList<Data> data = new ArrayList<>();
    }
    /**
     * One order with its status history, read from the "Order" and "OrderStatus" keys.
     */
    public class Data {
        @SerializedName("Order")
        public PatientOrder order = new PatientOrder();
        @SerializedName("OrderStatus")
        public ArrayList<OrderStatus> orderStatuses = new ArrayList<>();
    }
    /**
     * One status change for an order, with update time, notes and who updated it, all kept as
     * strings.
     */
    public class OrderStatus {
        public String id;
        public String update_time;
        public String order_id;
        public String status;
        public String notes;
        public String updated_by;
    }
}
