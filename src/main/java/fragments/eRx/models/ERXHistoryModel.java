/*
 * Keeps one shared, lazily created object that holds a parsed medication-history reply: a Response
 * with status code, message, a HistoryData list of RxData entries and a HistoryMeta with sorting
 * and consent state. Callers read it through getInstance and install a freshly parsed object with
 * setList, which also marks it loaded. They call isValidData or isValidMeta before reading nested
 * fields. onClearData drops the shared object, so the next getInstance builds an empty one.
 */
package fragments.eRx.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

import listener.ClearAllModelsListener;

import util.utilities.listAdapterUtil.ListUtil;

public class ERXHistoryModel implements Serializable, ClearAllModelsListener {
    
    /**
     * The shared object. It is null until getInstance first runs, and null again after
     * onClearData.
     */
    private static ERXHistoryModel _obj;
    private static final long serialVersionUID = 1L;
    
    private ERXHistoryModel() {
    }
    
    public static ERXHistoryModel getInstance() {
        if (_obj == null) {
            _obj = new ERXHistoryModel();
        }
        return _obj;
    }
    
    public class Response {
        
        @SerializedName("code")
        public String code;
        
        @SerializedName("msg")
        public String message;
        
        @SerializedName("data")
        public HistoryData data;
        
        /**
         * Has no SerializedName, so Gson binds it to a JSON key named exactly meta.
         */
        public HistoryMeta meta;
    }
    
    public class HistoryData {
        
        @SerializedName("medications")
        public ArrayList<RxData> rxDataList;
        
        @SerializedName("med_warning_msg")
        public String medWarningMsg;
    }
    
    public class HistoryMeta {
        public ERXMedicationModel.Sorting sorting = new ERXMedicationModel.Sorting();
        
        @SerializedName("consent_signed")
        public String consentSigned;
    }
    
    public class RxData implements Serializable {
        
        @SerializedName("DataSource")
        public String dataSource;
        
        @SerializedName("DaysSupply")
        public String daysSupply;
        
        /**
         * Filled from the FillDate key.
         */
        @SerializedName("FillDate")
        public String refillDate;
        
        @SerializedName("Sig")
        public RxSigHistModel rxSigHist;
        
        @SerializedName("Pharmacy")
        public RxPharmacy rxPharmacy;
        
        @SerializedName("SourcePatient")
        public RxPatient rxPatient;
        
        /**
         * With no SerializedName, this binds to a key spelled dea in lower case.
         */
        public String dea;
        
        @SerializedName("DiagnosisList")
        public DiagnosisListModel diagnosisListModel;
        
        @SerializedName("Provider")
        public RxProvider rxProvider;
        
    }
    
    public class DiagnosisListModel {
        
        @SerializedName("Diagnosis")
        public Diagnosis diagnosis;
    }
    
    public class Diagnosis {
        
        @SerializedName("DiagnosisPrimaryDescription")
        public String primDiagDesc;
        
        @SerializedName("DiagnosisPrimaryInformation")
        public String primDiagInfo;
        
        @SerializedName("DiagnosisPrimaryListQualifier")
        public String primDiagQualifier;
        
        @SerializedName("DiagnosisSecondaryDescription")
        public String secDiagDesc;
        
        @SerializedName("DiagnosisSecondaryInformation")
        public String secDiagInfo;
        
        @SerializedName("DiagnosisSecondaryListQualifier")
        public String secDiagQualifier;
        
        /**
         * Filled from the DiagnosisInformationQualifier key.
         */
        @SerializedName("DiagnosisInformationQualifier")
        public String source;
    }
    
    @Override
    public boolean onClearData() {
        _obj.isServiceDataLoaded = false;
        _obj = null;
        return true;
    }
    
    public Response response = new Response();
    public boolean isServiceDataLoaded;
    
    /**
     * Replaces the shared object with obj and flags obj, not the receiver, as loaded. Every later
     * getInstance returns obj.
     */
    public void setList(ERXHistoryModel obj) {
        _obj = obj;
        obj.isServiceDataLoaded = true;
    }
    
    /**
     * Reads through getInstance rather than this, so it always checks the shared object. It is
     * true only when data exists and ListUtil accepts the medication list.
     */
    public boolean isValidData() {
        return getInstance().response.data != null && ListUtil.isValidList(getInstance().response.data.rxDataList);
    }
    
    /**
     * Checks only for null, so an empty consentSigned string still counts as valid.
     */
    public boolean isValidMeta() {
        return getInstance().response.meta != null && getInstance().response.meta.consentSigned != null;
    }
    
}
