/*
 * Keeps the filter state for a pending-note search in one shared object: the searched patient,
 * date range, MRN, encounter id, status choices, billing type, and the selected providers and
 * locations. Each public getter turns one filter into a request value. When the filter is unset it
 * falls back to a default such as "draft", "all", "Billable" or an empty string. When the filter
 * is set, the getter also appends a readable label to appliedFilters. Because of that side effect,
 * appliedFilters reflects only the getters called since the last clearData, and calling a getter
 * twice adds its label twice. resetDefaults restores the default selections, while onClearData
 * discards the whole object.
 */
package fragments.encounter.providerNote.models;

import fragments.CCM.PlanWizard.models.CcmConsentValue;
import fragments.CCM.PlanWizard.models.MetaKeyValue;
import fragments.Calendar.models.Facility;

import java.util.ArrayList;

import listener.ClearAllModelsListener;

import models.Patient;
import models.Provider;

import util.utilities.AppData;
import util.utilities.Constants;
import util.utilities.DateTimeUtil;
import util.utilities.ProviderUtil;
import util.utilities.TextUtils;
import util.utilities.listAdapterUtil.ListUtil;

public class PendingNoteSearchModel implements ClearAllModelsListener {

    /**
     * Labels and default values. DRAFT and ALL are also sent in lower case as the fallbacks of
     * getStatus, getBillStatus and getResponParty.
     */
    public static final String DRAFT = "Draft";
    public static final String ALL = "ALL";
    public static final String STATUS = "Status: ";
    public static final String CCM_CONSENT = "CCM Consent: ";
    public static final String PROVIDERS = "Providers: ";
    public static final String ASSIGN_TO = "Assign To: ";
    public static final String CREATED_BY = "Created By: ";
    public static final String MRN = "MRN: ";
    public static final String LOCATIONS = "Locations: ";
    public static final String ENCOUNTER_FROM = "Encounter From: ";
    public static final String ENCOUNTER_TO = "Encounter To: ";
    public Patient mSearchedPatient;
    public CcmConsentValue ccmConsentValue;
    public MetaKeyValue billingType;
    /**
     * The page number, sent as text by getPage.
     */
    public int page;
    public String fromDate = "";
    public String toDate = "";
    public String mrn = "";
    public String encId;
    public NoteStatus noteStatus;
    public NoteStatus billStatus;
    public NoteStatus respParty;
    /**
     * Readable summaries of the active filters. They are filled as a side effect of the getters
     * and setDateForFilter, and emptied by clearData.
     */
    public ArrayList<String> appliedFilters;
    // providers to display notes for rcm selected providers list
    public ArrayList<Provider> mSelectedProviders = new ArrayList<>();
    public ArrayList<Provider> assignedToPro = new ArrayList<>();
    public ArrayList<Provider> createdByPro = new ArrayList<>();
    // Locations/facilities
    public ArrayList<Facility> mSelectedLocations = new ArrayList<>();
    private static PendingNoteSearchModel instance;

    /**
     * Private, so getInstance is the only way to get the object; appliedFilters starts empty.
     */
    private PendingNoteSearchModel() {

        appliedFilters = new ArrayList<>();
    }

    public static PendingNoteSearchModel getInstance() {

        if (instance == null) {

            instance = new PendingNoteSearchModel();
        }

        return instance;
    }

    @Override
    public boolean onClearData() {
        // clearData runs while instance is still set, because it writes through instance.
        // Afterwards the reference is dropped, so the next getInstance builds a new object.
        if (instance != null) {
            clearData();
            instance.mSelectedProviders.clear();
            instance.noteStatus = null;
            instance.ccmConsentValue = null;
            instance.billStatus = null;
            instance = null;
        }
        return true;
    }

    /**
     * Returns the patient's pid and records a "Patient: " label with the capitalised name. An
     * empty string means there is no patient filter.
     */
    public String getPid() {

        if (mSearchedPatient != null) {
            appliedFilters.add("Patient: " + TextUtils.makeFirstLetterCapital(mSearchedPatient.getName()));
            return mSearchedPatient.pid;
        }

        return "";
    }

    /**
     * Converts the display date with DateTimeUtil.getServerDate and adds no label;
     * setDateForFilter records the date range label instead.
     */
    public String getFrom() {

        return DateTimeUtil.getServerDate(fromDate);

    }

    public String getTo() {

        return DateTimeUtil.getServerDate(toDate);
    }

    /**
     * Adds a label with the providers' names, then returns their ids joined by
     * ListUtil.getListByKey. An empty list gives "".
     */
    public String getProviders() {

        if (ListUtil.isValidList(mSelectedProviders)) {
            appliedFilters.add(PROVIDERS + TextUtils.makeFirstLetterCapital(getProvidersName()));
            return ListUtil.getListByKey(mSelectedProviders, "id");
        }

        return "";
    }

    public String getAssignProviders() {

        if (ListUtil.isValidList(assignedToPro)) {
            appliedFilters.add(ASSIGN_TO + TextUtils.makeFirstLetterCapital(getAssignProName()));
            return ListUtil.getListByKey(assignedToPro, "id");
        }

        return "";
    }


    public String getCreatedByProviders() {

        if (ListUtil.isValidList(createdByPro)) {
            appliedFilters.add(CREATED_BY + TextUtils.makeFirstLetterCapital(getCreatedByProName()));
            return ListUtil.getListByKey(createdByPro, "id");
        }

        return "";
    }

    public String getLocations() {

        if (ListUtil.isValidList(mSelectedLocations)) {
            appliedFilters.add(LOCATIONS + TextUtils.makeFirstLetterCapital(getLocationsName()));
            return ListUtil.getListByKey(mSelectedLocations, "id");
        }

        return "";
    }

    /**
     * The label uses the slug with its first letter capitalised, while the value sent is fully
     * lower case. With no status chosen, it returns "draft" and adds no label.
     */
    public String getStatus() {

        if (noteStatus != null) {
            appliedFilters.add(STATUS + TextUtils.makeFirstLetterCapital(noteStatus.slug));
            return noteStatus.slug.toLowerCase();
        }

        return DRAFT.toLowerCase();
    }

    public String getCcmConsent() {

        if (ccmConsentValue != null) {
            appliedFilters.add(CCM_CONSENT + TextUtils.makeFirstLetterCapital(ccmConsentValue.key));
            return ccmConsentValue.key;
        }

        return "";
    }

    /**
     * The label shows the title, but the value sent is the lower-cased slug. When unset, it
     * returns "all".
     */
    public String getBillStatus() {

        if (billStatus != null) {
            appliedFilters.add("eSuperbills Status" + Constants.COLON_SPACE + billStatus.title);
            return billStatus.slug.toLowerCase();
        }

        return ALL.toLowerCase();
    }

    public String getResponParty() {

        if (respParty != null) {
            appliedFilters.add("Responsible Party" + Constants.COLON_SPACE + respParty.title);
            return respParty.slug.toLowerCase();
        }

        return ALL.toLowerCase();
    }

    /**
     * The value goes through replaceAllText, so an option whose value is "All" is sent as an empty
     * string. When unset, it returns "Billable" and adds no label.
     */
    public String getBillingType() {

        if (billingType != null) {
            appliedFilters.add("Billing Type" + Constants.COLON_SPACE + billingType.value);
            return replaceAllText(billingType.value);
        }

        return "Billable";
    }

    /**
     * Removes every occurrence of "All" from a valid value and otherwise returns
     * TextUtils.getValidText of it. For example, "All" becomes "".
     */
    private String replaceAllText(String value) {

        if (TextUtils.isTextValid(value) && value.contains("All")) {

            return value.replace("All", "");
        }

        return TextUtils.getValidText(value);
    }

    /**
     * The label is added only when TextUtils.isValidValues accepts mrn, but the return value
     * always goes through getValidText.
     */
    public String getMrn() {
        if (TextUtils.isValidValues(mrn))

            appliedFilters.add(MRN + TextUtils.makeFirstLetterCapital(TextUtils.getValidText(mrn)));
        return TextUtils.getValidText(mrn);
    }


    public String getEncId() {
        if (TextUtils.isValidValues(encId))
            appliedFilters.add("Encounter Id" + Constants.COLON_SPACE + TextUtils.getValidText(encId));
        return TextUtils.getValidText(encId);
    }

    /**
     * Names joined with ListUtil.getListByKeySeparator, used in the filter labels.
     */
    public String getProvidersName() {

        if (ListUtil.isValidList(mSelectedProviders))
            return ListUtil.getListByKeySeparator(mSelectedProviders, "name");
        return "";
    }

    public String getAssignProName() {

        if (ListUtil.isValidList(assignedToPro))
            return ListUtil.getListByKeySeparator(assignedToPro, "name");
        return "";
    }

    public String getCreatedByProName() {

        if (ListUtil.isValidList(createdByPro))
            return ListUtil.getListByKeySeparator(createdByPro, "name");
        return "";
    }

    public String getLocationsName() {

        if (ListUtil.isValidList(mSelectedLocations))
            return ListUtil.getListByKeySeparator(mSelectedLocations, "name");
        return "";
    }

    /**
     * Adds one label for the date range. With both ends set it reads "Encounter From: a To: b";
     * otherwise it shows whichever end is set, and nothing when neither is.
     */
    public void setDateForFilter() {
        if (TextUtils.isValidValues(toDate) && TextUtils.isValidValues(fromDate)) {
            appliedFilters.add(ENCOUNTER_FROM + fromDate + " To: " + toDate);
        } else if (TextUtils.isValidValues(fromDate)) {
            appliedFilters.add(ENCOUNTER_FROM + fromDate);
        } else if (TextUtils.isValidValues(toDate)) {
            appliedFilters.add(ENCOUNTER_TO + toDate);
        }
    }

    /**
     * Overwrites the fields of the existing noteStatus, billStatus, respParty and billingType
     * objects in place, so those must be set before this call. The provider selection is reset to
     * the current provider when NoteSettingsModel has valid data, and otherwise left empty.
     */
    public void resetDefaults() {


        if (instance != null) {
            instance.mSelectedProviders.clear();
            instance.createdByPro.clear();
            instance.assignedToPro.clear();

            if (NoteSettingsModel.getInstance().isValidData())
                instance.mSelectedProviders.add(ProviderUtil.getProviderInfo());
            instance.noteStatus.slug = DRAFT;
            instance.noteStatus.title = DRAFT;
            instance.ccmConsentValue = null;

            instance.billStatus.slug = "";
            instance.billStatus.title = "ALL";

            instance.respParty.slug = "";
            instance.respParty.title = "ALL";

            instance.billingType.key = "Billable";
            instance.billingType.value = "Billable";

            // fromDate is set before clearData runs. clearData resets toDate but not fromDate, so
            // the default start date survives.
            setDefaultFromDate();

            clearData();
        }
    }


    public void setDefaultFromDate() {
        PendingNoteSearchModel.getInstance().fromDate = getDefaultFromDate();
    }

    /**
     * When the AppData check passes, returns the display form of the first date of month 1 in the
     * current year. Otherwise it returns an empty string, meaning no start date.
     */
    public String getDefaultFromDate() {

        if (AppData.getInstance().isOakMed()) {

            return DateTimeUtil.getDisplayDate(DateTimeUtil.getFirstDateOfMonth(1, DateTimeUtil.getCurrentYear()));
        } else {

            return "";
        }

    }

    /**
     * Resets only the per-search inputs and appliedFilters; fromDate, the provider lists and the
     * status selections are left to the callers.
     */
    private void clearData() {

        instance.mrn = "";
        instance.encId = "";
        instance.toDate = "";
        instance.mSearchedPatient = null;
        instance.mSelectedLocations.clear();
        if (instance.appliedFilters != null)
            instance.appliedFilters.clear();
    }

    /**
     * Converts the int by string concatenation; for example, 2 becomes "2".
     */
    public String getPage() {
        return page + "";
    }
}
