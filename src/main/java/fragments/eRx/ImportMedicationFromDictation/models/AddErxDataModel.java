/*
 * Holds the state of one medication entry form in one shared object: flags, chosen options,
 * diagnoses, interaction lists, text values and two float values. Every private field is reached
 * through its own getter and setter pair, and three public boolean fields are read and written
 * directly. getInstance builds the object on first use and keeps it in a static field. onClearData
 * drops that reference, so the next getInstance starts again from the declared defaults. Setters
 * store exactly what they are given, including null, with no checks or copies, so callers share
 * the very objects they pass in.
 */
package fragments.eRx.ImportMedicationFromDictation.models;

import fragments.Allergies.models.AllergyInteractions;
import fragments.eRx.models.ERXMedication;
import fragments.eRx.models.ErxVitalsData;
import fragments.eRx.models.MedicationInteraction;
import fragments.eRx.models.MedicationOptionModel;
import fragments.eRx.models.RxSigRequested;
import fragments.eRx.models.Strength;

import java.util.ArrayList;

import listener.ClearAllModelsListener;

import models.MedicationFormList;
import models.Provider;

public class AddErxDataModel implements ClearAllModelsListener {
    /**
     * The shared object handed out by getInstance; it is null before the first call and again
     * after onClearData.
     */
    private static AddErxDataModel instance;
    /**
     * These two flags start false explicitly; the other private flags below also start false by
     * Java default, except mIsNewMed.
     */
    private boolean mIsFromOrderMed = false;
    private boolean mIsNewVital = false;

    private boolean mIsSub;
    private boolean mIsPrn;
    private boolean mIsOnTime;
    private boolean mIsRxChange;
    private boolean mIsAdministrator;
    private boolean mIsDoseUnitMl;
    private boolean mIsCalAccepted;
    /**
     * Public fields skip the getter and setter pattern, so any holder of the object can change
     * them; onClearData resets them only by replacing the whole object.
     */
    public boolean isDataSaved;
    private boolean mIsMedInfoInProcess = false;
    private boolean mIsQuanSig = false;
    /**
     * The only flag that starts true, so a new or reset model reports checkIsNewMed() as true
     * until setIsNewMed(false) is called.
     */
    private boolean mIsNewMed = true;
    private boolean mIsPriorAuth;
    private boolean mIsSaveAddMore = false;
    private boolean mIsNadean;
    private boolean mIsGhb;
    private boolean mIsDsMatch;
    /**
     * Like isDataSaved, these have no accessors and start false.
     */
    public boolean isNewPresChecked;
    public boolean isFreeTextChecked;

    /**
     * Every selection field starts null and stays null until its setter runs, so readers must
     * handle null on a fresh or reset model.
     */
    private Provider mSelecPrescAgent;
    private MedicationOptionModel.MedicationOption mSelecFrequency;
    private MedicationOptionModel.MedicationOption mSelecQuantity;
    private MedicationOptionModel.MedicationOption mSelecRoute;
    private MedicationOptionModel.MedicationOption mSelecDispenseUnit;
    private MedicationOptionModel.MedicationOption mSelecDosageUnit;
    private MedicationOptionModel.MedicationOption mSelecIntakeAct;
    private MedicationOptionModel.MedicationOption mSelecDrugType;
    private MedicationOptionModel.MedicationOption mSelecDrugSch;
    /**
     * Primary and secondary diagnoses are stored separately; setting one never touches the other.
     */
    private MedicationFormList.Diagnosis mSelecPrimDiag;
    private MedicationFormList.Diagnosis mSelecSecDiag;
    /**
     * Both interaction lists start null rather than empty, so a reader must test for null before
     * iterating.
     */
    private ArrayList<MedicationInteraction> mMedInteractList;
    private ArrayList<AllergyInteractions> mAllergyInteractList;


    /**
     * These start as empty strings, not null, so calls such as length() on a fresh model's values
     * do not throw.
     */
    private String mRxPresMedId = "";
    private String mRxCUI = "";
    private String mSchedule = "";
    //Recopilation Data
    private String mReqRecopId = "";
    private String mProvRecopId = "";
    private String mDenialComments = "";
    private String mMedDisplayName = "";



    /**
     * The requested drug, vitals and selected medication start null, like the other object fields.
     */
    private RxSigRequested.Drug mRequestedRx;

    private ErxVitalsData mVitalsData;
    private ERXMedication mSelecMed;

    /**
     * Unlike the neighbouring text fields this has no initializer, so getSelectedOptionPRN returns
     * null on a fresh model instead of an empty string.
     */
    private String mSelecOptionPRN;
    private String mOldCalculatedText = "";

    private String mSelecDate = "";
    private String mStrengthOpts = "";

    /**
     * Both start at 0; as floats they keep fractional amounts, for example 0.5 set through
     * setQuanVal is read back as 0.5.
     */
    private float mFreqVal = 0;
    private float mQuantityVal = 0;


    /**
     * More text values that start empty; setters accept null, which then replaces the empty
     * default.
     */
    private String mMlStr = "";
    private String mMgStr = "";
    private String mDispenseStr = "";
    private String mRefillStr = "";
    private String mDenyRefillId = "";
    private String mPidForDeny = "";
    private String mNonDoseSpotId = "";
    private String mPharmVersion = "";

    /**
     * Starts null until setSelStrength is called.
     */
    private Strength mSelecStrength;
    /**
     * Starts at 0 until setMedicineForm is called.
     */
    private int mMedicineForm =0;


    public String getPharmVersion() {
        return mPharmVersion;
    }

    public void setPharmVersion(String pharmVersion) {
        this.mPharmVersion = pharmVersion;
    }

    /**
     * Returns the stored list itself, or null if none was set; adding to or removing from it
     * changes what every other reader of the shared model sees.
     */
    public ArrayList<MedicationInteraction> getMedInteractList() {
        return mMedInteractList;
    }

    /**
     * Keeps the caller's list reference, so later changes the caller makes to that list show
     * through getMedInteractList.
     */
    public void setMedInteractList(ArrayList<MedicationInteraction> medInteractList) {
        this.mMedInteractList = medInteractList;
    }

    public ArrayList<AllergyInteractions> getAllergyInteractList() {
        return mAllergyInteractList;
    }

    /**
     * Keeps the reference as given, the same way setMedInteractList does.
     */
    public void setAllergyInteractList(ArrayList<AllergyInteractions> allergyInteractList) {
        this.mAllergyInteractList = allergyInteractList;
    }

    /**
     * Boolean readers in this class use a check prefix rather than is, so search for checkIs when
     * looking for a flag's getter.
     */
    public boolean checkIsNewVital() {
        return mIsNewVital;
    }

    public void setIsNewVital(boolean isNewVital) {
        this.mIsNewVital = isNewVital;
    }

    public boolean checkIsDoseUnitMl() {
        return mIsDoseUnitMl;
    }

    public void setIsDoseUnitMl(boolean doseUnitMl) {
        this.mIsDoseUnitMl = doseUnitMl;
    }

    public boolean checkIsCalAccepted() {
        return mIsCalAccepted;
    }

    public void setIsCalAccepted(boolean calAccepted) {
        this.mIsCalAccepted = calAccepted;
    }

    public boolean checkIsMedInfoInProcess() {
        return mIsMedInfoInProcess;
    }

    public void setIsMedInfoInProcess(boolean medInfoInProcess) {
        this.mIsMedInfoInProcess = medInfoInProcess;
    }

    public String getRxPresMedId() {
        return mRxPresMedId;
    }

    public void setRxPresMedId(String rxPresMedId) {
        this.mRxPresMedId = rxPresMedId;
    }

    public String getRxCUI() {
        return mRxCUI;
    }

    public void setRxCUI(String rxCUI) {
        this.mRxCUI = rxCUI;
    }

    public String getSchedule() {
        return mSchedule;
    }

    public void setSchedule(String schedule) {
        this.mSchedule = schedule;
    }

    public ErxVitalsData getVitalsData() {
        return mVitalsData;
    }

    /**
     * The parameter is named mvitalsData but is stored in mVitalsData; the value is kept as
     * passed.
     */
    public void setVitalsData(ErxVitalsData mvitalsData) {
        this.mVitalsData = mvitalsData;
    }

    public boolean checkIsFromOrderMed() {
        return mIsFromOrderMed;
    }

    public void setIsFromOrderMed(boolean isFromOrderMed) {
        this.mIsFromOrderMed = isFromOrderMed;
    }

    public String getReqRecopId() {
        return mReqRecopId;
    }

    public void setReqRecopId(String reqRecopId) {
        this.mReqRecopId = reqRecopId;
    }

    public String getProvRecopId() {
        return mProvRecopId;
    }

    public void setProvRecopId(String provRecopId) {
        this.mProvRecopId = provRecopId;
    }

    public String getDenialComments() {
        return mDenialComments;
    }

    public void setDenialComments(String denialComments) {
        this.mDenialComments = denialComments;
    }

    public String getMedDisplayName() {
        return mMedDisplayName;
    }

    public void setMedDisplayName(String medDisplayName) {
        this.mMedDisplayName = medDisplayName;
    }

    public boolean checkIsPriorAuth() {
        return mIsPriorAuth;
    }

    public void setIsPriorAuth(boolean priorAuth) {
        this.mIsPriorAuth = priorAuth;
    }

    public int getMedicineForm() {
        return mMedicineForm;
    }

    public void setMedicineForm(int medicineForm) {
        this.mMedicineForm = medicineForm;
    }

    /**
     * The date is kept as plain text; no format is checked here.
     */
    public String getSelectedDate() {
        return mSelecDate;
    }

    public void setSelectedDate(String selectedDate) {
        this.mSelecDate = selectedDate;
    }

    public String getDenyRefillId() {
        return mDenyRefillId;
    }

    public void setDenyRefillId(String denyRefillId) {
        this.mDenyRefillId = denyRefillId;
    }

    public String getPidForDeny() {
        return mPidForDeny;
    }

    public void setPidForDeny(String pidForDeny) {
        this.mPidForDeny = pidForDeny;
    }

    public String getNonDoseSpotId() {
        return mNonDoseSpotId;
    }

    public void setNonDoseSpotId(String nonDoseSpotId) {
        this.mNonDoseSpotId = nonDoseSpotId;
    }

    public boolean checkIsQuanSig() {
        return mIsQuanSig;
    }

    public void setIsQuanSig(boolean isQuanSig) {
        this.mIsQuanSig = isQuanSig;
    }

    public boolean checkIsNewMed() {
        return mIsNewMed;
    }

    public void setIsNewMed(boolean isNewMed) {
        this.mIsNewMed = isNewMed;
    }

    public boolean checkIsNadean() {
        return mIsNadean;
    }

    public void setIsNadean(boolean isNadean) {
        this.mIsNadean = isNadean;
    }

    public boolean checkIsGhb() {
        return mIsGhb;
    }

    public void setIsGhb(boolean isGhb) {
        this.mIsGhb = isGhb;
    }

    public boolean checkIsDsMatch() {
        return mIsDsMatch;
    }

    public void setIsDsMatch(boolean isDsMatch) {
        this.mIsDsMatch = isDsMatch;
    }

    public boolean checkIsSaveAddMore() {
        return mIsSaveAddMore;
    }

    public void setIsSaveAddMore(boolean isSaveAddMore) {
        this.mIsSaveAddMore = isSaveAddMore;
    }

    public String getOldCalculatedText() {
        return mOldCalculatedText;
    }

    public void setOldCalculatedText(String oldCalculatedText) {
        this.mOldCalculatedText = oldCalculatedText;
    }

    /**
     * Returns null until a value is set, because the field has no initializer.
     */
    public String getSelectedOptionPRN() {
        return mSelecOptionPRN;
    }

    public void setSelectedOptionPRN(String selectedOptionPRN) {
        this.mSelecOptionPRN = selectedOptionPRN;
    }

    public ERXMedication getSelectedMed() {
        return mSelecMed;
    }

    /**
     * Stores the reference, so later changes to the ERXMedication by its creator are visible
     * through getSelectedMed.
     */
    public void setSelectedMed(ERXMedication selectedMed) {
        this.mSelecMed = selectedMed;
    }

    public RxSigRequested.Drug getRequestedRx() {
        return mRequestedRx;
    }

    public void setRequestedRx(RxSigRequested.Drug requestedRx) {
        this.mRequestedRx = requestedRx;
    }

    public Provider getSelPrescAgent() {
        return mSelecPrescAgent;
    }

    public void setSelPrescAgent(Provider selPrescAgent) {
        this.mSelecPrescAgent = selPrescAgent;
    }

    public Strength getSelStrength() {
        return mSelecStrength;
    }

    public void setSelStrength(Strength selStrength) {
        this.mSelecStrength = selStrength;
    }

    public String getStrengthOpts() {
        return mStrengthOpts;
    }

    public void setStrengthOpts(String strengthOpts) {
        this.mStrengthOpts = strengthOpts;
    }

    /**
     * Returns 0 on a new or reset model, the same as getQuanVal.
     */
    public float getFreqVal() {
        return mFreqVal;
    }

    public void setFreqVal(float freqVal) {
        this.mFreqVal = freqVal;
    }

    public float getQuanVal() {
        return mQuantityVal;
    }

    public void setQuanVal(float quanVal) {
        this.mQuantityVal = quanVal;
    }

    /**
     * The reader and writer for mIsRxChange are named isIsRxChange and setmIsRxChange, which
     * differs from the checkIs and setIs pattern used for the other flags.
     */
    public boolean isIsRxChange() {
        return mIsRxChange;
    }

    public void setmIsRxChange(boolean mIsRxChange) {
        this.mIsRxChange = mIsRxChange;
    }

    public String getMlStr() {
        return mMlStr;
    }

    public void setMlStr(String mlStr) {
        this.mMlStr = mlStr;
    }

    public String getMgStr() {
        return mMgStr;
    }

    public void setMgStr(String mgStr) {
        this.mMgStr = mgStr;
    }

    public String getDispenStr() {
        return mDispenseStr;
    }

    public void setDispenStr(String dispenStr) {
        this.mDispenseStr = dispenStr;
    }

    public String getRefillStr() {
        return mRefillStr;
    }

    public void setRefillStr(String refillStr) {
        this.mRefillStr = refillStr;
    }

    public MedicationFormList.Diagnosis getSelPrimDiag() {
        return mSelecPrimDiag;
    }

    public void setSelPrimDiag(MedicationFormList.Diagnosis selecPrimDiag) {
        this.mSelecPrimDiag = selecPrimDiag;
    }

    public MedicationFormList.Diagnosis getSelSecDiag() {
        return mSelecSecDiag;
    }

    public void setSelSecDiag(MedicationFormList.Diagnosis selecSecDiag) {
        this.mSelecSecDiag = selecSecDiag;
    }

    public MedicationOptionModel.MedicationOption getSelFrequency() {
        return mSelecFrequency;
    }

    public void setSelFrequency(MedicationOptionModel.MedicationOption selecFrequency) {
        this.mSelecFrequency = selecFrequency;
    }

    public MedicationOptionModel.MedicationOption getSelQuantity() {
        return mSelecQuantity;
    }

    public void setSelQuantity(MedicationOptionModel.MedicationOption selecQuantity) {
        this.mSelecQuantity = selecQuantity;
    }

    public MedicationOptionModel.MedicationOption getSelRoute() {
        return mSelecRoute;
    }

    public void setSelRoute(MedicationOptionModel.MedicationOption selecRoute) {
        this.mSelecRoute = selecRoute;
    }

    public MedicationOptionModel.MedicationOption getSelDispenseUnit() {
        return mSelecDispenseUnit;
    }

    public void setSelDispenseUnit(MedicationOptionModel.MedicationOption selecDispenseUnit) {
        this.mSelecDispenseUnit = selecDispenseUnit;
    }

    public MedicationOptionModel.MedicationOption getSelDosageUnit() {
        return mSelecDosageUnit;
    }

    public void setSelDosageUnit(MedicationOptionModel.MedicationOption selecDosageUnit) {
        this.mSelecDosageUnit = selecDosageUnit;
    }

    public MedicationOptionModel.MedicationOption getSelIntakeAct() {
        return mSelecIntakeAct;
    }

    public void setSelIntakeAct(MedicationOptionModel.MedicationOption selecIntakeAct) {
        this.mSelecIntakeAct = selecIntakeAct;
    }

    public MedicationOptionModel.MedicationOption getSelDrugType() {
        return mSelecDrugType;
    }

    public void setSelDrugType(MedicationOptionModel.MedicationOption selecDrugType) {
        this.mSelecDrugType = selecDrugType;
    }

    public MedicationOptionModel.MedicationOption getSelDrugSch() {
        return mSelecDrugSch;
    }

    public void setSelDrugSch(MedicationOptionModel.MedicationOption selecDrugSch) {
        this.mSelecDrugSch = selecDrugSch;
    }

    /**
     * Like the other unset flags, this reads false on a fresh model.
     */
    public boolean checkIsSub() {
        return mIsSub;
    }

    public void setIsSub(boolean isSub) {
        this.mIsSub = isSub;
    }

    public boolean checkIsPrn() {
        return mIsPrn;
    }

    public void setIsPrn(boolean isPrn) {
        this.mIsPrn = isPrn;
    }

    public boolean checkIsOnTime() {
        return mIsOnTime;
    }

    public void setIsOnTime(boolean isOnTime) {
        this.mIsOnTime = isOnTime;
    }

    public boolean checkIsAdministrator() {
        return mIsAdministrator;
    }

    public void setIsAdministrator(boolean isAdministrator) {
        this.mIsAdministrator = isAdministrator;
    }

    /**
     * Public, so new AddErxDataModel() creates an object separate from the one getInstance shares;
     * onClearData leaves such objects untouched.
     */
    public AddErxDataModel() {
    }

    /**
     * Creates the shared object lazily on the first call and returns that same object after that,
     * until onClearData drops it. For example, after setIsPrn(true) on the result,
     * getInstance().checkIsPrn() is true; after onClearData, getInstance() returns a new object on
     * which it reads false again.
     */
    public static AddErxDataModel getInstance() {
        if (instance == null) {
            instance = new AddErxDataModel();
        }
        return instance;
    }

    @Override
    public boolean onClearData() {
        if (instance != null) {
            instance = null;
        }
        return true;
    }
}
