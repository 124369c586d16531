package util.utilities;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.widget.AutoCompleteTextView;
import fragments.DirectMessaging.Listener.OnDonePassStrListener;
import fragments.eRx.ReviewMedicationDialogFragment;
import fragments.eRx.models.ERXMedWithStrength;
import fragments.eRx.models.ERXMedication;
import fragments.eRx.models.MedicationOptionModel;
import fragments.eRx.models.RefillRequestModel;
import fragments.eRx.models.RxChReqModel;
import fragments.encounter.listeners.OnDoneListener;
import fragments.encounter.listeners.OnLoadDataListener;
import fragments.encounter.listeners.OnLoadSettingListener;

import java.util.ArrayList;

import listener.BulkSelectAllListener;
import listener.OnPassDataListener;
import listener.OnPlanMedChangeListener;

import services.CallBack;
import util.materialBetterSpinner.MaterialBetterSpinner;
import util.utilities.PagerUtil.PagerPageChangeListener;
import util.utilities.RefusalsUtil.models.RefusalDataModel;
import util.utilities.listAdapterUtil.ListUtil;
import util.utilities.phoneNumberMask.PhoneNumberMaskUtil;

/**
 * Holds e-prescription state, listeners and medication option lookups, with
 * helpers for cloning medications, resolving dropdown options, formatting
 * phone numbers and setting spinner selections.
 */
public class ERXUtils {

    public static String reviewAction;
    /**
     * The instance is created eagerly at class load. With the private constructor, this is the
     * only ERXUtils object.
     */
    private static final ERXUtils instance = new ERXUtils();

    private ReviewMedicationDialogFragment mReviewDialog;
    private OnLoadSettingListener mOnMedRemoveListener, mOnPharmacyChangeListener;
    private OnDoneListener mRefillListListener, mDrugResListener, mSigBreakdownListener, mRxChProcessListener, mCalDrugDoseListener, mFormDataLoadListner;
    private OnLoadDataListener mMedicationOrderLoadListener, mMedicationBulkOrderListener, mStrengthLoadListener;
    private fragments.Calendar.listeners.OnLoadDataListener mOnFavMedLoadListener, mOnInterrLoadListener, mOnLoadDataListener;
    private interfaces.OnDoneListener mOnPayerCovergeListener, mOnDelFavMedListener, mOnUpdFavMedListener;
    private String mRcopiaId = "";
    private String mNDC = "";
    private String mDirection = "";
    private String mPid = "";
    private CallBack mCallBack;
    private String medNameForLogs;
    private static OnPassDataListener mMostSigLoadListener;
    public static boolean isPatPharmacyLoaded;
    private static OnDonePassStrListener mDoneListener;
    /**
     * Static fields like this one are shared by every screen in the process and keep their values
     * until cleared or reassigned.
     */
    public static ArrayList<Object> erxSectionsList = new ArrayList<>();

    private static BulkSelectAllListener mBulkSelectAllListener;
    public static OnPlanMedChangeListener onPlanSelectListener;
    public static ArrayList<PagerPageChangeListener> sPagerPageChangeListenerList;

    private ERXUtils() {
    }

    public static ERXUtils getInstance() {
        return instance;
    }

    public static void clearMedSections() {
        // The list is public and can be reassigned, including to null, so the check stays.
        if (erxSectionsList != null){
            erxSectionsList.clear();
        }
    }

    public static void clearPagerListeners() {
        // sPagerPageChangeListenerList is never created in this class, so it stays null until
        // assigned elsewhere. The null check makes clearing safe before then.
        if (sPagerPageChangeListenerList != null){
            sPagerPageChangeListenerList.clear();
        }
    }

    public static ArrayList<ERXMedication> getClonedMed(ArrayList<ERXMedication> medicationArrayList) {
        ArrayList<ERXMedication> listCloned = new ArrayList<>();

        if (ListUtil.isValidList(medicationArrayList)) {
            for (ERXMedication obj : medicationArrayList) {
                // The check compares the source item with clones already added. Repeats are
                // skipped only when ERXMedication.equals treats a clone as equal to its source.
                if (!listCloned.contains(obj))
                    listCloned.add((ERXMedication) obj.clone());
            }
        }
        return listCloned;
    }

    public static ArrayList<Object> getClonedMedObjList(ArrayList<Object> medicationArrayList) {
        ArrayList<Object> listCloned = new ArrayList<>();
        if (ListUtil.isValidList(medicationArrayList)) {
            for (Object obj : medicationArrayList) {
                if (!listCloned.contains(obj)) {
                    listCloned.add(getClonedMedObj(obj));
                }
            }
        }
        return listCloned;
    }

    public static Object getClonedMedObj(Object obj) {
        // Any object that is not a RefusalDataModel is cast to ERXMedication, so other types throw
        // ClassCastException. A null falls through to the cast and fails on clone().
        if (obj instanceof RefusalDataModel)
            return ((RefusalDataModel) obj).clone();
        else
            return ((ERXMedication) obj).clone();
    }

    /**
     * Only "1", ignoring case, gives 1. Any other text gives 0, and a null argument throws.
     */
    public static int getACLIntValue(String mACLValue) {
        return mACLValue.equalsIgnoreCase("1") ? 1 : 0;
    }


    /**
     * Method to format the provided phone number to show it in appropriate format in UI. Also, handle extension.
     * Numbers starting with 1 are returned as given (lower-cased when they carry an extension).
     *
     * @param mContext   Instance of current activity class.
     * @param phone Unformatted Number that needs to be formatted as per the requirement.
     * @return Returns formatted number according to provided string format.
     */
    public static String getFormattedPhoneNumber(Activity mContext, String phone) {
        String formattedNumber = "";
        String unformattedNumber = phone;
        String extension = "";
        try {
            if (TextUtils.isTextValid(phone) && (phone.contains("x") || phone.contains("X"))) {
                unformattedNumber = phone.toLowerCase();
                // The split is on lower-case x only, which is why the text is lower-cased first.
                // Only the first two parts are used, so in "555x12x9" the "9" is dropped.
                String[] numberArray = unformattedNumber.split("x");
                if (numberArray.length > 1) {
                    formattedNumber = numberArray[0];
                    extension = numberArray[1];
                }
                // If the split yields a single part, phone becomes empty, because formattedNumber
                // is still "" at this point.
                phone = formattedNumber;
            }
            // kept as-is if stripping the non-digits fails
            formattedNumber = phone;
            // The pattern keeps only digits and '?', so "(555) 123-4567" becomes "5551234567"
            // before the leading-1 check and the 10-digit mask.
            formattedNumber = TextUtils.isTextValid(phone) ? phone.replaceAll("[^?0-9]+", "") : phone;
            // When the stripped digits start with 1, the method returns early with
            // unformattedNumber. That is the original text, lower-cased if it had an x. It is not
            // masked, and the extension is not appended a second time because it is already inside
            // that text.
            if (TextUtils.isTextValid(formattedNumber) && formattedNumber.startsWith("1")) {
                return unformattedNumber;
            }
            formattedNumber = PhoneNumberMaskUtil.getMaskedText10Digit(formattedNumber);
        } catch (Exception e) {
            Logger.logException(e);
        }
        // The extension is appended even after a caught exception, so an unmasked number can still
        // get " x 89". For example, "(555) 123-4567 x89" becomes the masked number followed by " x
        // 89".
        if (!extension.isEmpty()) {
            formattedNumber = formattedNumber + " x " + extension;
        }
        return formattedNumber;
    }


    /**
     * Index 1 is quantities by mapping, 2 is routes by id, 3 is frequencies by mapping, and 4 is
     * dispense units by mapping. Any other index returns "". The first match wins.
     */
    public static String getERXOptionsValue(String key, int index) {
        String str = "";
        if (index == 1) {
            if (MedicationOptionModel.getInstance().isValidQuantity()) {
                for (MedicationOptionModel.MedicationOption item : MedicationOptionModel.getInstance().response.data.medication.quantities) {
                    if (item.mapping.equalsIgnoreCase(key)) {
                        str = item.name;
                        break;
                    }
                }
            }
        } else if (index == 2) {
            if (MedicationOptionModel.getInstance().isValidRoutes()) {
                for (MedicationOptionModel.MedicationOption item : MedicationOptionModel.getInstance().response.data.medication.routes) {
                    if (item.id.equalsIgnoreCase(key)) {
                        str = item.name;
                        break;
                    }
                }
            }
        } else if (index == 3) {
            if (MedicationOptionModel.getInstance().isValidFrequency()) {
                for (MedicationOptionModel.MedicationOption item : MedicationOptionModel.getInstance().response.data.medication.frequencies) {
                    if (item.mapping.equalsIgnoreCase(key)) {
                        str = item.name;
                        break;
                    }
                }
            }
        } else if (index == 4) {
            if (MedicationOptionModel.getInstance().isValidDispenseUnit()) {
                for (MedicationOptionModel.MedicationOption item : MedicationOptionModel.getInstance().response.data.medication.dispense_units) {
                    if (item.mapping.equalsIgnoreCase(key)) {
                        str = item.name;
                        break;
                    }
                }
            }
        }
        return str;
    }

    public static MedicationOptionModel.MedicationOption getAddSigObj(){
        MedicationOptionModel.MedicationOption selectedObj = new MedicationOptionModel.MedicationOption();
        // This guards only against a null list. A non-null empty list makes get(size()-1) call
        // get(-1) and throw, and response, data and medication are dereferenced unchecked.
        if (MedicationOptionModel.getInstance().response.data.medication.quantities != null){
            // This returns the last quantity entry, not a match by value.
            selectedObj = MedicationOptionModel.getInstance().response.data.medication.quantities.get(MedicationOptionModel.getInstance().response.data.medication.quantities.size()-1);
        }
        return selectedObj;
    }


    /**
     * isCalled switches matching to the option's display text (toString). Otherwise each list uses
     * its own field: mapping, id or key. The method never returns null; when no index or item
     * matches, it returns a new empty MedicationOption.
     */
    public static MedicationOptionModel.MedicationOption getDropdownObjectFromValue(String key, int index, boolean isCalled){
        MedicationOptionModel.MedicationOption selectedObj = new MedicationOptionModel.MedicationOption();
        if (index == 0){
            if (MedicationOptionModel.getInstance().isValidIntakeAction()){
                for (MedicationOptionModel.MedicationOption item : MedicationOptionModel.getInstance().response.data.medication.intakeActions) {
                    if ((TextUtils.areTwoStrEqIgnore(item.toString(),key) || TextUtils.areTwoStrEqIgnore(item.mapping, key))){
                        selectedObj = item;
                        break;
                    }
                }
            }
        }else if (index == 1){
            if (MedicationOptionModel.getInstance().isValidQuantity()){
                for (MedicationOptionModel.MedicationOption item : MedicationOptionModel.getInstance().response.data.medication.quantities) {
                    if (isCalled ? item.toString().equalsIgnoreCase(key) : item.mapping.equalsIgnoreCase(key)){
                        selectedObj = item;
                        break;
                    }
                }
            }
        }else if (index == 2){
            if (MedicationOptionModel.getInstance().isValidRoutes()){
                for (MedicationOptionModel.MedicationOption item : MedicationOptionModel.getInstance().response.data.medication.routes) {
                    if (isCalled ? item.toString().equalsIgnoreCase(key) : TextUtils.areTwoStringEqualIgnoreCase(key, item.id, item.toString())){
                        selectedObj = item;
                        break;
                    }
                }
            }
        }else if (index == 3){
            if (MedicationOptionModel.getInstance().isValidFrequency()){
                for (MedicationOptionModel.MedicationOption item : MedicationOptionModel.getInstance().response.data.medication.frequencies) {
                    // When isCalled is false, either the mapping or the display text can match.
                    if (isCalled ? item.toString().equalsIgnoreCase(key) : TextUtils.areTwoStringEqualIgnoreCase(item.mapping, key) || TextUtils.areTwoStringEqualIgnoreCase(item.toString(), key)){
                        selectedObj = item;
                        break;
                    }
                }
            }
        }else if (index == 4){
            if (MedicationOptionModel.getInstance().isValidDispenseUnit()){
                for (MedicationOptionModel.MedicationOption item : MedicationOptionModel.getInstance().response.data.medication.dispense_units) {
                    // The ternary binds looser than ||, so when isCalled is false, every
                    // alternative after the colon is tried. If the key mentions capsule or tablet,
                    // the first unit whose text mentions the same word is taken, so list order
                    // decides the result.
                    if (isCalled ? item.toString().equalsIgnoreCase(key) : TextUtils.areTwoStrEqIgnore(item.id, key) || TextUtils.areTwoStrEqIgnore(item.toString(), key)
                        || (isMappingHavTabCap(key) && ((StringUtils.containsOrEqual(item.toString(), "capsule") && StringUtils.containsOrEqual(key, "capsule")) || StringUtils.containsOrEqual(item.toString(), "tablet") && StringUtils.containsOrEqual(key, "tablet")))) {
                        selectedObj = item;
                        break;
                    }
                }
            }
        }else if (index == 5){
            if (MedicationOptionModel.getInstance().isValidDosageUnits()){
                for (MedicationOptionModel.MedicationOption item : MedicationOptionModel.getInstance().response.data.medication.dosageUnits) {
                    // Dosage units get the same loose capsule/tablet fallback as dispense units.
                    // Here a unit's id containing "tablet" is also accepted.
                    if (isCalled ? item.toString().equalsIgnoreCase(key) : TextUtils.areTwoStrEqIgnore(item.id, key) || TextUtils.areTwoStrEqIgnore(item.toString(), key) ||
                        (isMappingHavTabCap(key) && ((StringUtils.containsOrEqual(item.toString(), "capsule") && StringUtils.containsOrEqual(key, "capsule")) || StringUtils.containsOrEqual(item.toString(), "tablet") && StringUtils.containsOrEqual(key, "tablet") ||
                        StringUtils.containsOrEqual(item.id, "tablet") && StringUtils.containsOrEqual(key, "tablet") || StringUtils.containsOrEqual(item.toString(), "capsule") && StringUtils.containsOrEqual(key, "capsule")))) {
                        selectedObj = item;
                        break;
                    }
                }
            }
        }else if (index == 6){
            if (MedicationOptionModel.getInstance().isValidDrugTypes()){
                for (MedicationOptionModel.MedicationOption item : MedicationOptionModel.getInstance().response.data.medication.drugTypes) {
                    if (item.key.equalsIgnoreCase(key)){
                        selectedObj = item;
                        break;
                    }
                }
            }
        }else if (index == 7){
            if (MedicationOptionModel.getInstance().isValidDrugSchedules()){
                for (MedicationOptionModel.MedicationOption item : MedicationOptionModel.getInstance().response.data.medication.drugSchedules) {
                    if (item.key.equalsIgnoreCase(key)){
                        selectedObj = item;
                        break;
                    }
                }
            }
        }
        return selectedObj;
    }
    

    /**
     * An Rx change matches the display text exactly and returns that text. Otherwise the match is
     * loose through isMatchedStr and the unit's id is returned. The result is "" when nothing
     * matches.
     */
    public static String gdtFormEquiDosage(boolean isRxChange, String val){
        String selectedVal = "";
        if (MedicationOptionModel.getInstance().isValidDosageUnits()){
            for (MedicationOptionModel.MedicationOption item : MedicationOptionModel.getInstance().response.data.medication.dosageUnits) {
                if (isRxChange){
                    if (TextUtils.areTwoStrEqIgnore(item.toString(), val)){
                        selectedVal = item.toString();
                        break;
                    }
                }else {
                    if (ERXUtils.isMatchedStr(item.id, val)){
                        selectedVal = item.id;
                        break;
                    }
                }
            }
        }
        return selectedVal;
    }

    private static boolean isMappingHavTabCap(String key) {
        return StringUtils.containsOrEqual(key, "capsule") || StringUtils.containsOrEqual(key, "tablet");
    }

    /**
     * Both strings must be valid. After that, they match when equal ignoring case, or when both
     * mention tablet, or both mention capsule.
     */
    private static boolean isMatchedStr(String allStr, String subStr) {
        if (TextUtils.isValidValues(allStr, subStr)){
            if (TextUtils.areTwoStringEqualIgnoreCase(allStr,subStr))
                return true;
            if (StringUtils.containsOrEqual(allStr, "tablet") && StringUtils.containsOrEqual(subStr, "tablet"))
                return true;
            return StringUtils.containsOrEqual(allStr, "capsule") && StringUtils.containsOrEqual(subStr, "capsule");
        }
        return false;
    }

    public static void setDispenseUnitSelection(final MaterialBetterSpinner customSpinner, final String title){
        String name = "";
        if (MedicationOptionModel.getInstance().isValidDispenseUnit()) {
            for (MedicationOptionModel.MedicationOption item : MedicationOptionModel.getInstance().response.data.medication.dispense_units) {
                if (item.id.equalsIgnoreCase(title) || item.description.equalsIgnoreCase(title)) {
                    name = item.name;
                    break;
                }
            }
        }
        final String finalName = name;
        // The Handler is bound to the calling thread's Looper, so this must run on a thread that
        // has one, such as the UI thread. The text is set after 400 ms even when no unit matched,
        // which sets the spinner to an empty string.
        new Handler().postDelayed(() -> {
            customSpinner.setText(finalName);
            customSpinner.clearFocus();
        }, 400);
    }

    
    /**
     * Unlike the spinner overload, this one runs at once and leaves the view untouched when
     * nothing matches. It returns true only when a name was set. It also accepts a unit whose
     * display text contains the title.
     */
    public static boolean setDispenseUnitSelection(final AutoCompleteTextView customSpinner, final String title){
        String name = "";
        if (MedicationOptionModel.getInstance().isValidDispenseUnit()) {
            for (MedicationOptionModel.MedicationOption item : MedicationOptionModel.getInstance().response.data.medication.dispense_units) {
                if (TextUtils.isTextValid(title) && (item.id.equalsIgnoreCase(title) || item.description.equalsIgnoreCase(title) || 
                    StringUtils.containsOrEqual(item.toString(), title))) {
                    name = item.name;
                    break;
                }
            }
        }

        if (TextUtils.isTextValid(name)){
            customSpinner.setText(name);
            customSpinner.clearFocus();
            customSpinner.setTextColor(Color.BLACK);
            return true;
        }else {
            return false;
        }
    }

    
    /**
     * This returns the id of the first dispense unit that TextUtils.areTwoStringEqualIgnoreCase
     * accepts for the title against the unit's id, description and name, and "" otherwise.
     */
    public static String getDispenseUtilIdFromText(final String title){
        if (MedicationOptionModel.getInstance().isValidDispenseUnit()) {
            for (MedicationOptionModel.MedicationOption item : MedicationOptionModel.getInstance().response.data.medication.dispense_units) {
                if (TextUtils.areTwoStringEqualIgnoreCase(title, item.id, item.description, item.name)) {
                    return item.id;
                }
            }
        }
        return "";
    }

    
    public static void setDosageUnitSelection(final MaterialBetterSpinner customSpinner, final String title){
        String name = "";
        if (MedicationOptionModel.getInstance().isValidDosageUnits()) {
            for (MedicationOptionModel.MedicationOption item : MedicationOptionModel.getInstance().response.data.medication.dosageUnits) {
                if (item.id.equalsIgnoreCase(title)) {
                    name = item.name;
                    break;
                }
            }
        }
        final String finalName = name;
        // As in the dispense-unit spinner, the text is posted 400 ms later on the calling thread's
        // Looper and is set to "" when no id matches.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                customSpinner.setText(finalName);
                customSpinner.clearFocus();
            }
        }, 400);
    }

    
    public static String getCustomDate(String date){
        // The T is swapped for a space, so an ISO "yyyy-MM-ddTHH:mm" value reads as date, space,
        // time before it is reformatted to MM/dd/yyyy.
        return DateTimeUtil.getFormattedDate("yyyy-MM-dd", "MM/dd/yyyy", TextUtils.getValidText(date).replace("T", " "));
    }

    public static final int VIA_SPEECH = 3;

    public static final String TYPE_OF_CHANGE = "Type of Change";
    public static final String TRANSFER = "Transferred";
    public static final String UNKNOWN = "unknown";
    public static final String TYPE_A = "A";
    public static final String TYPE_B = "B";
    public static final String TYPE_C = "C";
    public static final String TYPE_D = "D";
    public static final String TYPE_E = "E";
    public static final String TYPE_F = "F";
    public static final String TYPE_G = "G";
    public static final String TYPE_H = "H";
    public static final String TYPE_I = "I";
    public static final String TYPE_J = "J";
    public static final String TYPE_K = "K";
    public static final String TYPE_L = "L";
    public static final String TYPE_M = "M";
    public static final String TYPE_COLON = "Type: ";
    public static final String VIEW_PRESCRIBER_DETAILS = "View Prescriber Details";
    public static final String VIEW_SOURCE_PATIENT_DETAILS = "View Source Patient Details";
    public static final String VIEW_PHARMACY_DETAILS = "View Pharmacy Details";
    public static final String VIEW_PATIENT_DETAILS = "View Patient Details";
    public static final String VIEW_PRESCRIBED_MEDICATION = "View Prescribed Medication";
    public static final String VIEW_MEDICATION_DISPENSED = "View Medication Dispensed";
    public static final String UPDATED_BY = "Updated By";
    public static final String WRITTEN_DATE = "Written Date";
    /**
     * The array reference is final, but its elements can still be replaced by any caller.
     */
    public static final String[] DISPLAY_KEYS = {"Pending", "Active", "Inactive"};
    public static ERXMedWithStrength medFromAddErx;
    public static boolean isMedicationAdded = false;
    public static boolean isAddFavMed;
    public static boolean isOrderReorder;
    public static boolean showHistory = false;
    public static boolean sErxPagerStarted = false;
    public static boolean isPerformedApprove = false;

    
    public static String CHANGE_PHARMACY = "Change Pharmacy";
    
    public static String VIEW_LOGS = "View Logs";
    
    public static String VIEW_PATIENT_CHART = "View Patient Chart";
    
    public static String NPI = "NPI";
    public static String NPI_COLON = "NPI: ";
    
    public static String DEA = "DEA";
    public static String DEA_COLON = "DEA: ";
    
    public static String DOSE = "Dose";
    
    public static String MAIL_ORDER = "Mail Order";
    public static String ADDRESS_1 = "Address 1";
    public static final String UPDATE_MED = "Update Medication";
    public static String DOSE_SPOT_ID_ERROR = "You are not authorized to use e-Prescription. Please contact support.";
    public static String TYPE_SELF_REPORTED = "SelfReported";
    public static String TYPE_PRESCRIPTION = "Prescription";
    public static String STATUS_DISCONTINUED = "discontinued";
    public static String STATUS_DELETED = "deleted";
    public static String STATUS_COMPLETED = "completed";
    public static String IMPORT_MEDICATIONS_VIA_SPEECH = "Import Medications";
    /**
     * This is computed once at class load as "Import Medications Via Speech Note". Reassigning
     * IMPORT_MEDICATIONS_VIA_SPEECH later does not change it.
     */
    public static String ADD_VIA_SPEECH = IMPORT_MEDICATIONS_VIA_SPEECH+" Via Speech Note";
    public static String PROCESS_MEDICATIONS = "Extracted from Voice Notes";
    public static String EPCS_ERROR_MESSAGE = "Following prescription(s) cannot be sent electronically because selected pharmacy is not EPCS enabled. Retry after selecting an EPCS enabled pharmacy, or manually hand out the prescription(s) after printing and signing them. ";
    public static String NPI_INFO_MESSAGE = "As per the DEA regulations, An EPCS enrolled prescriber must authenticate activation of access controla by entering their EPCS Two Factor Authentication credentials.\n\nEnter NPI of authorizing provider to access the EPCS Logical Access Control interface.";

    public static RxChReqModel rxChangeData;
    public static RefillRequestModel.RxRequestQueueItem reFillReqData;

    /**
     * String refill request id
     */
    public static String refillReqId;
}
