/*
 * Holds the detail of one prescription in a shared, lazily created object: a Response whose Data
 * carries the prescription, pharmacy, patient and provider. setList installs a parsed object and
 * flags it loaded, and onClearData drops it so getInstance builds a fresh one. The isValid checks
 * guard reads of each part, and getPrescription returns null instead of throwing. Response and
 * Data start out with empty nested objects, so a freshly built instance already passes every
 * validity check before any reply arrives.
 */
package fragments.eRx.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import listener.ClearAllModelsListener;

public class ERXMedDetailModel implements Serializable, ClearAllModelsListener {
    
    private static ERXMedDetailModel _obj;
    private static final long serialVersionUID = 1L;
    /**
     * Starts as an empty Response whose Data and nested parts are already built.
     */
    public Response response = new Response();
    /**
     * Set to true by setList on the installed object and to false by onClearData.
     */
    public boolean isServiceDataLoaded;
    
    private ERXMedDetailModel() {
    }
    
    public static ERXMedDetailModel getInstance() {
        if (_obj == null) {
            _obj = new ERXMedDetailModel();
        }
        return _obj;
    }
    
    /**
     * Swaps the shared object for obj. From then on every check and getter that goes through
     * getInstance reads obj.
     */
    public void setList(ERXMedDetailModel obj) {
        _obj = obj;
        obj.isServiceDataLoaded = true;
    }
    
    @Override
    public boolean onClearData() {
        // Assumes the shared object exists, since it is dereferenced before being nulled.
        _obj.isServiceDataLoaded = false;
        _obj = null;
        return true;
    }
    
    /**
     * Combines isDataValid with a null check on the shared object's prescription.
     */
    public boolean isValidPrescription() {
        return isDataValid() && getInstance().response.data.prescription != null;
    }
    
    /**
     * Returns null when either check fails, so callers must handle null.
     */
    public Prescription getPrescription() {
        return isValidPrescription() ? getInstance().response.data.prescription : null;
    }
    
    public boolean isValidPharmacy() {
        return isDataValid() && getInstance().response.data.pharmacy != null;
    }
    
    public boolean isValidPatient() {
        return isDataValid() && getInstance().response.data.patient != null;
    }
    
    public boolean isValidProvider() {
        return isDataValid() && getInstance().response.data.provider != null;
    }
    
    /**
     * Reads this object's own response, while the part checks read the shared one. The two agree
     * only when called on the shared object.
     */
    public boolean isDataValid() {
        return response.data != null;
    }
    
    public class Response {
        
        @SerializedName("code")
        public String code;
        
        @SerializedName("msg")
        public String message;
        
        @SerializedName("data")
        public Data data = new Data();
    }
    
    public class Data {
        
        @SerializedName("Prescription")
        public Prescription prescription = new Prescription();
        
        @SerializedName("Pharmacy")
        public PrescriptionPharmacy pharmacy = new PrescriptionPharmacy();
        
        @SerializedName("Patient")
        public PrescriptionPatient patient = new PrescriptionPatient();
        
        @SerializedName("Provider")
        public Provider provider = new Provider();
    }
    
    /**
     * Declared static, so it can be built and serialized on its own, without an enclosing model
     * object.
     */
    public static class Prescription implements Serializable {
        private static final long serialVersionUID = 1L;
        
        @SerializedName("patient_id")
        public String pid;
        
        @SerializedName("ds_medication_id")
        public String medicationId;
        
        public String source;
        public String drug;
        public String strength;
        public String refills;
        public String dispense;
        
        @SerializedName("date_written")
        public String dateWritten;
        
        @SerializedName("date_prescribed")
        public String datePrescribed;
        
        @SerializedName("date_reported")
        public String dateReported;
        
        @SerializedName("ds_prescription_status")
        public String prescriptionStatus;
        
        @SerializedName("ds_medication_status")
        public String medicationStatus;
        
        @SerializedName("additional_sig")
        public String additionalSig;
        
        @SerializedName("effective_date")
        public String effectiveDate;
        
        /**
         * An int, so the reply must give a number here. If the key is absent the field keeps 0.
         */
        @SerializedName("days_supply")
        public int daysSupply;
        
        @SerializedName("primary_diagnosis_name")
        public String primDiagName;
        
        @SerializedName("secondary_diagnosis_name")
        public String secDiagName;
        
        @SerializedName("dispense_units")
        public String dispenseUnits;
        
        @SerializedName("pharmacy_notes")
        public String pharmacyNotes;
        
        @SerializedName("prior_auth")
        public String priorAuth;
        
        public boolean substitute;
        public String schedule;
        
        public String route;
        /**
         * ds_route is read as a boolean, while route above holds text.
         */
        @SerializedName("ds_route")
        public boolean dsRoute;
        
        public String note;
        public String nadean;
        public String ghb;
        public String created;
    }
    
    /**
     * Also static. The fields without SerializedName bind to keys spelled exactly like the fields.
     */
    public static class Provider implements Serializable {
        private static final long serialVersionUID = 1L;
        
        public String id;
        
        @SerializedName("fname")
        public String fName;
        
        @SerializedName("lname")
        public String lName;
        public String npi;
        public String street;
        public String city;
        public String state;
        public String zip;
        public String phone;
        public String fax;
        public String dea;
        
    }
}
