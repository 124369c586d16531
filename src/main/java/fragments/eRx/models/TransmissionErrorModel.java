/*
 * Holds the shared list of prescription transmission errors, each with a timestamp, details, a
 * related queue item id, a patient and a medication. It also tracks isServiceDataLoaded: setList
 * marks the new instance as loaded, and onClearData unmarks the old one before dropping it. A
 * fresh instance from getInstance reports false until a reply is set.
 */
package fragments.eRx.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

import listener.ClearAllModelsListener;

import util.utilities.listAdapterUtil.ListUtil;

public class TransmissionErrorModel implements Serializable, ClearAllModelsListener {
    private static final long serialVersionUID = 1L;

    private static TransmissionErrorModel _obj;

    public Response response;
    /**
     * Starts false on each new instance, and only setList turns it on.
     */
    public boolean isServiceDataLoaded;

    private TransmissionErrorModel() {
        response = new Response();
    }

    public static TransmissionErrorModel getInstance() {
        if (_obj == null) {
            _obj = new TransmissionErrorModel();
        }
        return _obj;
    }

    public void setList(TransmissionErrorModel obj) {
        _obj = obj;
        // Set on the incoming object right after it becomes the shared one, so the flag goes with
        // the object just stored.
        _obj.isServiceDataLoaded = true;
    }

    @Override
    public boolean onClearData() {
        // Clearing the flag on the old object tells callers that kept a reference to it that its
        // data is no longer loaded.
        _obj.isServiceDataLoaded = false;
        _obj = null;
        return true;
    }

    public class Response {
        @SerializedName("code")
        public String code;

        @SerializedName("msg")
        public String message;

        @SerializedName("data")
        public ArrayList<TransmissionData> data;

        public Response() {
            data = new ArrayList<>();
        }
    }

    /**
     * Static, unlike the other holders, so callers can ask without an instance. It checks the
     * current shared list through ListUtil.isValidArrayList and builds an empty instance if none
     * exists.
     */
    public static boolean isValidData() {
        return ListUtil.isValidArrayList(getInstance().response.data);
    }

    public class TransmissionData {

        @SerializedName("ErrorDateTimeStamp")
        public String errorDateTimeStamp;

        @SerializedName("ErrorDetails")
        public String errorDetails;

        @SerializedName("RelatedRxRequestQueueItemID")
        public String relatedRxRequestQueueItemID;

        @SerializedName("Patient")
        public PrescriptionPatient patient;

        @SerializedName("Medication")
        public TransmissionMedication medication;

        /**
         * medication starts as an empty object so its fields can be read before a reply fills it,
         * while patient stays null.
         */
        public TransmissionData() {
            medication = new TransmissionMedication();
        }
    }

    public class TransmissionMedication {
        @SerializedName("PrescriptionId")
        public String prescriptionId;

        @SerializedName("DrugName")
        public String drugName;

        @SerializedName("Instructions")
        public String instructions;

        @SerializedName("Dispense")
        public String dispense;

        @SerializedName("DispenseUnit")
        public String dispenseUnit;

        @SerializedName("Refills")
        public String refills;

        @SerializedName("DaysSupply")
        public String daysSupply;

        @SerializedName("DatePrescribed")
        public String datePrescribed;

        /**
         * These four flags are booleans, so a reply that omits one leaves it false.
         */
        @SerializedName("NoSubstitutions")
        public boolean noSubstitutions;

        @SerializedName("MedicationStatus")
        public boolean medicationStatus ;

        @SerializedName("Source")
        public boolean source;

        @SerializedName("Status")
        public boolean status;

        @SerializedName("Schedule")
        public String schedule;

        @SerializedName("rxnorm_drugcode")
        public String rxNormCode;
    }
}
