/*
 * Holds the shared constants and mutable static state for the TCM screens, plus helpers that build
 * the list URL, recognise TCM entry-point tags, show save confirmations, serialise contacts to
 * JSON and start the add-contact flow. The non-final statics, such as TCM_ID, complexity and the
 * is* flags, pass values between fragments: TCMListFragment.performEdit writes them before it
 * opens AddTCMFragment. They are process-wide and keep their values until something overwrites
 * them.
 */
package fragments.TCM;

import activities.BaseActivity;
import activities.DocToMeApplication;

import androidx.fragment.app.FragmentActivity;

import fragments.TCM.models.TCMContactModel;
import fragments.TCM.models.TCMSettingsModel;
import fragments.TwilioDialer.OnAddContact;

import interfaces.DialogOptionCallBack;

import java.util.ArrayList;

import models.Patient;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import util.utilities.AppData;
import util.utilities.DateTimeUtil;
import util.utilities.DialogUtil;
import util.utilities.TextUtils;
import util.utilities.Urls;

public class TCMUtil {
    public static final String TCM_HIGH_COMPLEXITY = "TCM High Complexity";
    public static final String HIGH = "high";
    public static final String TCM_MODERATE_COMPLEXITY = "TCM Moderate Complexity";
    public static final String MODERATE = "moderate";


    /**
     * Tags for the screen a flow came from. isFromTCM accepts all of them except TCM_LABS,
     * TCM_MEDICATIONS and TCM_ENTITY.
     */
    public static String PROBLEM_FROM_TCM = "PROBLEM_FROM_TCM", ERX_FROM_TCM = "ERX_FROM_TCM", ENCOUNTER_FROM_TCM = "ENCOUNTER_FROM_TCM",
            TCM_REFERRALS = "referrals", LABS_FROM_TCM = "LABS_FROM_TCM", TCM_LABS = "labs", REFERRALS_FROM_TCM = "REFERRALS_FROM_TCM", DIALER_FROM_TCM = "DIALER_FROM_TCM",
            TCM_MEDICATIONS = "medications", TCM_ENTITY = "tcm", CALENDAR_FROM_TCM = "CALENDAR_FROM_TCM", APPOINTMENT_FROM_TCM = "APPOINTMENT_FROM_TCM",
            FAX_FROM_TCM = "FAX_FROM_TCM";

    //complexity for appointment screen
    public static String complexity = "", complexityMinDateForAppointment = "", complexityMaxDateForAppointment = "";
    public static boolean rescheduleForTcm, showESuperBillOption, savedOverAll, isDetailInfoCall, isMedicationChange, isPatientNeedLab, isPatientNeedReferal, CALL_REFRESH_DATA = true;


    public static String BUNDLE_TCM_MODEL_KEY = "BUNDLE_TCM_MODEL_KEY";

    public static String NO_LABS = "No Labs Associated Yet";
    public static String NO_REFERRALS = "No Referrals Associated Yet";
    public static String NO_CONTACT = "No Contact Info Added Yet";
    public static String NO_MEDICATIONS = "No Medications Associated Yet";
    public static String NO_DIAGNOSIS = "No Discharge Diagnosis Associated Yet";

    /**
     * Callers compare these statuses case-insensitively.
     */
    public static String TCM_STATUS_IN_PROGRESS = "in progress";
    public static String TCM_STATUS_COMPLETED = "completed";
    public static String TCM_STATUS_FROZEN = "frozen";

    public static String TCM_ASSOCIATION_KEY = "TCM_ASSOCIATION_KEY";
    public static String TCM_ID = "";
    public final static String EMPTY_MSG = "No TCM data found.";

    public static String INIT_CONTACT_VIA = "";


    /**
     * Requires a selected patient, because pid is read from it without a check. The URL template
     * is filled with the user token first and the patient id second.
     */
    public static String getTCMListUrl() {
        Patient mSelectedPatient = AppData.getInstance().getSelectedPatient();
        return String.format(Urls.getTCMListUrl(), AppData.getUserToken(), mSelectedPatient.pid);
    }


    /**
     * A null or empty entity gives false. For example "erx_from_tcm" matches ERX_FROM_TCM and
     * gives true, while "labs" (TCM_LABS) gives false.
     */
    public static boolean isFromTCM(String entity) {
        return TextUtils.isValidValues(entity) && (entity.equalsIgnoreCase(TCMUtil.PROBLEM_FROM_TCM) || entity.equalsIgnoreCase(TCMUtil.ERX_FROM_TCM) ||
                entity.equalsIgnoreCase(TCMUtil.LABS_FROM_TCM) || entity.equalsIgnoreCase(TCMUtil.REFERRALS_FROM_TCM) || entity.equalsIgnoreCase(TCMUtil.CALENDAR_FROM_TCM)
                || entity.equalsIgnoreCase(TCMUtil.ENCOUNTER_FROM_TCM) || entity.equalsIgnoreCase(TCMUtil.TCM_REFERRALS) || entity.equalsIgnoreCase(TCMUtil.APPOINTMENT_FROM_TCM)
                || entity.equalsIgnoreCase(TCMUtil.FAX_FROM_TCM) || entity.equalsIgnoreCase(TCMUtil.DIALER_FROM_TCM));
    }

    /**
     * For example a message of "contact" produces "Are you sure, you want to save contact?".
     */
    public static void showConfirmationDialog(FragmentActivity mActivity, String message, DialogOptionCallBack callBack) {
        String defaultMsg = String.format("Are you sure, you want to save %s?", message);

        DialogUtil.showConformationDialog(mActivity, DialogUtil.CONFIRM, defaultMsg, callBack);
    }

    /**
     * Produces one JSON object per contact, in list order; an empty list gives an empty array.
     */
    public static JSONArray getContactsArrayForPost(ArrayList<TCMContactModel> mTcmContactsArray) throws JSONException {
        JSONArray mContactsArray = new JSONArray();

        for (TCMContactModel mContact : mTcmContactsArray) {
            JSONObject contactObject;
            contactObject = getContactsForPost(mContact);
            mContactsArray.put(contactObject);
        }
        return mContactsArray;
    }

    /**
     * With org.json, putting a null value removes that key, so fields the contact lacks are left
     * out of the posted object.
     */
    public static JSONObject getContactsForPost(TCMContactModel contactItem) throws JSONException {
        JSONObject contactObject = new JSONObject();

        contactObject
                .put("contact_date", contactItem.contactDate)
                .put("contact_by_title", contactItem.contactByTitle)
                .put("contact_by", contactItem.contactById)
                .put("contact_method", contactItem.contactMethod)
                .put("comments", contactItem.contactComments)
                .put("status", contactItem.contactStatus);

        return contactObject;
    }

    /**
     * Prefills a contact with the current user's name and id and today's date. The contact method
     * is looked up from the title through the TCM settings, and if it cannot be resolved the
     * method stays unset.
     */
    private static TCMContactModel getContactObject(String title) {
        TCMContactModel mTcm = new TCMContactModel();
        mTcm.contactByTitle = DocToMeApplication.prefs.getUserName();
        mTcm.contactById = AppData.getUserId();
        mTcm.contactDate = DateTimeUtil.getCurrentDate(false);

        TCMSettingsModel.ContactMethod contactMethod = TCMSettingsModel.getInstance().getContactMethodSlugFromName(title);
        if (contactMethod != null)
            mTcm.contactMethod = contactMethod.optionId;
        return mTcm;
    }

    /**
     * Does nothing unless both the activity and the callback are non-null. The callback receives
     * the same model instance that the add-contact screen is opened with, and it receives it
     * before the screen is opened.
     */
    public static void invokeAddTcmContact(FragmentActivity mActivity, OnAddContact onAddContactCallBack, String title) {
        if (mActivity != null && onAddContactCallBack != null) {
            TCMContactModel model = getContactObject(title);
            onAddContactCallBack.contactAdded(model);
            BaseActivity.replaceFragmentByTag(mActivity, AddTCMContactFragment.getInstance(model));
        }
    }
}
