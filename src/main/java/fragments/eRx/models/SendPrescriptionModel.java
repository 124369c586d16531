/*
 * Holds the shared reply to sending prescriptions. Its meta part carries the prescription and
 * pharmacy pairs, the show_epcs_agreement_sign_button flag, a signup URL and a message. The helper
 * methods read the current shared instance and fall back to empty values when meta is absent.
 */
package fragments.eRx.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

import listener.ClearAllModelsListener;

import util.utilities.TextUtils;

public class SendPrescriptionModel implements Serializable, ClearAllModelsListener {
    private static final long serialVersionUID = 1L;

    private static SendPrescriptionModel _obj;

    public Response response;

    private SendPrescriptionModel() {
        response = new Response();
    }

    public static SendPrescriptionModel getInstance() {
        if (_obj == null) {
            _obj = new SendPrescriptionModel();
        }
        return _obj;
    }

    public void setList(SendPrescriptionModel obj) {
        _obj = obj;
    }

    @Override
    public boolean onClearData() {
        _obj = null;
        return true;
    }

    public boolean isValidMeta() {
        return SendPrescriptionModel.getInstance().response.meta != null;
    }

    public ArrayList<PrescriptionData> getPrescList() {
        // With meta absent this returns a new empty list. With meta present it returns meta's own
        // list, which is null if the reply had no data key.
        return isValidMeta() ? SendPrescriptionModel.getInstance().response.meta.prescriptionList : new ArrayList<PrescriptionData>();
    }

    /**
     * Reads the msg inside meta, not the top-level msg in Response, and gives an empty string when
     * meta is absent.
     */
    public String getErrorMsg() {
        return isValidMeta() ? TextUtils.getValidText(SendPrescriptionModel.getInstance().response.meta.message) : "";
    }

    public class Response {
        public String code;

        @SerializedName("msg")
        public String message;

        public Meta meta;
    }

    /**
     * This object's data and msg keys are separate from the Response's msg, so the two messages
     * can differ.
     */
    public class Meta {
        @SerializedName("data")
        public ArrayList<PrescriptionData> prescriptionList;

        @SerializedName("show_epcs_agreement_sign_button")
        public String showEpcsAgreement;

        @SerializedName("signup_ui_epcs_prescription_url")
        public String epcsSignupUrl;

        @SerializedName("msg")
        public String message;
    }

    public class PrescriptionData {
        @SerializedName("Prescription")
        public ERXMedication prescription;

        @SerializedName("Pharmacy")
        public Pharmacy pharmacy;
    }

    public class Pharmacy {
        public String id;
        public String name;

        @SerializedName("can_receive_controlled_substance")
        public String canRecievContSubs;
    }
}
