/*
 * Holds the patient list's search filters in one shared instance and turns them into a server
 * query string and a readable summary. Screens fill the public fields directly, or through
 * updateModelForFilters and setSearchPreSelectedValues from a dashboard item. getSearchUrlQuery
 * then builds "&key=value" pairs through concatWithAndSign and ends with paging from
 * addPagingParamsInQuery. getSearchedInfo builds the matching comma-separated label text. Many
 * methods read fields through getInstance() rather than this, so they act on the shared instance
 * whichever object they are called on, and onClearData drops that instance so the next
 * getInstance() starts from field defaults.
 */
package fragments.PatientsList.models;

import fragments.AWV.models.DashboardItemModel;
import fragments.AWV.utils.AWVTitles;
import fragments.Calendar.models.LocationData;
import fragments.HomeFragment;

import java.util.ArrayList;

import listener.ClearAllModelsListener;

import models.Patient;
import models.Provider;

import util.utilities.AppData;
import util.utilities.Constants;
import util.utilities.DataUtil;
import util.utilities.DateTimeUtil;
import util.utilities.LocationUtil;
import util.utilities.PatientUtil;
import util.utilities.ProviderUtil;
import util.utilities.TextUtils;
import util.utilities.listAdapterUtil.ListUtil;
import util.utilities.phoneNumberMask.PhoneNumberMaskUtil;
import util.utilities.providerSearchUtil.ProviderSearchModel;

public class PatientListSearchModel implements ClearAllModelsListener {

    /**
     * Shared instance, created lazily by getInstance and set back to null by onClearData.
     */
    private static PatientListSearchModel instance = null;
    /**
     * Set true by updateModelForFilters for any recognised slug; onClearData resets it on the
     * instance it drops.
     */
    public boolean isAdvanceSearch = false;
    /**
     * updateModelForFilters sets this back to true on every call, whatever key it gets.
     */
    public boolean isFirstLoad = true;
    public String pid = "";
    public String keyword = "";
    /**
     * Page number sent as "page" by addPagingParamsInQuery; a new instance starts at 1.
     */
    public int page = 1;


    // ---------------General Fields----------------
    public String awvType;
    /**
     * Shown as entered in getSearchedInfo, but passed through DateTimeUtil.getServerDate before
     * being sent as date_of_birth.
     */
    public String dob;
    public String gender;
    public String mrn;
    public String lName;
    public String fName;
    public String phoneNo;
    public String phoneType;
    /**
     * Used as "active" or "inactive". getPatStatus sends "1" for "active" and "0" for any other
     * non-empty text, and setSearchPreSelectedValues maps "1" back to "active".
     */
    public String patientStatus;
    /**
     * Only "Hospice", "Home Health" and "Homeless", in any case, become query flags; any other
     * valid value is still shown in the summary.
     */
    public String orgType;
    /**
     * Sent only when patientStatus is set and is not "active", but shown in the summary only when
     * patientStatus is "inactive".
     */
    public String inactiveReason;
    public String contactType;
    /**
     * contactTypeKey is the key sent as contact_types, while contactType holds the text shown in
     * getSearchedInfo.
     */
    public String contactTypeKey;
    public String contactName;
    public String emailAddress;
    public String address;
    public String insurance;

    // --------------Providers fields-------
    public ProviderSearchModel provider;
    public ProviderSearchModel primaryCareProvider;
    public ProviderSearchModel renderingProvider;
    public ProviderSearchModel referringProvider;


    //--------------Search checkbox fields---
    public boolean searchInsuredParty, myPatient;

    //--------------CCM Fields--------
    public String ccmFromDate;
    public String ccmToDate;
    public String ccmFromMin;
    public String ccmToMin;
    public String ccmStatus;
    public String rpmStatus;
    public String rpmFromDate;
    public String rpmToDate;
    public String rpmFromMin;
    public String rpmToMin;
    public String ccmBillingStatus;

    // -----------For AWV REVAMP Status------------
    public String ccmBillingKey;
    public String awvTypeKey;
    /**
     * Each true flag is sent with value "1" under its pending parameter, with pendingAcknowledge
     * going out as rpm_pending_acknowledge; false flags pass an empty value.
     */
    public boolean pendingReview, pendingApproval, pendingDiscussion, pendingSign, pendingErx,
            pendingAcknowledge; // for RPM


    // ---------------Locations Fields----------------
    public LocationData location;
    public ArrayList<LocationData> locationList = new ArrayList<>();

    /**
     * Used only in patient-note mode: provider ids are sent as note_added_by and patientList's
     * pids as pid.
     */
    public ArrayList<Provider> providerList = new ArrayList<>();
    public int totalCount = 0;
    public ArrayList<Patient> patientList = new ArrayList<>();
    public static final String LOCATION_ID = "location_id";
    /**
     * Note date sent as note_added_on after DateTimeUtil.getServerDate, only in patient-note mode.
     */
    public String mAddedOn;
    /**
     * Static, so it survives onClearData dropping the instance. updateModelForFilters sets it true
     * for CCM, non-CCM and inactive-patient slugs and false for RPM ones.
     */
    public static boolean isCCMType;


    /**
     * Creates the shared model on first use or after onClearData, then returns that same object
     * until it is cleared again.
     */
    public static PatientListSearchModel getInstance() {
        if (instance == null) {
            instance = new PatientListSearchModel();
        }
        return instance;
    }


    /**
     * Clears the advance-search flag on the old object before dropping it, so code still holding
     * that object no longer sees an advanced search; it always returns true.
     */
    @Override
    public boolean onClearData() {
        if (instance != null) {
            instance.isAdvanceSearch = false;
            instance = null;
        }
        return true;
    }

    /**
     * Builds the query as "&key=value" pairs that start with "&". It adds the note-mode or form
     * filters first, then the status, CCM/RPM, billing, AWV and pending parameters shared by both
     * modes, then one organisation flag, and finally limit and page.
     */
    public String getSearchUrlQuery() {
        String queryKey = "";
        // Patient-note mode takes its filters from the chosen locations, providers and patients
        // and the note date, not from the form fields.
        if (PatientUtil.isFromPatNote()) {
            queryKey = concatWithAndSign(queryKey, LOCATION_ID, getInstance().getLocIds());
            queryKey = concatWithAndSign(queryKey, "note_added_by", getInstance().getAddedBy());
            queryKey = concatWithAndSign(queryKey, "note_added_on", DateTimeUtil.getServerDate(getInstance().mAddedOn));
            queryKey = concatWithAndSign(queryKey, "pid", getInstance().getPidList());
        } else {
            queryKey = queryKey + concatWithAndSign(queryKey, "fname", getInstance().fName);
            queryKey = concatWithAndSign(queryKey, "lname", getInstance().lName);
            queryKey = concatWithAndSign(queryKey, "gender", getInstance().gender);
            queryKey = concatWithAndSign(queryKey, "date_of_birth", DateTimeUtil.getServerDate(getInstance().dob));
            queryKey = concatWithAndSign(queryKey, "mrn", getInstance().mrn);
            queryKey = concatWithAndSign(queryKey, "insurance", getInstance().insurance);
            queryKey = concatWithAndSign(queryKey, "user_id", getInstance().provider != null ? getInstance().provider.getProviderId() : "");
            queryKey = concatWithAndSign(queryKey, "pcp_id", getInstance().primaryCareProvider != null ? getInstance().primaryCareProvider.getProviderId() : "");
            queryKey = concatWithAndSign(queryKey, "rendering_id", getInstance().renderingProvider != null ? getInstance().renderingProvider.getProviderId() : "");
            queryKey = concatWithAndSign(queryKey, "phone_type", getInstance().phoneType);
            queryKey = concatWithAndSign(queryKey, "phone", getInstance().phoneNo);
            queryKey = concatWithAndSign(queryKey, "email", getInstance().emailAddress);
            queryKey = concatWithAndSign(queryKey, "address", getInstance().address);
            queryKey = concatWithAndSign(queryKey, "contact_name", getInstance().contactName);
            queryKey = concatWithAndSign(queryKey, "contact_types", getInstance().contactTypeKey);
            queryKey = concatWithAndSign(queryKey, "referring_id", getInstance().referringProvider != null ? getInstance().referringProvider.getProviderId() : "");
            queryKey = concatWithAndSign(queryKey, LOCATION_ID, getInstance().location != null ? getInstance().location.id : "");

            // Only the inactive reason is added here; the status code itself is added below, in
            // both modes.
            if (TextUtils.isTextValid(getInstance().patientStatus)) {
                String patStatus = TextUtils.areTwoStrEqIgnore(getInstance().patientStatus, "active")
                        ? "1" : "0";
                if (patStatus.equalsIgnoreCase("0")) {
                    if (TextUtils.isValidValues(getInstance().inactiveReason))
                        queryKey = concatWithAndSign(queryKey, "patient_inactive_reason", getInstance().inactiveReason);
                }
            }
        }


        // getPatStatus yields "1", "0", or "" when no status is set.
        queryKey = concatWithAndSign(queryKey, "patient_status", getInstance().getPatStatus());
        queryKey = concatWithAndSign(queryKey, "ccm_status", getInstance().ccmStatus);
        queryKey = concatWithAndSign(queryKey, "ccm_from", DateTimeUtil.getServerDate(getInstance().ccmFromDate));
        queryKey = concatWithAndSign(queryKey, "ccm_to", DateTimeUtil.getServerDate(getInstance().ccmToDate));
        queryKey = concatWithAndSign(queryKey, "rpm_status", getInstance().rpmStatus);
        queryKey = concatWithAndSign(queryKey, "rpm_from", DateTimeUtil.getServerDate(getInstance().rpmFromDate));
        queryKey = concatWithAndSign(queryKey, "rpm_to", DateTimeUtil.getServerDate(getInstance().rpmToDate));
        queryKey = concatWithAndSign(queryKey, "by_insurance", getInstance().searchInsuredParty ? "1" : "");
        queryKey = concatWithAndSign(queryKey, "bill_minutes_min", getInstance().ccmFromMin);
        queryKey = concatWithAndSign(queryKey, "bill_minutes_max", getInstance().ccmToMin);
        queryKey = concatWithAndSign(queryKey, "rpm_bill_minutes_min", getInstance().rpmFromMin);
        queryKey = concatWithAndSign(queryKey, "rpm_bill_minutes_max", getInstance().rpmToMin);
        // This filters by the current user's id from AppData, not by a value stored in the model.
        queryKey = concatWithAndSign(queryKey, "ccm_created_by", getInstance().myPatient ? AppData.getUserId() : "");

        queryKey = concatWithAndSign(queryKey, "billable", getInstance().ccmBillingKey);
        queryKey = concatWithAndSign(queryKey, "awv_type_due", getInstance().awvTypeKey);
        queryKey = concatWithAndSign(queryKey, "pending_reviews", getStringValueFromBoolean(getInstance().pendingReview));
        queryKey = concatWithAndSign(queryKey, "pending_approvals", getStringValueFromBoolean(getInstance().pendingApproval));
        queryKey = concatWithAndSign(queryKey, "pending_discussion_with_patients", getStringValueFromBoolean(getInstance().pendingDiscussion));
        queryKey = concatWithAndSign(queryKey, "pending_esigns", getStringValueFromBoolean(getInstance().pendingSign));
        queryKey = concatWithAndSign(queryKey, "patient_has_pending_erx", getStringValueFromBoolean(getInstance().pendingErx));
        queryKey = concatWithAndSign(queryKey, "rpm_pending_acknowledge", getStringValueFromBoolean(getInstance().pendingAcknowledge));


        // Only the first matching organisation name adds its flag; an unrecognised name adds no
        // parameter.
        if (TextUtils.isValidValues(getInstance().orgType)) {
            if (TextUtils.areTwoStrEqIgnore(getInstance().orgType, "Hospice")) {
                queryKey = concatWithAndSign(queryKey, "is_hospice", "1");
            } else if (TextUtils.areTwoStrEqIgnore(getInstance().orgType, "Home Health")) {
                queryKey = concatWithAndSign(queryKey, "is_home_health", "1");
            } else if (TextUtils.areTwoStrEqIgnore(getInstance().orgType, "Homeless")) {
                queryKey = concatWithAndSign(queryKey, "patient_is_homeless_status", "1");
            }
        }

        // Paging is appended last, so every query ends with limit and page.
        queryKey = addPagingParamsInQuery(queryKey);
        return queryKey;
    }

    /**
     * Maps this object's patientStatus to the server code: "active" becomes "1", any other valid
     * text becomes "0", and invalid text gives "".
     */
    private String getPatStatus() {
        String patStatus = "";
        if (TextUtils.isTextValid(patientStatus))
            patStatus = TextUtils.areTwoStringEqual(patientStatus, "active")
                    ? "1" : "0";

        return patStatus;
    }


    /**
     * Appends "&key=value" only when TextUtils.isValidValues accepts both value and key; otherwise
     * it returns prev unchanged. For example, prev "&mrn=42", key "page" and value "1" give
     * "&mrn=42&page=1".
     */
    private static String concatWithAndSign(String prev, String key, String value) {
        String queryKey = "" + prev;
        if (TextUtils.isValidValues(value, key))
            queryKey = queryKey + "&" + key + "=" + value;

        return queryKey;
    }


    /**
     * Builds the filter summary shown to the user, joining labelled entries with ", " in a fixed
     * order. A field that fails its check is skipped, so it returns "" when no field passes. Phone
     * numbers are masked and CCM/RPM statuses read as Enrolled or Not Enrolled, while dates and
     * names appear as entered.
     */
    public String getSearchedInfo() {
        String data = "";
        if (getInstance().searchInsuredParty)
            data = concatStringData(data, "Search by Insured Party");
        if (TextUtils.isValidValues(getInstance().fName))
            data = concatStringData(data, "First Name" + getTileSep() + getInstance().fName);
        if (TextUtils.isValidValues(getInstance().lName))
            data = concatStringData(data, "Last Name" + getTileSep() + getInstance().lName);
        // Gender is shown capitalised on its own, with no label.
        if (TextUtils.isValidValues(getInstance().gender))
            data = concatStringData(data, TextUtils.makeFirstLetterCapital("" + getInstance().gender));
        if (TextUtils.isValidValues(getInstance().dob))
            data = concatStringData(data, "DOB" + getTileSep() + getInstance().dob);
        if (TextUtils.isValidValues(getInstance().mrn))
            data = concatStringData(data, "MRN" + getTileSep() + getInstance().mrn);
        if (TextUtils.isValidValues(getInstance().insurance))
            data = concatStringData(data, "Insurance" + getTileSep() + getInstance().insurance);

        // Providers are listed whenever the object is non-null, using its getProviderName.
        if (getInstance().primaryCareProvider != null)
            data = concatStringData(data, "Primary Care Provider" + getTileSep() + getInstance().primaryCareProvider.getProviderName());
        if (getInstance().renderingProvider != null)
            data = concatStringData(data, "Rendering Provider" + getTileSep() + getInstance().renderingProvider.getProviderName());

        if (TextUtils.isTextValid(getInstance().emailAddress))
            data = concatStringData(data, "Email Address" + getTileSep() + getInstance().emailAddress);
        if (TextUtils.isTextValid(getInstance().address))
            data = concatStringData(data, "Address" + getTileSep() + getInstance().address);
        if (TextUtils.isTextValid(getInstance().contactName))
            data = concatStringData(data, "Contact Name" + getTileSep() + getInstance().contactName);
        if (TextUtils.isTextValid(getInstance().contactType))
            data = concatStringData(data, "Contact Type" + getTileSep() + getInstance().contactType);
        if (TextUtils.isValidValues(getInstance().phoneNo)) {
            data = concatStringData(data, "Phone" + getTileSep() + PhoneNumberMaskUtil.getMaskedText(getInstance().phoneNo));
            // The phone type is added straight onto the phone entry with " - ", so it reads as
            // part of that entry rather than as a new comma-separated item.
            if (TextUtils.isValidValues(getInstance().phoneType))
                data = data + " - " + TextUtils.makeFirstLetterCapital(getInstance().phoneType);
        }
        if (getInstance().referringProvider != null)
            data = concatStringData(data, "Referring Provider" + getTileSep() + getInstance().referringProvider.getProviderName());

        if (TextUtils.isValidValues(getInstance().ccmStatus))
            data = concatStringData(data, "CCM" + getTileSep() + "" + getCcmRpmStatusString(getInstance().ccmStatus));
        if (TextUtils.isValidValues(getInstance().ccmFromDate))
            data = concatStringData(data, "CCM FROM" + getTileSep() + getInstance().ccmFromDate);
        if (TextUtils.isValidValues(getInstance().ccmToDate))
            data = concatStringData(data, "CCM TO" + getTileSep() + getInstance().ccmToDate);
        if (TextUtils.isValidValues(getInstance().ccmFromMin))
            data = concatStringData(data, "CCM From Min" + getTileSep() + getInstance().ccmFromMin);
        if (TextUtils.isValidValues(getInstance().ccmToMin))
            data = concatStringData(data, "CCM To Min" + getTileSep() + getInstance().ccmToMin);

        if (TextUtils.isValidValues(getInstance().rpmStatus))
            data = concatStringData(data, "RPM" + getTileSep() + getCcmRpmStatusString(getInstance().rpmStatus));
        if (TextUtils.isValidValues(getInstance().rpmFromDate))
            data = concatStringData(data, "RPM From" + getTileSep() + getInstance().rpmFromDate);
        if (TextUtils.isValidValues(getInstance().rpmToDate))
            data = concatStringData(data, "RPM To" + getTileSep() + getInstance().rpmToDate);
        if (TextUtils.isValidValues(getInstance().rpmFromMin))
            data = concatStringData(data, "RPM From Min" + getTileSep() + getInstance().rpmFromMin);
        if (TextUtils.isValidValues(getInstance().rpmToMin))
            data = concatStringData(data, "RPM To Min" + getTileSep() + getInstance().rpmToMin);

        // The inactive reason appears only when the status is "inactive" (any case), which is
        // narrower than the not-"active" rule the query uses.
        if (TextUtils.isValidValues(getInstance().patientStatus)) {
            data = concatStringData(data, "Status" + getTileSep() + TextUtils.makeFirstLetterCapital(getInstance().patientStatus));

            if (getInstance().patientStatus.equalsIgnoreCase("inactive"))
                if (TextUtils.isValidValues(getInstance().inactiveReason))
                    data = concatStringData(data, "Inactive Reason" + getTileSep() + TextUtils.makeFirstLetterCapital(getInstance().inactiveReason));
        }
        if (TextUtils.isValidValues(getInstance().orgType)) {
            data = concatStringData(data, "Org" + getTileSep() + "" + TextUtils.makeFirstLetterCapital(getInstance().orgType));
        }

        return data;
    }

    /**
     * Separator between a label and its value: Constants.COLON followed by a space.
     */
    private String getTileSep() {
        return Constants.COLON + " ";
    }

    /**
     * Joins entries with ", ". When prev is empty or invalid, next becomes the whole text, so the
     * first entry has no leading comma; for example, prev "Search by Insured Party" and next
     * "Male" give "Search by Insured Party, Male".
     */
    private String concatStringData(String prev, String next) {
        String data = TextUtils.getValidText(prev);

        if (TextUtils.isValidValues(data)) {
            data = data + ", " + next;
        } else {
            data = next;
        }

        return data;
    }

    /**
     * Only "active" (any case) reads as "Enrolled"; "inactive", "pending" or any other value reads
     * as "Not Enrolled".
     */
    private String getCcmRpmStatusString(String ccmRpmStatus) {
        if (TextUtils.getValidText(ccmRpmStatus).equalsIgnoreCase("active"))
            return "Enrolled";
        else
            return "Not Enrolled";
    }

    /**
     * Presets filters for a dashboard slug, and the checks run in order. A slug in
     * CCM_RELATED_SLUGS takes the first branch, and RPM_RELATED_SLUGS is tried only after the
     * specific inactive-patient, non-CCM, non-RPM and RPM-pending slugs. A recognised slug also
     * turns on isAdvanceSearch, while an empty or unknown key changes only isFirstLoad.
     */
    public void updateModelForFilters(String itemKey) {
        if (TextUtils.isValidValues(itemKey)) {
            if (ListUtil.isContainedItem(AWVTitles.CCM_RELATED_SLUGS, itemKey)) {
                isCCMType = true;
                getInstance().ccmStatus = "active";
                getInstance().isAdvanceSearch = true;
            } else if (itemKey.equalsIgnoreCase(AWVTitles.INACTIVE_PATIENT_SLUG)) {
                isCCMType = true;
                getInstance().patientStatus = "inactive";
                getInstance().isAdvanceSearch = true;
            } else if (itemKey.equalsIgnoreCase(AWVTitles.NON_CCM_SLUG)) {
                isCCMType = true;
                getInstance().ccmStatus = "inactive";
                getInstance().isAdvanceSearch = true;
            } else if (itemKey.equalsIgnoreCase(AWVTitles.NON_RPM_SLUG)) {
                isCCMType = false;
                getInstance().rpmStatus = "inactive";
                getInstance().isAdvanceSearch = true;
            } else if (itemKey.equalsIgnoreCase(AWVTitles.RPM_PENDING_SLUG)) {
                isCCMType = false;
                getInstance().rpmStatus = "pending";
                getInstance().isAdvanceSearch = true;
            } else if (ListUtil.isContainedItem(AWVTitles.RPM_RELATED_SLUGS, itemKey)) {
                isCCMType = false;
                getInstance().rpmStatus = "active";
                getInstance().isAdvanceSearch = true;
            }
        }
        getInstance().isFirstLoad = true;
    }


    /**
     * These status checks read the shared instance and ignore case, so "Active" and "active" both
     * match.
     */
    public boolean isCcmStatusInactive() {
        return TextUtils.getValidText(getInstance().ccmStatus).equalsIgnoreCase("inactive");
    }

    public boolean isCcmStatusActive() {
        return TextUtils.getValidText(getInstance().ccmStatus).equalsIgnoreCase("active");
    }


    public boolean isPatientStatusActive() {
        return TextUtils.getValidText(getInstance().patientStatus).equalsIgnoreCase("active");
    }


    /**
     * Static, and it reads page from the shared instance. On page 3, for example, it appends
     * "&limit=" with HomeFragment.DEFAULT_LIMIT_PAGE and then "&page=3".
     */
    public static String addPagingParamsInQuery(String queryKey) {
        queryKey = concatWithAndSign(queryKey, "limit", "" + HomeFragment.DEFAULT_LIMIT_PAGE);
        queryKey = concatWithAndSign(queryKey, "page", "" + getInstance().page);

        return queryKey;
    }


    /**
     * Copies a dashboard item's preset parameters into this object's fields, the reverse of
     * getSearchUrlQuery's keys. Nothing changes unless obj is non-null and has a valid key and
     * params list. A missing parameter comes back as "", which overwrites any earlier value. A
     * patient_status of "1" becomes "active" and any other valid value "inactive"; myPatient turns
     * true when ccm_created_by has any valid value.
     */
    public void setSearchPreSelectedValues(DashboardItemModel obj) {
        if (obj != null && TextUtils.isTextValid(obj.key) && ListUtil.isValidArrayList(obj.searchParamsList)) {
            patientStatus = getValueFromKey(obj.searchParamsList, "patient_status");
            if (TextUtils.isTextValid(patientStatus))
                patientStatus = TextUtils.areTwoStringEqual(patientStatus, "1") ? "active" : "inactive";
            ccmStatus = getValueFromKey(obj.searchParamsList, "ccm_status");
            ccmFromMin = getValueFromKey(obj.searchParamsList, "bill_minutes_min");
            ccmToMin = getValueFromKey(obj.searchParamsList, "bill_minutes_max");
            rpmFromMin = getValueFromKey(obj.searchParamsList, "rpm_bill_minutes_min");
            rpmToMin = getValueFromKey(obj.searchParamsList, "rpm_bill_minutes_max");
            rpmStatus = getValueFromKey(obj.searchParamsList, "rpm_status");
            awvType = getValueFromKey(obj.searchParamsList, "awv_type_due");
            myPatient = TextUtils.isValidValues(getValueFromKey(obj.searchParamsList, "ccm_created_by"));
            ccmBillingStatus = getValueFromKey(obj.searchParamsList, "billable");
            pendingAcknowledge = TextUtils.getBoolFromStr(getValueFromKey(obj.searchParamsList, "rpm_pending_acknowledge"));
            pendingReview = TextUtils.getBoolFromStr(getValueFromKey(obj.searchParamsList, "pending_reviews"));
            pendingApproval = TextUtils.getBoolFromStr(getValueFromKey(obj.searchParamsList, "pending_approvals"));
            pendingDiscussion = TextUtils.getBoolFromStr(getValueFromKey(obj.searchParamsList, "pending_discussion_with_patients"));
            pendingSign = TextUtils.getBoolFromStr(getValueFromKey(obj.searchParamsList, "pending_esigns"));
            pendingErx = TextUtils.getBoolFromStr(getValueFromKey(obj.searchParamsList, "patient_has_pending_erx"));
        }
    }

    /**
     * Returns the value of the entry whose "key" field equals key, found through
     * DataUtil.getObjByKV, or "" when the list is invalid or no entry matches.
     */
    public String getValueFromKey(ArrayList<DashboardItemModel.ParamsObj> paramsObjs, String key) {
        if (!ListUtil.isValidList(paramsObjs))
            return "";
        DashboardItemModel.ParamsObj obj = (DashboardItemModel.ParamsObj) DataUtil.getObjByKV(paramsObjs, "key", key);
        if (obj != null)
            return TextUtils.getValidText(obj.value);
        return "";
    }

    public ArrayList<LocationData> getLocList() {
        return LocationUtil.getClonedLocationObj(this.locationList);
    }

    /**
     * Builds the location_id value from each location's id through ListUtil.getListByKey;
     * getPidList and getAddedBy do the same for patient pids and provider ids, all for
     * patient-note mode.
     */
    private String getLocIds() {
        return ListUtil.getListByKey(this.locationList, "id");
    }

    private String getPidList() {
        return ListUtil.getListByKey(this.patientList, "pid");
    }

    public ArrayList<?> getProList() {
        return ProviderUtil.getClonedProvider(this.providerList);
    }

    private String getAddedBy() {
        return ListUtil.getListByKey(this.providerList, "id");
    }

    /**
     * Returns the shared list object itself, so callers see the changes addPatList makes later.
     */
    public ArrayList<Patient> getPatList() {
        return getInstance().patientList;
    }

    /**
     * Replaces rather than appends: clearing first keeps repeated calls from piling up patients,
     * and the same list object is kept, so references from getPatList stay current.
     */
    public void addPatList(ArrayList<Patient> patList) {
        getInstance().patientList.clear();
        getInstance().patientList.addAll(PatientUtil.getClonedPatients(patList));
    }

    /**
     * Turns a flag into "1" or "", so a flag that is off reaches concatWithAndSign as an empty
     * value.
     */
    private String getStringValueFromBoolean(boolean data) {
        return data ? "1" : "";
    }

}
