/*
 * Holds referral list responses in shared objects: a general one from getInstance, plus incoming
 * and outgoing ones chosen by a boolean. Each new ReferralModel registers itself with BaseActivity
 * as a clear-data listener, and onClearData empties all three slots, so the next accessor call
 * starts from an empty model. The merge methods add a fetched page's items to the general
 * instance's list, skipping items it already contains. The nested classes mirror the JSON payload,
 * and their SerializedName annotations map the server keys for Gson.
 */
package fragments.Referral.model;

import activities.BaseActivity;

import com.google.gson.annotations.SerializedName;

import fragments.Allergies.models.PatientAllergy;
import fragments.Fax.models.PaginationMetaModel;

import java.io.Serializable;
import java.util.ArrayList;

import listener.ClearAllModelsListener;

import util.utilities.listAdapterUtil.ListUtil;

public class ReferralModel implements ClearAllModelsListener, Cloneable {

    /**
     * The response object exists from construction, but its data list has no initializer and stays
     * null until it is deserialized or assigned.
     */
    public Response response = new Response();
    public static ReferralModel _obj;
    public static ReferralModel getInstance() {

        if (_obj == null) {
            _obj = new ReferralModel();
        }

        return _obj;
    }

    private static ReferralModel _outgoingReferrals;
    private static ReferralModel _incomingReferrals;

    /**
     * true selects the incoming model and false the outgoing one, creating it on first use.
     */
    public static ReferralModel getModel(boolean isIncoming){

        return (isIncoming) ? getIncomingInstance() : getOutgoingInstance();
    }

    /**
     * Passing null empties the slot, so the next getModel call builds a new empty model.
     */
    public static void setModel(boolean isIncoming,ReferralModel obj){

        if(isIncoming){
            _incomingReferrals = obj;
        }else{
            _outgoingReferrals = obj;
        }
    }

    public static ReferralModel getIncomingInstance() {

        if (_incomingReferrals == null) {
            _incomingReferrals = new ReferralModel();
        }

        return _incomingReferrals;
    }

    public static ReferralModel getOutgoingInstance() {

        if (_outgoingReferrals == null) {
            _outgoingReferrals = new ReferralModel();
        }

        return _outgoingReferrals;
    }

    /**
     * Every construction registers with BaseActivity, including the lazy ones in the accessors, so
     * all live models receive the clear event.
     */
    public ReferralModel() {
        BaseActivity.addClearDataListener(this);
    }

    /**
     * Replaces the general shared instance, not the receiver; the receiver's own response is left
     * as it was.
     */
    public void setList(ReferralModel obj) {
        _obj = obj;
    }

    public void appendList(ReferralModel obj) {
        // Adds each item from obj to the general instance's list unless contains finds it there
        // already, whatever object the method is called on. For example, [A, B] merged with [B, C]
        // gives [A, B, C]. Both data lists must be non-null for the loop to run.
        for (ReferralsObject item : obj.response.data) {
            if (!getInstance().response.data.contains(item))
                getInstance().response.data.add(item);
        }
    }

    @Override
    public boolean onClearData() {

        // Blanks code and message before dropping the reference, so any code still holding the old
        // object reads empty values.
        if (_obj != null) {
            _obj.response.code = "";
            _obj.response.message = "";
        }
        // All three slots are emptied together, so incoming, outgoing and general data are
        // discarded as one.
        _obj = null;
        _incomingReferrals=null;
        _outgoingReferrals=null;
        return true;
    }

    public boolean isValidData() {
        // Tests the general instance's list, not the receiver's.
        return ListUtil.isValidList(getInstance().response.data);
    }

    @Override
    protected Object clone() throws CloneNotSupportedException {
        Object obj = null;
        try {
            obj = super.clone();
        } catch (CloneNotSupportedException e) { throw new RuntimeException(e); }
        return obj;
    }

    public void appendReferrals(ReferralModel obj) {
        // Same merge as appendList: it adds into the general instance and skips items it already
        // holds.
        for (ReferralsObject item : obj.response.data) {
            if (!getInstance().response.data.contains(item))
                getInstance().response.data.add(item);
        }
    }

    /*
        Checks for attachment list in ReferralsObject
     */
    public boolean isValidAttachmentList(ReferralsObject item){
        // A null item gives false without touching its lists.
        return (item != null) && (ListUtil.isValidArrayList(item.attachmentList));
    }

    /*
        Checks for receipts list in ReferralsObject
     */
    public boolean isValidReceipts(ReferralsObject item){
        return (item != null) && (ListUtil.isValidArrayList(item.receipts));
    }

    /*
        Checks for reviews list in ReferralsObject
     */
    public boolean isValidReviews(ReferralsObject item){
        return (item != null) && (ListUtil.isValidArrayList(item.reviews));
    }

    /*
        Checks for incoming referrals list.
     */
    public boolean isValidIncomingList(){
        // Reads the incoming shared model and creates it if absent, so the check never meets a
        // null model.
        return ListUtil.isValidList(getIncomingInstance().response.data);
    }

    /*
        Checks for outgoing referrals list.
     */
    public boolean isValidOutgoingList(){
        return ListUtil.isValidList(getOutgoingInstance().response.data);
    }

    /**
     * Gson fills code from "code" and message from "msg"; data and meta use their field names.
     */
    public static class Response {
        @SerializedName("code")
        public String code;

        @SerializedName("msg")
        public String message;
        public ArrayList<ReferralsObject> data;
        /**
         * meta stays null until pagination data arrives.
         */
        public PaginationMetaModel meta = null;
    }

    public static class AttachedFile {

        public String id;
        public String pid;
        public String uuid;
        public String type;
        public String title;
        public String date;
        public String description;
        @SerializedName("efax_id")
        public String efaxId;
        @SerializedName("created_by_name")
        public String createdByName;
        @SerializedName("created_by")
        public String createdBy;
        public String created;
        public String active;
    }

    public static class Receipts {
        public String id;
        public String pid;
        public String entity_id;
        public String entity_name;
        public String receipt_date;
        public boolean is_confirmed;
        public String confirmed_by;
        public String confirmed_by_name;
        public String action;
        public String created_by;
        public String created;
        public String created_by_name;
        public String updated_by;
        public String updated;
    }

    public static class Reviews {
        @SerializedName("review_create")
        public String reviewDate;
        @SerializedName("review_comments")
        public String reviewText;
        @SerializedName("review_by")
        public String reviewBy;
        @SerializedName("user_name")
        public String reviewUsername;
    }

    public static class ReferralMedication {
        public String id;
        @SerializedName("date_prescribed")
        public String date;
        public String drug;
        public String quantity;
        public String instructions;
        public String strength;
        public String dosageUnitId;
        public String one_time;
        public String prn;
        public String is_past;
        public String medicine;
        @SerializedName("interval")
        public String intervalMapping;
        @SerializedName("intervalTitle")
        public String interval;
        public String quantityMapping;
        public String dispense;
        @SerializedName("dosage_unit")
        public String dosageUnitName;
        @SerializedName("route")
        public String routeMapping;
        @SerializedName("routeTitle")
        public String route;
        @SerializedName("days_supply")
        public String daysSupply;
        public String refill;
        public String prn_option;
        @SerializedName("dispense_unit")
        public String dispenseUnit;
        @SerializedName("additional_sig")
        public String sig;
    }

    public static class DiagnosisData implements Serializable {
        public String name;
        public String date;
        public String comments;
        public String outcome;
        @SerializedName("occurrence")
        public String chronicity;
        @SerializedName("onset_date")
        public String onsetDate;
        public String severity;
    }

    /**
     * The three lists start empty rather than null, so code reading an object built by this
     * constructor can iterate them without a null check.
     */
    public static class ReconcileData{
        @SerializedName("medication_data")
        public ArrayList<ReferralMedication> medicationsList = new ArrayList<>();
        @SerializedName("problem_data")
        public ArrayList<DiagnosisData> diagnosisList = new ArrayList<>();
        @SerializedName("allergy_data")
        public ArrayList<PatientAllergy> allergyList = new ArrayList<>();
    }

}
