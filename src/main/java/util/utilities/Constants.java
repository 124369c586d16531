/*
 * Holds app-wide string, numeric and array constants, plus two accessors into GeneralModel's
 * current response. The nested TAG class derives fragment tags from the fragments' class names, so
 * renaming or moving a fragment class changes its tag with it. isDataServiceCalled is the only
 * mutable field: a global flag shared by every reader and writer.
 */
package util.utilities;

import communication.fragments.VideoChatFragment;
import fragments.AWV.wizard.fragments.AWVWizardPagerFragment;
import fragments.CCM.CCMQuestionnaireFragment;
import fragments.CCM.CCMSummaryPagerFragment;
import fragments.CCM.EnrollmentWizard.EnrollmentWizardPagerFragment;
import fragments.CCM.PlanWizard.fragments.CCMWizardPagerFragment;
import fragments.FeedOrders.AddOrderFragment;
import fragments.HnP.HnpFragment;
import fragments.HomeFragment;
import fragments.Notes.NoteListFragment;
import fragments.Notes.PreviewNoteFragment;
import fragments.Patients.PatientPagerFragment;
import fragments.RemoteMonitoring.rpmDashboard.RPMParentPagerFragment;
import fragments.Settings.UpdatePasswordDialogFragment;
import fragments.Settings.UpdatePinDialogFragment;
import fragments.eRx.ImportMedicationFromDictation.ImportedMedListFragment;
import fragments.eRx.InteractionDialogFragment;
import fragments.eRx.RefillRequestListFragment;
import fragments.eRx.RxChParentFragment;
import fragments.eRx.SearchERXMedicationFragment;
import fragments.eRx.TransmissionErrorDialogFragment;
import models.GeneralModel;

/**
 * Shared separators, formats, masks, messages, broadcast actions and fragment tags. Fragment tags
 * are the class names the fragments are pushed under (BaseActivity.replaceFragmentByTag).
 */
public class Constants {

    /**
     * Separators for joining text; SEPARATOR and COMMA_SPACE hold the same value.
     */
    public static final String COLON = ":";
    public static final String COLON_SPACE = ": ";
    public static final String COMMA = ",";
    public static final String COMMA_SPACE = ", ";
    public static final String SEMI_COLON = ";";
    public static final String NEW_LINE = "\n";
    public static final String TWO_LINE = "\n\n";
    public static final String SEPARATOR = ", ";
    public static final String DIVIDER = " | ";
    public static final String LABEL_SEPARATOR = "##";

    public static final String AM = "am";
    public static final String PM = "pm";
    public static final String C_AM = "AM";
    public static final String C_PM = "PM";
    /**
     * EMPTY_TIME fits the HH:mm:ss pattern of TIME_FORMAT_SERVER_WO_SPACE, and
     * DEFAULT_SERVER_EMPTY_DATE is an all-zero date in year-month-day order.
     */
    public static final String EMPTY_TIME = "00:00:00";
    public static final String TIME_FORMAT_SERVER_WO_SPACE = "HH:mm:ss";
    public static final String DEFAULT_SERVER_EMPTY_DATE = "0000-00-00";
    /**
     * Indexed 0 to 11, so a one-based month number needs one subtracted first; for example, month
     * 3 is MONTHS_SHORT[2], Mar.
     */
    public static final String[] MONTHS_SHORT = {"Jan", "Feb", "Mar", "Apr", "May", "Jun", "Jul", "Aug", "Sep", "Oct", "Nov", "Dec"};

    /**
     * The bracketed groups give digit counts: PHONE_MASK has 3, 3 and 4 for ten digits, SSN_MASK
     * has 3, 2 and 4 for nine, and CREDIT_CARD_NUMBER_MASK has four groups of 4 for sixteen.
     */
    public static final String PHONE_MASK = "([000]) [000]-[0000]";
    public static final String SSN_MASK = "[000]-[00]-[0000]";
    public static final String ZIP_CODE_MASK = "[00000]-[0000]";
    public static final String NDC_MASK = "[00000]-[000]-[00]";
    public static final String DATE_MASK = "[00]/[00]/[0000]";
    public static final String CREDIT_CARD_EXPIRY_MASK = "[00]/[00]";
    public static final String CREDIT_CARD_NUMBER_MASK = "[0000] [0000] [0000] [0000]";

    /**
     * These two limits differ by one letter: COMMENTS_LENGTH is 1000 and COMMENTS_LENGTHS is 5000,
     * so the right one must be picked by name.
     */
    public static final int COMMENTS_LENGTH = 1000;
    public static final int COMMENTS_LENGTHS = 5000;
    public static final float SPIN_SPEED = 1.5f;
    public static final float DIM_AMOUNT = 0.3f;
    public static final float DEFAULT_PROGRESS_POS = 15f;
    /**
     * STATUS_OK is an int equal to the HTTP success status 200; DEFAULT_CURRENCY is a zero amount
     * written with two decimals.
     */
    public static final int STATUS_OK = 200;
    public static final String DEFAULT_CURRENCY = "0.00";

    /**
     * Plain message texts with no placeholders, so they are shown as they stand rather than
     * formatted.
     */
    public static final String GENERAL_ERROR = "Something went wrong. Please try again.";
    public static final String CANCEL_MSG = "Are you sure you want to cancel?";
    public static final String SAVE_MSG = "Are you sure you want to save?";
    public static final String DUPLICATE_MSG = "Already added.";
    public static final String INFO_DIALOG_MSG = "Please allow the app to display over other apps.";
    public static final String GO_TO_INSURANCES = "Go to Insurances";
    public static final String PRINTED_BY = "Printed By";
    public static final String PRINT_ON = "Printed On";
    public static final String SENT = "Sent";
    public static final String RECEIVED = "Received";
    public static final String MOBILE = "Mobile";
    public static final String HOME = "Home";
    public static final String WORK = "Work";
    public static final String DRFIRST_LOGICAL_ACCESS_CONTROL = "Logical Access Control";
    public static final String PRESCRIBER_DASHBOARD = "Prescriber Dashboard";

    /**
     * Presence states in lower case; comparing against them is case-sensitive unless the caller
     * ignores case.
     */
    public static final String ONLINE = "online";
    public static final String OFFLINE = "offline";
    public static final String IDLE = "idle";

    /**
     * IMAGE and FILE_TYPE_IMAGE hold the same value, so either matches the same input.
     */
    public static final String IMAGE = "image";
    public static final String PDF = "pdf";
    public static final String OCT_STREAM = "octet-stream";
    public static final String FILE_TYPE_DOCUMENT = "document";
    public static final String FILE_TYPE_IMAGE = "image";

    /**
     * Both start with an ampersand and end with an equals sign. They fit after a query string that
     * already has a parameter, with the value written straight after.
     */
    public static final String ENCOUNTER_PARAM = "&encounter=";
    public static final String NOTE_LISTING_PARAM = "&note_listing=";
    public static final String ROLE = "role";
    public static final String Fax_Key = "fax";
    /**
     * These codes are strings, so they compare with equals against string fields, not numerically.
     */
    public static final String NEGATIVE_CODE = "-1";
    public static final String NOTIFICATION_STATUS_READ = "0";
    public static final String LOGGED_IN_EXTRA = "logged_in_extra";
    public static final String BILLING_TIMER_START = "billing_timer_start";

    /**
     * Broadcast action strings; a sender and a receiver must use the same constant for an intent
     * to match.
     */
    public static final String UPDATE_PRACTICE_ACTION = "update_practice_action";
    public static final String UPDATE_LOCATION_ACTION = "update_location_action";
    public static final String UPDATE_NOTE_PREVIEW = "update_note_preview";
    public static final String APP_UNLOCK_ENC_ACTION = "app_unlock_enc_action";
    public static final String APP_TELE_MED_ACTION = "app_tele_med_action";
    public static final String APP_TELE_MED_POOL_ACTION = "app_tele_med_pool_action";
    public static final String APP_TELE_MED_UPDATE_ACTION = "app_tele_med_update_action";
    public static final String APP_VOICE_COMMAND_ACTION = "app_voice_command_action";
    public static final String APP_PROFILE_UPDATE_ACTION = "app_profile_update_action";
    public static final String EPCS_ALLOW_ACTION = "epcs_allow_action";
    public static final String EPCS_NOT_ALLOWED_ACTION = "epcs_not_allowed_action";

    /**
     * Index 2 is the open status: only an order at that status can be accepted.
     */
    public static final String[] ORDER_STATUS_LIST = {"Given", "Refused", "Pending", "Held"};
    /**
     * Options are read by index; for example, index 1 of mSimpleOptionList is No and index 2 of
     * mReasonOptionList is Stretcher.
     */
    public static final String[] mPregnancyOptionList = {"Yes", "No", "Unknown"};
    public static final String[] mReasonOptionList = {"Ambulatory", "Wheelchair", "Stretcher"};
    public static final String[] mSimpleOptionList = {"Yes", "No"};

    /**
     * Set once the one-time meta data has been loaded; the models clear it when they are reset.
     */
    public static boolean isDataServiceCalled = false;

    public static String getGeneralMsg() {
        // Reads the GeneralModel singleton anew on each call, so the result follows any change to
        // its response field. A null response field raises a NullPointerException.
        return GeneralModel.getInstance().response.message;
    }

    public static String getGeneralCode() {
        return GeneralModel.getInstance().response.code;
    }

    public static class TAG {
        /**
         * Each tag is the fully qualified name from Class.getName, so two distinct classes never
         * share a tag.
         */
        public static final String FRAGMENT_HOME = HomeFragment.class.getName();
        public static final String FRAGMENT_PATIENT_PAGER = PatientPagerFragment.class.getName();
        public static final String FRAGMENT_SUMMARY_PAGER = CCMSummaryPagerFragment.class.getName();
        public static final String FRAGMENT_PLAN_PAGER = CCMWizardPagerFragment.class.getName();
        public static final String FRAGMENT_ENROLLMENT_WIZARD = EnrollmentWizardPagerFragment.class.getName();
        public static final String FRAGMENT_CCM_QUESTIONNAIRE = CCMQuestionnaireFragment.class.getName();
        public static final String FRAGMENT_AWV_PAGER = AWVWizardPagerFragment.class.getName();
        public static final String FRAGMENT_RPM_PAGER = RPMParentPagerFragment.class.getName();
        public static final String FRAGMENT_HNP = HnpFragment.class.getName();
        public static final String FRAGMENT_IMPORT_MED = ImportedMedListFragment.class.getName();
        public static final String FRAGMENT_ADD_ORDER = AddOrderFragment.class.getName();
        public static final String FRAGMENT_PREVIEW_NOTE = PreviewNoteFragment.class.getName();
        public static final String FRAGMENT_PROGRESS_NOTE_LIST = NoteListFragment.class.getName();
        public static final String FRAGMENT_VIDEO_CHAT = VideoChatFragment.class.getName();
        public static final String FRAGMENT_UPDATE_PASSWORD = UpdatePasswordDialogFragment.class.getName();
        public static final String FRAGMENT_DIALOG_UPDATE_PIN = UpdatePinDialogFragment.class.getName();
        public static final String RX_REFILL_LIST_FRAGMENT = RefillRequestListFragment.class.getName();
        public static final String RX_CHANGE_LIST_FRAGMENT = RxChParentFragment.class.getName();
        public static final String SEARCH_ERX_FRAGMENT = SearchERXMedicationFragment.class.getName();
        public static final String INTERACT_DIALOG = InteractionDialogFragment.class.getName();
        public static final String TRANSMISSION_ALERT = TransmissionErrorDialogFragment.class.getName();
    }
}
