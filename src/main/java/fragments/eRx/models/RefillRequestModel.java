/*
 * Process-wide, lazily created holder for refill and change request notifications. It keeps the
 * request list, denial codes and pagination metadata. setList replaces the shared model with a
 * parsed page, appendList merges a later page's items into the shared list, and onClearData
 * discards everything. Nested classes describe each queued request: its patients, providers,
 * pharmacy, prescription details and permissions.
 */
package fragments.eRx.models;

import com.google.gson.annotations.SerializedName;

import fragments.Allergies.models.AllergyInteractions;
import fragments.Fax.models.PaginationMetaModel;

import java.io.Serializable;
import java.util.ArrayList;

import listener.ClearAllModelsListener;

import util.utilities.listAdapterUtil.ListUtil;

public class RefillRequestModel implements Serializable, ClearAllModelsListener {
    private static RefillRequestModel _obj;
    private static final long serialVersionUID = 1L;

    /**
     * Response builds Data and Meta when it is created, and Data builds empty lists, so a fresh
     * singleton has an empty request list rather than null.
     */
    public Response response = new Response();

    private RefillRequestModel() {

    }

    public static RefillRequestModel getInstance() {
        if (_obj == null) {
            _obj = new RefillRequestModel();
        }
        return _obj;
    }

    /**
     * Replaces the shared model outright. Use appendList instead when a following page must be
     * kept alongside the earlier items.
     */
    public void setList(RefillRequestModel obj) {
        _obj = obj;

    }

    @Override
    public boolean onClearData() {
        _obj = null;
        return true;
    }

    public boolean isValidData() {
        // data is checked before its list because the field is public and can be reassigned to
        // null.
        return getInstance().response.data != null && ListUtil.isValidList(getInstance().response.data.list);
    }

    /**
     * Merges into the shared instance, not into this object. Both obj's list and the shared list
     * must be non-null, otherwise the loop or the add throws. Example: the shared list holds A and
     * B, and obj holds the same B object and a new C, so the result is A, B, C in that order.
     */
    public void appendList(RefillRequestModel obj) {
        for (RxRequestQueueItem item : obj.response.data.list) {
            // contains relies on RxRequestQueueItem.equals, which is not overridden, so only the
            // very same object is skipped. A separately parsed item with identical values is added
            // again.
            if (!getInstance().response.data.list.contains(item)) {
                getInstance().response.data.list.add(item);
            }
        }
    }

    public class Response {
        @SerializedName("code")
        public String code;

        @SerializedName("msg")
        public String message;

        public Data data = new Data();

        public Meta meta = new Meta();

    }

    public static class Meta {
        /**
         * Pagination is stored as a PaginationMetaModel taken from the fax models package; Meta
         * only wraps it.
         */
        public PaginationMetaModel pagination;
    }

    public class Data {

        @SerializedName("NotificationID")
        public String notifId;

        @SerializedName("LinkedPatientMsg")
        public String linkedPatientMsg;

        @SerializedName("FlagMsg")
        public String flagMsg;

        /**
         * The list of requests arrives under "NotificationList"; appendList and isValidData both
         * work on this list.
         */
        @SerializedName("NotificationList")
        public ArrayList<RxRequestQueueItem> list = new ArrayList<>();

        @SerializedName("DenialCodesList")
        public ArrayList<DenialCode> denialCodes = new ArrayList<>();
    }

    /**
     * Wraps a request list under the key "RxRequestQueueItem", separate from Data's
     * "NotificationList" list.
     */
    public class ListData {

        @SerializedName("RxRequestQueueItem")
        public ArrayList<RxRequestQueueItem> list = new ArrayList<>();
    }

    /**
     * Static and Serializable, so denial codes can be created and passed around without an
     * enclosing model.
     */
    public static class DenialCode implements Serializable {
        private static final long serialVersionUID = 1L;
        public String code;
        public String title;
    }

    public class RxRequestQueueItem implements Serializable {
        private static final long serialVersionUID = 1L;

        @SerializedName("RcopiaID")
        public String rcopiaId;
        @SerializedName("new_ds_medication_id")
        public String newDsMedId;

        @SerializedName("Status")
        public String status;
        @SerializedName("Provider")
        public RxProvider provider;
        @SerializedName("Pharmacy")
        public RxPharmacy pharmacy;
        @SerializedName("PatientAddedForRequest")
        public String patientAddedForRequest;
        @SerializedName("SourcePatient")
        public RxPatient sourcePatient;
        @SerializedName("Patient")
        public RxPatient patient;
        @SerializedName("SourceProvider")
        public RxProvider sourceProvider;
        @SerializedName("LinkedPatient")
        public RxPatient linkedPatient;
        /**
         * Sig and SigDispensed use the same RxSigModel type, one for what was written and one for
         * what was dispensed.
         */
        @SerializedName("Sig")
        public RxSigModel rxSig;
        @SerializedName("SigDispensed")
        public RxSigModel sigDispensed;
        @SerializedName("CreationDate")
        public CreationDate creationDate;
        @SerializedName("MedRestrictivePermission")
        public MedRestrictivePermission medPermModel;
        @SerializedName("Allergyinteractions")
        public ArrayList<AllergyInteractions> allergyInterList;
        @SerializedName("DrugInteractions")
        public ArrayList<MedicationInteraction> drugInterList;
        /**
         * The flag deciding whether action buttons are shown arrives as a String, so it is tested
         * as text.
         */
        @SerializedName("show_action_buttons")
        public String isShowActBtn;
    }

    /**
     * Gson matches field names case-sensitively, so "Nadean" fills the boolean isNADEAN and the
     * key "nadean", through the field's own name, fills the String nadean.
     */
    public class MedRestrictivePermission {

        @SerializedName("DrugSchedule")
        public String schedule;

        @SerializedName("Ghb")
        public boolean isGHB;

        @SerializedName("Nadean")
        public boolean isNADEAN;

        public String nadean;
    }

    /**
     * Dates and the follow-up count are all Strings; no date or number parsing happens here.
     */
    public class CreationDate {
        @SerializedName("OriginalRequestDate")
        public String orgReqDate;

        @SerializedName("CurrentRequestDate")
        public String currReqDate;

        @SerializedName("FollowUpNumber")
        public String followUpNum;
    }

    /**
     * Inside RefillRequestModel, the simple name PrescriptionPharmacy refers to this nested class,
     * which hides the top-level class of the same name. The top-level one needs its full name
     * here.
     */
    public class PrescriptionPharmacy {
        public String id;
        public String name;
        @SerializedName("primary_phone")
        public String primaryPhone;
        @SerializedName("primary_fax")
        public String primaryFax;
        public String address1;
        public String address2;
        public String city;
        public String state;
        @SerializedName("zip_code")
        public String zipCode;
    }

    /**
     * The two clinician flags are real booleans, while the remaining identity and contact fields
     * are Strings.
     */
    public class RefillProvider implements Serializable {
        private static final long serialVersionUID = 1L;
        @SerializedName("Prefix")
        public String prefix;

        @SerializedName("FirstName")
        public String fName;
        @SerializedName("MiddleName")
        public String middleName;
        @SerializedName("LastName")
        public String lName;

        @SerializedName("Suffix")
        public String suffix;
        @SerializedName("Address1")
        public String address;
        @SerializedName("City")
        public String city;
        @SerializedName("State")
        public String state;
        @SerializedName("ZipCode")
        public String zipCode;
        @SerializedName("PrimaryPhone")
        public String primaryPhone;
        @SerializedName("PrimaryFax")
        public String primaryFax;
        @SerializedName("Email")
        public String email;
        @SerializedName("IsReportingClinician")
        public boolean isReportingClinician;
        @SerializedName("ClinicianId")
        public String clinicianId;
        @SerializedName("IsProxyClinician")
        public boolean isProxyClinician;
        @SerializedName("DEANumber")
        public String deaNumber;
        @SerializedName("NPINumber")
        public String nPINumber;
        @SerializedName("DateOfBirth")
        public String dateOfBirth;

    }

    public class RequestedPrescription implements Serializable {
        private static final long serialVersionUID = 1L;

        @SerializedName("MedicationStatus")
        public String medicationStatus;
        @SerializedName("PrescriptionId")
        public String prescriptionId;
        @SerializedName("rxnorm_drugcode")
        public String rxNormCode;
        @SerializedName("PharmacyNotes")
        public String pharmacyNotes;
        @SerializedName("Schedule")
        public String schedule;
        @SerializedName("Refills")
        public String refills;
        /**
         * daysSupply is the only int field in this class, so Gson expects a JSON number there.
         * Refills and dispense quantity stay Strings.
         */
        @SerializedName("DaysSupply")
        public int daysSupply;
        @SerializedName("Dispense")
        public String dispense;
        @SerializedName("DispenseUnit")
        public String dispenseUnit;
        @SerializedName("DatePrescribed")
        public String datePrescribed;
        @SerializedName("LastDateFilled")
        public String lastDateFilled;
        @SerializedName("Instructions")
        public String instructions;
        @SerializedName("DrugName")
        public String drugName;
        @SerializedName("Source")
        public String source;

        @SerializedName("DenyOnly")
        public String denyOnly;

        @SerializedName("NoSubstitutions")
        public String noSubstitutions;

    }

}
