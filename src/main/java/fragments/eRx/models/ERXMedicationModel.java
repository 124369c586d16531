/*
 * Keeps one shared medication-list response for the process: getInstance creates an empty holder
 * on first use, setList swaps in a parsed response and marks it loaded, and onClearData drops it
 * so the next getInstance starts empty again. The other methods are null-guarded reads of that
 * response that return false, an empty string, an empty list or null instead of failing. Most of
 * them read through getInstance(), while isValidMeta, isValidSorting and the three message getters
 * read this instance's response. The two kinds agree only when called on the current singleton.
 */
package fragments.eRx.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.stream.Collectors;

import listener.ClearAllModelsListener;

import util.utilities.TextUtils;
import util.utilities.listAdapterUtil.ListUtil;

public class ERXMedicationModel implements Serializable, ClearAllModelsListener {

    private static final long serialVersionUID = 1L;
    public Response response;
    private static ERXMedicationModel _obj;
    public boolean isServiceDataLoaded;

    /**
     * Response builds data and a Meta, and Meta builds a Sorting, so data, meta and sorting are
     * non-null before any response is loaded.
     */
    private ERXMedicationModel() {
        this.response = new Response();
    }

    public class Response{
        @SerializedName("code")
        public String code;
        @SerializedName("msg")
        public String message;
        @SerializedName("data")
        public ErxMedData data = new ErxMedData();

        public Meta meta;

        public Response() {
            meta = new Meta();
        }
    }

    public class Meta {
        public Sorting sorting;

        @SerializedName("free_text_med_msg")
        public String appNSendErrorMsg;

        @SerializedName("dup_meds_for_bulk_order_msg")
        public String dupMedMsgFBulkOrder;

        @SerializedName("uncoded_meds_bulk_order_msg")
        public String uncodedMedMsgFBulkOrder;

        @SerializedName("delete_meds_statuses")
        public ArrayList<DeleteMedsStatusModel> deleteMedsStatusList;

        @SerializedName("nextgen_pulled_meds_msg")
        public String nextGenPullMedMsg;

        public Meta() {
            sorting = new Sorting();
        }
    }

    public static ERXMedicationModel getInstance() {
        if (_obj == null) {
            _obj = new ERXMedicationModel();
        }
        return _obj;
    }

    /**
     * The receiver is ignored; obj becomes the shared instance, and obj must not be null because
     * its loaded flag is set.
     */
    public void setList(ERXMedicationModel obj){
        _obj = obj;
        obj.isServiceDataLoaded = true;
    }

    /**
     * Needs a current instance: if _obj is already null, the first line throws
     * NullPointerException. Clearing the flag before dropping the reference means code still
     * holding the old object sees it as not loaded. Always returns true.
     */
    public boolean onClearData(){
        _obj.isServiceDataLoaded = false;
        _obj = null;
        return true;
    }

    /**
     * True only when data exists and at least one of the approved, pending or inactive lists
     * passes ListUtil.isValidList.
     */
    public boolean isValidData(){
        return isDataValid()
                && (isValidApproveMed()
                    || isValidPendingMed()
                    || isValidInActiveMed());
    }

    public boolean isDataValid(){
        return getInstance().response.data != null;
    }

    public boolean isValidInActiveMed(){
        return ListUtil.isValidList(getInstance().response.data.inactiveMedication);
    }
    public boolean isValidPendingMed(){
        return ListUtil.isValidList(getInstance().response.data.pendingMedication);
    }

    public boolean isValidApproveMed(){
        return ListUtil.isValidList(getInstance().response.data.approvedMedication);
    }

    public boolean isMedStatusFalse(){
        return isDataValid()
                && !getInstance().response.data.status
                && TextUtils.isTextValid(getInstance().response.data.msg);
    }

    public String getSourceMsg(){
        if(isDataValid()
                && TextUtils.isTextValid(getInstance().response.data.interactionSourceMsg)){
            return TextUtils.getValidText(getInstance().response.data.interactionSourceMsg);
        }
        return "";
    }

    public boolean isValidMeta(){
        return response.meta != null;
    }

    public boolean isValidSorting(){
        return isValidMeta() && response.meta.sorting != null;
    }

    public String getAppNSendMsg(){
        return isValidMeta() ? TextUtils.getValidText(response.meta.appNSendErrorMsg) : "";
    }
    public String getDupMedMsg(){
        return isValidMeta() ? TextUtils.getValidText(response.meta.dupMedMsgFBulkOrder) : "";
    }
    public String getUncodedMedMsg(){
        return isValidMeta() ? TextUtils.getValidText(response.meta.uncodedMedMsgFBulkOrder) : "";
    }

    public ArrayList<DeleteMedsStatusModel> getMedDeleteStatusList(){
        if(getInstance().isValidDeleteMedsStatusList()){
            ArrayList<DeleteMedsStatusModel> lst = new ArrayList<>(0);
            // Collects into a new list every status except those whose key matches "cancel" under
            // TextUtils.areTwoStringEqual; for example, entries keyed cancel and stop leave only
            // stop.
            lst.addAll(getInstance().response.meta.deleteMedsStatusList.stream().filter(model -> !TextUtils.areTwoStringEqual(model.key,"cancel")).collect(Collectors.toList()));
            return lst;
        }
        return new ArrayList<>(0);
    }

    /**
     * Returns the first entry whose is_default TextUtils.getBoolFromStr reads as true, even a
     * cancel entry that getMedDeleteStatusList would leave out; returns null when none qualifies
     * or the list is invalid.
     */
    public DeleteMedsStatusModel getDefaultDeleteMedStatus(){
        if(getInstance().isValidDeleteMedsStatusList()){
            for(DeleteMedsStatusModel deleteMedsStatusModel : getInstance().response.meta.deleteMedsStatusList){
                if(TextUtils.getBoolFromStr(deleteMedsStatusModel.is_default)){
                    return deleteMedsStatusModel;
                }
            }
        }
        return null;
    }

    public boolean isValidNextGenMsg(){
        return isValidMeta()
                && TextUtils.isTextValid(getNextGenMsg());
    }

    /**
     * Reads meta without a null check, so callers must first confirm that meta exists, as
     * isValidNextGenMsg does.
     */
    public String getNextGenMsg(){
        return getInstance().response.meta.nextGenPullMedMsg;
    }

    public boolean isValidDeleteMedsStatusList() {
        return getInstance().isValidMeta()
                && ListUtil.isValidList(getInstance().response.meta.deleteMedsStatusList);
    }

    /**
     * Because isValidData runs first, data is known to be non-null before interactions is read;
     * the result is false whenever all three medication lists are empty, whatever alerts exist.
     */
    public boolean isValidPendingInteractions() {
        return getInstance().isValidData()
                && isValidInteractions()
                && ListUtil.isValidList(getInstance().response.data.interactions.pendingAlerts);
    }

    private boolean isValidInteractions() {
        return getInstance().response.data.interactions != null;
    }

    public boolean isValidActiveInteractions() {
        return getInstance().isValidData()
                && isValidInteractions()
                && ListUtil.isValidList(getInstance().response.data.interactions.activeAlerts);
    }



    public static class Sorting {
        public String active;
        public String pending;
        public String inactive;
        public String history;
    }

    /**
     * toString shows value, while key is what getMedDeleteStatusList compares against "cancel".
     */
    public static class DeleteMedsStatusModel{
        public String key;
        public String value;
        public String is_default;

        @Override
        public String toString() {
            return TextUtils.getValidText(value);
        }
    }

}
