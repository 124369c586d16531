/*
 * Gathers remote-monitoring helpers and state shared across screens through static fields. The
 * state includes string tags that mark where navigation came from, JSON keys for device
 * autocomplete, and mutable flags and lists. The guid checks compare a caller's tag against fixed
 * sets of those tags, ignoring case. The step helpers append to and mark entries in the wizard's
 * visitedSteps list, so a step must be added before it can be marked. The other helpers build a
 * device JSON array for posting, parse autocomplete suggestions, join problem ids and pick a
 * severity text color.
 */
package fragments.RemoteMonitoring.util;

import com.stepstone.stepper.VisitStep;
import com.stepstone.stepper.WizardRPMDataModel;

import fragments.CCM.problems.models.ProblemData;
import fragments.RemoteMonitoring.devices.model.RPMUserDevices;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import util.utilities.CCMUtils;
import util.utilities.GsonUtil;
import util.utilities.Logger;
import util.utilities.NavigationDirections;
import util.utilities.PagerUtil.PagerPageChangeListener;
import util.utilities.TextUtils;
import util.utilities.autoCompleteTextUtil.AutoCompleteObject;
import util.utilities.listAdapterUtil.ListUtil;

public class RPMUtil {

    /**
     * Navigation tags compared by isFromRpm and isFromRpmEnrollment; they are not final, so
     * reassigning one anywhere changes what those checks accept.
     */
    public static String
            APPOINTMENT_FROM_RPM = "APPOINTMENT_FROM_RPM",
            TRACKERS_FROM_RPM = "TRACKERS_FROM_RPM",
            CALENDAR_FROM_RPM = "CALENDAR_FROM_RPM",
            ENROLL_PATIENT = "Enroll Patient",
            RPM_TYPE = "rpm",
            RPM_MAIN_SUMMARY = "RPMMainSummary",
            RPM_SUMMARY_ALLERGY = "RPMSummaryToAllergy",
            RPM_SUMMARY_GLOBAL_SUPPORT = "RPMSummaryToSupport",
            RPM_SUMMARY_GLOBAL_TRACKERS = "RPMSummaryToGlobalTrackers",
            RPM_SUMMARY_BILLING = "RPMSummaryToBilling",
            RPM_SUMMARY_GLOBAL_DEVICES = "RPMSummaryToGlobalDevices",
            RPM_SUMMARY_CARESTREAM = "RPMSummaryToCareStream",
            RPM_SUMMARY_PROB = "RPMSummaryToProblem",
            RPM_SUMMARY_DOCUMENTS = "RPMSummaryToDocuments",
            RPM_SUMMARY_ENTER_PATIENT_DATA = "RPMSummaryEnterPatientData",
            RPM_SUMMARY_PROCEDURES = "RPMSummaryToProcedures",
            RPM_SUMMARY_TIMER = "RPMSummaryToTimer",
            IS_CCM_VALUE = "",
            IS_RPM_VALUE = "",
            ADD_PATIENT_DATA_TITLE = "Enter Patient Data",
            NO_RECORD_FOUND = "no record found";
    public static final String ASSOCIATED_PROBS_LIST = "RPMSummaryAssociatedProbs"
            , KEY_RPM_SORT_PROBS = "sortProbsList"
            , KEY_BILL_HEADER_OBJ = "billHeaderObject";

    public static String RPM_TRACKER_TENURE = "",
            RPM_CPTCODE_99453 = "99453",
            RPM_CPTCODE_99454 = "99454",
            RPM_CPTCODE_99457 = "99457",
            RPM_CPTCODE_99458 = "99458";

    /**
     * Keys read from each autocomplete object in getSuggestionList; AUTOCOMPLETE_UDI_NEW and
     * AUTOCOMPLETE_DI are optional there, while the device name, brand, description, company and
     * version keys must be present.
     */
    public static String
            AUTOCOMPLETE_UDI_NEW = "udi",
            AUTOCOMPLETE_UDI = "udi_di",
            AUTOCOMPLETE_DI = "di",
            AUTOCOMPLETE_DEVICE_NAME = "device_name",
            AUTOCOMPLETE_BRAND_NAME = "brand_name",
            AUTOCOMPLETE_COMPANY_NAME = "company_name",
            AUTOCOMPLETE_VERSION_NUMBER = "version_number",
            AUTOCOMPLETE_DESC = "description",
            AUTOCOMPLETE_IMPLANT_FLAG = "implant_flag",
            AUTOCOMPLETE_DEVICE_HCTP = "device_hctp",
            AUTOCOMPLETE_PUBLIC_KEY = "public_key",
            AUTOCOMPLETE_MRI_SAFETY = "mri_safety",
            AUTOCOMPLETE_NRL_LABELED = "nrl_labeled",
            ERX_FROM_RPM_PAGER = "ERX_FROM_RPM_PAGER",
            HC_FROM_RPM_PAGER = "HC_FROM_RPM_PAGER";

    public static ArrayList<String> mSelectedIds = new ArrayList<>();
    public static String encounterDate = "", providerName = "";
    public static boolean RPM_TO_TIMER, RPM_ENROLL_APPT_CHECKED_IN, directlyToSummary, FROM_GEN_BILL_BT = false;

    public static ArrayList<PagerPageChangeListener> sPagerPageChangeListenerList;
    /**
     * Created eagerly when the class loads, so getInstance never returns null.
     */
    private static RPMUtil instance = new RPMUtil();

    public static RPMUtil getInstance() {
        return instance;
    }

    /**
     * Enum overload: true only for RPM_ENROLLMENT, and a null direction gives false.
     */
    public static boolean isFromRpmEnrollment(NavigationDirections direction) {
        return (direction != null && direction == NavigationDirections.RPM_ENROLLMENT);
    }

    /**
     * True when guid matches, ignoring case, any of the summary tags, the calendar or appointment
     * tag, or TRACKERS_FROM_RPM; a guid that TextUtils rejects gives false before any comparison.
     */
    public static boolean isFromRpm(String guid) {
        return (TextUtils.isValidValues(guid) && (guid.equalsIgnoreCase(CALENDAR_FROM_RPM) ||
                guid.equalsIgnoreCase(APPOINTMENT_FROM_RPM) ||
                guid.equalsIgnoreCase(RPM_SUMMARY_ALLERGY) ||
                guid.equalsIgnoreCase(RPM_SUMMARY_GLOBAL_SUPPORT) ||
                guid.equalsIgnoreCase(RPM_SUMMARY_GLOBAL_TRACKERS) ||
                guid.equalsIgnoreCase(RPM_SUMMARY_BILLING) ||
                guid.equalsIgnoreCase(RPM_SUMMARY_GLOBAL_DEVICES) ||
                guid.equalsIgnoreCase(RPM_SUMMARY_CARESTREAM) ||
                guid.equalsIgnoreCase(RPM_SUMMARY_PROB) ||
                guid.equalsIgnoreCase(RPM_SUMMARY_DOCUMENTS) ||
                guid.equalsIgnoreCase(RPM_SUMMARY_ENTER_PATIENT_DATA) ||
                guid.equalsIgnoreCase(RPM_SUMMARY_PROCEDURES) ||
                guid.equalsIgnoreCase(RPM_SUMMARY_TIMER) ||
                guid.equalsIgnoreCase(RPM_MAIN_SUMMARY) || guid.equalsIgnoreCase(TRACKERS_FROM_RPM)));
    }

    /**
     * Narrower than isFromRpm: accepts only the calendar and appointment tags plus
     * HC_FROM_RPM_ENROLL_WIZARD from CCMUtils.
     */
    public static boolean isFromRpmEnrollment(String guid) {
        return (TextUtils.isValidValues(guid) && (guid.equalsIgnoreCase(CALENDAR_FROM_RPM) ||
                guid.equalsIgnoreCase(CCMUtils.HC_FROM_RPM_ENROLL_WIZARD) ||
                guid.equalsIgnoreCase(APPOINTMENT_FROM_RPM)));
    }

    /**
     * Appends a step with recordAdded "0" to the shared wizard model; nothing prevents the same
     * title from being added twice.
     */
    public void addNextTile(String stepTitle) {
        VisitStep visitStep = new VisitStep();
        visitStep.stepTitle = stepTitle;
        visitStep.recordAdded = "0";
        WizardRPMDataModel.getInstance().visitedSteps.add(visitStep);
    }

    /**
     * Sets recordAdded to "1" on every visited step whose title matches ignoring case, so all
     * duplicates are marked; a title never passed to addNextTile changes nothing.
     */
    public void updateRPMStep(String stepTitle) {
        for (VisitStep visitStep : WizardRPMDataModel.getInstance().visitedSteps) {
            if (visitStep.stepTitle.equalsIgnoreCase(stepTitle)) {
                visitStep.recordAdded = "1";
            }
        }
    }

    /**
     * Keeps only devices that are selected and whose isSupplied is "0" or "1". For example, of
     * three selected devices supplied "1", "0" and "2", two are posted. isSupplied is read only
     * for selected devices and must be non-null for them.
     */
    public static JSONArray getDevicesArrayForPost(ArrayList<RPMUserDevices.UserDevices> userDevicesArrayList) throws JSONException {
        JSONArray jsonDevicesArray = new JSONArray();
        for (RPMUserDevices.UserDevices userDevices : userDevicesArrayList) {
            if (userDevices.isSelected && (userDevices.isSupplied.equalsIgnoreCase("0") || userDevices.isSupplied.equalsIgnoreCase("1"))) {
                jsonDevicesArray.put(getDevicesForPost(userDevices));
            }
        }
        return jsonDevicesArray;
    }

    /**
     * Maps each device field to a fixed JSON key; getDevicesArrayForPost adds one such object per
     * qualifying device.
     */
    public static JSONObject getDevicesForPost(RPMUserDevices.UserDevices deviceItem) throws JSONException {
        return new JSONObject()
                .put("device_for_measure", deviceItem.deviceForMeasure)
                .put("is_supplied", deviceItem.isSupplied)
                .put("linked_device_id", deviceItem.linkedDeviceID)
                .put("linked_device_name", deviceItem.linkedDeviceName)
                .put("di", deviceItem.di)
                .put("device_name", deviceItem.deviceName)
                .put("is_implantable", deviceItem.isImplantable)
                .put("comments", deviceItem.comments);
    }

    /**
     * Parses the data array from response into suggestions in the order they arrive. Any missing
     * required key or parse error is logged and ends the loop. The result then holds only the
     * items read before the failure, and it is empty if the data array itself cannot be read.
     */
    public static ArrayList<AutoCompleteObject> getSuggestionList(String response) {
        ArrayList<AutoCompleteObject> suggestionList = new ArrayList<>();
        try {
            JSONArray jsonDataArray = GsonUtil.getData(response);
            for (int counter = 0; counter < jsonDataArray.length(); counter++) {
                JSONObject jsonObject = jsonDataArray.getJSONObject(counter);
                AutoCompleteObject currentObject =AutoCompleteObject.getAutoCompleteObj();
                currentObject.name = jsonObject.getString(AUTOCOMPLETE_DEVICE_NAME);
                if(jsonObject.has(AUTOCOMPLETE_UDI_NEW)){
                    currentObject.id = jsonObject.getString(AUTOCOMPLETE_UDI_NEW);
                }
                if(jsonObject.has(AUTOCOMPLETE_DI)){
                    currentObject.di = jsonObject.getString(AUTOCOMPLETE_DI);
                }
                currentObject.brandName = jsonObject.getString(AUTOCOMPLETE_BRAND_NAME);
                currentObject.description = jsonObject.getString(AUTOCOMPLETE_DESC);
                currentObject.companyName = jsonObject.getString(AUTOCOMPLETE_COMPANY_NAME);
                currentObject.versionNo = jsonObject.getString(AUTOCOMPLETE_VERSION_NUMBER);
                // Only a value equal to the string "N" counts as not implantable and is stored as
                // "0"; any other value, such as "Y", is stored as "1".
                boolean isImplantable = jsonObject.get(AUTOCOMPLETE_IMPLANT_FLAG).equals("N");
                currentObject.isImplantable = isImplantable ? "0" : "1";
                suggestionList.add(currentObject);
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
        return suggestionList;
    }

    /**
     * Joins the "id" values of the problems through ListUtil.getListByKey and returns an empty
     * string for an invalid list; the shared mSelectedIds is cleared in both cases.
     */
    public static String getSelectedProbIds(ArrayList<ProblemData> mAssociatedProblems) {
        mSelectedIds.clear();
        if (ListUtil.isValidList(mAssociatedProblems)) {
            return ListUtil.getListByKey(mAssociatedProblems, "id");
        } else return "";
    }

    /**
     * Maps a non-null severity title, ignoring case, to a hex color string. The unspecified and
     * severe titles share one color, the moderate title has its own, and the two mild titles share
     * another. Any other title gets the fallback color.
     */
    public static String getSeverityTextColor(String title) {
        String textColor;
        if (title.equalsIgnoreCase("Unspecified Severity") || title.equalsIgnoreCase("Severe Persistent")) {
            textColor = "#FF2700";
        } else if (title.equalsIgnoreCase("Moderate Persistent")) {
            textColor = "#FF6600";
        } else if (title.equalsIgnoreCase("Mild Persistent") || title.equalsIgnoreCase("Mild Intermittent")) {
            textColor = "#009900";
        } else textColor = "#707070";
        return textColor;
    }
}
