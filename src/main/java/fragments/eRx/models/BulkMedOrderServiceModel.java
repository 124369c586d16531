/*
 * Holds the result of a bulk medication order as a lazily created singleton: setList swaps in a
 * deserialized instance and onClearData drops it. Response carries an HTML body in data and, in
 * meta, lists of medication names for each outcome: added, not added, sent, not sent, and ready
 * for EPCS signing. Every query reads through getInstance(), not this, so results reflect the
 * current shared instance whichever object is called. List getters such as getSentMedList need
 * meta to be present, so callers check isValidMeta or the matching isAny* method first.
 */
package fragments.eRx.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

import listener.ClearAllModelsListener;

import util.utilities.TextUtils;
import util.utilities.listAdapterUtil.ListUtil;

public class BulkMedOrderServiceModel implements Serializable, ClearAllModelsListener {

    private static BulkMedOrderServiceModel _obj;
    private static final long serialVersionUID = 1L;
    /**
     * Transient fields are left out of Java serialization, so a deserialized copy starts false;
     * Gson also skips transient fields by default.
     */
    public transient boolean isWebLinkOpen;
    public Response response = new Response();

    private BulkMedOrderServiceModel() {
    }

    public static BulkMedOrderServiceModel getInstance() {
        if (_obj == null)
            _obj = new BulkMedOrderServiceModel();
        return _obj;
    }

    public void setList(BulkMedOrderServiceModel obj) {
        _obj = obj;
    }

    @Override
    public boolean onClearData() {
        _obj = null;
        return true;
    }

    public boolean isValidData() {
        return getInstance().response.data != null;
    }

    public boolean isValidHtmlStr() {
        // Requires data before the HTML text is handed to TextUtils, so a missing data block
        // yields false rather than a null dereference.
        return isValidData() && TextUtils.isTextValid(getInstance().response.data.html);
    }

    public boolean isValidMeta() {
        return getInstance().response.meta != null;
    }

    public Meta getMeta() {
        return getInstance().response.meta;
    }

    public Data getData() {
        return getInstance().response.data;
    }

    public boolean isAnyMedAdded() {
        return isValidMeta() && ListUtil.isValidList(getMeta().addedMedList);
    }

    public boolean isAnyMedReadyFSign() {
        return isValidMeta() && ListUtil.isValidList(getMeta().epcsReadyFSignList);
    }

    public boolean isAnyMedNotAdded() {
        return isValidMeta() && ListUtil.isValidList(getMeta().notAddedMedList);
    }

    public boolean isAnyMedSent() {
        return isValidMeta() && ListUtil.isValidList(getMeta().sentMedList);
    }

    public ArrayList<String> getSentMedList() {
        return getMeta().sentMedList;
    }

    public ArrayList<String> getAddedMedList() {
        return getMeta().addedMedList;
    }

    /**
     * Returns an empty string instead of null when data is absent.
     */
    public String getHtmlStr() {
        return isValidData() ? TextUtils.getValidText(getData().html) : "";
    }

    public ArrayList<String> getNotAddedMedList() {
        return getMeta().notAddedMedList;
    }

    public ArrayList<String> getNotSentMedList() {
        return getMeta().notSentMedList;
    }

    public ArrayList<String> getReadyFSignMedList() {
        return getMeta().epcsReadyFSignList;
    }

    public boolean isAnyMedNotSent() {
        return isValidMeta() && ListUtil.isValidList(getMeta().notSentMedList);
    }

    /**
     * Performs the same test as isAnyMedReadyFSign.
     */
    public boolean isReadyForSign() {
        return isValidMeta() && ListUtil.isValidList(getMeta().epcsReadyFSignList);
    }

    /**
     * True when any medication is left unfinished: not added, not sent, or waiting for signing.
     * For example, if only sent_meds holds names and the other three lists fail
     * ListUtil.isValidList, the result is false.
     */
    public boolean isAnyMedInComplete() {
        return isAnyMedNotAdded() || isAnyMedNotSent() || isReadyForSign();
    }

    public static class Response {
        public Data data;
        public Meta meta;
        public String code;
        @SerializedName("msg")
        public String message;
    }

    public static class Data {
        public String html;
    }

    public static class Meta {
        @SerializedName("epcs_ready_for_sign")
        public ArrayList<String> epcsReadyFSignList;
        @SerializedName("added_meds")
        public ArrayList<String> addedMedList;
        @SerializedName("not_added_meds")
        public ArrayList<String> notAddedMedList;
        @SerializedName("sent_meds")
        public ArrayList<String> sentMedList;
        @SerializedName("not_sent_meds")
        public ArrayList<String> notSentMedList;
        @SerializedName("show_epcs_agreement_sign_button")
        public int isShowEpcsSignBtn;
        @SerializedName("signup_ui_epcs_prescription_url")
        public String epcs_sign_up_url;
        public String msg;
    }
}
