/*
 * Holds badge counts for the e-prescribing screens as a singleton that registers with BaseActivity
 * for clearing. The counts cover tasks, unread eFax, transaction errors, cancel-pending items,
 * refill requests and responses, totals, pending prescriptions and change requests. All counts
 * arrive as strings; getTask and getFaxCount convert them with TextUtils.getIntegerValue.
 */
package fragments.eRx.models;

import activities.BaseActivity;

import com.google.gson.annotations.SerializedName;

import listener.ClearAllModelsListener;

import util.utilities.TextUtils;

public class ERXCounterModel implements ClearAllModelsListener {

    private static ERXCounterModel _obj;

    public ERXCounterModel() {
        BaseActivity.addClearDataListener(this);
    }

    public static ERXCounterModel getInstance() {
        if (_obj == null) {
            _obj = new ERXCounterModel();
        }
        return _obj;
    }

    /**
     * Field initialisers run before the constructor body, so response already exists even though
     * it is declared after the constructor.
     */
    public Response response = new Response();

    public void setList(ERXCounterModel obj) {
        _obj = obj;
    }

    @Override
    public boolean onClearData() {
        _obj = null;
        return true;
    }

    public static class Response {
        @SerializedName("code")
        public String code;
        @SerializedName("msg")
        public String message;
        public Data data;
    }

    public static class Data {
        public String task;
        @SerializedName("efax_unread_badge")
        public String eFaxUnreadCount;
        @SerializedName("TransactionErrorsCount")
        public String errorCount;
        @SerializedName("cancel_pending_erx_badge")
        public String cancelPendCount;
        @SerializedName("refill_requests_badge")
        public String refillCount;
        @SerializedName("rxfill_responses_badge")
        public String refillResCount;
        @SerializedName("erx_total_badge")
        public String erxTotalCount;
        @SerializedName("PendingPrescriptionsCount")
        public String pendingCount;
        @SerializedName("rxchange_requests_badge")
        public String rxChReqCount;
    }

    public boolean isValidData() {
        return getInstance().response.data != null;
    }

    public boolean isValidTaskCount() {
        return isValidData() && TextUtils.isTextValid(getInstance().response.data.task);
    }

    public boolean isValidFaxCount() {
        return isValidData() && TextUtils.isTextValid(getInstance().response.data.eFaxUnreadCount);
    }

    public int getTask() {
        // Reads data without a null check, so call isValidTaskCount first; the text is then turned
        // into an int by TextUtils.getIntegerValue.
        return TextUtils.getIntegerValue(getInstance().response.data.task);
    }

    public int getFaxCount() {
        // Has the same precondition, checked with isValidFaxCount.
        return TextUtils.getIntegerValue(getInstance().response.data.eFaxUnreadCount);
    }
}
