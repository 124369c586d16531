/*
 * Describes one prescription change request as parsed by Gson: patient, pharmacy, provider,
 * ordered and requested medications, diagnosis names, request type and status. Several JSON keys
 * land in fields with other names, such as SourceProvider in prescriber and MedicationOrdered in
 * prescribedMed. clone gives a shallow copy, and the nested SourceProvider class formats a
 * prescriber's name and address for display.
 */
package fragments.eRx.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

import util.utilities.TextUtils;
import util.utilities.Util;

public class RxChReqModel implements Serializable, Cloneable {
    private static final long serialVersionUID = 1L;
    /**
     * Primitive boolean, so it reads false when the key is missing.
     */
    @SerializedName("show_action_buttons")
    public boolean isShowActBtn;

    @SerializedName("Patient")
    public RxPatient patient;
    @SerializedName("LastActionDate")
    public String lastActDate;
    @SerializedName("LinkedPatient")
    public RxPatient linkedPatient;
    @SerializedName("MedicationRequestedList")
    public ArrayList<RxSigRequested> medReqList;
    @SerializedName("RxReferenceNumber")
    public String rxRefNum;
    @SerializedName("Provider")
    public RxProvider provider;
    @SerializedName("Pharmacy")
    public RxPharmacy pharmacy;
    @SerializedName("SourceProvider")
    public SourceProvider prescriber;
    @SerializedName("SourcePatient")
    public RxPatient sourcePatient;
    @SerializedName("MedicationOrdered")
    public OrdMedModel prescribedMed;
    @SerializedName("primary_diagnosis_name")
    public String primDiagName;
    @SerializedName("secondary_diagnosis_name")
    public String secDiagName;
    @SerializedName("PharmacyNote")
    public String pharmNote;
    @SerializedName("ShortRequestType")
    public String shortchgReqType;
    @SerializedName("RequestType")
    public String chgReqType;
    @SerializedName("RequestTypeDescription")
    public String chgReqTypeDesc;
    @SerializedName("NotificationID")
    public String notifId;
    @SerializedName("ds_medication_id")
    public String dsMedId;
    @SerializedName("new_ds_medication_id")
    public String newDsMedId;
    @SerializedName("OriginalRequestDate")
    public String origReqDate;
    @SerializedName("Status")
    public String status;
    @SerializedName("Prescription")
    public ERXMedication prescription;
    @SerializedName("RequestSubTypeList")
    public RequestSubTypeList subTypeListObj;

    public RxChReqModel() {
    }

    /**
     * Object.clone copies fields one by one, so the copy shares the patient, the lists and the
     * other nested objects with the original, and a change made through either is seen by both.
     * The catch cannot trigger because the class implements Cloneable; it is rethrown unchecked
     * only because the checked exception must be handled.
     */
    @Override
    public RxChReqModel clone() {
        try {
            return (RxChReqModel) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Static nested, unlike the inner classes here, so it can be created without an RxChReqModel
     * instance.
     */
    public static class RequestSubType {
        @SerializedName("RequestSubTypeCode")
        public String code;

        @SerializedName("RequestSubTypeDescription")
        public String desc;
    }

    /**
     * Wraps a single RequestSubType under the RequestSubType key, not a list.
     */
    public class RequestSubTypeList {

        @SerializedName("RequestSubType")
        public RequestSubType subType;
    }


    public class SourceProvider {
        @SerializedName("FirstName")
        public String fname;

        @SerializedName("MiddleName")
        public String mName;

        @SerializedName("LastName")
        public String lName;

        @SerializedName("Address1")
        public String address1;

        @SerializedName("Address2")
        public String address2;

        @SerializedName("City")
        public String city;

        @SerializedName("Zip")
        public String zip;

        @SerializedName("State")
        public String state;

        /**
         * Joins the name parts with single spaces and skips a middle or last name that fails
         * isTextValid. Example: fname "Ann", mName null and lName "Lee" give "Ann Lee". With fname
         * missing, the result starts with the space: " Lee".
         */
        public String getFullName() {
            String fullName = TextUtils.isTextValid(fname) ? fname : "";

            if (TextUtils.isTextValid(mName)) {
                fullName = fullName.concat(" " + mName);
            }

            if (TextUtils.isTextValid(lName)) {
                fullName = fullName.concat(" " + lName);
            }

            return fullName;
        }

        /**
         * Starts from address1 as is, without a validity check. It then adds address2, city, state
         * and zip in that order, each only when isValidValues accepts it, and each after passing
         * the text built so far through Util.appendStrCommaSpace.
         */
        public String getFullAddress() {

            String fullAddress = address1;

            if (TextUtils.isValidValues(address2)) {
                fullAddress = Util.appendStrCommaSpace(fullAddress) + address2;
            }

            if (TextUtils.isValidValues(city)) {
                fullAddress = Util.appendStrCommaSpace(fullAddress) + city;
            }

            if (TextUtils.isValidValues(state)) {
                fullAddress = Util.appendStrCommaSpace(fullAddress) + state;
            }

            if (TextUtils.isValidValues(zip)) {
                fullAddress = Util.appendStrCommaSpace(fullAddress) + zip;
            }

            return fullAddress;
        }
    }
}
