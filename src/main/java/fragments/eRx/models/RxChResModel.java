/*
 * Holds the paged change-response list as a singleton, installed by setList, extended page by page
 * through appendList and discarded by onClearData. Response carries the code, the message, a
 * pagination Meta and the Data rows. RxRequest, RxResponse and RxChange describe a nested request
 * and response record that uses its own key names.
 */
package fragments.eRx.models;

import com.google.gson.annotations.SerializedName;

import fragments.Fax.models.PaginationMetaModel;

import java.io.Serializable;
import java.util.ArrayList;

import listener.ClearAllModelsListener;

import util.utilities.listAdapterUtil.ListUtil;

public class RxChResModel implements Serializable, ClearAllModelsListener {
    private static final long serialVersionUID = 1L;
    private static RxChResModel _obj;
    public Response response = new Response();
    public boolean isServiceDataLoaded;

    private RxChResModel() {
    }

    public static RxChResModel getInstance() {
        if (_obj == null)
            _obj = new RxChResModel();
        return _obj;
    }

    public void setList(RxChResModel objData) {
        _obj = objData;
        objData.isServiceDataLoaded = true;
    }

    /**
     * Needs an installed instance, because _obj is dereferenced before it is reset to null.
     */
    @Override
    public boolean onClearData() {
        _obj.isServiceDataLoaded = false;
        _obj = null;
        return true;
    }

    /**
     * Merges into the shared instance's list. Data keeps Object.equals, so contains matches only
     * the identical object and separately parsed rows are all appended.
     */
    public void appendList(RxChResModel objData) {
        for (Data r : objData.response.data)
            if (!getInstance().response.data.contains(r))
                getInstance().response.data.add(r);
    }

    /**
     * Uses ListUtil.isValidList where the sibling list models call isValidArrayList; it reads the
     * shared instance, not this.
     */
    public boolean isValidData() {
        return ListUtil.isValidList(getInstance().response.data);
    }

    public class Response {
        public String code;
        @SerializedName("msg")
        public String message;

        /**
         * code and meta carry no annotation and bind by field name.
         */
        public Meta meta;

        public ArrayList<Data> data = new ArrayList<>();
    }

    public class Data {
        @SerializedName("NotificationID")
        public String notificationID;
        @SerializedName("RequestType")
        public String requestType;
        @SerializedName("RequestTypeDescription")
        public String requestTypeDescription;
        @SerializedName("RxReferenceNumber")
        public String rxReferenceNumber;
        @SerializedName("Status")
        public String status;
        @SerializedName("Patient")
        public RxPatient patient;
        @SerializedName("SourcePatient")
        public RxPatient sourcePatient;

        @SerializedName("OriginalRequestDate")
        public String originalRequestDate;
        @SerializedName("LastActionDate")
        public String lastActionDate;
        @SerializedName("SourceProvider")
        public RxProvider sourceProvider;
        @SerializedName("Pharmacy")
        public RxPharmacy pharmacy;
        @SerializedName("MedicationOrdered")
        public OrdMedModel medicationOrdered;
        /**
         * Null by default, so it stays null rather than empty when the key is absent; check it
         * before iterating.
         */
        @SerializedName("MedicationRequestedList")
        public ArrayList<RxSigRequested> medicationRequestedList = null;
        @SerializedName("ResponseNote")
        public String responseNote;
        @SerializedName("Provider")
        public RxProvider provider;

    }

    /**
     * Request side of an RxChange record; its fields map from the annotated keys, including
     * ds_medication_id and the two diagnosis names.
     */
    public class RxRequest {

        @SerializedName("primary_diagnosis_name")
        public String primDiagName;

        @SerializedName("secondary_diagnosis_name")
        public String secDiagName;

        @SerializedName("OriginalRequestDate")
        public String orgReqDate;

        @SerializedName("LastActionDate")
        public String lastActDate;

        @SerializedName("RequestType")
        public String reqType;

        @SerializedName("NotificationID")
        public String notifId;

        @SerializedName("ds_medication_id")
        public String dsMedId;

        @SerializedName("Status")
        public String status;

        @SerializedName("Patient")
        public RxPatient patient;

        @SerializedName("Pharmacy")
        public RxPharmacy pharmacy;

        @SerializedName("MedicationOrdered")
        public OrdMedModel prescribedMed;

        @SerializedName("MedicationRequestedList")
        public ArrayList<RxSigRequested> medReqList;
    }

    /**
     * Response side of an RxChange record, with two string fields.
     */
    public class RxResponse {

        @SerializedName("drfirst_status")
        public String drFirstStatus;

        @SerializedName("drug_search_name")
        public String drugSearchName;

    }

    /**
     * Pairs a request and its response under the request and response keys; id, pid and status
     * carry no annotation and bind by field name.
     */
    public class RxChange {

        @SerializedName("prescription_id")
        public String presId;

        @SerializedName("practice_id")
        public String pracId;

        @SerializedName("notification_id")
        public String notifId;

        @SerializedName("request_type")
        public String reqType;

        @SerializedName("last_update")
        public String lastUpdate;

        @SerializedName("request")
        public RxRequest rxRequest;

        @SerializedName("response")
        public RxResponse rxResponse;

        public String id;

        public String pid;

        public String status;

    }

    /**
     * Holds only pagination; unlike the request and fill list models, there is no denial-code
     * list.
     */
    public class Meta {
        public PaginationMetaModel pagination;
    }
}
