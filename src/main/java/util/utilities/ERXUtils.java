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
import activities.DocToMeApplication;
import android.app.AlertDialog;
import android.text.Editable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import com.androidquery.AQuery;
import com.androidquery.util.AQUtility;
import fragments.eRx.ImportMedicationFromDictation.models.ParsedMedicationModel;
import fragments.eRx.MedUtil;
import fragments.eRx.models.DispenseUnitModel;
import fragments.eRx.models.DoseSpotRegisterModel;
import fragments.eRx.models.ERXMedicationModel;
import fragments.eRx.models.ERXPayerModel;
import fragments.eRx.models.ERXSection;
import fragments.eRx.models.RxSigRequested;
import fragments.encounter.EncounterUtil;
import java.util.concurrent.atomic.AtomicReference;
import listener.inputField.InputTextWatcher;
import models.Patient;
import org.json.JSONObject;
import org.evsarix.carecinch.R;
import util.utilities.listAdapterUtil.ListItemUtil;
import util.utilities.navDrawer.NavListDividerItemDecoration;
import util.utilities.spinnerUtil.MaterialSpinner;
import util.utilities.spinnerUtil.SpinnerUtil;
import activities.BaseActivity;
import activities.MainActivity;
import fragments.ACL.GlobalACLModel;
import fragments.CCM.Interventions.education.RecommendedFragment;
import fragments.eRx.AddERXBulkOrderReorder;
import fragments.eRx.DrugRestrictionDialogFragment;
import fragments.eRx.PrescriptionLogDialogFragment;
import fragments.eRx.adapters.ERXListAdapter;
import fragments.eRx.models.AddErxViewsModel;
import fragments.eRx.models.DoseCalculationResponseModel;
import fragments.eRx.models.DoseCalculatorModel;
import fragments.eRx.models.DrugRestrictionModel;
import fragments.eRx.models.MedicineStrengthModel;
import fragments.eRx.models.PrescriptionLogModel;
import fragments.eRx.models.SigBreakdownModel;
import models.GeneralModel;
import org.json.JSONArray;
import org.json.JSONException;
import services.ERXService;
import util.utilities.enumUtil.DoseCalculatorEnum;
import util.utilities.progressDialog.ServiceProgressDialog;
import util.utilities.volley.ServiceUtil;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import androidx.fragment.app.FragmentManager;
import fragments.eRx.ImportMedicationFromDictation.models.MedicationOrderModel;
import fragments.eRx.RefillRequestListFragment;
import fragments.eRx.TransmissionErrorDialogFragment;
import fragments.eRx.models.DenyRefillReqModel;
import fragments.eRx.models.ERXMedFCancelResponse;
import fragments.eRx.models.ErxVitalsData;
import fragments.eRx.models.MedInteractionListModel;
import fragments.eRx.models.PharmacyModel;
import fragments.eRx.models.PrescriberDashboardModel;
import fragments.eRx.models.RefillReqSearchModel;
import fragments.eRx.models.ReplyToRxChReqModel;
import fragments.eRx.models.ReportedMedicineModel;
import fragments.eRx.models.RxCanResModel;
import fragments.eRx.models.RxFillResModel;
import fragments.eRx.models.RxPatient;
import fragments.eRx.models.RxPharmacy;
import fragments.eRx.models.RxSigModel;
import fragments.eRx.models.SendPrescriptionModel;
import models.MedicationFormList;
import util.ConversionUtil;
import fragments.AWV.dashboard.AWVDashboardFragment;
import fragments.eRx.EpcsAgreementDialogFragment;
import fragments.eRx.models.ERXMedDetailModel;
import fragments.eRx.models.EpcsAgreementModel;
import fragments.eRx.models.PrescriptionPatient;
import fragments.eRx.models.PrescriptionPharmacy;
import fragments.eRx.models.RxProvider;
import models.PatientPharmacy;
import models.PatientPharmacyModel;
import models.Provider;
import models.State;
import util.utilities.autoCompleteTextUtil.AutoCompleteObject;
import util.utilities.enumUtil.RxChEnum;
import com.google.gson.Gson;
import fragments.Allergies.models.AllergyInteractions;
import fragments.eRx.InterAlertListDialogFragment;
import fragments.eRx.MedProviderDetailDialogFragment;
import fragments.eRx.PharmacyErrorDialogFragment;
import fragments.eRx.PresPharmacyDetailDialogFragment;
import fragments.eRx.models.ErxDirectModel;
import fragments.eRx.models.ErxFavouriteListModel;
import fragments.eRx.models.FormularyCoverageModel;
import fragments.eRx.models.InteractionDirectModel;
import fragments.eRx.models.MedProvider;
import fragments.eRx.models.MedicationInteraction;
import fragments.eRx.models.Strength;
import models.PatientSummaryModel;
import pusher.PusherUtil;
import util.utilities.enumUtil.InteractSourceEnum;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.Switch;
import fragments.eRx.AddERXMedicationFragment;
import fragments.eRx.DoseCalculatorPagerFragment;
import fragments.eRx.PharmacyPagerFragment;
import util.utilities.autoCompleteTextUtil.AutoCompleteUtil;
import util.utilities.keyboard.KeyBoardUtil;
import android.text.InputFilter;
import android.util.TypedValue;
import android.widget.ImageView;
import util.utilities.spinnerUtil.SpinnerAdapter;
import util.utilities.spinnerUtil.SpinnerCrossClickListener;
import androidx.core.content.ContextCompat;
import fragments.AWV.AWVUtil;
import fragments.CCM.CCMUtil;
import fragments.CCM.goal.GoalUtil;
import fragments.Referral.ReferralUtil;
import fragments.TCM.TCMUtil;
import fragments.TCM.models.DischargeInfoModel;
import fragments.eRx.models.MedicationOptionModel.MedicationOption;
import util.utilities.spinnerUtil.SpinnerItem;
import androidx.fragment.app.Fragment;
import android.os.AsyncTask;
import android.view.WindowManager;
import fragments.eRx.SearchERXMedicationFragment;
import fragments.eRx.models.MostUsedSigModel;

/**
 * Constants holding user-facing messages, labels, directions, status values, and validation
 * patterns used across the prescription workflows.
 */
public class ERXUtils {

	// Required Field Error Messages
	public static final String ERROR = "Error";
	/**
	 * Every public static final field here with a literal value is a compile-time constant, so
	 * javac copies the value into the classes that use it. After changing one, recompile those
	 * classes too.
	 */
	public static final String EMPTY_MEDICATION_MSG = "Please provide Medication Name";
	public static final String EMPTY_DRUG_MSG = "Please select medication";
	public static final String SELECT_MEDICINE_MSG = "Please select Medicine";
	public static final String PROVIDER_ERROR_MSG = "Specify a Provider for this Prescription";
	/**
	 * The 10 here matches the digit count in NPI_REGREX, so change both together.
	 */
	public static final String NPI_ERROR_MSG = "NPI must be 10 digits.";
	public static final String TAXONOMY_ERROR_MSG = "NUCC taxonomy code must be 10 alphanumeric characters, followed by 'X' or 'x'.";
	public static final String PHONE_ERROR_MSG = "Phone must be 10 digits.";
	public static final String ALPHA_NUMERIC_ERROR_MSG = "Special characters are not allowed.";
	public static final String EMPTY_DATE_MSG = "Please select date";
	public static final String QUANTITY_VALUE_MSG = "Quantity value can't be zero.";
	public static final String REFILL_MSG = "Please provide Refill";
	public static final String MAX_REFILL_MSG = "Upto 5 Refills Allowed";
	public static final String COMPLETED_ON_DATE_MSG = "Completed on Date is mandatory.";
	public static final String SELECT_STRENGTH = "Please select Strength";
	public static final String SELECT_QUANTITY_MSG = "Please select Quantity";
	public static final String DRUG_SCHEDULE_MSG = "Please select Drug Schedule";
	public static final String DRUG_TYPE_MSG = "Please select Drug Type";
	public static final String DOSAGE_UNIT_MSG = "Please select Dosage Unit";
	public static final String FREQUENCY_MSG = "Please select Frequency";
	public static final String DISPENSE_MSG = "Please provide Dispense";
	public static final String DISPENSE_UNIT_MSG = "Please select Dispense Unit";
	public static final String INSTRUCTIONS_MSG = "Please select Instructions";
	public static final String MORE_INFORMATION = "More Information";
	public static final String SELF_REPORTED_KEY = "self_reported";
	/**
	 * The \n splits the message into a statement line and a question line.
	 */
	public static final String EMPTY_WEIGHT_MSG = "It is recommended to share Weight observation for patients 18 years or younger.\nAre you sure you want to proceed without adding weight observation?";
	
	// Drug Interaction Alert Messages
	public static final String DUPLICATE_MEDICATION_ALERT = "Duplicate Medication Alert";
	public static final String ALLERGY_INTERACTION = "Allergy Interaction";
	public static final String DRUG_INTERACTION = "Drug Interaction";
	public static final String ALLERGY = "Allergy";
	/**
	 * Ends in a space so a source name can follow it. ALERTS_FROM + "Allergies" gives the same
	 * text as ALERTS_FROM_ALLERGIES.
	 */
	public static final String ALERTS_FROM = "Alerts from ";
	public static final String ALERTS_FROM_ALLERGIES = "Alerts from Allergies";
	public static final String ALERTS_FROM_MEDICATIONS = "Alerts from Medications";

	// Refill Request Approval/Denial Messages
	public static final String APPROVED_KEY = "approved";
	public static final String ACCEPT_REFILL_REQUEST = "Accept Refill Request";
	public static final String DENIAL_REFILL_REQUEST = "Deny Refill Request";
	public static final String DENIAL_REASON = "Denial Reason";
	public static final String SELECT_DENIAL_REASON = "Select Denial Reason";
	public static final String EMPTY_ACTION_MSG = "Please select approve or deny.";
	public static final String PLEASE_PROVIDE_COMMENTS = "Please provide comments.";
	public static final String REFILL_SCHEDULE2_MSG = "Refills are not allowed for Schedule II drugs, Proceed with Modify action to process this request.";
	public static final String KEY_DENIAL_COMMENTS ="keyDenialComments";
	/**
	 * These action values are lower case, while DENY is "Deny". Comparisons with equals are
	 * case-sensitive, so keep each value's exact text.
	 */
	public static final String ACTION_APPROVE = "approve";
	public static final String ACTION_DENY = "deny";
	public static final String PLAN_NAME = "Plan Name";
	public static final String PBM_PLAN_NAME = "PBM Plan Name";
	public static final String ENTERED = "Entered";
	public static final String KEY_PROV_RECOP_ID = "keyProviderRecopiaId";
	public static final String KEY_REQ_RECOP_ID = "keyRequestRecopiaId";
	public static final String REFILL_REQUESTS = "Refill Requests";
	public static final String CURRENT_REQUEST_DATE_COLON = "Current Request Date: ";
	public static final String DATE_REQUESTED = "Date Requested";
	/**
	 * Direction values mix upper, lower and camel case, and some contain spaces. A String
	 * comparison sees only this exact text, not the constant's name.
	 */
	public static final String DIRECTION_RX_CHANGE = "DIRECTION_RX_CHANGE";
	public static final String DIRECTION_REFILL_REQUEST = "DIRECTION_REFILL_REQUEST";
	public static final String DIRECTION_REFILL_DENY = "DIRECTION_REFILL_DENY";
	public static final String DIRECTION_LAC = "direction_lac";
	public static final String DIRECTION_RX_REFILL = "direction_rx_refill";
	public static final String REFILL_APPROVE_HINT = "(Optional) Provide any comments as to why the refill was approved:";
	public static final String REFILL_DENY_HINT = "(Optional) Provide any comments as to why the refill was denied:";
	public static final String PHARMACY_COLON = "Pharmacy: ";
	public static final String REQUEST_FILL_STATUS = "Request Fill Status For";
	public static final String DIRECTION_EPCS_APPROVE = "DIRECTION_EPCS_APPROVE";
	public static final String ALLOWED = "Allowed";
	public static final String DISPENSE_APPROVE_HINT = "Total No. of Dispensings Approved";
	public static final String NOT_ALLOWED = "Not Allowed";
	public static final String ERX = "eRx";
	public static final String EPCS_TWO_FACTOR_AUTHENTICATION = "EPCS - Two Factor Authentication";
	public static final String EPCS_LAC = "EPCS LAC";
	/**
	 * This is an int code, unlike the String label FAVORITES.
	 */
	public static final int FAVORITE = 5;
	public static final String SUPPLY_COLON = "Supply: ";
	/**
	 * Contains a typographic apostrophe (’), so the source must be compiled with an encoding that
	 * has it, such as UTF-8. REFILL_GHB_MSG and DATE_EFFECTIVE_HINT contain it too.
	 */
	public static final String REFILL_NADEAN_MSG = "Approval for this request requires provider’s NADEAN. Proceed by selecting Modify action, to enter the NADEAN.";
	public static final String ACTIVE_LICENSE_REGISTRATION = "Active State Controlled Substance Registration License";
	public static final String REFILL_GHB_MSG = "Approval for this request requires reason for GHB use. Proceed by selecting Modify action to record patient’s medical need for GHB use.";
	public static final String SIGN_N_COMPLETE = "Sign & Complete";
	public static final String CANCEL_SMALL = "cancel";
	public static final String DIR_REQUESTED_MED = "dirRequestedMed";
	public static final String DIRECTION_BULK_ORDER = "directBulkOrder";
	public static final String DIRECTION_PRESC_DASHBOARD = "prescriber dashboard";
	public static final String DEA_ERROR_MSG = "DEA Number should format as XX9999999 or XX9999999-9999";
	/**
	 * The 9 characters stated here equal NADEAN_REGREX's two letters plus seven digits.
	 */
	public static final String NADEAN_ERROR_MSG = "Please provide NADEAN 9 characters long, First 2 Alpha and 7 Numeric";
	/**
	 * Matches when two letters, seven digits, a hyphen and three digits appear in a row anywhere
	 * in the input. "AB1234567" alone has no hyphen part and does not match. The double backslash
	 * is Java string escaping for the regex \d.
	 */
	public static final String DEA_REGREX = "^.*[a-zA-Z]{2}[0-9]{7}-\\d{3}.*$";
	/**
	 * Needs two letters then seven digits, nine characters in all, somewhere in the input. Extra
	 * characters on either side still match.
	 */
	public static final String NADEAN_REGREX = "^.*[a-zA-Z]{2}[0-9]{7}.*$";
	public static final String DEA_NUMBER = "DEA Number";
	public static final String STATE_LICENSE_NUMBER = "State License Number";
	/**
	 * Needs one letter followed by nine digits, ten characters in all, anywhere in the input.
	 */
	public static final String TAXONOMY_REGREX = "^.*[a-zA-Z]{1}[0-9]{9}.*$";
	/**
	 * The leading and trailing .* let the ten digits sit anywhere in the input. With
	 * String.matches, "1234567890" and "ab1234567890cd" both match, while nine digits alone do
	 * not.
	 */
	public static final String NPI_REGREX = "^.*[0-9]{10}.*$";
	/**
	 * Matches as soon as one ASCII letter or digit appears. "#a" matches, while "##" and the empty
	 * string do not.
	 */
	public static final String ALPHA_NUMERIC_REGREX = "^.*[a-zA-Z0-9].*$";
	public static final String PATIEN_DIRECTION_LIMIT = "Patient Directions Limit";
    public static final String FORM = "Form";
    public static final String TABLET = "tablet";
    public static final String CAPSULE = "capsule";
    public static final String ONCE_A_DAY = "once a day";
    public static final String MEDICINE_STRENGTH_MSG = "Please select Medicine Strength"; 
    public static final String MEDICATION_NAME ="Medication Name";
    public static final String STRENGTH_LABEL = "Strength";
    public static final String DRUG_TYPE = "Drug Type";
    
    //Add or Approve Medication Names
    public static final String APPROVE_MEDICATION = "Approve Medication";
    public static final String ACTIVATE_MEDICATION = "Activate Medication";
    
    //Table Header
    public static final String TAKE = "Take";
    /**
     * Labels ending in ": " expect the value to be appended directly after them, as in
     * REFILLS_COLON + "2" giving "Refills: 2".
     */
    public static final String REFILLS_COLON = "Refills: ";
    public static final String PHARMACY_NOTES_COLON = "Pharmacy Notes: ";
    public static final String MEDICATION = "Medication";
    public static final String QUANTITY_COLON ="Quantity: ";
    /**
     * The leading space lets a count join cleanly, so "30" + DAYS gives "30 Days".
     */
    public static final String DAYS = " Days";
    public static final String FREQUENCY = "Frequency: ";
    public static final String STRENGTH_COLON = "Strength: ";
    public static final String SIG_COLON = "Sig: ";
	public static final String PRESCRIBED_MEDICATION_DETAILS ="Prescribed Medication Details";
	public static final String DATE_WRITTEN = "Date Written";
	public static final String DATE_WRITTEN_COLON = "Date Written: ";
	public static final String RETAIL = "Retail";
	public static final String ACTIVE_MEDICATIONS = "Active";
	public static final String PENDING_MEDICATIONS = "Pending";
	public static final String INACTIVE_MEDICATIONS = "Inactive";
	public static final String DISPENSED = "Dispensed";
	public static final String REFUSED_MEDICATIONS = "Refused";
	public static final String PRESCRIPTION_BENEFIT_DETAILS = "Prescription Benefit Details";
	public static final String SOURCE_PATIENT_DETAILS = "Source Patient Details";
	public static final String NOTE_FROM_PHARMACY = "Note from Pharmacy";
	public static final String PHARMACY_NAME_COLON = "Pharmacy Name: ";
	public static final String ADDRESS_COLON = "Address: ";
	public static final String PHONE_COLON = "Phone: ";
	public static final String FAX_COLON = "Fax: ";    
	public static final String FREE_TEXT_ICON_MSG = "This drug was entered by hand rather than picked from a list.";
	public static final String FILL_DATE = "Fill Date";
	public static final String MEDICATION_DISPENSED_DETAILS ="Medication Dispensed Details";
	public static final String MEDICATION_HISTORY_DETAILS = "Medication History Details";
	/**
	 * Has the same text as ACTIVE_MEDICATIONS, so equals cannot tell the two apart. Both are
	 * capitalised, unlike COMPLETED and PENDING, so a case-sensitive compare with "active" fails.
	 */
	public static final String ACTIVE = "Active";
	public static final String COMPLETED = "completed";
	public static final String PENDING = "pending";
	public static final String PENDING_CHANGED = "pending_changed";
	public static final String PENDING_RX_CHANGE = "pending_rxchange";
	public static final String SCHEDULED = "scheduled";
	public static final String NONSCHEDULED = "nonscheduled";
	public static final String SCHEDULED_DRUG = "Scheduled Drug";
	public static final String HISTORY = "History";
	public static final String ACTIVE_NADEAN = "Active NADEAN";
	public static final String MAKE_INACTIVE = "Make Inactive";
	public static final String NO_MEDICATIONS_FOUND = "No Medications found";
	public static final String DISPENSE_COLON = "Dispense: ";
	public static final String INACTIVE_DATE = "Inactive Date: ";
	public static final String INACTIVE_REASON = "Inactive Reason: ";
	public static final String INACTIVE_COMMENTS ="Inactive Comments: ";
	public static final String FOLLOW_UP_NUMBER_COLON = "Follow Up Number: ";
	public static final String PRIMARY_DIAGNOSIS_COLON = "Primary Diagnosis: ";
	public static final String SECONDARY_DIAGNOSIS_COLON = "Secondary Diagnosis: ";
	public static final String SECONDARY_DIAGNOSIS_DESCRIPTION = "Secondary Diagnosis Description: ";
	public static final String SOURCE_SCHEDULE_COLON = "Source Schedule: ";
	public static final String ROUTE = "Route: ";
	public static final String CREATION_DATE_COLON = "Creation Date: ";
	public static final String REQUESTED_REFILLS = "Requested Refills: ";
	public static final String SELECTING_MEDICATIONS = "Selecting Medications";
	public static final String ACTION_VALIDATE = "validate";
	public static final String RECEIVED_AS_COLON = "Received As: ";
	public static final String RECEIVED_QUANTITY_COLON ="Received Quantity: ";
	public static final String LAST_VERIFIED = "Last Verified: ";
    public static final String SCHEDULE_COLON = "Schedule: ";
    public static final String SUBSTITUTION_COLON = "Substitution: ";
    /**
     * Starts with a space so it can follow a medication name. "Metformin" + this gives "Metformin
     * already exists in patient's active medication list."
     */
    public static final String DUPICATE_MED_MSG = " already exists in patient's active medication list.";
    
    //Prior Authorization
    public static final String PRIOR_ERROR_MSG = "Prior Authorization Number should be at least 5 characters long.";
    public static final String PRIOR_AUTHORIZATION = "Prior Authorization";
    public static final String PRIOR_AUTHORIZATION_COLON = "Prior Authorization: ";
    public static final String PRIOR_AUTHORIZATION_NUM = "Prior Authorization #";
    
    //LTC
    public static final String LTC = "LTC";
    public static final String RETAIL_PHARMACY = "Retail Pharmacy";
    public static final String DNTF_CODE = "DNTF";
    public static final String MAIL_ODER = "Mail Order";
    public static final String MAIL = "Mail";
    public static String RECEIVED_AS = "Received As";
    
    //Mail Order Pharmacy
    public static final String SELECT_PHARMACY = "Select Pharmacy";
    public static final String FAVORITES = "Favorites";
    public static final String ADD_AS_DETAILED_REPORTED = "Add As Detailed Reported";
    public static final String ADD_AS_NEW_PRESCRIBED = "Add As New Prescribed";
    
    //RxChange Response
    public static final String RX_CHANGE = "RxChange";
    public static final String RX_FILL_RESPONSE = "RxFill Response";
    public static final String RX_FILL_RESPONSE_DETAILS = "RxFill Response Details";
    public static final String RX_CANCEL_RESPONSE = "RxCancel Response";
    public static final String CANCEL_PENDING = "CancelPending";
    public static final String CANCEL_APPROVE ="CancelApproved";
    public static final String CANCEL_DENIED ="CancelDenied";
    public static final String RX_CANCEL_RESPONSE_DETAILS ="RxCancel Response Details";
    public static final String REQUESTED_MEDICATION = "Requested Medication";
    public static final String DENIED_NEVER_PRESCRIBED ="Denied Never Prescribed";
    public static final String DENIED_NEED_APPOINTMENT = "Denied Need Appointment";
    public static final String DENIED_PAT_NO_LONGER_CARE = "Denied Patient No Longer Under Patient Care";
    public static final String DENIED_PAT_NO_CARE = "Denied Patient Not Under Care";
    public static final String DENIED_PATIENT_CONTACT = "Denied Have Patient Contact";
    public static final String DENIED_ALREADY_HANGED = "Denied Already Hanged";
    public static final String DENIED_CHANGE_INAPPROPRIATE = "Denied Change Inappropriate";
    public static final String DENIED_PAT_UNKNOWN = "Denied Patient Unknown";
    public static final String DENIED_PRESCRIBER_NO_LOCATION = "Denied Prescriber Not Associate With Location";
    public static final String DENIED_NO_PRIOR_AUTH = "Denied No Prior Auth Attempt";
    public static final String RX_CHANGE_RESPONSE = "RxChange Response";
    public static final String CHANGED = "Changed";
    public static final String REPLACED_MEDICATION = "Replaced Medication";
    public static final String PRESCRIPTION_T = "Prescription";
    public static final String PAYER_NAME = "Payer Name"; 
    public static final String PCN_NUMBER = "PCN Number";
    public static final String ONLY_ADD = "only_add";
    public static final String DATA_SOURCE = "Data Source";
    public static final String PAYER_DENIED = "Payer Denied";
    public static final String GROUP_NAME = "Group Name";
    public static final String PLAN_ID = "Plan Id";
    public static final String GROUP_ID = "Group Id";
    public static final String CARD_HOLDER_ID = "Card Holder Id";
    public static final String CARD_HOLDER_NAME = "Card Holder Name";
    public static final String MEMBER_ID = "Member Id";
    public static final String PUBLISHER_ID = "Publisher Id";
    public static final String ROUTE_MSG = "Please select Route";
    public static final String BIN_LOCATION_NUMBER = "Bin Location Number";
    public static final String SELECT_ROUTE = "Select Route";
    public static final String SELECT_FREQUENCY = "Select Frequency";
    public static final String SELECT_QUANTITY = "Select Quantity";
    /**
     * Has the same text as SELECT_DENIAL_REASON, so a string compare treats them as one value.
     */
    public static final String SELECT_REASON = "Select Denial Reason";
    public static final String SELECT_UNIT = "Select Unit";
    public static final String RESPONSE_DATE = "Response Date";
    public static final String DISPENSE_UNIT = "Dispense Unit";
    public static final String PATIENT_DATA_CONFLICT = "Patient Data Conflict";
    public static final String PROCESS_RX_CHANGE_REQUEST = "Process RxChange Request";
    public static final String EMPTY_CHANGE_RESPONSE = "No RxChange Response found.";
    public static final String EMPTY_CHANGE_REQUESTS = "No RxChange Requests found.";
    public static final String EMPTY_CANCEL_RESPONSES = "No RxCancel Responses found.";
    public static final String REORDER_MEDICATION = "Reorder Medication";
    public static final String REMOVE_MEDICATION = "Remove Medication";
    public static final String PRINTED = "Printed";
    public static final String MAIL_ORDER_PHARMACY = "Mail Order Pharmacy";
    public static final String SENDING = "Sending";
    public static final String PARTIAL_DISPENSED = "PartiallyDispensed";
    public static final String NOT_DISPENSED = "NotDispensed";
    public static final String INTAKE_ACTION = "Intake Action";
    public static final String PENDING_REFILL = "pending_refill";
    public static final String LAST_FILLED = "Last Filled";
    public static final String EMPTY_FILL_STATUS = "No Fill Status found.";
    public static final String EMPTY_FREQUENT_PHARMACY = "No Frequently Used Pharmacy found.";
    public static final String EMPTY_FAVOURITE_MEDICATIONS = "No Favourite Medications found.";
    public static final String ADD_FAVORITE_MEDICATION = "Add Favorite Medication";
    public static final String SELECT_FROM_FAVORITES = "Select From Favorites";
    public static final String ADD_AND_SEND = "add_and_send";
    public static final String ADD_AND_PRINT = "add_and_print";
    public static final String BULK_ORDER_EMPTY_LIST_MSG = "Please select at least one medication to proceed.";
    public static final String BULK_REORDER ="Bulk Reorder";
    public static final String BULK_ORDER_MEDICATIONS = "Bulk Order Medications";
    public static final String GHB_MSG = "Please provide GHB Medical Need in atleast 5 characters";
    public static final String GHB_VALID_MSG = "Please provide valid GHB Medical Need";
    public static final String MEDICATION_DISPENSED = "Medication Dispensed";
    public static final String RX_CHANGE_REQUESTS = "RxChange Requests";
    public static final String REFILL_SCHEDULE3TO5_MSG = "Maximum refills allowed for Schedule III - V drugs is 5. Proceed with Modify action to update and process this request.";
    public static final String SELF_REPORTED = "SelfReported";
    public static final String DENY = "Deny";
    public static final String LICENSE_REGISTRATION = "State Controlled Substance Registration License";
    public static final String ADDICTION_OPTION = "addiction";
    public static final String DATE_EFFECTIVE_HINT = "Date Effective as Patient’s Lock-in Prescriber";
    public static final String DATE_ENROLLED_HINT ="Date Enrolled/Re-Enrolled in REMS";
    public static final String DATE_ENROLLED_BENEFIT_HINT = "Date Enrolled/Re-Enrolled in Prescription Benefit Plan";
    public static final String PRESCRIBER_NUMBER_HINT = "Active Certificate to Prescribe Number";
    public static final String TAXONOMY_CODE_HINT = "Prescriptive Authority Taxonomy Code";
    public static final String CONTROLLED_SUBSTANCE = "Controlled Substance";
    public static final String CONTROLLED_SUBSTANCE_MSG = "You are not allowed to add controlled substance medication as a new prescription.";
    public static final String E_RX_SENT = "eRxSent";
    public static final String REMOVE_DUPLICATE_PARAM = "remove_duplicate";
    
    public static final String KEY_ALLERGY = "allergy key";
    public static final String KEY_DRUG = "drug key";
    
    public static final String DIRECT_ADD_ERX = "directAddErx";
    public static final String DIRECT_APRROVE_F_INTERACTION = "approve from interction";
    public static final String DIRECT_VIA_SPEECH = "directViaSpeech";
    public static final String DIRECT_MAP_MEDICATION = "directMapMedication";
    public static final String MAP_MED = "Map Medication";
    
    public static final String REVIEW = "Review";
    public static final String DIRECTION_REVIEW_SCREEN  = "directReviewScreen";
    
    public static final String PRESCRIPTION_LOG = "Prescription Log";
    
    public static final String PRESCRIPTION_KEY = "prescription";
    public static final String MG = "mg";
    public static final String ML = "ml";
    
    /**
     * Each name carries its value, so a different length needs a new name rather than an edited
     * number.
     */
    public static final int INPUT_LENGTH_35 = 35;
    public static final int INPUT_LENGTH_10 = 10;
    public static final int INPUT_LENGTH_14 = 14;
    public static final int INPUT_LENGTH_9 = 9;
    
    public static final String SUPERVISING_PROVIDER = "Supervising Provider";
    
    public static final String CHECK_ID  = "Check Id";
    public static final String PHARMACY = "Pharmacy";
    public static final String INTERCHANGE_CONTROL_NUMBER = "Interchange Control Number";
    
    public static final String ADD_MEDICATION = "Add Medication";
    public static final String EDIT_MEDICATION = "Edit Medication";
    
    public static final String ACTION_APPROVE_W_CHANGE = "change";
    public static final String CANCEL_PRESCRIPTION = "Cancel Prescription";
    public static final String ADD_NEW_PHARMACY = "Add New Pharmacy";
    public static final String ADD_PHARMACY_TITLE = "Add Pharmacy";
    public static final String ADD_PHARMACY_MSG = "This patient does not have any selected Pharmacy. Please click to add new Pharmacy.";
    public static final String SUBSTITUTION_ALLOWED = "Substitution Allowed";
    public static final String PRESCRIBER = "Prescriber";
    public static final String PRESCRIBER_COLON = "Prescriber: ";
    public static final String PRESCRIBER_AGENT_COLON = "Prescriber Agent: ";	
    
    /**
     * These numeric codes use 0, 1, 2 and 4, and 3 is not assigned in this class. FAVORITE holds
     * 5.
     */
    public static final int PRESCRIPTION = 0;
    public static final int DETAILED = 1;
    public static final int PROVIDER_NOTE = 2;
    public static final int FROM_ORDER_AUTO_POPULATE = 4;
	public static final String SOURCE_NETWORK = "Source Network";
	
	public static final String PRIMARY_DIAGNOSIS = "Primary Diagnosis";
	public static final String SECONDARY_DIAGNOSIS = "Secondary Diagnosis";
	private static final String MEDICINE_KEY = "medicine";
	
	public static final String PATIENT_TYPE_CCM = "ccm";
	public static final String PRESCRIBER_DASHBOARD = "Prescriber Dashboard";
	/**
	 * This id is held as a String, so compare it with equals rather than as a number.
	 */
	public static final String ERX_PRACTICE_TYPE_ID = "11743";
	public static final String E_PRESCRIPTION_PHARMACY_ERROR_MSG = "Electronic prescriptions may only have 140 characters (10.6 pharmacies) or 1000 characters (Script2017 pharmacies) for patient directions (\"Sig\" dropdowns and boxes, plus \"Directions to Patient\" box). Prescriptions with longer directions will be faxed to the pharmacy, and renewal requests for those prescriptions will be faxed by the pharmacy. It is recommended you trim the prescription directions to fit these limitations, both to gain the added security of electronic prescribing and to ensure that subsequent renewal requests are sent electronically to the provider.";
	/**
	 * Must agree with the 140 written in E_PRESCRIPTION_PHARMACY_ERROR_MSG. The message text is
	 * not built from this field, so a new value means editing the message by hand.
	 */
	private static final int PHARMACY_V10_COUNT = 140;
	/**
	 * The same rule applies to the 1000 written in E_PRESCRIPTION_PHARMACY_ERROR_MSG.
	 */
	private static final int PHARMACY_V17_COUNT = 1000;
	/**
	 * Derived from the retail limit: 140 + 70 gives 210 characters. Changing PHARMACY_V10_COUNT
	 * moves this limit as well.
	 */
	private static final int PHARMACY_NOTE_COUNT = PHARMACY_V10_COUNT + 70;
	public static final String SIG_KEY = "Sig";
	public static final String PRESCRIBE_DATE = "Prescribe Date";
	private static final String CHANGE = "Change";
    /*
     * Holds e-prescription state, listeners and medication option lookups, with
     * helpers for cloning medications, resolving dropdown options, formatting
     * phone numbers and setting spinner selections.
     */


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

    /**
     * Adds one "<type> (<name>) : <status>" row at index position of layParent, with type and
     * status spaced out by insertSpaceForCapsLetter. The " (name)" part is left out when name is
     * null or empty.
     */
    public static void addEligibilityRow(final FragmentActivity mContext, LinearLayout layParent, ERXPayerModel.PharmacyEligibility eligibility, int position) {
        // The ViewScaler is created first so getDpFromPercentageOfHeight on the next line works
        // from this activity.
        new ViewScaler(mContext);
        float textSize = ViewScaler.getDpFromPercentageOfHeight(2.1f);
        LinearLayout.LayoutParams layParam = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layParam.setMargins(0, 0, 0, 10);
        String pharmacyString = insertSpaceForCapsLetter(eligibility.pharmacyType);
        TextView txtView = new TextView(mContext);
        txtView.setTextSize(textSize);
        txtView.setLayoutParams(layParam);
        txtView.setText(TextUtils.getDifferentFontText(pharmacyString + (!(eligibility.name != null && !eligibility.name.isEmpty()) ?
                "" : " (" + eligibility.name + ")") + " : ", insertSpaceForCapsLetter(eligibility.eligibilityStatus)));

        layParent.addView(txtView, position);
    }

    /**
     * Returns the index of the last uppercase character, or -1 for an empty string or one with
     * none. For example, "abCdEf" gives 4.
     */
    public static int lastIndexOfUCL(String str) {
        for (int i = str.length() - 1; i >= 0; i--)
            if (Character.isUpperCase(str.charAt(i)))
                return i;
        return -1;
    }

    /**
     * Drops every digit, then puts a space before each capital that follows another character. For
     * example, "MailOrder2" becomes "Mail Order". Matches don't overlap, so "ABC" becomes "A BC".
     * A null str throws.
     */
    public static String insertSpaceForCapsLetter(String str) {
        return str.replaceAll("\\d+", "").replaceAll("(.)([A-Z])", "$1 $2").trim();
    }

    /**
     * Demographics count as present only when the patient has a usable first name.
     */
    public static boolean isDemographicsValid(ERXPayerModel.PayerData data) {
        return (data != null && data.rxPatient != null && TextUtils.isTextValid(data.rxPatient.fName));
    }

    public static boolean isEligibilityDetailsValid(ERXPayerModel.PayerData data) {
        return (data != null && ListUtil.isValidList(data.pharmacyEligibilities));
    }

    /****
     * Method for Calculating the height of the ListView
     *
     * @param listView
     */
    public static int getListViewHeight(ListView listView) {
        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter == null) {
            // pre-condition
            return 0;
        }

        int totalHeight = 0;
        for (int i = 0; i < listAdapter.getCount(); i++) {
            // Rows are built detached, with no convertView, so they carry no layout params of
            // their own. They get zero-size params before being measured unconstrained.
            View listItem = listAdapter.getView(i, null, listView);
            if (listItem != null) {
                listItem.setLayoutParams(new ViewGroup.LayoutParams(0, 0));
                listItem.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
                totalHeight += listItem.getMeasuredHeight() + (listItem.getPaddingBottom() / 2);
            }
        }

        int totalDividersHeight = listView.getDividerHeight() * (listAdapter.getCount() - 1);

        return totalHeight + totalDividersHeight;
    }

    /**
     * layoutId must name a LinearLayout, because the view is cast without a check. isUseFixedValue
     * chooses Util's height calculation over this class's.
     */
    public static void setListViewLayoutParam(AQuery aQuery, int layoutId, ListView listView, boolean isUseFixedValue) {
        int listViewHeight = (isUseFixedValue) ?
                Util.getListViewHeight(listView) :
                getListViewHeight(listView);

        ViewGroup.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                listViewHeight);
        LinearLayout topLayout = (LinearLayout) aQuery.id(layoutId).getView();
        topLayout.setLayoutParams(layoutParams);
    }

    /**
     * Resets every stored search value for the medication picker to an empty string.
     */
    public static void clearERXSearchMedication() {
        DocToMeApplication.prefs.setSelectedERXMed("");
        DocToMeApplication.prefs.setSelectedERXStrength("");
        DocToMeApplication.prefs.setSearchedERX("");
        DocToMeApplication.prefs.setSearchDrugCode("");
        DocToMeApplication.prefs.setSearchedERXStrength("");
        DocToMeApplication.prefs.setSearchedERXDesc("");
        DocToMeApplication.prefs.setSearchedERXBrand("");
        DocToMeApplication.prefs.setSearchedERXForm("");
    }

    /**
     * Sizes strengthTopLayout to fit the group's content. A measured height of 0 falls back to 30%
     * of the screen height. Nothing changes when that layout is missing from the view.
     */
    public static void setExpListViewLayoutParam(AQuery aQuery, ExpandableListView expListView, int groupPos) {
        int listViewHeight = Util.getExpandableListViewHeight(expListView, groupPos);

        // Set to default height
        if (listViewHeight == 0)
            listViewHeight = (int) ViewScaler.getDpFromPercentageOfHeight(30.0f);

        ViewGroup.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                listViewHeight);
        LinearLayout linLayout = (LinearLayout) aQuery.id(R.id.strengthTopLayout).getView();

        if (linLayout != null)
            linLayout.setLayoutParams(layoutParams);
    }

    /**
     * Never returns null. On a match it returns a new copy of the first option whose name equals
     * selectedVal, ignoring case. Otherwise it returns an empty option. selectedVal must not be
     * null.
     */
    public static MedicationOptionModel.MedicationOption getErxOptionModel(String selectedVal, ArrayList<MedicationOptionModel.MedicationOption> list) {
        MedicationOptionModel.MedicationOption model = new MedicationOptionModel.MedicationOption();

        if (list != null) {
            for (MedicationOptionModel.MedicationOption data : list) {
                if (selectedVal.equalsIgnoreCase(data.name)) {
                    model.id = data.id;
                    model.name = data.name;
                    model.description = data.description;
                    model.mapping = data.mapping;
                    break;
                }
            }
        }
        return model;
    }

    /**
     * Same as getErxOptionModel, but matches on id, ignoring case. The result is always a new
     * option, empty when nothing matches.
     */
    public static MedicationOptionModel.MedicationOption getErxDispenseUnit(String selectedId, ArrayList<MedicationOptionModel.MedicationOption> list) {
        MedicationOptionModel.MedicationOption model = new MedicationOptionModel.MedicationOption();

        if (list != null) {
            for (MedicationOptionModel.MedicationOption data : list) {
                if (selectedId.equalsIgnoreCase(data.id)) {
                    model.id = data.id;
                    model.name = data.name;
                    model.description = data.description;
                    model.mapping = data.mapping;
                    break;
                }
            }
        }
        return model;
    }

    /**
     * Matches on id like getErxDispenseUnit and returns a new option, never null.
     */
    public static MedicationOptionModel.MedicationOption getERXRoute(String id, ArrayList<MedicationOptionModel.MedicationOption> list) {
        MedicationOptionModel.MedicationOption model = new MedicationOptionModel.MedicationOption();

        if (list != null) {
            for (MedicationOptionModel.MedicationOption data : list) {
                if (id.equalsIgnoreCase(data.id)) {
                    model.id = data.id;
                    model.name = data.name;
                    model.description = data.description;
                    model.mapping = data.mapping;
                    break;
                }
            }
        }
        return model;
    }

    /**
     * Auto-measure is on and nested scrolling is off, so the list takes its full content height
     * inside a scrolling parent. Fixed size is off because the item count changes.
     */
    public static void setRecyclerSetting(FragmentActivity mActivity, RecyclerView recyclerView) {
        recyclerView.setLayoutManager(new LinearLayoutManager(AQUtility.getContext()));
        recyclerView.getLayoutManager().setAutoMeasureEnabled(true);
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setHasFixedSize(false);
        recyclerView.addItemDecoration(new NavListDividerItemDecoration(mActivity, false));
    }

    /**
     * Same setup as setRecyclerSetting, without the divider decoration.
     */
    public static void setRecyclerSettingForShareData(FragmentActivity mActivity, RecyclerView recyclerView) {
        recyclerView.setLayoutManager(new LinearLayoutManager(AQUtility.getContext()));
        recyclerView.getLayoutManager().setAutoMeasureEnabled(true);
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setHasFixedSize(false);
    }

    public static boolean isMedicationSynced(ERXMedication medication) {
        return (medication != null && TextUtils.getBoolFromStr(medication.synced));
    }

    /**
     * A null medication or a null synced value counts as synced. Otherwise only "true" or "1", in
     * any case, means synced.
     */
    public static boolean isMedicationSynced(ParsedMedicationModel medication) {
        if (medication != null && medication.synced != null) {
            String val = TextUtils.getFormatText(medication.synced);
            return (val.equalsIgnoreCase("true") ||
                    val.equalsIgnoreCase("1"));
        } else {
            return true;
        }
    }

    /**
     * Returns an empty string when source is null or neither known type. erxMedication itself must
     * not be null.
     */
    public static String getPrescriptionType(ERXMedication erxMedication) {
        if (erxMedication.source != null && erxMedication.source.equalsIgnoreCase("SelfReported")) {
            return TYPE_SELF_REPORTED;
        } else {
            if (erxMedication.source != null && erxMedication.source.equalsIgnoreCase("Prescription")) {
                return TYPE_PRESCRIPTION;
            }
        }
        return "";
    }

    /**
     * Unlike getErxOptionModel, this returns the list's own instance and null when nothing
     * matches. list and val must not be null.
     */
    public static MedicationOptionModel.MedicationOption getMedicationObject(String val, ArrayList<MedicationOptionModel.MedicationOption> list) {
        for (MedicationOptionModel.MedicationOption opt : list)
            if (val.equalsIgnoreCase(opt.name))
                return opt;
        return null;
    }

    /**
     * Looks up the dispense units already loaded into MedicationOptionModel. That response must be
     * loaded before this call. Null means no match.
     */
    public static MedicationOptionModel.MedicationOption getUnitItemObjectFromName(String val) {
        for (MedicationOptionModel.MedicationOption opt : MedicationOptionModel.getInstance().
                response.data.medication.dispense_units)
            if (val.equalsIgnoreCase(opt.name))
                return opt;
        return null;
    }

    /**
     * Looks up the dosage units already loaded into MedicationOptionModel. Null means no match.
     */
    public static MedicationOptionModel.MedicationOption getUnitDosageFromName(String val) {
        for (MedicationOptionModel.MedicationOption opt : MedicationOptionModel.getInstance().
                response.data.medication.dosageUnits)
            if (val.equalsIgnoreCase(opt.name))
                return opt;
        return null;
    }

    public static boolean isAutoDispenseCalculate(MedicationOptionModel.MedicationOption unit) {
        return (unit != null && TextUtils.getBoolFromStr(unit.autoCalculateDispense));
    }

    public static boolean isFromImportViaSpeech(String direction) {
        return (direction != null && direction.equalsIgnoreCase("directViaSpeech"));
    }

    public static boolean isFromPatPager(String direction) {
        return PatientUtil.isDirectionPatientPager(direction);
    }

    /**
     * True only when a patient is selected and its pharmacyId is a positive integer.
     */
    public static boolean isPharmacyAvailable() {
        return (AppData.getInstance().getSelectedPatient() != null
                && !TextUtils.isNotPositiveInt(AppData.getInstance().getSelectedPatient().pharmacyId));
    }

    public static boolean isRegisteredOnSureScript() {
        return DoseSpotRegisterModel.getInstance().isRegisteredOnSureScript(false);
    }

    public static boolean isPatAddressError() {
        return DoseSpotRegisterModel.getInstance().isRegisteredOnSureScript(true);
    }

    /**
     * Clears dispense-unit state and stores the drug, code and strength in prefs before opening
     * the editor. Opening from search always passes source type 0 and turns off the self-reported
     * order flag.
     */
    public static void invokeEditMed(FragmentActivity mActivity, String direction,
                                    ERXMedication erxMedication, boolean isFromSearchMed) {
        DispenseUnitModel.getInstance().onClearData();
        if (isFromSearchMed) {
            DocToMeApplication.prefs.setSelfReportedOrder(false);
        }

        // 1 for a self-reported medication, 0 otherwise
        int sourceType = (erxMedication.source != null && erxMedication.source.equalsIgnoreCase("SelfReported")) ?
                1 : 0;

        DocToMeApplication.prefs.setSearchedERX(erxMedication.drug);
        DocToMeApplication.prefs.setSearchDrugCode(erxMedication.rxnormDrugcode);
        DocToMeApplication.prefs.setSearchedERXStrength(erxMedication.strength);

        MedUtil.invokeErxMed(null, mActivity, direction, (isFromSearchMed) ? 0 : sourceType, "",
                erxMedication, "", "", "",
                "", "", erxMedication.drug,
                erxMedication.strength, erxMedication.drugRcopiaId, erxMedication.rxnormDrugcode, "",
                isFromSearchMed, null, false, false);
    }

    /**
     * Same flow as invokeEditMed, but it also records the refill request id and passes the patient
     * and schedule.
     */
    public static void invokeEditMedForRefill(FragmentActivity mActivity, String direction,
                                              ERXMedication erxMedication, Patient patient,
                                              String erxRefillReqId, boolean isFromSearchMed) {
        DispenseUnitModel.getInstance().onClearData();
        refillReqId = erxRefillReqId;

        if (isFromSearchMed) {
            DocToMeApplication.prefs.setSelfReportedOrder(false);
        }

        // 1 for a self-reported medication, 0 otherwise
        int sourceType = (erxMedication.source != null && erxMedication.source.equalsIgnoreCase("SelfReported")) ?
                1 : 0;

        DocToMeApplication.prefs.setSearchedERX(erxMedication.drug);
        DocToMeApplication.prefs.setSearchDrugCode(erxMedication.rxnormDrugcode);
        DocToMeApplication.prefs.setSearchedERXStrength(erxMedication.strength);

        MedUtil.invokeErxMed(null, mActivity, direction, (isFromSearchMed) ? 0 : sourceType, "",
                erxMedication, "", "", "",
                "", "", erxMedication.drug,
                erxMedication.strength, erxMedication.drugRcopiaId, erxMedication.rxnormDrugcode,
                erxMedication.schedule, isFromSearchMed, patient, false, false);
    }

    /**
     * Same preparation as invokeEditMed, then opens the change-request editor with the requested
     * drug and request JSON.
     */
    public static void invokeEditMedFRxCh(FragmentActivity mActivity, String direction,
                                          ERXMedication erxMedication,
                                          RxSigRequested.Drug requestedRx, boolean isFromSearchMed,
                                          Patient patient, JSONObject requestModel) {
        DispenseUnitModel.getInstance().onClearData();
        if (isFromSearchMed) {
            DocToMeApplication.prefs.setSelfReportedOrder(false);
        }

        // 1 for a self-reported medication, 0 otherwise
        int sourceType = (erxMedication.source != null && erxMedication.source.equalsIgnoreCase("SelfReported")) ?
                1 : 0;

        DocToMeApplication.prefs.setSearchedERX(erxMedication.drug);
        DocToMeApplication.prefs.setSearchDrugCode(erxMedication.rxnormDrugcode);
        DocToMeApplication.prefs.setSearchedERXStrength(erxMedication.strength);

        MedUtil.invokeErxMedFRxCh(mActivity, direction, (isFromSearchMed) ? 0 : sourceType, "",
                erxMedication, requestedRx,
                "", "", erxMedication.drug,
                erxMedication.strength, erxMedication.drugRcopiaId, erxMedication.rxnormDrugcode,
                isFromSearchMed, patient, requestModel);
    }

    /**
     * A pharmacy is only required when the prescriber is registered. Unregistered prescribers
     * always pass.
     */
    public static boolean checkPharmacyAdded() {
        return (isPharmacyAvailable() || !isRegisteredOnSureScript());
    }

    public static ERXSection getSectionData(String groupTitle, ArrayList<?> data, int count, boolean isFromPending) {
        ERXSection objData = new ERXSection();
        objData.groupTitle = groupTitle;
        objData.childItemData = data;
        objData.badgeCount = count;
        // selectAll is on only for the pending section.
        objData.selectAll = isFromPending;
        return objData;
    }

    /**
     * Works out the removal type. Self-reported medications give "self_reported". Prescriptions
     * give "pending" under the Pending filter and "approved" under the Active filter. In every
     * other case the type is empty.
     */
    public static void performRemoveMedication(final FragmentActivity mActivity, final String direction, final ERXMedication erxMedication,
                                               final String pid, String filterVal, boolean isActive,
                                               final OnLoadSettingListener listener) {
        String type = "";
        if (erxMedication.source != null) {
            if (erxMedication.source.equalsIgnoreCase("SelfReported")) {
                type = "self_reported";
            } else if (erxMedication.source.equalsIgnoreCase("Prescription") &&
                    TextUtils.isValidValues(filterVal) &&
                    filterVal.equalsIgnoreCase(DISPLAY_KEYS[0])) {
                type = "pending";
            } else if (erxMedication.source.equalsIgnoreCase("Prescription") &&
                    TextUtils.isValidValues(filterVal) &&
                    filterVal.equalsIgnoreCase(DISPLAY_KEYS[1])) {
                type = "approved";
            }
        }

        // The synced value is read before any dialog opens, so removeMedication gets the state
        // from when removal started.
        String oldSyncedVal = TextUtils.getFormatText(erxMedication.synced);
        String enId = "";

        // Inside a provider note, the removal is tied to the current encounter, and the deleted id
        // is kept in MedUtil.
        if (EncounterUtil.isFromProviderNote(direction)) {
            enId = EncounterUtil.encounterId;
            MedUtil.sDeletedId = erxMedication.id;
        }

        final String finalEnId = enId;
        final String finalType = type;

        // Pop up to Remove Active Medication
        if (isActive && !type.equalsIgnoreCase("pending")) {
            showActiveMedicationRemoveOptions(mActivity, erxMedication.dateWritten,
                    erxMedication.daysSupply, finalEnId,
                    erxMedication.medicationId, pid, finalType,
                    oldSyncedVal, erxMedication.isCancelOpt, listener);
        } else {
            DialogUtil.showConformationDialog(mActivity, DialogUtil.CONFIRM,
                    "Are you sure you want to delete this medication?",
                    (status) -> {
                        if (status == DialogUtil.CONFIRM_YES) {
                            if (isActive && !finalType.equalsIgnoreCase("pending")) {
                                showActiveMedicationRemoveOptions(mActivity, erxMedication.dateWritten,
                                        erxMedication.daysSupply, finalEnId,
                                        erxMedication.medicationId, pid, finalType,
                                        oldSyncedVal, erxMedication.isCancelOpt, listener);
                            } else {
                                // The medication is removed with no reason, date or comment.
                                ERXUtils.getInstance().removeMedication(mActivity,
                                        erxMedication.medicationId,
                                        pid, finalType, "", "",
                                        "", oldSyncedVal, finalEnId, true, listener);
                            }
                        }
                    });
        }
    }

    /**
     * Shows the reason dialog for removing an active medication. Nothing happens when the activity
     * is null.
     */
    private static void showActiveMedicationRemoveOptions(final FragmentActivity mActivity,
                                                          String dateWritten,
                                                          String daySupply,
                                                          final String encounterId,
                                                          final String medicationId,
                                                          final String pid, final String type,
                                                          final String synced, boolean enableClinical,
                                                          final OnLoadSettingListener listener) {
        if (mActivity == null)
            return;

        // A one-element array so the spinner and button lambdas can share and replace the chosen
        // reason.
        final ERXMedicationModel.DeleteMedsStatusModel[] aSelectedStatus = new ERXMedicationModel.DeleteMedsStatusModel[1];
        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
        View view = LayoutUtil.getLayoutInflater(mActivity).inflate(R.layout.dialog_active_remove_options, null);
        AQuery aq = new AQuery(view);
        builder.setTitle(MAKE_INACTIVE);
        builder.setView(view);
        final AlertDialog dialog = builder.create();
        // The dialog can only be closed with Cancel or OK.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        MaterialSpinner spStatus = SpinnerUtil.getCustomSpinnerForDialog(mActivity, view, "Reason",
                R.id.sp_delete_status, true, null);
        final EditText edtComment = aq.id(R.id.et_comments).getEditText();

        final EditText edtDate = Util.getDisableFloatingInput(aq, "Completed On", R.id.edt_completed_date,
                true, null, false);

        // The default completed date is today plus daysSupply, counted from today and not from
        // dateWritten. For example, a supply of "30" gives the date 30 days from now. When either
        // value is missing it is today.
        final String curntDate = DateTimeUtil.getCurrentDate(true);
        final String displayDate = (TextUtils.isTextValid(dateWritten)
                && TextUtils.isTextValid(daySupply))
                ? DateTimeUtil.getDisplayDate(DateTimeUtil
                .addDays(DateTimeUtil.getCurrentDate(false), TextUtils.getIntegerValue(daySupply)))
                : curntDate;

        edtDate.setText(displayDate);
        final TextView txtCounter = aq.id(R.id.txt_counter).getTextView();

        Button btnSave = aq.id(R.id.btnSave).getButton();
        btnSave.setText("OK");

        final AQuery aQuery = aq;

        edtComment.addTextChangedListener(new InputTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                // Shows how many characters are left out of the comment_len limit. For example, a
                // limit of 200 with 15 typed shows "(185 characters left)".
                int comTextLen = (ListItemUtil.getInt(mActivity, R.integer.comment_len) - edtComment.getText().length());
                txtCounter.setText("(" + comTextLen + " characters left)");
            }
        });
        aq.id(R.id.btnCancel).getButton().setOnClickListener(v -> dialog.dismiss());

        edtComment.setHint("Comments");
        // The reason spinner is filled only when a delete-status list is loaded. Otherwise no
        // reason can be chosen, and OK only shows a prompt.
        if (ERXMedicationModel.getInstance().isValidDeleteMedsStatusList()) {
            SpinnerUtil.setSpinnerAdapter(mActivity, spStatus,
                    SpinnerUtil.getSpinnerData(ERXMedicationModel.getInstance().getMedDeleteStatusList())
                    , select -> {
                        if (select != null) {
                            aSelectedStatus[0] = (ERXMedicationModel.DeleteMedsStatusModel) select.dataItem;
                            updateViewsAfterStatusSelection(aSelectedStatus[0], aQuery, txtCounter);
                        }
                    });

            // The default reason is preselected, and the matching fields are shown for it.
            ERXMedicationModel.DeleteMedsStatusModel defaultStatus = ERXMedicationModel.getInstance().getDefaultDeleteMedStatus();
            aSelectedStatus[0] = defaultStatus;
            if (defaultStatus != null) {
                SpinnerUtil.setSpinnerDefaultData(spStatus, defaultStatus.toString());
            }

            updateViewsAfterStatusSelection(aSelectedStatus[0], aQuery, txtCounter);
        }

        edtDate.setOnClickListener(v -> DateTimePickerUtil.getInstance().showDatePickerDialog(mActivity,
                edtDate, false, false));

        final AtomicReference<String> completedDate = new AtomicReference<>("");
        btnSave.setOnClickListener(view1 -> {
            // A reason is required. "completed" also needs a completed-on date.
            if (aSelectedStatus[0] == null) {
                ToastUtil.getInstance().showToast(mActivity, "Please select Reason", false);
                return;
            } else if (TextUtils.areTwoStrEqIgnore(aSelectedStatus[0].key, STATUS_COMPLETED)
                    && TextUtils.isEmptyET(edtDate)) {
                ToastUtil.getInstance().showToastMsg(mActivity, "Completed on Date is mandatory.");
                return;
            }

            // The date is sent in server format, and only for "completed". Other reasons send an
            // empty date.
            if (TextUtils.areTwoStringEqual(aSelectedStatus[0].key, "completed")) {
                completedDate.set(DateTimeUtil.getServerDate(TextUtils.getFieldText(edtDate)));
            } else {
                completedDate.set("");
            }

            ERXUtils.getInstance().removeMedication(mActivity, medicationId, pid, type, aSelectedStatus[0].key,
                    completedDate.get(), TextUtils.getEditTextValue(edtComment),
                    synced, encounterId, true, listener);
            dialog.dismiss();
        });
        DialogUtil.show(dialog, mActivity);
    }

    /**
     * Both optional fields are hidden first, so switching reasons never leaves the wrong ones
     * showing. "discontinued" shows only the counter, and "completed" shows the counter and the
     * date.
     */
    private static void updateViewsAfterStatusSelection(ERXMedicationModel.DeleteMedsStatusModel aSelectedStatus, AQuery aQuery, TextView txtCounter) {
        aQuery.id(R.id.edt_completed_date).visibility(View.GONE);
        ListItemUtil.goneViews(txtCounter);
        // No reason chosen yet: keep the optional fields hidden
        if (aSelectedStatus == null) {
            return;
        }
        if (TextUtils.areTwoStringEqual(aSelectedStatus.key, "discontinued")) {
            ListItemUtil.showViews(txtCounter);
        } else if (TextUtils.areTwoStringEqual(aSelectedStatus.key, "completed")) {
            ListItemUtil.showViews(txtCounter);
            aQuery.id(R.id.edt_completed_date).visibility(View.VISIBLE);
        }
    }
    /*
     * Holds one pending listener per request type. A second request of the same type made before the
     * first response arrives replaces the stored listener, so only the latest caller is notified. Each
     * response handler stores the result with the matching model's getInstance().setList and then
     * reads the response code back from there.
     */


    /**
     * Builds the option list for an inactive medication and dispatches on the label picked. Labels
     * are matched case-insensitively by text, so the strings added here must stay identical to the
     * ones compared in the handler.
     */
    public static void showInactiveDialog(final FragmentActivity act, final ERXMedication erx,
                                          fragments.Calendar.listeners.OnLoadDataListener listener) {
        if (act == null) return;

        final ArrayList<String> options = new ArrayList<>();

        // The activate option needs the ACL flag and a status other than "Changed" in any case.
        // medicationStatus is only read when the flag is set, and it must then be non-null.
        if (GlobalACLModel.getInstance().isErxInActiveActivate()
                && !erx.medicationStatus.equalsIgnoreCase("Changed"))
            options.add("Activate Medication");

        options.add("View Pharmacy Details");
        options.add(VIEW_LOGS);

        if (!options.isEmpty()) {
            DialogUtil.showOptionDialog(act, "", ListUtil.getArrayFromList(options), i -> {
                if (options.get(i).equalsIgnoreCase("Activate Medication"))
                    showApproveReorderDialog(act, erx, true, listener);
                else if (options.get(i).equalsIgnoreCase("View Pharmacy Details"))
                    invokePharmDetails(act, erx);
                else if (options.get(i).equalsIgnoreCase(VIEW_LOGS))
                    getInstance().getPrescLog(act, erx.drug, erx.medicationId);
            });
        }
    }

    /**
     * Non-cancelable confirmation dialog, so the user has to press Cancel or Continue. With
     * isActivate false, Continue only dismisses the dialog and sends nothing.
     */
    private static void showApproveReorderDialog(final FragmentActivity act, final ERXMedication erx,
                                                 final boolean isActivate,
                                                 fragments.Calendar.listeners.OnLoadDataListener listener) {
        if (act == null) return;

        final AlertDialog.Builder builder = new AlertDialog.Builder(act);
        View rootView = LayoutUtil.getLayoutInflater(act).inflate(R.layout.dialog_approve_medication, null);
        AQuery aq = new AQuery(rootView);
        builder.setView(rootView);
        final AlertDialog alertDialog = builder.create();
        alertDialog.setCancelable(false);
        alertDialog.setCanceledOnTouchOutside(false);

        TextView title = aq.id(R.id.tvActivateTitle).getTextView(),
                tvConfirmation = aq.id(R.id.tvConfirmation).getTextView(),
                txtReason = aq.id(R.id.txtReason).getTextView();

        String reason = "";

        // Without status notes the reason line is hidden. Its text is still set, with an empty
        // reason.
        if (TextUtils.isValidValues(erx.statusNotes))
            reason = erx.statusNotes;
        else
            txtReason.setVisibility(View.GONE);

        title.setText(isActivate ? "Activate Medication" : "Reorder Medication");
        tvConfirmation.setText(act.getString(isActivate ? R.string.activate_med_msg : R.string.still_activate_med_msg));
        txtReason.setText(act.getString(R.string.med_discontinue_msg) + " " + reason);

        String type = "";

        // Maps the medication source to the request value: "SelfReported" to self_reported,
        // "Prescription" to prescription. A null or any other source sends an empty type.
        if (erx.source != null) {
            if (erx.source.equalsIgnoreCase("SelfReported"))
                type = "self_reported";
            else if (erx.source.equalsIgnoreCase("Prescription"))
                type = "prescription";
        }

        Button cancel = aq.id(R.id.btnCancel).getButton();
        Button btnAction = aq.id(R.id.btnSave).getButton();
        btnAction.setText("Continue");

        cancel.setOnClickListener(v -> alertDialog.dismiss());

        final String finalType = type;
        btnAction.setOnClickListener(v -> {
            alertDialog.dismiss();

            if (isActivate)
                getInstance().activateMedication(act, erx.patId,
                        erx.medicationId, finalType, true, listener);
        });

        DialogUtil.show(alertDialog, act);
    }

    /**
     * Selecting education on a list row opens the recommended fragment tagged
     * "directionMedication" for that row's RxNorm code.
     */
    public static void setMedEduDirection(final FragmentActivity act, ERXListAdapter mErxListAdapter) {
        mErxListAdapter.setEducationListener(medication ->
                BaseActivity.replaceFragmentByTag(act, RecommendedFragment.newInstance("directionMedication",
                        TextUtils.getValidText(medication.rxnormDrugcode))));
    }

    /**
     * Adding is allowed if any one of the pending-add, active-add or DoseSpot flags is set.
     */
    public static boolean getAddERXPermission() {
        return GlobalACLModel.getInstance().isErxPendingAdd()
                || GlobalACLModel.getInstance().isErxActiveAdd()
                || GlobalACLModel.getInstance().isErxDoseSpot();
    }


    public void removeMedication(FragmentActivity act, String med_id, String patPid,
                                 String type, String medStatus, String completedDate,
                                 String notes, String synced, String encounterNote,
                                 boolean show, OnLoadSettingListener listener) {
        if (act != null) {
            mOnMedRemoveListener = listener;
            // synced goes through TextUtils.getFormatText before it is sent.
            new ERXService(act).removeMedication(med_id, patPid, type, medStatus,
                    completedDate, notes, TextUtils.getFormatText(synced), encounterNote,
                    new CallBack(this, "removeMedicationCallBack"), show);
        }
    }

    /**
     * The progress bar is dismissed and the listener fired only on a valid code. The server
     * message is shown as a toast either way.
     */
    public void removeMedicationCallBack(Object caller, Object method) {
        // The name passed to CallBack matches this method. Rename both together, here and for
        // every other callback.
        GeneralModel.getInstance().setList((GeneralModel) method);
        if (ServiceUtil.isValidCode(Constants.getGeneralCode())) {
            ServiceProgressDialog.dismissProgressBar();
            invokeRemoveListener();
        }
        ToastUtil.getInstance().showToastMsg(MainActivity.sMainInstance, Constants.getGeneralMsg());
    }

    /**
     * ***************  Check for Drug Restrictions ****************
     */

    public void setDrugResListener(OnDoneListener drugResListener) {
        mDrugResListener = drugResListener;
    }

    /**
     * returns the parsed dose calculation method.
     */
    private String getDoseCalMethod(DoseCalculatorEnum calculatorEnum) {
        // Enum values without a case give an empty method string. A null calType throws
        // NullPointerException from the switch.
        switch (calculatorEnum) {
            case BY_WEIGHT:
                return "by_weight";
            case BY_BSA:
                return "by_bsa";
            case BY_YOUNG_RULE:
                return "by_young";
            case BY_CLARK_RULE:
                return "by_clark";
        }
        return "";
    }

    public void calDrugDoseCalculation(FragmentActivity mainInstance, DoseCalculatorEnum calType, OnDoneListener calDoneListener) {
        if (mainInstance != null) {
            mCalDrugDoseListener = calDoneListener;
            final JSONObject params = new JSONObject();

            try {
                params.put("method", getDoseCalMethod(calType));

                // Frequency is optional. When present, both its text form and its mapping are
                // sent.
                if (DoseCalculatorModel.getInstance().frequency != null) {
                    params.put("dose_frequency", DoseCalculatorModel.getInstance().frequency.toString());
                    params.put("dose_frequency_mapping", DoseCalculatorModel.getInstance().frequency.mapping);
                }

                params.put("dose", DoseCalculatorModel.getInstance().dose);
                params.put("dose_unit", DoseCalculatorModel.getInstance().doseUnit);
                params.put("weight", DoseCalculatorModel.getInstance().getVitalsData().weightVal);

                // Extra inputs depend on the method: weight_unit for weight and Clark, bsa for
                // BSA, age for Young. weight is sent for every method.
                if (calType == DoseCalculatorEnum.BY_WEIGHT || calType == DoseCalculatorEnum.BY_CLARK_RULE)
                    params.put(
                            "weight_unit",
                            DoseCalculatorModel.getInstance().weightUnit);

                if (calType == DoseCalculatorEnum.BY_BSA)
                    params.put("bsa", DoseCalculatorModel.getInstance().bsa);

                if (calType == DoseCalculatorEnum.BY_YOUNG_RULE)
                    params.put("age", DoseCalculatorModel.getInstance().age);

                params.put("concentration_mg", DoseCalculatorModel.getInstance().consMg);
                params.put("concentration_ml", DoseCalculatorModel.getInstance().consMl);

            } catch (JSONException e) {
                e.printStackTrace();
            }

            // Sent even when the calculator is null.
            new ERXService(mainInstance)
                    .calculateDose(params, new CallBack(this, "calculateDrugDoseCallBack"), false);
        }
    }

    public void calculateDrugDoseCallBack(Object caller, Object method) {
        DoseCalculationResponseModel.getInstance().setList((DoseCalculationResponseModel) method);

        // The listener fires only on a valid code and is cleared after one use. The message toast
        // and the progress bar dismissal happen in every case.
        if (ServiceUtil.isValidCode(DoseCalculationResponseModel.getInstance().response.code)) {
            if (mCalDrugDoseListener != null) {
                mCalDrugDoseListener.onSuccess();
                mCalDrugDoseListener = null;
            }
        }

        ToastUtil.getInstance().showToast(MainActivity.sMainInstance,
                DoseCalculationResponseModel.getInstance().response.message, true);
        ServiceProgressDialog.dismissProgressBar();
    }

    public void getSigBreakdown(FragmentActivity mainInstance, final ArrayList<ERXMedication> medicationList,
                                OnDoneListener sigBreakdownListener) {
        // A null or empty list sends nothing.
        if (mainInstance != null && ListUtil.isValidList(medicationList)) {
            mSigBreakdownListener = sigBreakdownListener;
            final JSONObject params = new JSONObject();
            boolean isValid = false;

            try {
                JSONObject jsonObject;
                final JSONArray jsonArray = new JSONArray();

                for (ERXMedication medicationModel : medicationList) {
                    // Only medications whose isSigBreakdown equals "1", ignoring case, are
                    // included. The id falls back through getValidText.
                    if (TextUtils.areTwoStrEqIgnore(medicationModel.isSigBreakdown, "1")) {
                        jsonObject = new JSONObject();
                        jsonObject.put("id", TextUtils.getValidText(medicationModel.id));
                        jsonObject.put("text", getSigStr(medicationModel));
                        jsonArray.put(jsonObject);
                        isValid = true;
                    }
                }

                params.put("sigs", jsonArray);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // With no qualifying medication, no request is made and the listener is never fired.
            if (isValid)
                new ERXService(mainInstance)
                        .callSigBreakdown(params, new CallBack(this, "sigBreakdownCallBack"), false);
        }
    }

    public void sigBreakdownCallBack(Object caller, Object method) {
        SigBreakdownModel.getInstance().setList((SigBreakdownModel) method);

        // On an invalid code the listener stays stored and is reused by the next successful
        // response.
        if (ServiceUtil.isValidCode(SigBreakdownModel.getInstance().response.code)) {
            if (mSigBreakdownListener != null) {
                mSigBreakdownListener.onSuccess();
                mSigBreakdownListener = null;
            }
        }
    }

    public void checkDrugRestriction(FragmentActivity mainInstance, JSONObject paramObj, String pid) {
        if (mainInstance != null) {
            new ERXService(mainInstance)
                    .callDrugDoseCheck(paramObj, pid, new CallBack(this,
                            "checkDrugDoseCallBack"), false);
        }
    }

    public void checkDrugDoseCallBack(Object caller, Object method) {
        DrugRestrictionModel.getInstance().setList((DrugRestrictionModel) method);

        // The caller's listener runs before the restriction popup is shown. Both happen only on a
        // valid code.
        if (ServiceUtil.isValidCode(DrugRestrictionModel.getInstance().response.code)) {
            if (mDrugResListener != null) {
                mDrugResListener.onSuccess();
                mDrugResListener = null;
            }
            invokeDrugResPopup(MainActivity.sMainInstance, DrugRestrictionModel.getInstance().response.data);
        }
    }

    public void invokeDrugResPopup(FragmentActivity mainInstance, ArrayList<String> messages) {
        // An empty or null message list shows no dialog.
        if (ListUtil.isValidList(messages)) {
            DrugRestrictionDialogFragment drugResDialog =
                    DrugRestrictionDialogFragment.getInstance(messages);
            // Tagged with the class name, so the fragment manager can find it again.
            drugResDialog.show(mainInstance.getSupportFragmentManager(),
                    DrugRestrictionDialogFragment.class.getName());
        }
    }

    /**
     * ********** Prescription Log **************
     */

    public void getPrescLog(FragmentActivity mainInstance, String medName, String prescId) {
        if (mainInstance != null) {
            medNameForLogs = medName;
            new ERXService(mainInstance).fetchPrescLog(prescId, new CallBack(this,
                    "prescriptionLogCallBack"), true);
        }
    }

    public void prescriptionLogCallBack(Object caller, Object method) {
        PrescriptionLogModel.getInstance().setList((PrescriptionLogModel) method);

        // The dialog title comes from the name stored by the latest getPrescLog call. The log
        // entries themselves are held by PrescriptionLogModel.
        if (ServiceUtil.isValidCode(PrescriptionLogModel.getInstance().response.code)) {
            PrescriptionLogDialogFragment drugResDialog =
                    PrescriptionLogDialogFragment.getInstance(medNameForLogs);
            drugResDialog.show(MainActivity.sMainInstance.getSupportFragmentManager(),
                    PrescriptionLogDialogFragment.class.getName());
        } else {
            ToastUtil.getInstance().showToastMsg(MainActivity.sMainInstance,
                    PrescriptionLogModel.getInstance().response.message);
        }
    }

    public static void showAddPharmacyDialog(final FragmentActivity mainInst, ERXMedication erxMedication) {
        if (mainInst == null) return;
        // With a medication, the pharmacy search opens directly. Without one, the user is first
        // asked to confirm adding a pharmacy, and the search then opens with no medication.
        if (erxMedication != null) {
            MedUtil.invokeSearchPharmacy(mainInst, "", erxMedication, "");
        } else
            DialogUtil.showCustomConformationDialog(mainInst, "Add New Pharmacy",
                    DialogUtil.CANCEL, "Add Pharmacy", "This patient does not have any selected Pharmacy. Please click to add new Pharmacy.", i -> {
                        if (DialogUtil.isAccept(i)) {
                            MedUtil.invokeSearchPharmacy(mainInst, "", null, "");
                        }
                    });
    }


    public void changePharmacy(FragmentActivity act, String prescId,
                               String pharmacyId, OnLoadSettingListener listener) {
        if (act != null) {
            mOnPharmacyChangeListener = listener;
            new ERXService(act).changeMedPharmacy(prescId, pharmacyId,
                    new CallBack(this, "changePharmacyCallBack"), true);
        }
    }

    public void changePharmacyCallBack(Object caller, Object model) {
        GeneralModel.getInstance().setList((GeneralModel) model);
        // The server message is shown even on failure. The listener runs only on a valid code.
        ToastUtil.getInstance().showToastMsg(MainActivity.sMainInstance, Constants.getGeneralMsg());

        if (ServiceUtil.isValidCode(Constants.getGeneralCode())) {
            if (mOnPharmacyChangeListener != null) {
                mOnPharmacyChangeListener.onLoadSuccess();
                mOnPharmacyChangeListener = null;
            }
        }

    }


    public void activateMedication(FragmentActivity act, String patPid,
                                   String prescId, String type,
                                   boolean show,
                                   fragments.Calendar.listeners.OnLoadDataListener listener) {
        mOnLoadDataListener = listener;
        if (act != null)
            new ERXService(act)
                    .activateMedication(patPid, prescId,
                            "Active", type,
                            new CallBack(this, "activateCallBack"), show);
    }

    public void activateCallBack(Object caller, Object model) {
        GeneralModel.getInstance().setList((GeneralModel) model);
        // The listener gets 1 for a valid code and 0 otherwise, then it is cleared.
        if (mOnLoadDataListener != null) {
            mOnLoadDataListener.onLoadSuccess(ServiceUtil.isValidCode(Constants.getGeneralCode()) ?
                    1 : 0);
            mOnLoadDataListener = null;
        }
    }

    public void checkDoseSpotAvailability(FragmentActivity mainInstance, String pid) {
        if (mainInstance != null)
            new ERXService(mainInstance).checkRegisterOnDoseSpot(pid, new CallBack(this,
                    "doseSpotRegisterCallBack"), false);
    }

    public void doseSpotRegisterCallBack(Object caller, Object method) {
        // Only stores the registration result. No listener is notified.
        DoseSpotRegisterModel.getInstance().setList((DoseSpotRegisterModel) method);
    }

    public void loadMedicationFormData(FragmentActivity act, String pid,
                                       String drugCode, OnDoneListener listener) {
        mFormDataLoadListner = listener;
        // No request is sent without a pid that has valid text.
        if (act != null && TextUtils.isTextValid(pid))
            new ERXService(act).getMedicationOptions(pid, drugCode,
                    new CallBack(this, "getMedicationOptionsCallBack"), false);
    }

    /**
     * Same as loadMedicationFormData, except the caller decides whether a progress dialog is
     * shown.
     */
    public void loadMedicationFormDataWProgress(FragmentActivity act, String pid,
                                                String drugCode, boolean isShow,
                                                OnDoneListener listener) {
        mFormDataLoadListner = listener;
        if (act != null && TextUtils.isTextValid(pid))
            new ERXService(act)
                    .getMedicationOptions(pid, drugCode,
                            new CallBack(this, "getMedicationOptionsCallBack"),
                            isShow);
    }

    public void getMedicationOptionsCallBack(Object caller, Object model) {
        MedicationOptionModel.getInstance().setList((MedicationOptionModel) model);
        // Fires whatever the response code is. The listener has to check MedicationOptionModel
        // itself.
        if (mFormDataLoadListner != null) {
            mFormDataLoadListner.onSuccess();
            mFormDataLoadListner = null;
        }
    }


    /**
     * **************************** Reorder Medication  ****************************
     */

    public void reorderMedication(FragmentActivity act, String pid, String unique_id,
                                  OnLoadSettingListener listener) {
        if (act != null) {
            // Shares the remove listener with removeMedication, so both completions go through
            // invokeRemoveListener.
            mOnMedRemoveListener = listener;
            new ERXService(act).reorderMedication(pid, unique_id,
                    new CallBack(this, "reorderMedicationCallBack"), true);
        }
    }

    public void reorderMedicationCallBack(Object caller, Object method) {
        GeneralModel.getInstance().setList((GeneralModel) method);
        // On success a fixed toast is shown. On failure the server message is shown and the
        // listener stays stored.
        if (ServiceUtil.isValidCode(Constants.getGeneralCode())) {
            ToastUtil.getInstance().showToastMsg(MainActivity.sMainInstance,
                    "Medication reordered Successfully");
            invokeRemoveListener();
        } else
            ToastUtil.getInstance().showToastMsg(MainActivity.sMainInstance,
                    GeneralModel.getInstance().response.message);
    }

    /**
     * One-shot: clearing the field after the call keeps a later response from notifying the same
     * caller again.
     */
    private void invokeRemoveListener() {
        if (mOnMedRemoveListener != null) {
            mOnMedRemoveListener.onLoadSuccess();
            mOnMedRemoveListener = null;
        }
    }

    public void getMedStrength(FragmentActivity act, String strArray,
                               String search, String pid,
                               String isDetailReported, boolean show,
                               OnLoadDataListener listener) {
        if (act != null) {
            mStrengthLoadListener = listener;

            JSONObject params = new JSONObject();
            try {
                params.put("medicine", search);
                // The strength key is added only when strArray has text. Otherwise only the
                // medicine name is searched.
                if (TextUtils.isTextValid(strArray))
                    params.put("strength", strArray);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            new ERXService(act).searchMedStrength(params, search, pid, isDetailReported,
                    new CallBack(this, "getMedicineStrengthCallBack"), show, "");
        }
    }

    /**
     * Stores no listener. The response is routed to its row in the bulk order screen instead.
     */
    public void getMedStrengthFBulk(FragmentActivity act, final MedicineStrengthModel medicineStrengthModel,
                                    String strArray, String search,
                                    String pid, String isDetailReported,
                                    boolean show, final int index) {
        if (act != null) {
            JSONObject params = new JSONObject();
            try {
                params.put("medicine", search);
                if (TextUtils.isTextValid(strArray))
                    params.put("strength", strArray);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            new ERXService(act).searchMedStrengthFBulk(params, medicineStrengthModel, search, pid, isDetailReported,
                    new CallBack(this, "getMedicineStrengthCallBackFBulk"), show, "");
        }
    }

    public void getMedicineStrengthCallBack(Object caller, Object method) {
        MedicineStrengthModel.getInstance().setList((MedicineStrengthModel) method);
        // Fires whatever the response code is.
        if (mStrengthLoadListener != null) {
            mStrengthLoadListener.onLoadSuccess();
            mStrengthLoadListener = null;
        }
    }

    public void getMedicineStrengthCallBackFBulk(Object caller, Object method) {
        // A null response or an empty data list is ignored.
        MedicineStrengthModel strengthModel = (MedicineStrengthModel) method;
        if (strengthModel.response != null) {
            if (ListUtil.isValidList(strengthModel.response.data)) {
                // The row is found by the brand name of the first result, so each bulk row needs a
                // distinct medicine name. All results go into that one row's strength model.
                AddErxViewsModel addErxViewsModel = AddERXBulkOrderReorder.getViewModelFMedName(strengthModel.response.data.get(0).brandName);
                addErxViewsModel.mStrengthModel = strengthModel;
                addErxViewsModel.mStrengthLoadListener.setSelectedData(addErxViewsModel);
            }
        }
    }

    public void processRxChMed(FragmentActivity context,
                               JSONObject params, OnDoneListener listener) {
        // The listener is stored for the Rx change response handler.
        mRxChProcessListener = listener;
        new ERXService(context).processRxChangReq(params,
                new CallBack(this, "processRxChangeCallback"), true);
    }

    public void modifyRefillRequest(FragmentActivity act, String direction, ReviewMedicationDialogFragment fragment,
                                    JSONObject params) {
        // The direction and the review dialog are kept for the refill response handler. A newer
        // call replaces both.
        mDirection = direction;
        mReviewDialog = fragment;
        new ERXService(act).modifyRefillReq(params,
                new CallBack(this, "modifyRefillRequestCallback"), true);
    }
    /*
     * Holds the pending listener for each in-flight eRx request. Each callback's method name matches
     * the string given to CallBack, so renaming one means changing that string too.
     */



    public void modifyRefillRequestCallback(Object caller, Object response) {

        DenyRefillReqModel.getInstance().setList((DenyRefillReqModel) response);

        // On a failing code the review dialog is left open; it is dismissed and dropped only on a
        // valid code.
        if (mReviewDialog != null && ServiceUtil.isValidCode(DenyRefillReqModel.getInstance().response.code)) {
            mReviewDialog.dismiss();
            mReviewDialog = null;
        }

        // The EPCS meta check runs before the code check, so a response carrying a signup URL
        // opens the controlled-substance flow instead of navigating back or toasting.
        if (DenyRefillReqModel.getInstance().isValidMeta()) {
            MedUtil.invokeControlSubstance(MainActivity.sMainInstance, mDirection, DenyRefillReqModel.getInstance().response.meta.epcsSignupUrl);
        } else if (ServiceUtil.isValidCode(DenyRefillReqModel.getInstance().response.code)) {

            if (TextUtils.areTwoStrEqIgnore(mDirection, "DIRECTION_REFILL_REQUEST") || isFromRefill(mDirection)) {

                if (Util.isFragInStack(MainActivity.sMainInstance, Constants.TAG.FRAGMENT_PATIENT_PAGER)) {
                    Util.popupUntilPassingFragment(MainActivity.sMainInstance, Constants.TAG.FRAGMENT_PATIENT_PAGER);
                    // This early return skips the success toast below; only the refill-list path
                    // and the patient-pager path without a refill direction show it.
                    return;
                } else {
                    Util.popupUntilPassingFragment(MainActivity.sMainInstance, Constants.TAG.RX_REFILL_LIST_FRAGMENT);

                }
            } else {
                Util.popupUntilPassingFragment(MainActivity.sMainInstance, Constants.TAG.FRAGMENT_PATIENT_PAGER);
            }

            ToastUtil.getInstance().showToast(MainActivity.sMainInstance, DenyRefillReqModel.getInstance().response.message, true);

        } else if (ServiceUtil.isErrorCode3(SendPrescriptionModel.getInstance().response.code)) {
            getInstance().invokeAgreementPopup(MainActivity.sMainInstance, "");
        }

    }


    public void processRxChangeCallback(Object caller, Object response) {

        // The toast shows for every code. The listener fires once, only on a valid code without
        // EPCS meta.
        ReplyToRxChReqModel.getInstance().setList((ReplyToRxChReqModel) response);

        ToastUtil.getInstance().showToastMsg(MainActivity.sMainInstance, ReplyToRxChReqModel.getInstance().response.message);
        if (ServiceUtil.isValidCode(ReplyToRxChReqModel.getInstance().response.code)) {
            if (ReplyToRxChReqModel.getInstance().isValidMeta()) {
                MedUtil.invokeControlSubstance(MainActivity.sMainInstance, "DIRECTION_RX_CHANGE", ReplyToRxChReqModel.getInstance().response.meta.epcsSignupUrl);
            } else {
                if (mRxChProcessListener != null) {
                    mRxChProcessListener.onSuccess();
                    // Cleared so the same listener cannot fire for a later response.
                    mRxChProcessListener = null;
                }
            }
        } else if (ServiceUtil.isErrorCode3(SendPrescriptionModel.getInstance().response.code)) {
            getInstance().invokeAgreementPopup(MainActivity.sMainInstance, "");
        }
    }


    public void activateCancelPresc(FragmentActivity act, JSONObject jsonObj) {
        new ERXService(act).activateCancelPresc(jsonObj, new CallBack(ERXUtils.this, "activatePrescCallback"), true);
    }


    public void activatePrescCallback(Object caller, Object response) {

        GeneralModel.getInstance().setList((GeneralModel) response);

        ToastUtil.getInstance().showToastMsg(MainActivity.sMainInstance, GeneralModel.getInstance().response.message);
        ServiceUtil.isGeneralCodeValid();

    }


    /**
     * Null or empty lists and entries without a source drug add nothing. Each name is followed by
     * COMMA and a space; the trim removes the last space so the trailing COMMA can be stripped.
     */
    public static String getCommaSepReqMeds(ArrayList<RxSigRequested> list) {

        String name = "";

        if (ListUtil.isValidList(list)) {
            for (RxSigRequested obj : list) {

                if (obj != null && obj.sourceDrug != null)
                    name += TextUtils.getValidText(obj.sourceDrug.sourcedrugDesc) + Constants.COMMA + " ";
            }
        }
        return TextUtils.removeCommaFromEndIfExists(name.trim());
    }


    public static ArrayList<MedicationFormList.Diagnosis> getFilteredDiag(MedicationFormList.Diagnosis diagnosis) {

        ArrayList<MedicationFormList.Diagnosis> filteredList = new ArrayList<>();

        if (MedicationOptionModel.getInstance().isValidDiagList()) {

            // Copies into a new list so removing the excluded entry leaves the shared model's list
            // untouched. An invalid model list yields an empty result, and a null diagnosis yields
            // the full copy.
            filteredList.addAll(MedicationOptionModel.getInstance().response.data.diagList);

            if (diagnosis != null) {
                for (int i = 0; i < filteredList.size(); i++) { // remove the excluded diagnosis

                    if (filteredList.get(i) != null && TextUtils.areTwoStringEqual(filteredList.get(i).id, diagnosis.id)) {
                        filteredList.remove(i);
                    }
                }
            }
        }

        return filteredList;
    }


    /**********************************************
     * Open refill request list
     *
     * @param direc0
     ************************************************/

    public void invokeRefillReqList(FragmentActivity act, String direc0) {
        // Both singletons are cleared before the fragment is created so it does not start with a
        // previous search or list.
        RefillReqSearchModel.getInstance().onClearData();
        RefillRequestModel.getInstance().onClearData();
        RefillRequestListFragment frag = RefillRequestListFragment.newInstance(direc0);
        BaseActivity.replaceFragmentByTag(act, frag);
    }


    public void getRefillsCallBack(Object caller, Object response) {

        RefillRequestModel.getInstance().setList((RefillRequestModel) response);

        // The code is concatenated into a String; a null code becomes "null".
        if (ServiceUtil.isValidCode("" + RefillRequestModel.getInstance().response.code)) {

            if (mRefillListListener != null) {
                mRefillListListener.onSuccess();
                mRefillListListener = null;
            }
        }
    }


    /***********************************************************************************************
     * SAVE BULK ORDER
     **********************************************************************************************/

    public void saveBulkOrder(FragmentActivity fa, JSONObject jsonObject, boolean showProgress, OnLoadDataListener listener) {

        // With a null activity nothing is sent and the listener is not stored, so it never fires.
        if (fa != null) {
            mMedicationBulkOrderListener = listener;
            // mCallBack is shared with getMedicationOrder, but each request has its own listener
            // field. Starting a second request of the same kind before the first returns replaces
            // the pending listener.
            mCallBack = new CallBack(this, "saveBulkOrderCallBack");
            new ERXService(fa).orderMultiMeds(jsonObject, mCallBack, showProgress);
        }
    }


    public void saveBulkOrderCallBack(Object caller, Object response) {

        GeneralModel.getInstance().setList((GeneralModel) response);

        mCallBack = null;
        // Fires whatever code the response carries; the listener has to read GeneralModel itself
        // to tell success from failure.
        if (mMedicationBulkOrderListener != null) {
            mMedicationBulkOrderListener.onLoadSuccess();
            mMedicationBulkOrderListener = null;
        }
    }


    /***********************************************************************************************
     * LOAD MEDICATION ORDER
     *
     * @param fa
     * @param prescProtId
     * @param showProgress
     * @param listener
     **********************************************************************************************/

    public void getMedicationOrder(FragmentActivity fa, String prescProtId, boolean showProgress, OnLoadDataListener listener) {

        // With a null activity nothing is sent and the listener is not stored.
        if (fa != null) {
            mMedicationOrderLoadListener = listener;
            mCallBack = new CallBack(this, "getMedicationOrderCallBack");
            new ERXService(fa).getGetMedicationForOrder(prescProtId, mCallBack, showProgress);
        }
    }


    public void getMedicationOrderCallBack(Object caller, Object response) {

        MedicationOrderModel.getInstance().setList((MedicationOrderModel) response);

        mCallBack = null;
        // Fires whatever code the response carries; the listener reads MedicationOrderModel for
        // the outcome.
        if (mMedicationOrderLoadListener != null) {
            mMedicationOrderLoadListener.onLoadSuccess();
            mMedicationOrderLoadListener = null;
        }
    }


    /**********************************************
     * Get Mapped Rx Patient Object from Patient
     * object
     *
     * @param pat
     * @return
     ************************************************/

    public static RxPatient getMappedRxPatObj(Patient pat) {

        // Never returns null; a null patient gives an empty RxPatient. fullName is normalized
        // through getValidText.
        RxPatient rxPatient = new RxPatient();

        if (pat != null) {
            rxPatient.lName = pat.getLname();
            rxPatient.fName = pat.getFname();
            rxPatient.fullName = TextUtils.getValidText(pat.fullName);
            rxPatient.pid = pat.pid;

            rxPatient.address1 = pat.address;
            rxPatient.city = pat.city;
            rxPatient.state = pat.state;
            rxPatient.DOB = pat.dob;
            rxPatient.sex = pat.gender;
        }

        return rxPatient;
    }


    /**********************************************
     * Get Mapped Patient Object from Rx Patient
     * object
     *
     * @param pat
     * @return
     ************************************************/

    public static Patient getMappedPatObj(RxPatient pat) {

        // Copies more fields than getMappedRxPatObj (suffix, gender, phone, age, DOB), so a round
        // trip through both loses those.
        Patient rxPatient = new Patient();

        if (pat != null) {

            rxPatient.setName(pat.getName());
            rxPatient.suffix = pat.suffix;
            rxPatient.fullName = TextUtils.getValidText(pat.fullName);
            rxPatient.setLname(pat.lName);
            rxPatient.mname = pat.mname;
            rxPatient.setFname(pat.fName);
            rxPatient.pid = pat.pid;

            rxPatient.address = pat.address1;
            rxPatient.city = pat.city;
            rxPatient.state = pat.state;
            rxPatient.dob = pat.dob;
            rxPatient.DOB = pat.DOB;
            rxPatient.gender = pat.gender;
            rxPatient.phone = pat.phone;
            rxPatient.age = pat.age;
        }

        return rxPatient;
    }


    public static RxPharmacy getMappedRxPharmObj(PharmacyModel model) {

        RxPharmacy obj = new RxPharmacy();

        if (model != null) {
            // A null model gives an empty RxPharmacy. Primary phone and fax become the plain phone
            // and fax fields.
            obj.name = model.name;
            obj.address1 = model.address1;
            obj.phone = model.primaryPhone;
            obj.city = model.city;
            obj.state = model.state;
            obj.fax = model.primaryFax;
            obj.zip = model.zipCode;
        }

        return obj;
    }

    /**********************************************
     * Mapped RX object from old Model
     *
     * @param model
     ************************************************/
    public static RxSigModel getMappedRxMedObj(ERXMedFCancelResponse model) {
        // A null model gives an empty RxSigModel, never null.
        RxSigModel obj = new RxSigModel();

        if (model != null) {

            obj.sourceDrug.sourceDrugDesc = model.drug;
            obj.writtenDate = model.dateWritten;
            obj.lastFillDate = model.filledDate;
            obj.drug.route = model.route;
            obj.patNotes = model.getSig();
            obj.refills = model.refills;
            obj.quantity = model.dispense;
            obj.quantityUnit = model.dispenseUnits;
        }

        return obj;
    }


    /**
     * Returns null only for a null item. Without sigDispensed the medication fields stay unset,
     * but patient vitals are still mapped.
     */
    public static ERXMedication getMappedErxMedObj(RefillRequestModel.RxRequestQueueItem i) {

        if (i == null)
            return null;

        RxSigModel model = i.sigDispensed;
        ERXMedication erxMed = new ERXMedication();

        if (model != null) {

            erxMed.drug = model.sourceDrug.sourceDrugDesc;
            erxMed.name = erxMed.drug;
            erxMed.dateWritten = model.writtenDate;
            erxMed.filledDate = model.lastFillDate;
            erxMed.noSubstitutions = model.isSubsPermit;

            if (model.drug != null) {
                erxMed.route = model.drug.route;
                erxMed.strength = model.drug.strength;
                erxMed.dispense = model.quantity;
                erxMed.dispenseUnit = model.quantityUnit;
                erxMed.drugRcopiaId = model.drug.rcopiaId;
                erxMed.dsRoute = model.drug.route;
                erxMed.daysSupply = model.duration;
                erxMed.dosageUnit = model.doseUnit;
                erxMed.legendStatus = model.drug.legendStatus;
                erxMed.schedule = model.drug.schedule;
                erxMed.genericName = model.drug.genericName;
                erxMed.rxnormDrugcode = model.drug.rxNormId;
                erxMed.brandName = model.drug.brandName;
                erxMed.drugForm = model.drug.form;

                erxMed.refills = model.refills;
            }

            erxMed.intakeAction = model.action;
            erxMed.instructions = model.patNotes;
            erxMed.pharmacyNotes = model.comments;
            erxMed.refills = model.refills;
        }

        if (i.patient != null) {
            ErxVitalsData vitalInfo = new ErxVitalsData();

            // Only positive numeric values are converted; zero, negative or unparseable weight
            // leaves the weight fields unset. The whole unit and the remainder go to separate
            // fields.
            if (TextUtils.isPositiveDouble(i.patient.weight)) {

                String lbsVal = i.patient.weight;
                String lbsDate = DateTimeUtil.getServerDate(i.patient.weightObservedDate);

                ConversionUtil.WeightLbsOz convertedLbsOz = ConversionUtil.kgToLbzOz(lbsVal);

                vitalInfo.weightDate = lbsDate;
                vitalInfo.weightVal = "" + convertedLbsOz.lb;
                vitalInfo.weightSubVal = Util.convertStringToOneDouble("" + convertedLbsOz.oz);

            }
            // Converted from centimeters by the converter's name. For example, 170 is 66.9 inches,
            // i.e. feet 5 and inches about 6.9.
            if (TextUtils.isPositiveDouble(i.patient.height)) {

                String hVal = i.patient.height;
                String hDate = DateTimeUtil.getServerDate(i.patient.heightObservedDate);

                ConversionUtil.LengthFeetInch convertedFeetInch = ConversionUtil.centimeterToFeetInches(hVal);

                vitalInfo.heightVal = "" + convertedFeetInch.feet;
                vitalInfo.heightSubVal = Util.convertStringToOneDouble("" + convertedFeetInch.inches);
                vitalInfo.heightDate = hDate;
            }

            // Attached whenever the patient exists, even if neither weight nor height qualified.
            erxMed.tempVitalsObj = vitalInfo;
        }

        return erxMed;
    }


    public static void invokeEpcsErrorPrompt(FragmentManager fm, String msg) {
        TransmissionErrorDialogFragment txnErrorPopDlg = TransmissionErrorDialogFragment.getInstance(msg);
        txnErrorPopDlg.show(fm, Constants.TAG.TRANSMISSION_ALERT);
    }


    /**
     * Uses MainActivity.sMainInstance rather than a caller's activity.
     */
    public void invokePrescriberDashboard() {
        new ERXService(MainActivity.sMainInstance).getPrescriberDashoard(new CallBack(ERXUtils.this, "getPrescriberDashboardCallback"), true);
    }

    public void getPrescriberDashboardCallback(Object caller, Object response) {

        PrescriberDashboardModel.getInstance().setList((PrescriberDashboardModel) response);

        if (ServiceUtil.isValidCode(PrescriberDashboardModel.getInstance().response.code)) {

            // A valid code opens the launch URL through the controlled-substance flow; otherwise
            // the service message is toasted.
            MedUtil.invokeControlSubstance(MainActivity.sMainInstance, "prescriber dashboard", PrescriberDashboardModel.getInstance().response.data.launchTokenUrl);

        } else {
            ToastUtil.getInstance().showToastMsg(MainActivity.sMainInstance, ServiceUtil.getServiceMsg(PrescriberDashboardModel.getInstance().response.message));
        }
    }

    /***********************************************************************************************
     * LOAD INTERACTIONS
     *
     * @param fa
     * @param jsonObject
     * @param listener
     **********************************************************************************************/

    public void getInteractions(Activity fa, JSONObject jsonObject, fragments.Calendar.listeners.OnLoadDataListener listener) {

        // Only one interaction listener is kept; a newer request replaces an older one still
        // pending. The progress indicator is off for this call.
        mOnInterrLoadListener = listener;
        new ERXService(fa).getMedInteractions(jsonObject, new CallBack(this, "getMedInteractionCallback"), false);
    }


    public void getMedInteractionCallback(Object caller, Object response) {

        MedInteractionListModel.getInstance().setList((MedInteractionListModel) response);

        // On an invalid code the listener is neither called nor cleared, so a later valid response
        // can still fire it.
        if (mOnInterrLoadListener != null && ServiceUtil.isValidCode(MedInteractionListModel.getInstance().response.code)) {
            mOnInterrLoadListener.onLoadSuccess(1);
            mOnInterrLoadListener = null;
        }
    }

    public static ListView getListViewWithEmptyView(AQuery aQuery, int containerId) {

        ListView lv = null;
        // Expects the container to be a LinearLayout holding customListView. Returns null when
        // that list view is absent.
        LinearLayout ll = (LinearLayout) aQuery.id(containerId).getView();
        lv = (ListView) ll.findViewById(R.id.customListView);

        if (lv != null) {
            lv.setFooterDividersEnabled(false);

            // Clearing the adapter keeps earlier rows from showing until the caller sets a new
            // one.
            lv.setAdapter(null);
        }

        return lv;
    }

    /*********************************************************************************************************************
     *
     * Formats the display name of an ERXMedication
     *
     * @param ermModel
     * @return
     *********************************************************************************************************************/
    public static String getFormatMedName(ERXMedication ermModel) {

        // Null gives "". Brand "B", generic "G", strength "10 mg", form "tablet" give "B (G) 10 mg
        // tablet" plus any OTC value. If brand and generic match ignoring case, the parenthesized
        // generic is left out.
        String medName = "";


        if (ermModel != null) {

            String brandName = TextUtils.getValidText(ermModel.brandName);

            if (!TextUtils.areTwoStrEqIgnore(ermModel.genericDrugName, ermModel.brandName)) {
                brandName = TextUtils.getSpacedString(brandName, "" + "(" + ermModel.genericDrugName + ")");
            }

            medName = TextUtils.getSpacedString(brandName, ermModel.strength, ermModel.drugForm, MedUtil.getOtcValue(ermModel.legendStatus));

        }

        return medName;
    }

    public static void setRxMedName(Object obj, TextView txtView, int spCol1, int spCol2) {
        setRxMedName(obj, txtView, spCol1, spCol2, "");
    }


    public static void setRxMedName(TextView txtView, String med, String sch, String code, int spCol1, int spCol2) {

        // The schedule comes as text and is parsed to an integer before formatting.
        SpannableStringBuilder ssb = getMedNameBuilder(med, spCol1, TextUtils.getIntegerValue(sch), spCol2);

        if (TextUtils.isTextValid(code)) {
            ssb.append(" ").append("[");
            ssb.append(code).append("]");
        }

        txtView.setText(ssb, TextView.BufferType.SPANNABLE);
    }


    /*********************************************************************************************************************
     *
     *
     * @param obj
     * @param txtView
     * @param medicineTitle
     * @param scheduleTitle
     *********************************************************************************************************************/
    public static void setRxMedName(Object obj, TextView txtView, int medicineTitle, int scheduleTitle, String headingAtStart) {

        // Picks name, schedule and code by runtime type. An unknown type gives an empty name,
        // schedule 0 (no schedule suffix) and no code. RxSigModel and RxFillResModel.Sig never
        // show a code.
        String rxNormCode = "";
        String medName = "";
        int schedule = 0;

        if (obj instanceof ERXMedication) {
            ERXMedication erxMedication = (ERXMedication) obj;

            schedule = TextUtils.getIntegerValue(erxMedication.schedule);
            medName = getFormatMedName(erxMedication);

            rxNormCode = erxMedication.rxnormDrugcode;

        } else if (obj instanceof RxSigRequested) {
            RxSigRequested erxMedication = (RxSigRequested) obj;

            if (erxMedication.drug != null) {
                schedule = TextUtils.getIntegerValue(erxMedication.drug.schedule);
                medName = getFormatMedName(erxMedication.drug);

                rxNormCode = erxMedication.drug.rxnormCode;
            }

        } else if (obj instanceof RxSigModel) {
            RxSigModel erxMedication = (RxSigModel) obj;

            if (erxMedication.drug != null) {
                schedule = TextUtils.getIntegerValue(erxMedication.drug.schedule);
                medName = getFormatMedName(erxMedication.drug);
            }

        } else if (obj instanceof RxFillResModel.Sig) {
            RxFillResModel.Sig erxMedication = (RxFillResModel.Sig) obj;

            if (erxMedication.drug != null) {
                schedule = TextUtils.getIntegerValue(erxMedication.drug.schedule);
                medName = getFormatMedName(erxMedication.drug);
            }

        } else if (obj instanceof ERXMedFCancelResponse) {
            ERXMedFCancelResponse erxMedication = (ERXMedFCancelResponse) obj;

            if (erxMedication.drug != null) {
                schedule = TextUtils.getIntegerValue(erxMedication.schedule);
                medName = erxMedication.drugSearchName + " " + erxMedication.strength;
            }

            // Read even when drug is null, so the code can show without a name.
            rxNormCode = erxMedication.rxnormDrugcode;

        } else if (obj instanceof RxCanResModel.Data) {
            RxCanResModel.Data reqObj = (RxCanResModel.Data) obj;

            if (reqObj.prescHistory != null) {

                schedule = TextUtils.getIntegerValue(reqObj.prescHistory.schedule);

                medName = reqObj.prescHistory.drugSearchName + " " + reqObj.prescHistory.strength;

                // This branch adds the OTC tag itself; the ERXMedication-based branches get it
                // from MedUtil.getOtcValue inside getFormatMedName.
                if (MedUtil.isLegendStatusOtc(reqObj.legendStatus)) {
                    medName += "  [OTC]";
                }

                rxNormCode = reqObj.prescHistory.rxnormDrugcode;
            }
        } else if (obj instanceof ReportedMedicineModel.ReportedMedicine) {
            ReportedMedicineModel.ReportedMedicine reqObj = (ReportedMedicineModel.ReportedMedicine) obj;

            if (reqObj != null) {
                schedule = TextUtils.getIntegerValue(reqObj.schedule);

                medName = reqObj.displayName;
                rxNormCode = reqObj.rxCUI;
            }
        }

        SpannableStringBuilder ssb = getMedNameBuilder(medName, medicineTitle, schedule, scheduleTitle);

        // The code goes after the schedule suffix, and the heading is inserted last at index 0 so
        // it comes before everything. Existing spans shift with the insert, and the heading itself
        // gets no color span.
        if (TextUtils.isTextValid(rxNormCode)) {
            ssb.append(" ").append("[");
            ssb.append(rxNormCode).append("]");
        }
        if (TextUtils.isValidValues(headingAtStart)) {
            ssb.insert(0, headingAtStart + " ");
        }

        txtView.setText(ssb, TextView.BufferType.SPANNABLE);
    }


    /*********************************************************************************************************************
     *
     * This method is used for BuilderString for brand name
     *
     * @param medicineName
     * @param rxTitleColor
     * @param rxSchedule
     * @param scheduleColor
     * @return
     *********************************************************************************************************************/
    public static SpannableStringBuilder getMedNameBuilder(String medicineName, int rxTitleColor, int rxSchedule, int scheduleColor) {

        // A schedule above 0 is shown in Roman numerals after the name. For example, schedule 2
        // gives name + " " + " C - II". With 0 or less, only the name and a trailing space remain.
        SpannableStringBuilder ssb = new SpannableStringBuilder();

        // Medication name
        SpannableString ss = TextUtils.getDiffClrSpanStr(medicineName, rxTitleColor);
        ssb.append(ss).append(" ");

        // rx Schedule
        String rxScheduleStr = "";
        if (rxSchedule > 0) {
            String romanSchedule = RomanNumber.toRoman(rxSchedule);
            rxScheduleStr = " C - " + romanSchedule;
        }
        if (TextUtils.isTextValid(rxScheduleStr)) {
            ss = TextUtils.getDiffClrSpanStr(rxScheduleStr, scheduleColor);
            ssb.append(ss);
        }
        return ssb;
    }


    /**
     * Appends the medication name and its schedule to the given builder
     *
     * @param ssb
     * @param medicineName
     * @param rxTitleColor
     * @param rxSchedule
     * @param scheduleColor
     */
    public static void appendBuilderText(SpannableStringBuilder ssb, String medicineName, int rxTitleColor, int rxSchedule, int scheduleColor) {

        // Medication name
        SpannableString ss = TextUtils.getDiffClrSpanStr(medicineName, rxTitleColor);
        // Writes into the caller's builder. The suffix here is " C-II" with no spaces around the
        // dash, unlike getMedNameBuilder's " C - II".
        ssb.append(ss).append(" ");

        // rx Schedule
        String rxScheduleStr = "";
        if (rxSchedule > 0) {
            String romanSchedule = RomanNumber.toRoman(rxSchedule);
            rxScheduleStr = " C-" + romanSchedule;
        }
        if (TextUtils.isTextValid(rxScheduleStr)) {
            ss = TextUtils.getDiffClrSpanStr(rxScheduleStr, scheduleColor);
            ssb.append(ss);
        }
    }

    /**
     * Does nothing for an invalid list, so the view keeps its previous text. The first drug
     * follows the label after a space, and each later one starts on a new line.
     */
    public static void setRxReqMedsName(ArrayList<RxSigRequested> medReqList, TextView clinicalTv, int amberClr,
                                        int redClr) {
        if (ListUtil.isValidList(medReqList)) {
            SpannableStringBuilder builder = new SpannableStringBuilder();
            builder.append(TextUtils.getDiffClrSpanStr("Requested Medication: ", Color.BLACK));
            boolean isFirstTime = true;
            String sourceDrugDesc = "";
            int schedule = 0;
            for (RxSigRequested rPres : medReqList) {
                if (rPres.drug != null)
                    schedule = TextUtils.getIntegerValue(rPres.drug.schedule);
                if (rPres.sourceDrug != null)
                    sourceDrugDesc = rPres.sourceDrug.sourcedrugDesc;
                if (isFirstTime) {
                    builder.append(" ");
                    appendBuilderText(builder, sourceDrugDesc, amberClr, schedule, redClr);
                    isFirstTime = false;
                } else {
                    builder.append(Constants.NEW_LINE);
                    appendBuilderText(builder, sourceDrugDesc, amberClr, schedule, redClr);
                }
            }
            clinicalTv.setText(builder, TextView.BufferType.SPANNABLE);
        }
    }

    /**
     * Constants without a case return "". A null argument throws NullPointerException, as any
     * switch on an enum does.
     */
    public static String getRxChErrorMsg(RxChEnum rxChError) {
        String retStr = "";
        switch (rxChError) {
            case A:
                retStr = "Prescriber must confirm their State license status";
                break;
            case B:
                retStr = "Prescriber must confirm their DEA license status in prescribing state";
                break;
            case C:
                retStr = "Prescriber must confirm their DEA registration by DEA class";
                break;
            case D:
                retStr = "Prescriber must confirm their State Controlled Substance Registration license status";
                break;
            case E:
                retStr = "Prescriber must confirm their registration by State Controlled Substance Registration " +
                        "class";
                break;
            case J:
                retStr = "Prescriber must enroll/re-enroll in REMS";
                break;
            case F:
                retStr = "Prescriber must confirm their NADEAN license status";
                break;
            case G:
                retStr = "Prescriber must obtain/validate Type1 NPI";
                break;
            case H:
                retStr = "Prescriber must enroll/re-enroll with prescription benefit plan";
                break;
            case I:
                retStr = "Prescriber must confirm prescriptive authority criteria for prescribed medication is met";
                break;
            case K:
                retStr = "Prescriber must confirm their assignment as patients' lock-in prescriber";
                break;
            case L:
                retStr = "Prescriber must obtain/validate their supervising prescriber";
                break;
            case M:
                retStr = "Prescriber must confirm their Certificate to Prescribe Number status";
                break;
            case NADEAN:
                retStr = "Approval for selected medication requires prescriber’s NADEAN. Proceed by selecting Approve with Changes action, to enter your NADEAN.";
                break;
            case GHB:
                retStr = "Approval for selected medication requires reason for GHB use. Proceed by selecting Approve with Changes action to record patient’s medication need for GHB use.";
                break;
        }
        return retStr;
    }

    /**
     * For Schedule II a message is returned whatever rfillStr holds. For other schedules a message
     * is returned only above 5 refills, so "6" gives a message and "5" gives "".
     */
    public static String getRxSchErrorMsg(boolean isSch2, String rfillStr) {
        if (isSch2)
            return "Refills are not allowed for Schedule " + RomanNumber.toRoman(2) + " drugs, whereas number of " +
                    "refills for selected drug is " + rfillStr + ".Proceed with Approve with Changes action to " +
                    "process this request";
        else {
            if (NumberUtil.getIntegerValue(rfillStr) > 5)
                return "Maximum refills allowed for Schedule " + RomanNumber.toRoman(3) + " - " + RomanNumber.toRoman(5) + " drug is 5," +
                        " whereas number of refills for selected drug is " + rfillStr + ".Proceed with Approve with " +
                        "Changes action to process this request";
        }
        return "";
    }

    public static String getFormatMedName(RxSigModel.Drug drug) {
        String genBrand = TextUtils.getValidText(drug.brandName);
        if (drug != null && !TextUtils.areTwoStrEqIgnore(drug.genericName, drug.brandName))
            genBrand = TextUtils.getSpacedString(genBrand, "(" + drug.genericName + ")");
        return TextUtils.getSpacedString(genBrand, drug.strength, drug.form, MedUtil.getOtcValue(drug.legendStatus));
    }

    public static String getFormatMedName(RxSigRequested.Drug drug) {
        String genBrand = TextUtils.getValidText(drug.brandName);
        if (drug != null && !TextUtils.areTwoStrEqIgnore(drug.genericName, drug.brandName))
            genBrand = TextUtils.getSpacedString(genBrand, "(" + drug.genericName + ")");
        return TextUtils.getSpacedString(genBrand, drug.strength, drug.form, MedUtil.getOtcValue(drug.legendStatus));
    }

    public static String getFormatMedName(RxFillResModel.Drug drug) {
        String genBrand = TextUtils.getValidText(drug.brandName);
        if (drug != null && !TextUtils.areTwoStrEqIgnore(drug.genericName, drug.brandName))
            genBrand = TextUtils.getSpacedString(genBrand, "(" + drug.genericName + ")");
        return TextUtils.getSpacedString(genBrand, drug.strength, drug.form, MedUtil.getOtcValue(drug.legendStatus));
    }

    /**
     * The limits line up with the validators below. "B"/"C" allow 14, the DEA form with a suffix.
     * "F" allows 9, two letters and seven digits. "G" and "I" allow 10, for an NPI and a taxonomy
     * code. Any other code, including null, keeps 100.
     */
    public static int getMaxPrescLength(String prescCode) {
        int maxLen = 100;
        if (TextUtils.areTwoStringEqualIgnoreCase(prescCode, "A", "D", "E", "L", "M"))
            maxLen = 35;
        else if (TextUtils.areTwoStringEqualIgnoreCase(prescCode, "B", "C"))
            maxLen = 14;
        else if (TextUtils.areTwoStrEqIgnore(prescCode, "F"))
            maxLen = 9;
        else if (TextUtils.areTwoStringEqualIgnoreCase(prescCode, "G", "I"))
            maxLen = 10;
        return maxLen;
    }

    /**
     * "F" and "I", "J", "K" and any unknown code need no input; "H" does.
     */
    public static boolean isReqPrescInput(String prescCode) {
        if (TextUtils.areTwoStringEqualIgnoreCase(prescCode, "A", "D", "E", "H", "L", "M"))
            return true;
        else if (TextUtils.areTwoStringEqualIgnoreCase(prescCode, "B", "C"))
            return true;
        else if (TextUtils.areTwoStrEqIgnore(prescCode, "F"))
            return false;
        else if (TextUtils.areTwoStrEqIgnore(prescCode, "G"))
            return true;
        return false;
    }

    /**
     * "A" and "L" have no hint and fall through to "", as does any unknown code.
     */
    public static String getPrescHint(String prescCode) {
        if (TextUtils.areTwoStringEqualIgnoreCase(prescCode, "B", "C"))
            return "DEA Number";
        else if (TextUtils.areTwoStrEqIgnore(prescCode, "D"))
            return "State Controlled Substance Registration License";
        else if (TextUtils.areTwoStrEqIgnore(prescCode, "E"))
            return "Active State Controlled Substance Registration License";
        else if (TextUtils.areTwoStrEqIgnore(prescCode, "F"))
            return "Active NADEAN";
        else if (TextUtils.areTwoStrEqIgnore(prescCode, "G"))
            return NPI;
        else if (TextUtils.areTwoStrEqIgnore(prescCode, "H"))
            return "Date Enrolled/Re-Enrolled in Prescription Benefit Plan";
        else if (TextUtils.areTwoStrEqIgnore(prescCode, "I"))
            return "Prescriptive Authority Taxonomy Code";
        else if (TextUtils.areTwoStrEqIgnore(prescCode, "J"))
            return "Date Enrolled/Re-Enrolled in REMS";
        else if (TextUtils.areTwoStrEqIgnore(prescCode, "K"))
            return "Date Effective as Patient’s Lock-in Prescriber";
        else if (TextUtils.areTwoStrEqIgnore(prescCode, "M"))
            return "Active Certificate to Prescribe Number";
        return "";
    }

    /**
     * matches() must cover the whole string, so with the length fixed at 9 the ".*" parts match
     * nothing. The input must be exactly two letters then seven digits, for example "AB1234567".
     */
    public static boolean isValidDEA(EditText deaEt) {
        String deaStr = TextUtils.getEditTextString(deaEt);
        return TextUtils.isTextValid(deaStr) && (deaStr.length() == 9 && deaStr.matches(".*[a-zA-Z]{2}[0-9]{7}.*") ||
                (deaStr.length() == 14 && deaStr.matches(".*[a-zA-Z]{2}[0-9]{7}-\\d{3}.*")));
    }

    public static boolean isValidNPI(EditText npiEt) {
        String npiStr = TextUtils.getEditTextString(npiEt);
        // The 10-character length together with ten digits means the whole input is digits, for
        // example "1234567890".
        return TextUtils.isTextValid(npiStr) && npiStr.length() == 10 && npiStr.matches(".*[0-9]{10}.*");
    }

    public static boolean isValidNADEAN(EditText noDeanEt) {
        String noDeanStr = TextUtils.getEditTextString(noDeanEt);
        return TextUtils.isTextValid(noDeanStr) && noDeanStr.length() == 9 && noDeanStr.matches(".*[a-zA-Z]{2}[0-9]{7}" +
                ".*");
    }

    /**
     * The length is 10 and the pattern needs one letter followed by nine digits, so the input is
     * exactly that, for example "A123456789".
     */
    public static boolean isValidTaxonomy(EditText taxoEt) {
        String taxoStr = TextUtils.getEditTextString(taxoEt);
        return TextUtils.isTextValid(taxoStr) && taxoStr.length() == 10 && taxoStr.matches(".*[a-zA-Z]{1}[0-9]{9}" +
                ".*");
    }

    /**
     * Only one letter or digit anywhere is required; spaces and symbols around it still pass.
     */
    public static boolean isValidAlphaNumeric(EditText editText) {
        String retStr = TextUtils.getEditTextString(editText);
        return TextUtils.isTextValid(retStr) && retStr.matches(".*[a-zA-Z0-9].*");
    }

    /**
     * Returns "" for a null patient, but may return null if pid itself is null.
     */
    public static String getPid(RxPatient rxPatient) {
        String pid = "";
        if (rxPatient != null) {
            pid = rxPatient.pid;
        }
        return pid;
    }

    /**
     * Directions are compared ignoring case.
     */
    public static boolean isFromRefill(String recdDir) {
        return TextUtils.areTwoStrEqIgnore(recdDir, "direction_rx_refill");
    }

    public static boolean isFromBulkOrder(String recdDir) {
        return TextUtils.areTwoStrEqIgnore(recdDir, "directBulkOrder");
    }

    public static boolean isFromRxChange(String recdDir) {
        return TextUtils.areTwoStrEqIgnore(recdDir, "DIRECTION_RX_CHANGE");
    }

    /**
     * A null patient gives an empty PrescriptionPatient rather than null.
     */
    public static PrescriptionPatient getMappedPrescPat(RxPatient patient) {
        PrescriptionPatient presPatient = new PrescriptionPatient();
        if (patient != null) {
            presPatient.firstName = patient.fName;
            presPatient.lastName = patient.lName;
            presPatient.fullName = TextUtils.getValidText(patient.fullName);
            presPatient.gender = patient.sex;
            presPatient.dob = patient.dob;
            presPatient.address = patient.address1;
            presPatient.primaryPhone = patient.phone;
            presPatient.city = patient.city;
            presPatient.mrn = patient.mrn;
            presPatient.zipCode = patient.zip;
            presPatient.age = patient.age;
            presPatient.pid = patient.pid;
            presPatient.state = patient.state;
            presPatient.prefix = patient.prefix;
            presPatient.suffix = patient.suffix;
        }
        return presPatient;
    }

    /**
     * Schedule, written date, notes and refills are copied only when drug is non-null, even though
     * only schedule is read from drug.
     */
    public static ERXMedDetailModel.Prescription getMappedPresc(RxSigModel rxSigModel) {
        ERXMedDetailModel.Prescription prescription = new ERXMedDetailModel.Prescription();
        if (rxSigModel != null) {
            if (rxSigModel.sourceDrug != null)
                prescription.drug = rxSigModel.sourceDrug.sourceDrugDesc;
            if (rxSigModel.drug != null) {
                prescription.schedule = rxSigModel.drug.schedule;
                prescription.dateWritten = rxSigModel.writtenDate;
                prescription.note = rxSigModel.otherNotes;
                prescription.refills = rxSigModel.refills;
            }
        }
        return prescription;
    }

    /**
     * Only Provider and RxProvider are mapped; any other type or null gives an empty Provider.
     * Callers holding an RxProvider-typed reference get the overload below instead, so they must
     * pass it as Object to reach this one.
     */
    public static ERXMedDetailModel.Provider getMappedProv(Object objProv) {
        ERXMedDetailModel.Provider provider = new ERXMedDetailModel.Provider();
        if (objProv instanceof Provider) {
            Provider provModel = (Provider) objProv;
            provider.fName = provModel.firstName;
            provider.lName = provModel.lastName;

        } else if (objProv instanceof RxProvider) {
            RxProvider rxProvider = (RxProvider) objProv;
            provider.fName = rxProvider.fName;
            provider.lName = rxProvider.lName;
            provider.city = rxProvider.city;
            provider.state = rxProvider.state;
            provider.zip = rxProvider.zip;
            provider.phone = rxProvider.phone;
        }
        return provider;
    }

    public static Provider getMappedProv(RxProvider rxProvider) {
        Provider prov = new Provider();
        // An instanceof test on a parameter already typed RxProvider acts only as a null check.
        if (rxProvider instanceof RxProvider) {
            prov.firstName = rxProvider.fName;
            prov.lastName = rxProvider.lName;
            prov.name = rxProvider.getFullName();
            prov.npi = rxProvider.npi;
            prov.dea = rxProvider.dea;
        }
        return prov;
    }

    public static PrescriptionPharmacy getMappedPharmacy(RxPharmacy rxPharmacy) {
        PrescriptionPharmacy presPharmacy = new PrescriptionPharmacy();
        if (rxPharmacy != null) {
            presPharmacy.name = rxPharmacy.name;
            presPharmacy.primaryPhone = rxPharmacy.phone;
            presPharmacy.primaryFax = rxPharmacy.fax;
            presPharmacy.city = rxPharmacy.city;
            presPharmacy.state = rxPharmacy.state;
            presPharmacy.zipCode = rxPharmacy.zip;
            presPharmacy.address1 = rxPharmacy.address1;
        }
        return presPharmacy;
    }

    public static PatientPharmacy getMappedPatPharmacy(RxPharmacy rxPharmacy) {
        PatientPharmacy presPharmacy = new PatientPharmacy();
        if (rxPharmacy != null) {
            presPharmacy.name = rxPharmacy.name;
            presPharmacy.primaryPhone = rxPharmacy.phone;
            presPharmacy.primaryFax = rxPharmacy.fax;
            presPharmacy.city = rxPharmacy.city;
            presPharmacy.state = rxPharmacy.state;
            presPharmacy.zipCode = rxPharmacy.zip;
            presPharmacy.address1 = rxPharmacy.address1;
        }
        return presPharmacy;
    }

    public static String getValidDrugDesc(RxSigModel rxSigModel) {
        if (rxSigModel != null && rxSigModel.sourceDrug != null)
            return TextUtils.getValidText(rxSigModel.sourceDrug.sourceDrugDesc);
        return "";
    }

    /**
     * contains() is case-sensitive, so only a lowercase "non" marks a schedule as not controlled.
     * Null or empty means not controlled.
     */
    public static boolean isControlSubs(String schedule) {
        return TextUtils.isTextValid(schedule) && !schedule.contains("non");
    }

    public static boolean isScheduledMed(String schedule) {
        return TextUtils.getIntegerValue(schedule) > 0;
    }

    /**
     * An exact string match: "2" passes, while "02" or " 2" do not.
     */
    public static boolean isSchedule2(String schedule) {
        return TextUtils.areTwoStringEqual(schedule, "2");
    }

    public static boolean isSchedule3To5(String schedule) {
        return TextUtils.areTwoStringEqual(schedule, "3", "4", "5");
    }

    public static ArrayList<AutoCompleteObject> getSuggestionList(String res) {
        ArrayList<AutoCompleteObject> objectList = new ArrayList<>();
        // Any exception, such as malformed JSON or a data entry without "User", ends parsing and
        // is only logged. The entries added before it are still returned, and a bad state entry
        // means an empty list.
        try {
            ArrayList<State> stateList = new ArrayList<>();
            JSONObject meta = GsonUtil.getMeta(res);
            // States are parsed before the data array so that every suggestion receives the full
            // list. addAll copies references, so all suggestions share the same State objects.
            if (meta.has("state")) {
                JSONArray stateArr = meta.getJSONArray("state");
                if (stateArr != null) {
                    for (int i = 0; i < stateArr.length(); i++) {
                        State state = new State();
                        state.id = stateArr.getJSONObject(i).getString("id");
                        state.title = stateArr.getJSONObject(i).getString("title");
                        stateList.add(state);
                    }
                }
            }
            JSONArray data = GsonUtil.getData(res);
            for (int i = 0; i < data.length(); i++) {
                JSONObject jo = data.getJSONObject(i).getJSONObject("User");
                AutoCompleteObject sugObj = AutoCompleteObject.getAutoObject(jo);
                sugObj.fName = GsonUtil.getFName(jo);
                sugObj.lName = GsonUtil.getLName(jo);
                sugObj.npi = GsonUtil.getNPI(jo);
                sugObj.dea = GsonUtil.getDEA(jo);
                sugObj.street = GsonUtil.getAddress1(jo);
                sugObj.streetb = GsonUtil.getAddress2(jo);
                sugObj.city = GsonUtil.getCity(jo);
                sugObj.zip = GsonUtil.getZip(jo);
                sugObj.state = GsonUtil.getState(jo);
                sugObj.id = GsonUtil.getId(jo);
                sugObj.name = GsonUtil.getName(jo);
                sugObj.phone = GsonUtil.getPhone(jo);
                sugObj.phonecell = GsonUtil.getPhoneCell(jo);
                sugObj.rcopia_username = GsonUtil.getRCopiaUser(jo);
                sugObj.gender = GsonUtil.getGender(jo);
                sugObj.stateObjList.addAll(stateList);
                objectList.add(sugObj);
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
        return objectList;
    }

    public static String getValidSupply(String supplyStr) {
        // "30" becomes "30 Days"; null or empty gives "".
        if (TextUtils.isTextValid(supplyStr))
            return supplyStr + " Days";
        return "";
    }

    /**
     * The back stack is popped back to the dashboard before a new dashboard instance replaces it,
     * after the patient direction has been set.
     */
    public static void invokePatSummView(FragmentActivity act, Patient patient) {
        PatientUtil.setPatientDirection(act, patient, false, "");
        Util.popupUntilPassingFragment(act, AWVDashboardFragment.class.getName());
        BaseActivity.replaceFragmentByTag(act, AWVDashboardFragment.newInstance());
    }

    public static boolean isFromAddErx(String direction) {
        return TextUtils.areTwoStrEqIgnore(direction, "directAddErx");
    }

    public static RxSigModel getMappedRxSig(RxFillResModel.Sig sourceSig) {
        RxSigModel sigModel = new RxSigModel();
        if (sourceSig != null) {
            if (sourceSig.sourceDrug != null)
                sigModel.sourceDrug.sourceDrugDesc = sourceSig.sourceDrug.sourceDrugDesc;
            sigModel.writtenDate = sourceSig.writtenDate;
            sigModel.isSubsPermit = sourceSig.isSubsPermit;
            sigModel.drug.route = sourceSig.route;
            sigModel.patNotes = sourceSig.patNotes;
            sigModel.refills = sourceSig.refills;
            sigModel.quantity = sourceSig.quantity;
            sigModel.quantityUnit = sourceSig.quantityUnit;
        }
        return sigModel;
    }

    public void saveEpcsAgreement(FragmentActivity activity, String agreed) {
        ERXService class_service = new ERXService(activity);
        // The string matches the name of the public callback method below, so renaming one means
        // renaming the other.
        class_service.saveEpcsAgreement(agreed, new CallBack(this, "saveEpcsAgreementCallBack"), true);
    }

    /**
     * dataObj must be a GeneralModel, or the cast throws. The server message is shown whether or
     * not the save succeeded.
     */
    public void saveEpcsAgreementCallBack(Object classObj, Object dataObj) {
        GeneralModel.getInstance().setList((GeneralModel) dataObj);
        ToastUtil.getInstance().showToast(MainActivity.sMainInstance, GeneralModel.getInstance().response.message, false);
    }

    public void invokeEpcsAgreementCall(FragmentActivity activity, OnDonePassStrListener doneListener) {
        mDoneListener = doneListener;
        ERXService class_service = new ERXService(activity);
        // The string must keep matching getEpcsAgreementCallBack below.
        class_service.getEpcsAgreement(new CallBack(this, "getEpcsAgreementCallBack"), true);
    }

    /**
     * The listener is told only when the response code is valid, and then with an empty string. On
     * any other code a toast shows the server message and the listener is not called.
     */
    public void getEpcsAgreementCallBack(Object classObj, Object dataObj) {
        EpcsAgreementModel.getInstance().setList((EpcsAgreementModel) dataObj);
        if (ServiceUtil.isValidCode(EpcsAgreementModel.getInstance().response.code)) {
            if (mDoneListener != null)
                mDoneListener.onCaseDone("");
        } else
            ToastUtil.getInstance().showToast(MainActivity.sMainInstance, EpcsAgreementModel.getInstance().response.message, true);
    }

    public void invokeAgreementPopup(FragmentActivity activity, String direction) {
        EpcsAgreementDialogFragment epcsAgrDf;
        epcsAgrDf = EpcsAgreementDialogFragment.getInstance(direction, "");
        epcsAgrDf.show(activity.getSupportFragmentManager(), EpcsAgreementDialogFragment.class.getName());
    }

    public void invokeAgreementPopupFBulkOrder(FragmentActivity activity, String direction, String drugName) {
        EpcsAgreementDialogFragment epcsAgrDf;
        epcsAgrDf = EpcsAgreementDialogFragment.getInstance(direction, drugName);
        epcsAgrDf.show(activity.getSupportFragmentManager(), EpcsAgreementDialogFragment.class.getName());
    }

    public void getSelectPharmByPid(Activity activity, String pid, OnDonePassStrListener doneListener) {
        mDoneListener = doneListener;
        ERXService class_service = new ERXService(activity);
        // The string must keep matching getPatientPharmacyCallBack below.
        class_service.getPatientPharmacy(pid, new CallBack(this, "getPatientPharmacyCallBack"), false);
    }

    /**
     * Unlike the agreement callback, this calls the listener whatever the response code was,
     * passing the stored script version.
     */
    public void getPatientPharmacyCallBack(Object classObj, Object dataObj) {
        PatientPharmacyModel.getInstance().setList((PatientPharmacyModel) dataObj);
        if (mDoneListener != null)
            mDoneListener.onCaseDone(PatientPharmacyModel.getInstance().getScriptVersion());
    }

    public static PatientPharmacy getMappedPatPharmacy(PrescriptionPharmacy selectPharm) {
        PatientPharmacy pPharm = new PatientPharmacy();
        if (selectPharm != null) {
            pPharm.name = selectPharm.name;
            pPharm.address1 = selectPharm.address1;
            pPharm.address2 = selectPharm.address2;
            pPharm.primaryPhone = selectPharm.primaryPhone;
            pPharm.primaryFax = selectPharm.primaryFax;
            pPharm.scriptVersion = selectPharm.scriptVersion;
            pPharm.pharmacyTypes = selectPharm.pharmacyTypes;
            pPharm.city = TextUtils.makeFirstLetterCapital(selectPharm.city);
            pPharm.zipCode = selectPharm.zipCode;
            // The state is stored lowercased and the city with a capital first letter, so values
            // compared against this pharmacy must follow the same casing.
            pPharm.state = TextUtils.getValidText(selectPharm.state).toLowerCase();
        }
        return pPharm;
    }

    /**
     * A 'Y' or 'y' anywhere counts, so "Yes", "y" and "Y" all give "Yes". Null, empty or "N" give
     * "No".
     */
    public static String getSubsYesNo(String isSubsPermit) {
        return TextUtils.isTextValid(isSubsPermit) && (isSubsPermit.contains("Y") || isSubsPermit.contains("y")) ?
                "Yes" : "No";
    }

    /**
     * Same test as getSubsYesNo, returning "Allowed"/"Not Allowed".
     */
    public static String getSubsAllowNotAllow(String isSubsPermit) {
        return TextUtils.isTextValid(isSubsPermit) && (isSubsPermit.contains("Y") || isSubsPermit.contains("y")) ?
                "Allowed" : "Not Allowed";
    }
    /*
     * Static helpers for eRx screens, plus one shared instance that runs the favorites, payer/coverage
     * and send requests. Each request keeps its listener in a field until its callback runs.
     */


    public static void setPlanListener(OnPlanMedChangeListener listener) {
        onPlanSelectListener = listener;
    }

    //release listeners so they can be garbage collected
    public void onDestroyView() {
        // onPlanSelectListener is static, so clearing it here drops it for every caller, not only
        // this instance.
        if (onPlanSelectListener != null)
            onPlanSelectListener = null;
        if (mOnLoadDataListener != null)
            mOnLoadDataListener = null;
        if (mDrugResListener != null)
            mDrugResListener = null;
        if (mRxChProcessListener != null)
            mRxChProcessListener = null;
        if (mCalDrugDoseListener != null)
            mCalDrugDoseListener = null;
        if (mOnPharmacyChangeListener != null)
            mOnPharmacyChangeListener = null;
        if (mOnUpdFavMedListener != null)
            mOnUpdFavMedListener = null;
        if (mOnDelFavMedListener != null)
            mOnDelFavMedListener = null;
        if (mOnFavMedLoadListener != null)
            mOnFavMedLoadListener = null;
        if (mMedicationOrderLoadListener != null)
            mMedicationOrderLoadListener = null;
        if (mRefillListListener != null)
            mRefillListListener = null;
    }

    /**
     * <p>Method will remove trailing zeros and a trailing '.' from the number</p>
     * <p>if the number starts with '.' a leading 0 is prepended instead</p>
     */
    public static String getRoundFloatStr(String amount) {
        // Worked cases: "2.500" becomes "2.5" and "1.00" becomes "1". "100" stays "100" because
        // trimming only runs when the text holds a '.'.
        String str = TextUtils.getValidText(amount);
        if (str.contains(".")) {
            if (str.charAt(0) == '.') {
                // A leading '.' only gets the 0 prepended and skips trimming, so ".50" becomes
                // "0.50", not "0.5".
                str = 0 + "" + str;//prepend if start contains single '.'
            } else {
                str = str.replaceAll("0*$", "");//remove trailing 0s
                str = str.replaceAll("\\.$", "");//remove last .
            }
        }
        return str;
    }

    /**
     * Joins as "value1 type1 unitType1 type3". For example, ("120", "kg", "a", "b") gives "120 a
     * kg b", and an empty value1 gives " kg b" with a leading space.
     */
    public static String getFormatedVitals(String value1, String unitType1, String type1, String type3) {
        String formattedStr = "";
        if (TextUtils.isTextValid(value1)) {
            formattedStr = value1 + " " + type1;
        }
        if (TextUtils.isTextValid(unitType1)) {
            formattedStr += " " + unitType1 + " " + type3;
        }
        return formattedStr;
    }

    public static boolean isFromEpcsApprove(String direction) {
        return TextUtils.areTwoStrEqIgnore(direction, "DIRECTION_EPCS_APPROVE");
    }

    //Method to show pharmacy info of the medication's pharmacy
    public static void invokePharmDetails(FragmentActivity activity, ERXMedication erxMedication) {
        // If the pharmacy can't be resolved, nothing is shown.
        PrescriptionPharmacy pharmObj = MedUtil.getPharmacy(erxMedication.pharmacy);
        if (pharmObj != null) {
            PresPharmacyDetailDialogFragment.getInstance(pharmObj).
                    show(activity.getSupportFragmentManager(), PresPharmacyDetailDialogFragment.class.getName());
        }
    }

    public static void invokePrescriberDetails(FragmentActivity activity, MedProvider prescriber) {
        if (prescriber != null) {
            MedProviderDetailDialogFragment.getInstance(prescriber).
                    show(activity.getSupportFragmentManager(), MedProviderDetailDialogFragment.class.getName());
        }
    }

    public static boolean isFromMapMedication(String direction) {
        return TextUtils.areTwoStrEqIgnore(direction, "directMapMedication");
    }

    //get Favorite eRx Medication List
    public void loadFavMedList(FragmentActivity activity, boolean deleteEntries,
                               fragments.Calendar.listeners.OnLoadDataListener mOnLoadDataListener) {
        // The cached favorites are reused unless deleteEntries is true. In that case the listener
        // gets 1 at once and no request is made.
        if (!deleteEntries && ErxFavouriteListModel.getInstance().isValidData()) {
            if (mOnLoadDataListener != null) {
                mOnLoadDataListener.onLoadSuccess(1);
            }
            return;
        }
        this.mOnFavMedLoadListener = mOnLoadDataListener;
        // One CallBack field serves every request type, so starting another request replaces the
        // pending one. The name given here matches the callback method of the same name below;
        // keep the two in step if either is renamed.
        mCallBack = new CallBack(this, "getFavouriteListCallBack");
        new ERXService(activity).getFavouriteMedList("", mCallBack, "", false);
    }

    public void getFavouriteListCallBack(Object callerModel, Object model) {
        ErxFavouriteListModel.getInstance().setList((ErxFavouriteListModel) model);
        mCallBack = null;
        String responseCode = String.valueOf(ErxFavouriteListModel.getInstance().response.code);
        if (ServiceUtil.isValidCode(responseCode)) {
            // With a valid code but no valid data, the listener is neither called nor cleared.
            // With a failing code it is dropped without being called.
            if (ErxFavouriteListModel.getInstance().isValidData()) {
                if (mOnFavMedLoadListener != null) {
                    mOnFavMedLoadListener.onLoadSuccess(1);
                    mOnFavMedLoadListener = null;
                }
            }
        } else {
            mOnFavMedLoadListener = null;
        }
    }

    //Update existing favorite eRx Medication
    public void updateFavMed(FragmentActivity activity, JSONObject params, interfaces.OnDoneListener mOnUpdFavMedListener) {
        this.mOnUpdFavMedListener = mOnUpdFavMedListener;
        mCallBack = new CallBack(this, "updateFavouriteMedCallBack");
        new ERXService(activity).updateFavouriteMed(params, mCallBack, true);
    }

    public void updateFavouriteMedCallBack(Object callerModel, Object model) {
        GeneralModel.getInstance().setList((GeneralModel) model);
        mCallBack = null;
        // The server message is toasted whatever the outcome.
        ToastUtil.getInstance().showToast(MainActivity.sMainInstance, ServiceUtil.getServiceMsg(GeneralModel.getInstance()
                .response.message), true);
        if (ServiceUtil.isGeneralCodeValid()) {
            // This listener is kept after firing, so later updates call it again until it is
            // replaced or released.
            if (mOnUpdFavMedListener != null) {
                mOnUpdFavMedListener.performDone();
            }
        }
    }

    //Delete existing Favorite eRx Medications
    public void deleteFavMed(FragmentActivity activity, JSONObject params, interfaces.OnDoneListener mOnDelFavMedListener) {
        this.mOnDelFavMedListener = mOnDelFavMedListener;
        mCallBack = new CallBack(this, "deleteFavouriteMedCallBack");
        new ERXService(activity).deleteFavouriteMed(params, mCallBack, true);
    }

    public void deleteFavouriteMedCallBack(Object callerModel, Object model) {
        GeneralModel.getInstance().setList((GeneralModel) model);
        mCallBack = null;
        ToastUtil.getInstance().showToast(MainActivity.sMainInstance, ServiceUtil.getServiceMsg(GeneralModel.getInstance()
                .response.message), true);
        if (ServiceUtil.isGeneralCodeValid()) {
            if (mOnDelFavMedListener != null) {
                mOnDelFavMedListener.performDone();
                // Cleared after firing so a repeated callback does not act twice.
                mOnDelFavMedListener = null;
            }
        }
    }

    //fetch payer info, then formulary coverage for the medication
    public void callPayerAndCoverageAPIs(FragmentActivity activity,
                                         String recopiaId, String ndc, String pid,
                                         interfaces.OnDoneListener mOnPayerCovergeListener) {
        // These ids are held for callCoverageAPI, which runs from the payer callback. Starting a
        // second lookup before the first returns overwrites them.
        mRcopiaId = recopiaId;
        mNDC = ndc;
        mPid = pid;
        this.mOnPayerCovergeListener = mOnPayerCovergeListener;
        mCallBack = new CallBack(this, "getPayerInfoCallBack");
        new ERXService(activity).getDsPayerInfo(pid, mCallBack, true);
    }

    //call back for DS payer info
    public void getPayerInfoCallBack(Object callerModel, Object model) {
        ERXPayerModel.getInstance().setList((ERXPayerModel) model);
        mCallBack = null;
        if (ServiceUtil.isValidCode(ERXPayerModel.getInstance().response.code) && ERXPayerModel.getInstance().isValidData()) {
            // Only the first payer entry is used.
            ERXPayerModel.PayerData info = ERXPayerModel.getInstance().response.data.get(0);
            ArrayList<ERXPayerModel.Formulary> formularyList = new ArrayList<>();
            if (info.formularyListingObj != null) {
                formularyList = info.formularyListingObj.formularyList;
            }
            try {
                // With no formulary list the coverage call is skipped, and the payer-coverage
                // listener is never called.
                if (ListUtil.isValidList(formularyList))
                    callCoverageAPI(mRcopiaId, info.checkId, mNDC, mPid, GsonUtil.getJSONArr(formularyList));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    //fetch formulary coverage details
    public void callCoverageAPI(String recopiaId, String checkId, String ndc, String pid, JSONArray formularyList) {
        String url = Urls.dsCoverageDetailsUrl();
        // Without a valid patient summary, the DoseSpot id is sent empty.
        String dosespotId = PatientSummaryModel.getInstance().isValidPatient() ?
                PatientSummaryModel.getInstance().response.data.patient.dosespotId : "";
        String token = AppData.getUserToken();
        String time = "";
        // Arguments are positional, so their order must match the placeholders in the coverage URL
        // template. Time is always sent empty.
        url = String.format(url, recopiaId, dosespotId, checkId, ndc, token, pid, time, formularyList);
        StringBuilder result = ServiceUtil.getInstance().callServiceWithHttpConnection(url, false);
        // With no result nothing is shown and the listener is not called. Parse failures are only
        // logged.
        if (result != null) {
            try {
                FormularyCoverageModel model = new Gson().fromJson(result.toString(), FormularyCoverageModel.class);
                FormularyCoverageModel.getInstance().setList(model);
                // The message is toasted before the code is checked, so it shows on failure too.
                ToastUtil.getInstance().showToast(MainActivity.sMainInstance, FormularyCoverageModel.getInstance().response.message, false);
                if (ServiceUtil.isValidCode(FormularyCoverageModel.getInstance().response.code)) {
                    if (mOnPayerCovergeListener != null) {
                        mOnPayerCovergeListener.performDone();
                        mOnPayerCovergeListener = null;
                    }
                }
            } catch (Exception e) {
                Logger.logException(e);
            }
        }
    }

    public void callAppSendMedication(FragmentActivity activity, String direction, String rcopiaId, String pharmacyId) {
        // Kept for sendApproveCallBack, which passes it on when an EPCS signup URL comes back.
        this.mDirection = direction;
        mCallBack = new CallBack(this, "sendApproveCallBack");
        new ERXService(activity).sendAndApproveMedication(rcopiaId, pharmacyId, "", "", "", "", mCallBack, true);
    }

    public void sendApproveCallBack(Object callerModel, Object model) {
        SendPrescriptionModel.getInstance().setList((SendPrescriptionModel) model);
        mCallBack = null;
        // Success refreshes the refill count first. An error message is then toasted, and the flow
        // still falls through to the response-message toast below.
        if (ServiceUtil.isValidCode(SendPrescriptionModel.getInstance().response.code)) {
            PusherUtil.performRefillCountService(MainActivity.sMainInstance);
            if (TextUtils.isTextValid(SendPrescriptionModel.getInstance().getErrorMsg())) {
                ToastUtil.getInstance().showToast(MainActivity.sMainInstance, SendPrescriptionModel.getInstance().getErrorMsg(), false);
            } else if (SendPrescriptionModel.getInstance().isValidMeta()
                    && TextUtils.isTextValid(SendPrescriptionModel.getInstance().response.meta.epcsSignupUrl)) {
                // When an EPCS signup URL comes back, the control-substance flow opens and the
                // response message is not toasted.
                MedUtil.invokeControlSubstance(MainActivity.sMainInstance,
                        mDirection, SendPrescriptionModel.getInstance().response.meta.epcsSignupUrl);
                return;
            }
        } else if (ServiceUtil.isErrorCode3(SendPrescriptionModel.getInstance().response.code)) {
            // Error code 3 opens the agreement popup, then falls through to toast the response
            // message.
            getInstance().invokeAgreementPopup(MainActivity.sMainInstance, "");
        } else {
            // Any other code shows the message in a dialog and returns, so no toast follows.
            DialogUtil.showHtmlInfoDialog(MainActivity.sMainInstance, "Error",
                    SendPrescriptionModel.getInstance().response.message);
            return;
        }
        if (TextUtils.isTextValid(SendPrescriptionModel.getInstance().response.message))
            ToastUtil.getInstance().showToast(MainActivity.sMainInstance,
                    SendPrescriptionModel.getInstance().response.message, false);
    }

    public void invokePrescErrorInfo(FragmentActivity activity) {
        PharmacyErrorDialogFragment.getInstance("").show(activity.getSupportFragmentManager(),
                PharmacyErrorDialogFragment.class.getName());
    }

    public void invokePrescErrorInfo(FragmentActivity activity, String errorMsg) {
        PharmacyErrorDialogFragment.getInstance(errorMsg).show(activity.getSupportFragmentManager(),
                PharmacyErrorDialogFragment.class.getName());
    }

    public static void showFreeTextErrorMsg(FragmentActivity activity) {
        ToastUtil.getInstance().showLongToastMsg(activity, "This drug was entered by hand rather than picked from a list.");
    }

    public static String getPharmErrorMsg(String prescName, String patName, int characterLength) {
        return "Prescription " + prescName + " for " + (patName + " cannot" +
                " be sent. Electronic delivery is limited to a combined SIG and Additional Directions character count of " +
                " " + characterLength + " characters. Please modify the script, otherwise it will be faxed. Or it may be printed, " +
                "signed and handed to patient.");
    }

    //common method to add the favorites section to a list
    public static void addFavMedList(ArrayList<Object> lists) {
        ArrayList<ERXMedication> favList = getClonedMed(ErxFavouriteListModel.getInstance().getDataList());
        lists.add(getSectionData("Favorites", favList, 0, false));
    }

    //common method to show favorite med dialog
    public static void showFavMedDialog(FragmentActivity activity, ERXMedication erxMedication, String direction,
                                        interfaces.OnDoneListener mOnDelFavMedListener) {
        // Dialog indexes map into this list, and the labels are matched by text below. Renaming or
        // reordering an option means changing those checks too.
        final ArrayList<String> optionList = new ArrayList<>();
        optionList.add("Add As New Prescribed");
        optionList.add("Add As Detailed Reported");
        optionList.add("Edit");
        optionList.add("Delete");
        DialogUtil.showOptionDialog(activity, "", ListUtil.getArrayFromList(optionList),
                itemCode -> {
                    String selectedFavOption = optionList.get(itemCode);
                    if (TextUtils.areTwoStringEqualIgnoreCase(selectedFavOption, "Add As New Prescribed",
                            "Add As Detailed Reported", "Edit")) {//show dialog
                        if (erxMedication != null) {
                            if (TextUtils.areTwoStringEqualIgnoreCase(selectedFavOption, "Edit")) {
                                // Edit marks the medication for update; both Add options mark it
                                // as selected.
                                erxMedication.isFavMedUpdate = true;
                            } else {
                                erxMedication.isFavMedSelected = true;
                            }
                            //clear data of dispense unit
                            DispenseUnitModel.getInstance().onClearData();
                            //save med data to prefs
                            DocToMeApplication.prefs.setSearchedERX(erxMedication.drug);
                            DocToMeApplication.prefs.setSearchDrugCode(erxMedication.rxnormDrugcode);
                            DocToMeApplication.prefs.setSearchedERXStrength(erxMedication.strength);
                            DocToMeApplication.prefs.setSearchedERXDesc(erxMedication.drugDesc);
                            DocToMeApplication.prefs.setSearchedERXBrand(erxMedication.brandName);
                            DocToMeApplication.prefs.setSearchedERXForm(erxMedication.form);
                            DocToMeApplication.prefs.setSearchedERXGenericName(erxMedication.genericName);
                            //invoke dialog
                            MedUtil.invokeErxMed(null, activity,
                                    direction, getMedForm(selectedFavOption),
                                    "", erxMedication, "", "", ""
                                    , "", "", erxMedication.drug, erxMedication.strength, "", "",
                                    "", false, null, false, false);
                        }
                    } else if (selectedFavOption.equalsIgnoreCase("Delete")) {//delete fav med
                        // call service
                        JSONObject favMedJson = new JSONObject();
                        try {
                            // If put throws, the delete request still goes out without an id.
                            favMedJson.put("id", erxMedication.id);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        getInstance().deleteFavMed(activity, favMedJson, mOnDelFavMedListener);
                    }
                });
    }

    /**
     * Only "Add As Detailed Reported" gives 1. "Add As New Prescribed" and "Edit" both give 0.
     */
    private static int getMedForm(String selectedMedFormOption) {
        if (TextUtils.areTwoStringEqualIgnoreCase(selectedMedFormOption, "Add As Detailed Reported")) {
            return 1;
        }
        return 0;
    }

    public static void setDefaultAutoTvText(View view, AutoCompleteTextView autoCompleteTextView,
                                            int autoCompleteTvWrapperId, String data) {
        autoCompleteTextView.setText(data);
        // Non-empty data locks the field (disabled, black text) and shows the clear cross. Empty
        // data only sets the text and leaves the enabled state and the cross alone.
        if (TextUtils.isTextValid(data)) {
            autoCompleteTextView.setEnabled(false);
            autoCompleteTextView.setTextColor(Color.BLACK);
            view.findViewById(autoCompleteTvWrapperId).findViewById(R.id.img_cross).setVisibility(View.VISIBLE);
        }
    }

    public static void hideAutoTvCross(View view, int autoCompleteTvWrapperId) {
        // Hides the cross again. A null view does nothing.
        if (view != null)
            view.findViewById(autoCompleteTvWrapperId).findViewById(R.id.img_cross).setVisibility(View.GONE);
    }

    //common method to get interaction check
    public static void invokeInteractionCheck(FragmentActivity activity, String rcopiaId, String medName,
                                              String patientRcopiaId, interfaces.OnDoneListener mOnInterDoneListener) {
        JSONObject interactParams = new JSONObject();
        try {
            JSONArray drugData = new JSONArray();
            JSONObject obj = new JSONObject();
            // Only the rcopia id goes through getValidText. A null medName or patient id leaves
            // that key out, since org.json's put removes the key for a null value.
            obj.put("drug_rcopia_id", TextUtils.getValidText(rcopiaId));
            obj.put("drug_name", medName);
            drugData.put(obj);
            interactParams.put("drug_data", drugData);
            interactParams.put("pid", patientRcopiaId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        //-----invoke interaction http call-----------------------------------//
        getInstance().getInteractions(activity, interactParams, requestCode -> {
            if (MedInteractionListModel.getInstance().isValidData()) {
                ArrayList<MedicationInteraction> drugInter = MedInteractionListModel.getInstance().getDrugInter(rcopiaId);
                ArrayList<AllergyInteractions> allergyInter = MedInteractionListModel.getInstance().getAllergyInter(rcopiaId);
                if (ListUtil.isValidList(drugInter) || ListUtil.isValidList(allergyInter)) {
                    InteractionDirectModel model = InteractionDirectModel.getInstance(drugInter, allergyInter, null,
                            "drug key", "Key Pending", "", "", "",
                            "");
                    model.setSourceEnum(InteractSourceEnum.ERX);
                    // The refill-request direction is used whatever screen started the check.
                    InterAlertListDialogFragment fragment = InterAlertListDialogFragment.newInstance("DIRECTION_REFILL_REQUEST",
                            model);
                    fragment.setOnDoneListener(mOnInterDoneListener);
                    fragment.show(activity.getSupportFragmentManager(),
                            InterAlertListDialogFragment.class.getName());
                } else {
                    mOnInterDoneListener.performDone();
                }
            } else {
                mOnInterDoneListener.performDone();
            }
        });
    }

    public static void setDoseRespMsg(View view, int errorMsgWrapperId, String errorMsg) {
        // An empty message leaves the wrapper as it was, so a message shown earlier stays visible.
        if (TextUtils.isTextValid(errorMsg)) {
            view.findViewById(errorMsgWrapperId).setVisibility(View.VISIBLE);
            ((TextView) view.findViewById(errorMsgWrapperId).
                    findViewById(R.id.tv_msg)).setText(errorMsg);
        }
    }

    //builds a direct model for a new medication of a bulk order
    public static ErxDirectModel getErxDirModelFBulkOrder(ERXMedication erx) {
        // Bulk-order entries are built as new medications with no direction, option 0 and no
        // strength object.
        return getNewErxDirModel(null, "", 0, "", erx, "", "", "", "", "", erx.drug, erx.strength, erx.drugRcopiaId,
                erx.rxnormDrugcode, "", true, null, false, false);
    }

    public static ErxDirectModel getNewErxDirModel(Strength selectedStrength, String direction, int option,
                                                   String refillMedId, ERXMedication dto, String pidForDeny,
                                                   String nonDosSpotPID, String reqRecopId, String provRecopId,
                                                   String denialComments, String medName, String strength,
                                                   String recopId, String rxCUI, String schedule, boolean isNewMed,
                                                   Patient patient, boolean isPriorAuth, boolean fromSearch) {
        // The extra getInstance slots get null or "" here. Arguments are positional, so keep this
        // order aligned with getInstance.
        return ErxDirectModel.getInstance(selectedStrength, direction, option, refillMedId, dto, null, pidForDeny,
                nonDosSpotPID, reqRecopId, provRecopId, denialComments, medName, strength, recopId, isNewMed, patient,
                null, "", rxCUI, schedule, isPriorAuth, fromSearch);
    }

    public static AddErxViewsModel getMedItemView(FragmentActivity act, View v, ERXMedication erx, Patient patient, String navigationDirection, int pos) {
        final AddErxViewsModel addErxViewsModel = new AddErxViewsModel();
        AQuery aq = new AQuery(act, v);
        addErxViewsModel.aQuery = aq;

        if (v != null) {
            addErxViewsModel.position = pos;
            addErxViewsModel.mStrengthModel = new MedicineStrengthModel();
            addErxViewsModel.parentView = v;
            addErxViewsModel.bulkSelectCb = getCheckBox(aq, R.id.bulk_order_cb);
            addErxViewsModel.topErrorTv = getTV(aq, R.id.tv_bulk_save_response);
            addErxViewsModel.readyFSignBtn = aq.id(R.id.btn_epcs_sign_agree).getButton();

            addErxViewsModel.act = act;
            addErxViewsModel.mSelectedPatient = patient;
            addErxViewsModel.mSelectedMed = erx;
            addErxViewsModel.mParamStrength = erx.strength;
            addErxViewsModel.mSelectedMedicine = erx.drug;
            addErxViewsModel.mSelectedMed.isForBulk = true;
            // The patient's pharmacy is used only when the medication has none (a new one's is an empty object) and
            // PatientPharmacyModel holds valid data. A pharmacy already on the medication is kept.
            if ((erx.pharmacy == null || !TextUtils.isTextValid(MedUtil.getPharmacy(erx.pharmacy).name)) && PatientPharmacyModel.getInstance().isValidData()) {
                addErxViewsModel.mSelectedMed.pharmacy = PatientPharmacyModel.getInstance().response.data;
            }
            addErxViewsModel.mNavigationDirection = navigationDirection;
            handleMedForm(addErxViewsModel);
            // Every card starts selected for the bulk order. The checkbox below keeps
            // isSelectedForBulk, the card background (cyan when selected, gray when not) and the
            // select-all box in step.
            addErxViewsModel.isSelectedForBulk = true;
            // mIsNewMed depends on medicineForm as it stands after handleMedForm has run. A form
            // of 0 marks a new medication, so handleMedForm must stay above this line.
            addErxViewsModel.mIsNewMed = addErxViewsModel.medicineForm == 0;

            aq.id(R.id.bulk_order_cb).visible().clicked(visibleView -> {
                CheckBox cb = (CheckBox) visibleView;
                addErxViewsModel.isSelectedForBulk = cb.isChecked();
                updateBulkItemViewBg(addErxViewsModel, cb.isChecked() ? R.drawable.bg_order_reorder_card_cyan : R.drawable.bg_order_reorder_card_gray);
                updateSelectAllCb(cb.isChecked());
            });

            setMedDisplayName(aq, erx.schedule, erx.drug);

            aq.id(R.id.ll_add_med_parent).visibility(View.VISIBLE);
            // Posted to the main looper, so when this method runs on the UI thread the strength
            // spinner is built only after the method returns. Until then mStrengthSp is null for
            // every later step here. The spinner's reset callback drops the selected strength and
            // fetches strengths only if they are not loaded yet.
            new Handler(Looper.getMainLooper()).post(() -> {
                addErxViewsModel.mStrengthSp = getCustomSpinner(v, act, "Strength", R.id.spinner_strength, true, () -> {
                    addErxViewsModel.mSelectedStrength = null;
                    updateVForNadeanGhb(addErxViewsModel);
                    if (!addErxViewsModel.isStrengthLoaded) {
                        getMedicineStrengthAPI(addErxViewsModel);
                    }
                });
                setStrengthSelection(addErxViewsModel, getMedStrengthWithLegend(addErxViewsModel.mSelectedMed, false));
                addErxViewsModel.mStrengthSp.setOnClickListener(view -> {
                    // A tap loads strengths only while the card's bulk checkbox is enabled and the
                    // strengths are not loaded yet.
                    if (addErxViewsModel.bulkSelectCb.isEnabled() && !addErxViewsModel.isStrengthLoaded)
                        getMedicineStrengthAPI(addErxViewsModel);
                });
            });
            // The strength load callback may arrive off the UI thread. handleStrengthResponse is
            // therefore posted back to the main looper before it touches views.
            addErxViewsModel.mStrengthLoadListener = incomingAddErxViewsModel -> new Handler(Looper.getMainLooper()).post(() -> handleStrengthResponse((AddErxViewsModel) incomingAddErxViewsModel));
            // Controlled substances that are not free text fetch strengths eagerly. Other
            // medications wait for the spinner to be opened or reset.
            if (!addErxViewsModel.mSelectedMed.isFreeTextMed && isControlSubs(addErxViewsModel)) {
                if (!addErxViewsModel.isStrengthLoaded)
                    getMedicineStrengthAPI(addErxViewsModel);
            }

            // These single-add controls are hidden because this card is part of a bulk list.
            aq.id(R.id.switch_new_prescription).visibility(View.GONE);
            aq.id(R.id.btn_plan).visibility(View.GONE);
            aq.id(R.id.ll_btn_bottom).visibility(View.GONE);
            aq.id(R.id.medication_rg).visibility(View.GONE);
            aq.id(R.id.chk_free_text).visibility(View.GONE);
            aq.id(R.id.chkSaveAddMore).visibility(View.GONE);
            aq.id(R.id.auto_prim_diag).visibility(View.GONE);
            aq.id(R.id.auto_sec_diag).visibility(View.GONE);

            // The card opens expanded, so "show more" starts hidden and "show less" starts
            // visible.
            showHideTopExtendedLayoutP(addErxViewsModel.parentView, true);
            addErxViewsModel.pharmacyNameTv = getTV(aq, R.id.tv_pharmacy_name);
            // "Change" opens the pharmacy picker. The chosen pharmacy is written onto the
            // medication, and the label is refreshed.
            aq.id(R.id.linkedTextView).text("Change").clicked(v1 -> {
                PharmacyPagerFragment mPharmList = PharmacyPagerFragment.newInstance(navigationDirection, addErxViewsModel.mSelectedMed, "");
                mPharmList.setPharmSelectListener(pharmacy -> {
                    addErxViewsModel.mSelectedMed.pharmacy = pharmacy;
                    setPharmacyText(addErxViewsModel);
                });
                BaseActivity.replaceFragmentByTag(addErxViewsModel.act, mPharmList);
            });
            setPharmacyText(addErxViewsModel);
            aq.id(R.id.tv_pn_show_more).gone().clicked(view -> {
                showHideTopExtendedLayoutP(v, true);
                KeyBoardUtil.hideKeyboardView(view);
            });
            addErxViewsModel.mSearchMedAutoTv = AutoCompleteUtil.getFloatingAutoCompleteTv(aq, R.id.tv_search_medication, "Medication", true);
            addErxViewsModel.mStrengthEt = Util.getFloatingLabelInput(aq, "Strength", R.id.strengthEditText, 80, false);
            addErxViewsModel.mNewPrescriptionSwitch = (Switch) aq.id(R.id.switch_new_prescription).getView();
            aq.id(R.id.tv_pn_show_less).visible().clicked(view -> showHideTopExtendedLayoutP(v, false));
            // This runs only when no strength is selected yet and a parameter strength is valid.
            // It builds a Strength from mParamStrength and mParamRcopId with an empty legend
            // status. populateStrength receives the raw mParamStrength, without any " [OTC]"
            // suffix.
            if (addErxViewsModel.mSelectedStrength == null && TextUtils.isValidValues(addErxViewsModel.mParamStrength)) {
                String strength = addErxViewsModel.mParamStrength;
                String legendStatus = "";
                if (addErxViewsModel.mSelectedStrength != null) {
                    legendStatus = addErxViewsModel.mSelectedStrength.legendStatus;
                }
                addErxViewsModel.mSelectedStrength = new Strength();
                addErxViewsModel.mSelectedStrength.strength = addErxViewsModel.mParamStrength;
                addErxViewsModel.mSelectedStrength.rcopiaId = addErxViewsModel.mParamRcopId;
                addErxViewsModel.mSelectedStrength.legendStatus = legendStatus;
                if (MedUtil.isLegendStatusOtc(legendStatus)) {
                    strength = strength + " [OTC]";
                }
                populateStrength(addErxViewsModel, addErxViewsModel.mParamStrength);
            }
            addErxViewsModel.mIntakeAutoTv = AutoCompleteUtil.getAutoTvFromParentV(aq, R.id.auto_intake, INTAKE_ACTION, false);
            addErxViewsModel.llPRNOptions = getLinearLayout(aq, R.id.ll_prn_options);
            addErxViewsModel.mCharCountTv = getTV(aq, R.id.txt_counter);
            addErxViewsModel.mPharmNoteCountTv = getTV(aq, R.id.txt_pharmacy_notes_counter);
            // Pharmacy notes start with 210 characters left. Each edit shows 210 minus
            // getPharmacyNotesCounter, so 50 counted characters leave 160.
            addErxViewsModel.mPharmNoteCountTv.setText(getCharactersLeft(210));

            final AutoCompleteTextView mIntakeAutoTv = addErxViewsModel.mIntakeAutoTv;

            // Picking an intake action locks the field and shows its cross. The cross clears the
            // selection and unlocks the field. Patient instructions are rebuilt on both paths.
            setUpAutoTv(act, v, mIntakeAutoTv, R.id.auto_intake, AddERXMedicationFragment.MedOptions.INTAKE_ACTION, intake -> {
                addErxViewsModel.mSelectedIntakeAct = intake;
                v.findViewById(R.id.auto_intake).findViewById(R.id.img_cross).setVisibility(View.VISIBLE);
                mIntakeAutoTv.setEnabled(false);
                updatePatientInstructions(addErxViewsModel, "");
            }, view -> {
                v.findViewById(R.id.auto_intake).findViewById(R.id.img_cross).setVisibility(View.GONE);
                addErxViewsModel.mSelectedIntakeAct = null;
                mIntakeAutoTv.setText("");
                updatePatientInstructions(addErxViewsModel, "");
                mIntakeAutoTv.setEnabled(true);
            });
            addErxViewsModel.mQuantAutoTv = AutoCompleteUtil.getAutoTvFromParentV(aq, R.id.auto_quantity, "Select Quantity", isRequiredField(addErxViewsModel.medicineForm));
            // Strength can be typed only when the medication is not valid.
            addErxViewsModel.mStrengthEt.setEnabled(!isValidMed(addErxViewsModel.mSelectedMed));

            // For auto-populated orders, the name is set again and the search field and
            // new-prescription switch are hidden. The strength text gets " [OTC]" appended when
            // the legend status is OTC, so "10 mg" shows as "10 mg [OTC]".
            if (isOrderAutoPopulate(addErxViewsModel.medicineForm)) {
                setMedDisplayName(aq, addErxViewsModel.mSelectedMed.schedule, addErxViewsModel.mSelectedMedicine);
                goneViewP(v, R.id.switch_new_prescription, R.id.tv_search_medication);
                if (isValidStrength(addErxViewsModel.mSelectedStrength)) {
                    String strength = addErxViewsModel.mSelectedStrength.strength;
                    if (MedUtil.isLegendStatusOtc(addErxViewsModel.mSelectedStrength.legendStatus)) {
                        strength = strength + " [OTC]";
                    }
                    addErxViewsModel.mStrengthEt.setText(strength);
                }
            }
            // A quantity whose name contains "Sig" switches to the free quantity field and resets
            // mQuanVal to 0. Any other quantity clears that mode. The dispense value is
            // recalculated either way.
            setUpAutoTv(act, v, addErxViewsModel.mQuantAutoTv, R.id.auto_quantity, AddERXMedicationFragment.MedOptions.QUANTITY, quantity -> {
                addErxViewsModel.mSelectedQuantity = quantity;
                if (quantity.name.contains("Sig")) {
                    aq.id(R.id.et_quantity_text).visible();
                    addErxViewsModel.mIsQuanSig = true;
                    addErxViewsModel.mQuanVal = 0.0f;
                } else {
                    clearQuanSig(addErxViewsModel);
                }
                calculateDispenseValue(addErxViewsModel);
                updatePatientInstructions(addErxViewsModel, "");
            }, view -> {
                addErxViewsModel.mSelectedQuantity = null;
                addErxViewsModel.mQuantAutoTv.setText("");
                addErxViewsModel.mQuantAutoTv.setEnabled(true);
                v.findViewById(R.id.auto_quantity).findViewById(R.id.img_cross).setVisibility(View.GONE);
                clearQuanSig(addErxViewsModel);
            });
            setPriorAuthView(addErxViewsModel);
            // Schedule and drug type are required only for forms that are not detailed.
            addErxViewsModel.mDrugSchAutoTv = AutoCompleteUtil.getAutoTvFromParentV(aq, R.id.auto_schedule, "Scheduled Drug", !isDetailed(addErxViewsModel.medicineForm));
            addErxViewsModel.mDrugTypeAutoTv = AutoCompleteUtil.getAutoTvFromParentV(aq, R.id.auto_drug_type, "Drug Type", !isDetailed(addErxViewsModel.medicineForm));
            addErxViewsModel.mDoseUnitAutoTv = AutoCompleteUtil.getAutoTvFromParentV(aq, R.id.auto_dosage_unit, "Select Dosage Unit", isRequiredField(addErxViewsModel.medicineForm));
            addErxViewsModel.mDispUnitAutoTv = AutoCompleteUtil.getAutoTvFromParentV(aq, R.id.auto_dispence_unit, DISPENSE_UNIT, isPrescription(addErxViewsModel.medicineForm));
            addErxViewsModel.mPrnAutoTv = AutoCompleteUtil.getAutoTvFromParentV(aq, R.id.auto_prn_options, "PRN Options", false);
            addErxViewsModel.mNadeanEt = Util.getFloatingLabelInput(aq, "NADEAN", R.id.et_nadean, 9, true);
            addErxViewsModel.mGhbEt = Util.getFloatingLabelInput(aq, "GHB Medical Need", R.id.et_ghb, 80, true);
            addErxViewsModel.mFrequencyAutoTv = AutoCompleteUtil.getAutoTvFromParentV(aq, R.id.auto_frequency_parent, "Select Frequency", isPrescription(addErxViewsModel.medicineForm));
            addErxViewsModel.mRouteAutoTv = AutoCompleteUtil.getAutoTvFromParentV(aq, R.id.auto_route, "Select Route", isPrescription(addErxViewsModel.medicineForm));
            // mPriorAuthEt exists only if setPriorAuthView created it, so that call has to stay
            // above this check.
            if (addErxViewsModel.mPriorAuthEt != null) {
                addErxViewsModel.mPriorAuthEt.addTextChangedListener(new InputTextWatcher() {
                    @Override
                    public void afterTextChanged(Editable s) {
                        checkCharCount(addErxViewsModel);
                    }
                });
            }

            addErxViewsModel.mGhbEt.addTextChangedListener(new InputTextWatcher() {
                @Override
                public void afterTextChanged(Editable s) {
                    checkCharCount(addErxViewsModel);
                }
            });
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    setupMedicationAutoTv(addErxViewsModel);
                }
            });

            setUpAutoTv(act, v, addErxViewsModel.mDoseUnitAutoTv, R.id.auto_dosage_unit, AddERXMedicationFragment.MedOptions.DOSAGE_UNIT, dosageUnit -> {
                addErxViewsModel.mSelectedDosageUnit = dosageUnit;
                v.findViewById(R.id.auto_dosage_unit).findViewById(R.id.img_cross).setVisibility(View.VISIBLE);
                calculateDispenseValue(addErxViewsModel);
                updatePatientInstructions(addErxViewsModel, "");
            }, view -> {
                v.findViewById(R.id.auto_dosage_unit).findViewById(R.id.img_cross).setVisibility(View.GONE);
                addErxViewsModel.mSelectedDosageUnit = null;
                addErxViewsModel.mDoseUnitAutoTv.setEnabled(true);
                addErxViewsModel.mDoseUnitAutoTv.setText("");
            });
            setUpAutoTv(act, v, addErxViewsModel.mFrequencyAutoTv, R.id.auto_frequency_parent, AddERXMedicationFragment.MedOptions.FREQUENCY, frequency -> {
                addErxViewsModel.mSelectedFrequency = frequency;
                // The frequency's mapping is turned into mFreqVal before the dispense calculation
                // reads it.
                addErxViewsModel.mFreqVal = getActualValue(addErxViewsModel.mSelectedFrequency.mapping);
                calculateDispenseValue(addErxViewsModel);
                updatePatientInstructions(addErxViewsModel, "");
            }, view -> {
                addErxViewsModel.mSelectedFrequency = null;
                updatePatientInstructions(addErxViewsModel, "");
                addErxViewsModel.mFrequencyAutoTv.setText("");
                addErxViewsModel.mFrequencyAutoTv.setEnabled(true);
                v.findViewById(R.id.auto_frequency_parent).findViewById(R.id.img_cross).setVisibility(View.GONE);
            });
            setUpAutoTv(act, v, addErxViewsModel.mRouteAutoTv, R.id.auto_route, AddERXMedicationFragment.MedOptions.ROUTE, route -> {
                addErxViewsModel.mSelectedRoute = route;
                updatePatientInstructions(addErxViewsModel, "");
            }, view -> {
                addErxViewsModel.mRouteAutoTv.setEnabled(true);
                v.findViewById(R.id.auto_route).findViewById(R.id.img_cross).setVisibility(View.GONE);
                addErxViewsModel.mSelectedRoute = null;
                addErxViewsModel.mRouteAutoTv.setText("");
                updatePatientInstructions(addErxViewsModel, "");
                updateCrossImgVisib(v, R.id.auto_route, false);
            });
            setUpAutoTv(act, v, addErxViewsModel.mDispUnitAutoTv, R.id.auto_dispence_unit, AddERXMedicationFragment.MedOptions.DISPENSE_UNIT, dispenseUnit -> addErxViewsModel.mSelectedDispenseUnit = dispenseUnit, view -> {
                addErxViewsModel.mSelectedDispenseUnit = null;
                addErxViewsModel.mDispUnitAutoTv.setText("");
                addErxViewsModel.mDispUnitAutoTv.setEnabled(true);
                updateCrossImgVisib(v, R.id.auto_dispence_unit, false);
            });
            addErxViewsModel.mDrugFormEt = Util.getFloatingLabelInput(aq, "Form", R.id.et_form, 80, false);
            setUpAutoTv(act, v, addErxViewsModel.mDrugTypeAutoTv, R.id.auto_drug_type, AddERXMedicationFragment.MedOptions.DRUG_TYPE, drugType -> addErxViewsModel.mSelectedDrugType = drugType, view -> {
                addErxViewsModel.mSelectedDrugType = null;
                updateCrossImgVisib(v, R.id.auto_drug_type, false);
                addErxViewsModel.mDrugTypeAutoTv.setText("");
                addErxViewsModel.mDrugTypeAutoTv.setEnabled(true);
            });
            addErxViewsModel.mMedNameEt = Util.getFloatingLabelInput(aq, "Medication Name", R.id.et_med_name, 80, true);
            // The selected schedule decides whether the effective date is shown. Clearing it
            // passes null.
            setUpAutoTv(act, v, addErxViewsModel.mDrugSchAutoTv, R.id.auto_schedule, AddERXMedicationFragment.MedOptions.DRUG_SCHEDULE, drugSchedule -> {
                addErxViewsModel.mSelectedDrugSch = drugSchedule;
                setEffDateVisib(aq, addErxViewsModel.mSelectedDrugSch, addErxViewsModel.medicineForm);
            }, view -> {
                addErxViewsModel.mSelectedDrugSch = null;
                setEffDateVisib(aq, null, addErxViewsModel.medicineForm);
                updateCrossImgVisib(v, R.id.auto_schedule, false);
                addErxViewsModel.mDrugSchAutoTv.setEnabled(true);
                addErxViewsModel.mDrugSchAutoTv.setText("");
            });
            addErxViewsModel.mProviderAutoTv = AutoCompleteUtil.getAutoTvFromParentV(aq, R.id.auto_provider, "Provider", true);
            addErxViewsModel.mDispUnitAutoTv = AutoCompleteUtil.getAutoTvFromParentV(aq, R.id.auto_dispence_unit, "Dispense Unit", true);
            addErxViewsModel.mPatDirecEt = Util.getFloatingLabelInput(aq, "Patient Directions", R.id.et_patient_directions, 0, isRequiredField(addErxViewsModel.medicineForm));
            addErxViewsModel.mDispenseEt = Util.getDecimalNumberFloatingInput(aq, "Dispense", R.id.et_dispense, 0, isRequiredField(addErxViewsModel.medicineForm));
            addErxViewsModel.mRefillEt = Util.getNumberFloatingInput(aq, "Refills", R.id.et_refills, 0, isRequiredField(addErxViewsModel.medicineForm));
            addErxViewsModel.mSupplyEt = Util.getNumberFloatingInput(aq, "Days Supply", R.id.et_days_supplies, 0, false);
            addErxViewsModel.mPharmNoteEt = getCommentView(aq, "Pharmacy Notes", R.id.et_pharmacy_notes);
            addErxViewsModel.mAdditSigEt = getCommentView(aq, "Additional Sig", R.id.et_ddditional_sig);
            addErxViewsModel.mPrescDateEt = Util.getDisableFloatingInput(aq, "Prescribe Date", R.id.edt_prescribe_date, false, () -> addErxViewsModel.mPrescDateEt.setText(""), isDetailed(addErxViewsModel.medicineForm));
            addErxViewsModel.mPRNOtherOptEt = getCommentView(aq, "Other Reason", R.id.et_other_prn);
            addErxViewsModel.mQuanEt = Util.getDecimalNumberFloatingInput(aq, "Enter Quantity", R.id.et_quantity_text, 0, isRequiredField(addErxViewsModel.medicineForm));
            // Provider-note forms start with an empty prescribe date. Other forms use
            // mSelectedDate.
            addErxViewsModel.mPrescDateEt.setText(isProNote(addErxViewsModel.medicineForm) ? "" : addErxViewsModel.mSelectedDate);
            addErxViewsModel.mPrescDateEt.setOnClickListener(view -> DateTimePickerUtil.getInstance().showDatePickerDialog(act, addErxViewsModel.mPrescDateEt, false, true));
            addErxViewsModel.mEffectiveDateEt = Util.getDisableFloatingInput(aq, "Effective Date", R.id.et_effective_date, false, () -> addErxViewsModel.mEffectiveDateEt.setText(""), true);
            // The effective date picker allows dates from today up to three months ahead, in
            // MM/dd/yyyy.
            Util.setOnClickForDisabledViews(aq, R.id.et_effective_date, view -> DateTimePickerUtil.getInstance().showDatePickerDialog(addErxViewsModel.act,
                    addErxViewsModel.mEffectiveDateEt,
                    DateTimeUtil.getCurrentDate(true), DateTimeUtil.addMonths(DateTimeUtil.getCurrentDate(true),
                            "MM/dd/yyyy", 3), "MM/dd/yyyy"));

            // Only allergy interactions matching this medication's rcopia id are listed, tagged
            // with the ALLERGY source.
            addErxViewsModel.mOnAllergyInterListener = view -> {
                final InteractionDirectModel interactionDirectModel = InteractionDirectModel.getInstance(null, MedInteractionListModel.getInstance().getAllergyInter(getValidRcopiaId(addErxViewsModel)), null, "allergy key", "", "", "", "", "");
                interactionDirectModel.setSourceEnum(InteractSourceEnum.ALLERGY);
                InterAlertListDialogFragment.newInstance("directAddErx", interactionDirectModel).show(addErxViewsModel.act.getSupportFragmentManager(), InterAlertListDialogFragment.class.getName());
            };
            // Only drug interactions matching this medication's rcopia id are listed, tagged with
            // the ERX source.
            addErxViewsModel.mOnDrugInterListener = view -> {
                final InteractionDirectModel interactionDirectModel = InteractionDirectModel.getInstance(MedInteractionListModel.getInstance().getDrugInter(getValidRcopiaId(addErxViewsModel)), null, null, "drug key", "Key Pending", "", "", "", "");
                interactionDirectModel.setSourceEnum(InteractSourceEnum.ERX);
                InterAlertListDialogFragment.newInstance("directAddErx", interactionDirectModel).show(addErxViewsModel.act.getSupportFragmentManager(), InterAlertListDialogFragment.class.getName());
            };
            // Prescriptions and auto-populated orders hide the prescribe date and show the
            // pharmacy-note counter and the substitution box. Other forms do the reverse.
            if (isPrescription(addErxViewsModel.medicineForm) || isOrderAutoPopulate(addErxViewsModel.medicineForm)) {
                goneViewP(addErxViewsModel.parentView, R.id.edt_prescribe_date);
                showViews(addErxViewsModel.mPharmNoteCountTv, addErxViewsModel.mSubsCb);
            } else {
                showViewP(v, R.id.edt_prescribe_date);
                goneViews(addErxViewsModel.mPharmNoteCountTv, addErxViewsModel.mSubsCb);
            }
            // The effective date is shown only for a valid prescription medication whose schedule
            // is blank, or for which areTwoStringEqualIgnoreCase holds against "0" and "2".
            if (isPrescription(addErxViewsModel.medicineForm) && isValidMed(addErxViewsModel.mSelectedMed) && (!TextUtils.isValidValues(addErxViewsModel.mSelectedMed.schedule) || TextUtils.areTwoStringEqualIgnoreCase(addErxViewsModel.mSelectedMed.schedule, "0", "2"))) {
                showViewP(v, R.id.et_effective_date);
            }
            setDefaultProvAgent(addErxViewsModel);
            updateProviderView(addErxViewsModel);
            if (isCompFreeTextMed(addErxViewsModel)) {
                setCompMedView(addErxViewsModel);
            }
            // The free quantity field stays hidden until a "Sig" quantity is picked.
            goneViewP(v, R.id.et_quantity_text);
            // Patient directions are built from the selections, not typed, and may wrap over
            // several lines.
            addErxViewsModel.mPatDirecEt.setEnabled(false);
            addErxViewsModel.mPatDirecEt.setSingleLine(false);
            // These are character caps: 10 for quantity and dispense, 2 for refills and 3 for days
            // supply.
            Util.setInputTextLength(addErxViewsModel.mQuanEt, 10);
            Util.setInputTextLength(addErxViewsModel.mDispenseEt, 10);
            Util.setInputTextLength(addErxViewsModel.mRefillEt, 2);
            Util.setInputTextLength(addErxViewsModel.mSupplyEt, 3);

            addErxViewsModel.mFreeTextCb = getCheckBox(aq, R.id.chk_free_text);
            addErxViewsModel.mPRNCb = getCheckBox(aq, R.id.chk_prn);
            addErxViewsModel.mAdminCb = getCheckBox(aq, R.id.chk_administered);
            addErxViewsModel.mSubsCb = getCheckBox(aq, R.id.chk_substitutions);
            addErxViewsModel.mOnTimeCb = getCheckBox(aq, R.id.chk_on_time);

            // Unchecking PRN hides the PRN options, clears the PRN text and rebuilds the
            // instructions. It also detaches the directions watcher, so the sig counter stops
            // following the directions. Checking shows the options again and applies the PRN text
            // unless it still holds a "Select" placeholder. It then reattaches the watcher.
            addErxViewsModel.mPRNCb.setOnCheckedChangeListener((buttonView, isChecked) -> {
                if (!isChecked) {
                    goneViews(addErxViewsModel.llPRNOptions);
                    goneViewP(v, R.id.et_other_prn);
                    addErxViewsModel.mPrnAutoTv.setText("");
                    updatePatientInstructions(addErxViewsModel, "");
                    if (addErxViewsModel.mPatDirecEt != null) {
                        addErxViewsModel.mPatDirecEt.removeTextChangedListener(addErxViewsModel.directionsWatcher);
                    }
                } else {
                    showViews(addErxViewsModel.llPRNOptions);
                    showViewP(v, R.id.et_other_prn);
                    String mPrnFrmPi = TextUtils.getFieldText(addErxViewsModel.mPrnAutoTv);
                    if(!mPrnFrmPi.contains("Select")){
                        updatePatientInstructions(addErxViewsModel, mPrnFrmPi);
                    }
                    if (addErxViewsModel.mPatDirecEt != null) {
                        addErxViewsModel.mPatDirecEt.addTextChangedListener(addErxViewsModel.directionsWatcher);
                    }
                }
            });
            // A new days supply changes the dispense value.
            addErxViewsModel.mSupplyEt.addTextChangedListener(new InputTextWatcher() {
                @Override
                public void afterTextChanged(Editable s) {
                    calculateDispenseValue(addErxViewsModel);
                }
            });

            addErxViewsModel.mAdditSigEt.addTextChangedListener(new InputTextWatcher() {
                @Override
                public void afterTextChanged(Editable s) {
                    // The remaining count is the pharmacy-note limit for mPharmVersion minus
                    // getCharacterCount for the additional sig length. The warning test also adds
                    // getPriorGHBTextCount to that count. If the limit were 140, a count of 130
                    // plus 15 prior/GHB characters (145) would show the error. Anything at or
                    // under the limit hides ll_pharm_warn.
                    addErxViewsModel.mCharCountTv.setText(getCharactersLeft(getMaxPharmNoteChar(addErxViewsModel.mPharmVersion) - getCharacterCount(addErxViewsModel, TextUtils.getFieldText(addErxViewsModel.mAdditSigEt).length())));
                    if (getCharacterCount(addErxViewsModel, TextUtils.getEditTextString(addErxViewsModel.mAdditSigEt).length()) + getPriorGHBTextCount(addErxViewsModel) > getMaxPharmNoteChar(addErxViewsModel.mPharmVersion)) {
                        invokePharmErrorView(addErxViewsModel);
                    } else {
                        aq.id(R.id.ll_pharm_warn).gone();
                    }
                }
            });
            addErxViewsModel.directionsWatcher = new InputTextWatcher() {
                @Override
                public void afterTextChanged(Editable s) {
                    // This applies the same limit test as the additional sig watcher. It is kept
                    // on the model so the PRN checkbox can remove and re-add it.
                    addErxViewsModel.mCharCountTv.setText(getCharactersLeft(getMaxPharmNoteChar(addErxViewsModel.mPharmVersion) - getCharacterCount(addErxViewsModel, 0)));
                    if (getCharacterCount(addErxViewsModel, TextUtils.getEditTextString(addErxViewsModel.mAdditSigEt).length()) + getPriorGHBTextCount(addErxViewsModel) > getMaxPharmNoteChar(addErxViewsModel.mPharmVersion)) {
                        invokePharmErrorView(addErxViewsModel);
                    } else {
                        aq.id(R.id.ll_pharm_warn).gone();
                    }
                }
            };
            addErxViewsModel.mPatDirecEt.addTextChangedListener(addErxViewsModel.directionsWatcher);
            addErxViewsModel.mPharmNoteEt.addTextChangedListener(new InputTextWatcher() {
                @Override
                public void afterTextChanged(Editable s) {
                    addErxViewsModel.mPharmNoteCountTv.setText(getCharactersLeft(210 - getPharmacyNotesCounter(addErxViewsModel.mPharmNoteEt)));
                }
            });
            addErxViewsModel.mPRNOtherOptEt.addTextChangedListener(new InputTextWatcher() {
                @Override
                public void afterTextChanged(Editable s) {
                    updatePatientInstructions(addErxViewsModel, TextUtils.getFieldText(addErxViewsModel.mPRNOtherOptEt));
                }
            });
            addErxViewsModel.mQuanEt.addTextChangedListener(new InputTextWatcher() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // The field's length limit is reset on every change, based on its current
                    // text.
                    setDynamicLength(addErxViewsModel.mQuanEt, TextUtils.getFieldText(addErxViewsModel.mQuanEt));
                }

                @Override
                public void afterTextChanged(Editable s) {
                    calculateDispenseValue(addErxViewsModel);
                    updatePatientInstructions(addErxViewsModel, "");
                }
            });

            addErxViewsModel.mDispenseEt.addTextChangedListener(new InputTextWatcher() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    setDynamicLength(addErxViewsModel.mDispenseEt, TextUtils.getEditTextString(addErxViewsModel.mDispenseEt));
                }
            });
            // Dispense is rounded only when the field loses focus, so typing is not interrupted.
            addErxViewsModel.mDispenseEt.setOnFocusChangeListener((v1, hasFocus) -> {
                if (!hasFocus)
                    addErxViewsModel.mDispenseEt.setText(getRoundFloatStr(TextUtils.getEditTextString(addErxViewsModel.mDispenseEt)));
            });

            if (isValidMed(addErxViewsModel.mSelectedMed)) {
                updateChkBox(addErxViewsModel.mOnTimeCb, addErxViewsModel.mSelectedMed.onTime);
                updateChkBox(addErxViewsModel.mPRNCb, addErxViewsModel.mSelectedMed.prn);
                updateChkBox(addErxViewsModel.mAdminCb, addErxViewsModel.mSelectedMed.isAdministered);
            }
            populatePrescriptionDetails(aq, v, addErxViewsModel);
            // This restore runs after populatePrescriptionDetails, so non-empty dispense or refill
            // text saved on the model is what the fields end up showing. Empty saved strings leave
            // the populated values alone.
            if (TextUtils.isTextValid(addErxViewsModel.mDispenStr)) {
                addErxViewsModel.mDispenseEt.setText(addErxViewsModel.mDispenStr);
            }
            if (TextUtils.isTextValid(addErxViewsModel.mRefillStr)) {
                addErxViewsModel.mRefillEt.setText(addErxViewsModel.mRefillStr);
            }
            if (isMedValidFSearch(addErxViewsModel)) {
                handleProviderNoteDirection(addErxViewsModel);
            }
            // Compound free-text medications skip the empty rcopia strength handling.
            if(!isCompFreeTextMed(addErxViewsModel)){
                handleEmptyRcopiaStrength(addErxViewsModel);
            }
            // Calculator is offered unless the medication is free text, or when coming from an Rx change
            if (!(isCompFreeTextMed(addErxViewsModel) || addErxViewsModel.mIsFreeChecked) || isFromRxChange(addErxViewsModel.mNavigationDirection)) {
                aq.id(R.id.tv_use_calculator).visible().clicked(v1 -> {
                    // The current refill and dispense text is stored on the model before the
                    // calculator opens. The restore step after populatePrescriptionDetails can
                    // then put it back when this card is built again.
                    addErxViewsModel.mRefillStr = TextUtils.getFieldText(addErxViewsModel.mRefillEt);
                    addErxViewsModel.mDispenStr = TextUtils.getFieldText(addErxViewsModel.mDispenseEt);

                    // The calculator opens only when MedicationOptionModel holds valid calculator
                    // data. Otherwise the tap does nothing beyond saving the text.
                    if (MedicationOptionModel.getInstance().isValidDoseCalculator()) {
                        setDefaultDoseFreq(addErxViewsModel.mSelectedFrequency);
                        DoseCalculatorModel.getInstance().consMg = addErxViewsModel.mMgStr;
                        DoseCalculatorModel.getInstance().consMl = addErxViewsModel.mMlStr;
                        if (isValidPat(addErxViewsModel.mSelectedPatient) && TextUtils.isTextValid(addErxViewsModel.mSelectedPatient.age)) {
                            // The age is passed without its "y" or "Y" marker, so "45y" becomes
                            // "45". This happens only for a valid patient with age text.
                            DoseCalculatorModel.getInstance().age = addErxViewsModel.mSelectedPatient.age.replace("y", "");
                            DoseCalculatorModel.getInstance().age = DoseCalculatorModel.getInstance().age.replace("Y", "");
                        }
                        // Accepting in the calculator runs CalculatorAcceptTask against this
                        // card's model.
                        DoseCalculatorPagerFragment mDoseCalc = DoseCalculatorPagerFragment.newInstance(addErxViewsModel.mIsDoseUnitMl, () -> new CalculatorAcceptTask(addErxViewsModel).execute());
                        pushScreen(addErxViewsModel.act, mDoseCalc);
                    }
                });
            }
            aq.id(R.id.btn_plan).visible().clicked(view -> invokeSearchMedFrag(addErxViewsModel));
        }
        // When v is null, the model comes back with only aQuery set.
        return addErxViewsModel;
    }

    private static void setPharmacyText(AddErxViewsModel addErxViewsModel) {
        // With no pharmacy set, the label is shown with empty text.
        TextUtils.setItemLabelTextVisib(addErxViewsModel.pharmacyNameTv, "Pharmacy: ", addErxViewsModel.mSelectedMed.pharmacy != null ? MedUtil.getPharmacy(addErxViewsModel.mSelectedMed.pharmacy).name : "");
    }

    public static void updateSelectAllCb(boolean isChecked) {
        if (mBulkSelectAllListener != null)
            mBulkSelectAllListener.onCheckChangeListener(isChecked);
    }

    private static boolean isMedValidFSearch(AddErxViewsModel addErxViewsModel) {
        return !addErxViewsModel.mSelectedMed.isFreeTextMed;
    }

    private static EditText getCommentView(AQuery mAQuery, String hint, int viewId) {
        return Util.getFloatingLabelCommentInput(mAQuery, hint, viewId, false);
    }

    private static void updatePatientInstructions(AddErxViewsModel addErxViewsModel, String prnOptions) {
        // Posting to the main looper means the text is set on the UI thread. Because the Runnable
        // runs later, it reads the model's fields as they are then, not as they were at the call.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {

                ERXMedication mSelectedMed = addErxViewsModel.mSelectedMed;

                if (ERXUtils.isValidMed(mSelectedMed) && (addErxViewsModel.mIsNewMed || isOrderAutoPopulate(addErxViewsModel.medicineForm)))
                    if (TextUtils.isTextValid(mSelectedMed.note))
                        ERXUtils.setPatientDirection(addErxViewsModel.mPatDirecEt, mSelectedMed.note);

                // With free text checked, the previously calculated text is put back and no
                // options are combined.
                if (addErxViewsModel.mIsFreeChecked) {
                    ERXUtils.setPatientDirection(addErxViewsModel.mPatDirecEt, addErxViewsModel.mOldCalculatedText);
                    return;
                }
                // The selected intake option wins, then the medication's own intake action, then
                // an empty start.
                String intakeAct = addErxViewsModel.mSelectedIntakeAct != null ? addErxViewsModel.mSelectedIntakeAct.description : (mSelectedMed != null && TextUtils.isTextValid(mSelectedMed.intakeAction) ? mSelectedMed.intakeAction : "");

                // A typed quantity sig replaces the quantity dropdown text.
                if (addErxViewsModel.mIsQuanSig) {
                    intakeAct += (" " + TextUtils.getFieldText(addErxViewsModel.mQuanEt));
                } else {
                    if (isValidQuantity(addErxViewsModel.mSelectedQuantity) && TextUtils.isTextValid(addErxViewsModel.mSelectedQuantity.description) && isValidName(getQuantityName(addErxViewsModel.mSelectedQuantity, ""))) {
                        intakeAct += (" " + addErxViewsModel.mSelectedQuantity.description);
                    }
                }

                // The name is checked but the description is appended, so the placeholder test
                // depends on name.
                if (isValidDosageUnit(addErxViewsModel.mSelectedDosageUnit) && TextUtils.isTextValid(addErxViewsModel.mSelectedDosageUnit.name) && isValidName(addErxViewsModel.mSelectedDosageUnit.name)) {
                    intakeAct += (" " + addErxViewsModel.mSelectedDosageUnit.description);
                }

                if (isValidRoute(addErxViewsModel.mSelectedRoute) && TextUtils.isTextValid(getRouteDesc(addErxViewsModel.mSelectedRoute)) && isValidName(addErxViewsModel.mSelectedRoute.name)) {
                    intakeAct += (" " + getRouteDesc(addErxViewsModel.mSelectedRoute));
                }

                if (addErxViewsModel.mSelectedFrequency != null && TextUtils.isTextValid(addErxViewsModel.mSelectedFrequency.description) && isValidName(addErxViewsModel.mSelectedFrequency.name)) {
                    intakeAct += (" " + addErxViewsModel.mSelectedFrequency.description);
                }

                if (addErxViewsModel.mPRNCb != null && addErxViewsModel.mPRNCb.isChecked()) {
                    // prnOptions must not be null. Any value containing "Select" is treated as the
                    // placeholder and dropped. The text is built in this order: intake, quantity,
                    // dosage unit, route, frequency, PRN phrase.
                    intakeAct += " as needed (PRN)" + (!prnOptions.isEmpty() && !prnOptions.contains("Select") ? (" for " + prnOptions) : "");
                } else
                    intakeAct += (prnOptions.isEmpty() || prnOptions.contains("Select") ? "" : (" for " + prnOptions));
                // trim removes the leading space left when the intake action was empty.
                ERXUtils.setPatientDirection(addErxViewsModel.mPatDirecEt, intakeAct.trim());
            }
        });
    }

    private static void setPatientDirection(EditText mPatDirecEt, String selectedText) {
        try {
            if (mPatDirecEt != null)
                mPatDirecEt.setText(selectedText);
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    private static String getRouteDesc(MedicationOptionModel.MedicationOption mSelectedRoute) {
        if (isValidRoute(mSelectedRoute)) {
            return mSelectedRoute.description;
        }
        return "";
    }

    /**
     * Typed quantity text comes first, then the selected option's name, then the dropdown entry
     * for "1".
     */
    private static String getQuantityName(MedicationOptionModel.MedicationOption mSelectedQuantity, String txtQuantity) {
        if (TextUtils.isTextValid(txtQuantity)) {
            return getDropdownObjectFromValue(txtQuantity, 1, true).name;
        } else if (isValidQuantity(mSelectedQuantity))
            return TextUtils.getValidText(mSelectedQuantity.name);
        else
            return getDropdownObjectFromValue("1", 1, true).name;
    }

    private static boolean isValidName(String name) {
        // Dropdown placeholders contain "Select", so they never count as a real choice.
        return TextUtils.isTextValid(name) && !name.contains("Select");
    }

    private static boolean isRequiredField(int medicineForm) {
        return isPrescription(medicineForm);
    }

    private static boolean isPrescription(int medicineForm) {
        // Form 0 counts as a prescription, and so does any form for which isFavMed holds.
        return (medicineForm == 0 || isFavMed(medicineForm));
    }

    private static void setUpAutoTv(FragmentActivity act, View rootView, AutoCompleteTextView autoTv, int parentViewId, AddERXMedicationFragment.MedOptions autoCompType, OnMedOptionSelectListener onItemSelectListener, View.OnClickListener onMViewClickListener) {
        ArrayList autoCompData = getAutoCompData(autoCompType);
        if (ListUtil.isValidList(autoCompData)) {
            // After a pick, the field is disabled and the cross is shown. A new choice then needs
            // the cross handler to reset it.
            AutoCompleteUtil.setWithLocalDataFBulk(act, autoTv, autoCompData, positionOrModel -> {
                autoTv.setEnabled(false);
                autoTv.setTextColor(Color.BLACK);
                updateCrossImgVisib(rootView, parentViewId, true);
                onItemSelectListener.onOptionSelect((MedicationOptionModel.MedicationOption) positionOrModel);
            });
            // -1 means there is no parent layout with a cross image to wire.
            if (parentViewId != -1)
                rootView.findViewById(parentViewId).findViewById(R.id.img_cross).setOnClickListener(onMViewClickListener);
        }
    }

    private static void updateCrossImgVisib(View rootView, int parentViewId, boolean b) {
        rootView.findViewById(parentViewId).findViewById(R.id.img_cross).setVisibility(b ? View.VISIBLE : View.GONE);
    }

    private interface OnMedOptionSelectListener {
        void onOptionSelect(MedicationOptionModel.MedicationOption selectedAutoCompObj);
    }

    /**
     * Get data for auto complete tv using options
     *
     * @param options {@link AddERXMedicationFragment.MedOptions}
     * @return Return result as per option
     */
    private static ArrayList<MedicationOptionModel.MedicationOption> getAutoCompData(AddERXMedicationFragment.MedOptions options) {
        // When an option's validity check fails, or it has no case, the method falls through to a
        // new empty list rather than null.
        switch (options) {
            case INTAKE_ACTION:
                if (MedicationOptionModel.getInstance().isValidIntakeAction())
                    return MedicationOptionModel.getInstance().response.data.medication.intakeActions;
                break;
            case DRUG_TYPE:
                if (MedicationOptionModel.getInstance().isValidDrugTypes())
                    return MedicationOptionModel.getInstance().response.data.medication.drugTypes;
                break;
            case DRUG_SCHEDULE:
                if (MedicationOptionModel.getInstance().isValidDrugSchedules())
                    return MedicationOptionModel.getInstance().response.data.medication.drugSchedules;
                break;
            case QUANTITY:
                if (MedicationOptionModel.getInstance().isValidQuantity())
                    return MedicationOptionModel.getInstance().response.data.medication.quantities;
                break;
            case DOSAGE_UNIT:
                if (MedicationOptionModel.getInstance().isValidDosageUnits())
                    return MedicationOptionModel.getInstance().getDosageUnit();
                break;
            case FREQUENCY:
                if (MedicationOptionModel.getInstance().isValidFrequency())
                    return MedicationOptionModel.getInstance().response.data.medication.frequencies;
                break;
            case ROUTE:
                if (MedicationOptionModel.getInstance().isValidRoutes())
                    return MedicationOptionModel.getInstance().response.data.medication.routes;
                break;
            case DISPENSE_UNIT:
                if (MedicationOptionModel.getInstance().isValidDispenseUnit())
                    return MedicationOptionModel.getInstance().response.data.medication.dispense_units;
                break;
        }
        return new ArrayList<>();
    }

    private static String getValidPid(Patient mSelectedPatient) {
        return mSelectedPatient != null ? mSelectedPatient.pid : "";
    }

    private static String getValidRcopiaId(AddErxViewsModel addErxViewsModel) {
        Strength mSelectedStrength = addErxViewsModel.mSelectedStrength;
        ERXMedication mSelectedMed = addErxViewsModel.mSelectedMed;

        // Id precedence is the strength's rcopiaId, then the medication's rcopiaId, then its
        // drugRcopiaId.
        String id = getStrengthRcopiaId(mSelectedStrength);
        if (!TextUtils.isTextValid(id)) {
            id = getMedRcopiaId(mSelectedMed);
        }
        if (!TextUtils.isTextValid(id)) {
            id = getDrugRcopiaId(mSelectedMed);
        }
        // Free-text entries, meaning no medicine text or a medication flagged free text, always
        // get an empty id, whatever was found.
        return isCompFreeTextMed(addErxViewsModel) ? "" : id;
    }

    private static boolean isCompFreeTextMed(AddErxViewsModel addErxViewsModel) {
        return !TextUtils.isTextValid(addErxViewsModel.mSelectedMedicine) || (isValidMed(addErxViewsModel.mSelectedMed) && addErxViewsModel.mSelectedMed.isFreeTextMed);
    }

    private static String getDrugRcopiaId(ERXMedication erxMedication) {
        return isValidMed(erxMedication) ? erxMedication.drugRcopiaId : "";
    }

    private static String getMedRcopiaId(ERXMedication erxMedication) {
        return isValidMed(erxMedication) ? erxMedication.rcopiaId : "";
    }

    private static String getStrengthRcopiaId(Strength mSelectedStrength) {
        return isValidStrength(mSelectedStrength) ? mSelectedStrength.rcopiaId : "";
    }

    private static void setMedDisplayName(AQuery mAQuery, String mStrengtSchedule, String name) {
        SpannableStringBuilder builder = new SpannableStringBuilder();
        builder.append(TextUtils.getDiffClrSpanStr("Prescription: ", Color.BLACK));
        builder.append(" ").append(TextUtils.getDiffClrSpanStr(name, Color.GRAY)).append(" ");
        if (TextUtils.isTextValid(mStrengtSchedule)) {
            // Only a positive integer schedule adds a suffix. For example, "2" appends "  C-" plus
            // RomanNumber.toRoman(2) in red, while 0 or unparsable text adds nothing.
            int intVal = TextUtils.getIntegerValue(mStrengtSchedule);
            if (intVal > 0)
                builder.append(TextUtils.getDiffClrSpanStr("  C-" + RomanNumber.toRoman(intVal), Color.RED));
        }
        mAQuery.id(R.id.tvSelectedMedicationName).getTextView().setText(builder, TextView.BufferType.SPANNABLE);
    }

    private static void updateVForNadeanGhb(AddErxViewsModel addErxViewsModel) {
        AQuery aQuery = addErxViewsModel.aQuery;

        Strength mSelectedStrength = addErxViewsModel.mSelectedStrength;
        ERXMedication mSelectedMed = addErxViewsModel.mSelectedMed;


        // Without a strength permission nothing changes here, including the schedule-II refill
        // lock below.
        if (!isValidStrength(mSelectedStrength) || mSelectedStrength.medPermission == null)
            return;

        if (isPrescription(addErxViewsModel.medicineForm)) {
            if (mSelectedStrength.medPermission.isNADEAN) {
                // These flags are only ever set to true in this method and never reset.
                addErxViewsModel.mIsNadean = true;
                showViewP(addErxViewsModel.parentView, R.id.rg_nadean, R.id.tv_nadean_title, R.id.et_nadean);
                // NADEAN is fetched at most once, and only when neither the medication nor an
                // earlier fetch supplied one, so existing text is not overwritten.
                if (!TextUtils.isTextValid(mSelectedMed.nadean) && !TextUtils.isTextValid(addErxViewsModel.mNadeanFetched)) {
                    addErxViewsModel.mNadeanFetched = DispenseUnitModel.getInstance().getNadean();
                    addErxViewsModel.mNadeanEt.setText(addErxViewsModel.mNadeanFetched);
                }
            } else
                goneViewP(addErxViewsModel.parentView, R.id.rg_nadean, R.id.tv_nadean_title, R.id.et_nadean);
            if (mSelectedStrength.medPermission.isGHB) {
                addErxViewsModel.mIsGhb = true;
                showViewP(addErxViewsModel.parentView, R.id.et_ghb);
            } else
                goneViewP(addErxViewsModel.parentView, R.id.et_ghb);
        } else {
            goneViewP(addErxViewsModel.parentView, R.id.et_ghb);
            goneViewP(addErxViewsModel.parentView, R.id.rg_nadean, R.id.tv_nadean_title, R.id.et_nadean);
        }

        // Schedule II forces refills to "0" and disables the field. Nothing in this method enables
        // it again.
        if (isSchedule2(mSelectedStrength.schedule)) {
            addErxViewsModel.mRefillEt.setText("0");
            addErxViewsModel.mRefillEt.setEnabled(false);
        }
    }

    private static void showViewP(View pView, int... viewIds) {
        if (pView == null) return;
        for (int i : viewIds)
            pView.findViewById(i).setVisibility(View.VISIBLE);
    }

    private static void goneViewP(View pView, int... viewIds) {
        if (pView == null) return;
        for (int i : viewIds) {
            // Ids of 0 or below are skipped here, unlike showViewP, which uses every id it gets.
            if (i > 0) pView.findViewById(i).setVisibility(View.GONE);
        }
    }

    private static void showView(AQuery aQuery, int... viewIds) {
        if (aQuery == null) return;
        for (int i : viewIds)
            aQuery.id(i).visible();
    }

    private static void goneView(AQuery aQuery, int... viewIds) {
        if (aQuery == null) return;
        for (int i : viewIds) {
            if (i > 0) aQuery.id(i).gone();
        }
    }

    private static void goneViews(View... views) {
        ListItemUtil.goneViews(views);
    }

    private static void showViews(View... views) {
        ListItemUtil.showViews(views);
    }

    private static String getMedStrengthWithLegend(ERXMedication mSelectedMed, boolean isEt) {

        if (mSelectedMed != null) {

            // The "[OTC]" suffix is added only for the edit-text form, and only when the legend
            // status is OTC.
            if (isEt && MedUtil.isLegendStatusOtc(getMedStrengthLegend(mSelectedMed))) {
                return mSelectedMed.strength + " [OTC]";
            }
            return mSelectedMed.strength;
        }
        return "";
    }

    private static String getMedStrengthLegend(ERXMedication mSelectedMed) {
        return mSelectedMed.legendStatus;
    }

    public static MaterialSpinner getCustomSpinner(View parentView, FragmentActivity activity, String hint, int parentViewId, boolean isReq, SpinnerCrossClickListener crossClickListener) {

        LinearLayout parentLayout = parentView.findViewById(parentViewId);

        FloatLabeledEditText floatLabeledEditText = parentLayout.findViewById(R.id.floatLabelSpinner);
        final MaterialSpinner customMaterialSpinner = floatLabeledEditText.findViewById(R.id.customMaterialSpinner);
        customMaterialSpinner.setTextSize(TypedValue.COMPLEX_UNIT_SP, TextUtils.getInputTextSize());

        floatLabeledEditText.setHint(Util.getSpannedString(activity, hint, isReq));

        SpinnerUtil.setEmptySpinnerAdapter(activity, customMaterialSpinner);

        ImageView crossImageView = (ImageView) parentLayout.findViewById(R.id.imgDateCross);

        if (crossClickListener != null) {

            // Clearing the text here makes the watcher below drop the adapter selection too.
            crossImageView.setOnClickListener(view -> {
                customMaterialSpinner.setText("");
                customMaterialSpinner.clearFocus();
                crossClickListener.onCrossClicked();
            });

            // The watcher is attached only when a cross listener is given, so an emptied spinner
            // without one keeps its adapter selection.
            customMaterialSpinner.addTextChangedListener(new InputTextWatcher() {
                @Override
                public void afterTextChanged(Editable s) {
                    if (s.toString().isEmpty() && customMaterialSpinner.getAdapter() != null) {
                        ((SpinnerAdapter) customMaterialSpinner.getAdapter()).clearSpinnerSelection();
                    }
                }
            });
        }
        return customMaterialSpinner;
    }

    private static void calculateDispenseValue(AddErxViewsModel addErxViewsModel) {
        // Dosage units that do not support auto calculation always leave the dispense field empty.
        if (!isAutoDispenseCalculate(addErxViewsModel.mSelectedDosageUnit)) {
            addErxViewsModel.mDispenseEt.setText("");
            return;
        }
        int mSuppVal = 0;

        String suppDay = TextUtils.getFieldText(addErxViewsModel.mSupplyEt);
        if (!suppDay.isEmpty()) {
            // split takes a regex, so the dot must be escaped; an unescaped "." would match every
            // character. Only the whole-day part is used, so "12.7" counts as 12 days.
            String[] supplySplit = suppDay.split("\\.");
            if (supplySplit.length > 0)
                mSuppVal = TextUtils.getIntegerValue(supplySplit[0]);
        }

        String quanTxt = TextUtils.getFieldText(addErxViewsModel.mQuanEt).trim();

        // A lone "." cannot be parsed, so it is skipped. When the typed sig is not in use,
        // mQuanVal keeps the value taken from the quantity dropdown mapping.
        if (addErxViewsModel.mIsQuanSig && !quanTxt.isEmpty() && !quanTxt.equalsIgnoreCase(".")) {
            addErxViewsModel.mQuanVal = TextUtils.getFloatVal(quanTxt);
        }

        // If supply days, quantity or frequency is 0, the dispense field is left as it was, not
        // cleared. Only a non-positive product clears it.
        if (mSuppVal != 0 && addErxViewsModel.mQuanVal != 0 && addErxViewsModel.mFreqVal != 0) {

            // The float cast makes this a fractional division, so a frequency value below 30 is
            // not cut to 0. For example, frequency 60, quantity 1 and 30 supply days give 60 / 30
            // * 1 * 30 = 60.0, formatted as "60.00" before rounding.
            float val = ((float) addErxViewsModel.mFreqVal / 30) * addErxViewsModel.mQuanVal * (float) mSuppVal;

            if (val > 0) {
                String dispenseVal = String.format("%.2f", val);
                setDynamicLength(addErxViewsModel.mDispenseEt, dispenseVal);
                addErxViewsModel.mDispenseEt.setText(getRoundFloatStr(dispenseVal));
            } else
                addErxViewsModel.mDispenseEt.setText("");
        }
    }

    private static void setDynamicLength(EditText editText, String text) {
        if (text.contains(".")) {
            // One extra character is allowed for the decimal point, so the same count of digits
            // fits with or without it.
            editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(11)});
        } else
            editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(10)});
    }

    private static void clearQuanSig(AddErxViewsModel addErxViewsModel) {
        AQuery aQuery = addErxViewsModel.aQuery;
        addErxViewsModel.mIsQuanSig = false;
        aQuery.id(R.id.et_quantity_text).gone();
        addErxViewsModel.mQuanEt.setText("");
        if (addErxViewsModel.mSelectedQuantity != null) {
            // Leaving sig mode restores the quantity from the dropdown mapping. With no selected
            // quantity, the last typed value stays.
            addErxViewsModel.mQuanVal = getActualValue(addErxViewsModel.mSelectedQuantity.mapping);
        }
    }

    private static float getActualValue(String mapping) {
        if (TextUtils.isValidValues(mapping)) {
            // The mapping is ";"-separated and its second field is the number, so "a;2" gives 2.0.
            // A missing or empty second field gives 0, and a non-numeric one makes
            // Float.parseFloat throw NumberFormatException.
            String[] sTxt = mapping.split(";");
            String secVal = sTxt.length > 1 ? sTxt[1] : "";
            if (!secVal.isEmpty())
                return Float.parseFloat(secVal);
        }
        return 0;
    }

    public static void showHideTopExtendedLayout(AQuery mAQuery, boolean isExpanded) {
        if (isExpanded) {
            showView(mAQuery, R.id.ll_extended, R.id.tv_pn_show_less);
            goneView(mAQuery, R.id.tv_pn_show_more);
        } else {
            showView(mAQuery, R.id.tv_pn_show_more);
            goneView(mAQuery, R.id.ll_extended, R.id.tv_pn_show_less);
        }
    }

    public static void showHideTopExtendedLayoutP(View parentView, boolean isExpanded) {
        if (isExpanded) {
            showViewP(parentView, R.id.ll_extended, R.id.tv_pn_show_less);
            goneViewP(parentView, R.id.tv_pn_show_more);
        } else {
            showViewP(parentView, R.id.tv_pn_show_more);
            goneViewP(parentView, R.id.ll_extended, R.id.tv_pn_show_less);
        }
    }

    /**
     * Method to set Medication data
     *
     * @param mAQuery          AQuery instance
     * @param rootView         Parent View
     * @param addErxViewsModel AddErxViewsModel object that contains request related views
     */
    private static void populatePrescriptionDetails(AQuery mAQuery, View rootView, AddErxViewsModel addErxViewsModel) {
        final ERXMedication mSelectedMed = addErxViewsModel.mSelectedMed;

        setDefaultIntakeAct(rootView, addErxViewsModel, "");
        // Drug type and schedule are always looked up with false, whatever mIsRxChange holds.
        addErxViewsModel.mSelectedDrugType = getDropdownObjectFromValue(mSelectedMed.drugType, 6, false);
        addErxViewsModel.mSelectedDrugSch = getDropdownObjectFromValue(mSelectedMed.schedule, 7, false);

        if (addErxViewsModel.mSelectedDrugType != null)
            setDefaultAutoTvText(rootView, addErxViewsModel.mDrugTypeAutoTv, R.id.auto_drug_type, addErxViewsModel.mSelectedDrugType.toString());

        if (addErxViewsModel.mSelectedDrugSch != null)
            setDefaultAutoTvText(rootView, addErxViewsModel.mDrugSchAutoTv, R.id.auto_schedule, addErxViewsModel.mSelectedDrugSch.toString());

        // This reads mSelectedDrugSch, so it has to follow the schedule lookup above.
        if (isCompFreeTextMed(addErxViewsModel))
            setEffDateVisib(mAQuery, addErxViewsModel.mSelectedDrugSch, addErxViewsModel.medicineForm);

        if (addErxViewsModel.mIsRxChange)
            setMedDisplayName(mAQuery, mSelectedMed.schedule, mSelectedMed.brandName);

        if (addErxViewsModel.mSelectedMed.datePrescribed != null)
            addErxViewsModel.mPrescDateEt.setText(DateTimeUtil.getDisplayDateF(addErxViewsModel.mSelectedMed.datePrescribed));

        if (TextUtils.isValidValues(mSelectedMed.quantity)) {
            addErxViewsModel.mSelectedQuantity = getDropdownObjectFromValue(mSelectedMed.quantity, 1, addErxViewsModel.mIsRxChange);

            // The quantity box is filled only when the lookup yields a valid quantity with a
            // non-empty name.
            if (isValidQuantity(addErxViewsModel.mSelectedQuantity) && TextUtils.isValidValues(getQuantityName(addErxViewsModel.mSelectedQuantity, ""))) {
                setDefaultQuantity(addErxViewsModel, "");
            }
        }

        setDefaultFrequency(addErxViewsModel, false, "");

        // This must run before populateDefaultDispenseUnitData, which reads dispenseUnitId. On a
        // refill it turns a unit name that has no id into an id.
        updateDispenseUnitIdForRefillRxChange(addErxViewsModel);
        populateDefaultDispenseUnitData(rootView, addErxViewsModel, "");
        setDefaultDosageUnit(addErxViewsModel, "");

        // Fills the edit text early so that getValidNadean below can validate it.
        if (TextUtils.isTextValid(mSelectedMed.nadean))
            setFieldText(addErxViewsModel.mNadeanEt, mSelectedMed.nadean);

        setFieldText(addErxViewsModel.mSupplyEt, mSelectedMed.daysSupply);
        setFieldText(addErxViewsModel.mDispenseEt, getRoundFloatStr(mSelectedMed.dispense));
        setFieldText(addErxViewsModel.mPatDirecEt, mSelectedMed.instructions);
        setFieldText(addErxViewsModel.mRefillEt, mSelectedMed.refills);
        setFieldText(addErxViewsModel.mAdditSigEt, mSelectedMed.additionalSig);
        setFieldText(addErxViewsModel.mPharmNoteEt, mSelectedMed.pharmacyNotes);
        setFieldText(addErxViewsModel.mFavTitleEt, mSelectedMed.title);
        setFieldCheck(addErxViewsModel.mPRNCb, mSelectedMed.prn);
        setFieldCheck(addErxViewsModel.mSubsCb, mSelectedMed.noSubstitutions);
        setFieldCheck(addErxViewsModel.mOnTimeCb, mSelectedMed.onTime);

        if (TextUtils.areTwoStrEqIgnore(mSelectedMed.nadeanOpt, "Other"))
            addErxViewsModel.mOtherRb.setChecked(true);

        setFieldText(addErxViewsModel.mGhbEt, mSelectedMed.ghb);
        // This relies on the edit text filled above. If that text passes isValidNadean, the
        // medication's nadean is kept. Otherwise nadeanOther is used.
        setFieldText(addErxViewsModel.mNadeanEt, getValidNadean(addErxViewsModel));

        setDefaultPRN(rootView, addErxViewsModel, "");

        // The field is hidden first, so a medication without other-PRN text does not leave it
        // showing.
        addErxViewsModel.mPRNOtherOptEt.setVisibility(View.GONE);
        if (TextUtils.isValidValues(mSelectedMed.prnOtherText)) {
            addErxViewsModel.mPRNOtherOptEt.setVisibility(View.VISIBLE);
            addErxViewsModel.mPRNOtherOptEt.setText(mSelectedMed.prnOtherText);
        }

        if (TextUtils.isValidValues(mSelectedMed.note))
            setPatientDirection(addErxViewsModel.mPatDirecEt, mSelectedMed.note);

        // Route is resolved last because its fallbacks read mSelectedStrength and the dosage unit
        // chosen above.
        setDefaultRoute(rootView, addErxViewsModel, "");
    }

    private static void setEffDateVisib(AQuery mAQuery, MedicationOptionModel.MedicationOption mSelectedDrugSch, int medicineForm) {
        // The effective date field is shown only for a non-detailed medicine form whose schedule
        // key is "nonscheduled", ignoring case. A null schedule hides it.
        if (!isDetailed(medicineForm) && (mSelectedDrugSch != null) && TextUtils.areTwoStrEqIgnore(mSelectedDrugSch.key, "nonscheduled")) {
            showView(mAQuery, R.id.et_effective_date);
        } else {
            goneView(mAQuery, R.id.et_effective_date);
        }
    }

    /**
     * When isRxFrequencyFrom is true, the current mSelectedFrequency is displayed without being
     * looked up again.
     */
    private static void setDefaultFrequency(AddErxViewsModel addErxViewsModel, boolean isRxFrequencyFrom, String intervalText) {
        // setup default frequency
        if (!isRxFrequencyFrom) {
            saveDefaultFrequency(addErxViewsModel, intervalText);
        }

        if (isValidFreq(addErxViewsModel.mSelectedFrequency)) {
            setDefaultAutoTvText(addErxViewsModel.parentView, addErxViewsModel.mFrequencyAutoTv,
                    R.id.auto_frequency_parent, addErxViewsModel.mSelectedFrequency.toString());
            addErxViewsModel.mFreqVal = getActualValue(addErxViewsModel.mSelectedFrequency.mapping);
            updatePatientInstructions(addErxViewsModel, "");
        }
    }

    private static void setDefaultQuantity(AddErxViewsModel addErxViewsModel, String quantBoxText) {
        String defValue = TextUtils.getValidText(getQuantityName(addErxViewsModel.mSelectedQuantity, quantBoxText));
        setDefaultAutoTvText(addErxViewsModel.parentView, addErxViewsModel.mQuantAutoTv, R.id.auto_quantity, defValue);

        // The check for "Sig" is case-sensitive. In this branch mQuanVal is not updated. The
        // quantity text is copied only into an empty edit text, so anything the user typed is
        // kept.
        if (defValue.contains("Sig")) {
            ((AQuery) addErxViewsModel.aQuery.id(R.id.et_quantity_text)).visible();
            addErxViewsModel.mIsQuanSig = true;
            if (!TextUtils.isValidEditTextString(addErxViewsModel.mQuanEt) && TextUtils.isValidValues(addErxViewsModel.mSelectedMed.quantityText))
                addErxViewsModel.mQuanEt.setText(addErxViewsModel.mSelectedMed.quantityText);
        } else if (isValidQuantity(addErxViewsModel.mSelectedQuantity)) {
            addErxViewsModel.mQuanVal = getActualValue(addErxViewsModel.mSelectedQuantity.mapping);
        }

        updatePatientInstructions(addErxViewsModel, "");
    }

    /**
     * Method to set Frequency details
     */
    private static void saveDefaultFrequency(AddErxViewsModel addErxViewsModel, String intervalText) {
        // A non-empty intervalText wins. The medication interval is used only while the current
        // frequency is invalid. Otherwise the lookup uses "once a day".
        if (TextUtils.isTextValid(intervalText)) {
            addErxViewsModel.mSelectedFrequency = getDropdownObjectFromValue(intervalText, 3, addErxViewsModel.mIsRxChange);
        } else if (!isValidFreq(addErxViewsModel.mSelectedFrequency) &&
                TextUtils.isValidValues(addErxViewsModel.mSelectedMed.interval)) {
            addErxViewsModel.mSelectedFrequency = getDropdownObjectFromValue(addErxViewsModel.mSelectedMed.interval,
                    3, addErxViewsModel.mIsRxChange);
        } else {
            addErxViewsModel.mSelectedFrequency = getDropdownObjectFromValue("once a day", 3, addErxViewsModel.mIsRxChange);
        }
    }

    private static void updateDispenseUnitIdForRefillRxChange(AddErxViewsModel addErxViewsModel) {
        // All three must hold: the unit text is present, the id is missing, and navigation is
        // "direction_rx_refill".
        if (TextUtils.isValidValues(addErxViewsModel.mSelectedMed.dispenseUnit) && !TextUtils.isValidValues(addErxViewsModel.mSelectedMed.dispenseUnitId) && TextUtils.areTwoStrEqIgnore(addErxViewsModel.mNavigationDirection, "direction_rx_refill")) {
            addErxViewsModel.mSelectedMed.dispenseUnitId = getDispenseUtilIdFromText(addErxViewsModel.mSelectedMed.dispenseUnit);
        }
    }

    /**
     * Dispense unit sources are tried in turn: the argument, the current selection, then the
     * medication's dispenseUnitId. A later source is used only while the earlier ones are empty.
     */
    private static void populateDefaultDispenseUnitData(View rootView, AddErxViewsModel addErxViewsModel, String isRxDispUnitFrom) {
        String defaultDispenseId = TextUtils.getValidText(isRxDispUnitFrom);

        if (!TextUtils.isTextValid(defaultDispenseId) && addErxViewsModel.mSelectedDispenseUnit != null) {
            defaultDispenseId = addErxViewsModel.mSelectedDispenseUnit.id;
        }

        if (!TextUtils.isTextValid(defaultDispenseId) && isValidMed(addErxViewsModel.mSelectedMed)) {
            defaultDispenseId = addErxViewsModel.mSelectedMed.dispenseUnitId;
        }

        if (!TextUtils.isTextValid(defaultDispenseId) && isValidStrengthForm(addErxViewsModel.mSelectedStrength)) {
            defaultDispenseId = addErxViewsModel.mSelectedMed.form;
        }

        if (TextUtils.isValidValues(defaultDispenseId)) {
            addErxViewsModel.mSelectedDispenseUnit = getDropdownObjectFromValue(defaultDispenseId, 4, addErxViewsModel.mIsRxChange);

            // Once the selection matches, the dropdown is disabled and the cross image is shown.
            if (addErxViewsModel.mSelectedDispenseUnit != null && setDispenseUnitSelection(addErxViewsModel.mDispUnitAutoTv, addErxViewsModel.mSelectedDispenseUnit.toString())) {
                addErxViewsModel.mDispUnitAutoTv.setEnabled(false);
                updateCrossImgVisib(rootView, R.id.auto_dispence_unit, true);
            }
        }
    }

    private static boolean isValidStrengthForm(final Strength mSelectedStrength) {
        return (isValidStrength(mSelectedStrength) && TextUtils.isTextValid(mSelectedStrength.form));
    }

    /**
     * Method to set Dosage Units ( tablets, capsules)
     */
    private static void setDefaultDosageUnit(AddErxViewsModel addErxViewsModel, String rxDoseUnit) {
        if (!TextUtils.isTextValid(rxDoseUnit)) {
            rxDoseUnit = getDefaultDoseUnit(addErxViewsModel);
        }

        if (TextUtils.isValidValues(rxDoseUnit)) {
            setDefaultAutoTvText(addErxViewsModel.parentView, addErxViewsModel.mDoseUnitAutoTv, R.id.auto_dosage_unit, rxDoseUnit);
            addErxViewsModel.mSelectedDosageUnit = getDropdownObjectFromValue(rxDoseUnit, 5, addErxViewsModel.mIsRxChange);
        }
    }

    /**
     * The id of the current dosage unit wins over the medication's dosageUnit. Returns "" when
     * neither is set.
     */
    private static String getDefaultDoseUnit(AddErxViewsModel addErxViewsModel) {
        String selDoseUnitName = "";

        if (addErxViewsModel.mSelectedDosageUnit != null) {
            selDoseUnitName = addErxViewsModel.mSelectedDosageUnit.id;
        }

        if (!TextUtils.isTextValid(selDoseUnitName) && isValidMed(addErxViewsModel.mSelectedMed)) {
            selDoseUnitName = addErxViewsModel.mSelectedMed.dosageUnit;
        }

        return selDoseUnitName;
    }

    /**
     * Method to get NaDean number ( validate), as it has two options with/ without nadean
     * if user enters 2 characters followed by 7 digits  then NaDean else default.
     */
    private static String getValidNadean(AddErxViewsModel addErxViewsModel) {
        return (isValidNadean(addErxViewsModel.mNadeanEt) && isValidMed(addErxViewsModel.mSelectedMed) && TextUtils.isTextValid(addErxViewsModel.mSelectedMed.nadean)) ? TextUtils.getValidText(addErxViewsModel.mSelectedMed.nadean) : TextUtils.getValidText(addErxViewsModel.mSelectedMed.nadeanOther);
    }

    /**
     * Length 9 plus the pattern forces exactly two letters followed by seven digits, for example
     * "AB1234567". A value of 8 or 10 characters, or "A12345678", fails.
     */
    private static boolean isValidNadean(final EditText mNadeanEt) {
        final String nadeanStr = TextUtils.getEditTextString(mNadeanEt);

        return (TextUtils.isTextValid(nadeanStr) &&
                (nadeanStr.length() == 9) &&
                nadeanStr.matches("^.*[a-zA-Z]{2}[0-9]{7}.*$"));
    }

    /**
     * Method to set PRN additional options
     */
    private static void setDefaultPRN(View rootView, AddErxViewsModel addErxViewsModel, String prnStr) {
        // A non-empty prnStr replaces the selection. The medication's prnOption fills it only when
        // it is still empty.
        if (TextUtils.isTextValid(prnStr)) {
            addErxViewsModel.mSelectedOptionPRN = prnStr;
        }

        if (!TextUtils.isTextValid(addErxViewsModel.mSelectedOptionPRN) && isValidMed(addErxViewsModel.mSelectedMed)) {
            addErxViewsModel.mSelectedOptionPRN = addErxViewsModel.mSelectedMed.prnOption;
        }

        if (TextUtils.isValidValues(addErxViewsModel.mSelectedOptionPRN)) {
            setDefaultAutoTvText(rootView, addErxViewsModel.mPrnAutoTv, R.id.auto_prn_options, addErxViewsModel.mSelectedOptionPRN);
        }
    }

    private static void setDefaultRoute(View rootView, AddErxViewsModel addErxViewsModel, final String isRxRoute) {
        saveDefaultRoute(addErxViewsModel, isRxRoute);

        if (isValidRoute(addErxViewsModel.mSelectedRoute)) {
            setDefaultAutoTvText(rootView, addErxViewsModel.mRouteAutoTv, R.id.auto_route, addErxViewsModel.mSelectedRoute.toString());
        }
    }

    /**
     * Route lookup order is: the explicit argument first, then the medication route (only while no
     * valid route is selected), then the strength's routeDesc, then a dosage unit containing
     * "tablet" or "capsule". If none match, mSelectedRoute is left as it was.
     */
    private static void saveDefaultRoute(AddErxViewsModel addErxViewsModel, String isRxRoute) {
        final ERXMedication mSelectedMed = addErxViewsModel.mSelectedMed;

        if (TextUtils.isTextValid(isRxRoute)) {
            addErxViewsModel.mSelectedRoute = getDropdownObjectFromValue(isRxRoute, 2, addErxViewsModel.mIsRxChange);
        } else if (!isValidRoute(addErxViewsModel.mSelectedRoute) && isValidMed(mSelectedMed) && TextUtils.isValidValues(mSelectedMed.route)) {
            addErxViewsModel.mSelectedRoute = getDropdownObjectFromValue(mSelectedMed.route, 2, addErxViewsModel.mIsRxChange);
        } else if (isValidStrength(addErxViewsModel.mSelectedStrength) && TextUtils.isTextValid(addErxViewsModel.mSelectedStrength.routeDesc)) {
            addErxViewsModel.mSelectedRoute = getDropdownObjectFromValue(addErxViewsModel.mSelectedStrength.routeDesc, 2, addErxViewsModel.mIsRxChange);
        } else if (isValidDosageUnit(addErxViewsModel.mSelectedDosageUnit) && (StringUtils.containsOrEqual(addErxViewsModel.mSelectedDosageUnit.id, "tablet") || StringUtils.containsOrEqual(addErxViewsModel.mSelectedDosageUnit.id, "capsule")))
            addErxViewsModel.mSelectedRoute = getDropdownObjectFromValue(addErxViewsModel.mSelectedDosageUnit.toString(), 2, addErxViewsModel.mIsRxChange);
    }

    /**
     * A null field or an invalid value leaves the control's current state untouched.
     */
    private static void setFieldCheck(final CheckBox field, final String fieldValue) {
        if (field != null && TextUtils.isValidValues(fieldValue))
            field.setChecked(TextUtils.getBoolFromStr(fieldValue));
    }

    /**
     * A selected intake action overrides the passed value. The medication's intakeAction is only a
     * fallback, and the text is set even when it ends up empty.
     */
    private static void setDefaultIntakeAct(View rootView, AddErxViewsModel addErxViewsModel, String isRxIntake) {
        if (addErxViewsModel.mSelectedIntakeAct != null) {
            isRxIntake = addErxViewsModel.mSelectedIntakeAct.toString();
        }

        if (!TextUtils.isTextValid(isRxIntake) && isValidMed(addErxViewsModel.mSelectedMed)) {
            isRxIntake = addErxViewsModel.mSelectedMed.intakeAction;
        }

        setDefaultAutoTvText(rootView, addErxViewsModel.mIntakeAutoTv, R.id.auto_intake, isRxIntake);
    }

    /**
     * A null field or an invalid value leaves any existing text in place.
     */
    private static void setFieldText(final EditText field, final String fieldValue) {
        if (field != null && TextUtils.isValidValues(fieldValue))
            field.setText(fieldValue);
    }

    /**
     * medicineForm is reset to 0 on every call. mIsFromOrderMed is only ever set here, never
     * cleared.
     */
    private static void handleMedForm(AddErxViewsModel addErxViewsModel) {
        final ERXMedication mSelectedMed = addErxViewsModel.mSelectedMed;

        addErxViewsModel.medicineForm = 0;

        if (!mSelectedMed.isFreeTextMed) {
            if (!isMedicationSynced(mSelectedMed) || !TextUtils.isTextValid(mSelectedMed.strength)) {
                addErxViewsModel.mIsFromOrderMed = true;
            }
        }
    }

    public static void updateBulkItemViewBg(AddErxViewsModel addErxViewsModel, int resId) {
        addErxViewsModel.parentView.setBackground(ContextCompat.getDrawable(addErxViewsModel.act, resId));
    }
    /**
     * @details returns single medication parameter based on all information
     *
     * @return JSONObject post parameters of medication, or null when there is an error
     */
    public static JSONObject getSingleMedParams(AddErxViewsModel addErxViewsModel, boolean isError) {
        JSONObject medParam = null;
        // Validation and the card background run only for prescriptions or new medications, and
        // never when coming from referrals. Otherwise the caller's isError flag is used unchanged.
        if ((isPrescription(addErxViewsModel.medicineForm) || addErxViewsModel.mIsNewMed) && !ReferralUtil.isFromReferrals(addErxViewsModel.mNavigationDirection)) {

            if (isNotValidForNewMed(addErxViewsModel, !isError)) {
                isError = true;
                showHideTopExtendedLayoutP(addErxViewsModel.parentView, true);
                addErxViewsModel.parentView.setBackground(ContextCompat.getDrawable(addErxViewsModel.act, R.drawable.bg_order_reorder_card_red));
            } else {
                // A card that passes validation stays red while the top error text is still
                // visible.
                addErxViewsModel.parentView.setBackground(ContextCompat.getDrawable(addErxViewsModel.act, addErxViewsModel.topErrorTv.getVisibility() == View.VISIBLE ? R.drawable.bg_order_reorder_card_red : R.drawable.bg_order_reorder_card_cyan));
            }
        }

        // Returns null whenever the caller passed isError as true, even if no validation ran.
        if (isError) {
            return null;
        } else {
            String quan = TextUtils.getFieldText(addErxViewsModel.mQuanEt);
            String dispense = TextUtils.getFieldText(addErxViewsModel.mDispenseEt);
            String patDir = TextUtils.getFieldText(addErxViewsModel.mPatDirecEt);
            String refill = TextUtils.getFieldText(addErxViewsModel.mRefillEt);
            String route = isValidRoute(addErxViewsModel.mSelectedRoute) && addErxViewsModel.mSelectedRoute.id != null ? addErxViewsModel.mSelectedRoute.id : "";

            String interval = addErxViewsModel.mSelectedFrequency != null && addErxViewsModel.mSelectedFrequency.mapping != null ? addErxViewsModel.mSelectedFrequency.mapping : "";
            String quantity = isValidQuantity(addErxViewsModel.mSelectedQuantity) && addErxViewsModel.mSelectedQuantity.mapping != null ? addErxViewsModel.mSelectedQuantity.mapping : "";
            String dosageUnit = isValidDosageUnit(addErxViewsModel.mSelectedDosageUnit) && addErxViewsModel.mSelectedDosageUnit.id != null ? addErxViewsModel.mSelectedDosageUnit.id : "";
            //Collecting all of the eRx medication information in this method
            String supplyEt = TextUtils.getFieldText(addErxViewsModel.mSupplyEt);
            String mPharmNote = TextUtils.getFieldText(addErxViewsModel.mPharmNoteEt);
            String substitution = getChkBoxVal(addErxViewsModel.mSubsCb);
            String prnChecked = getChkBoxVal(addErxViewsModel.mPRNCb);
            String onetimeChecked = getChkBoxVal(addErxViewsModel.mOnTimeCb);
            String prnOptOther = TextUtils.getFieldText(addErxViewsModel.mPRNOtherOptEt);
            String prnOptions = TextUtils.getFieldText(addErxViewsModel.mPrnAutoTv);
            String adSig = TextUtils.getFieldText(addErxViewsModel.mAdditSigEt);


            // This writes to the model. A strength typed into the text field becomes the selected
            // strength, so isValidStrength checks below and in later calls see it.
            if (addErxViewsModel.mSelectedStrength == null) {
                addErxViewsModel.mSelectedStrength = new Strength();
                addErxViewsModel.mSelectedStrength.strength = TextUtils.getFieldText(addErxViewsModel.mStrengthEt);
            }

            medParam = new JSONObject();
            // Any exception is only logged, and the JSONObject filled up to that point is still
            // returned rather than null.
            try {
                if (addErxViewsModel.mSelectPrescAgent != null) {
                    medParam.put("provider_id", addErxViewsModel.mSelectPrescAgent.id);
                }

                String action = TextUtils.getFieldText(addErxViewsModel.mIntakeAutoTv);
                medParam.put("intake_action", TextUtils.makeFirstLetterSmall(action));
                medParam.put("days_supply", supplyEt);
                medParam.put("dispense", dispense);
                medParam.put("dispense_unit", getDispenseId(addErxViewsModel));
                medParam.put("instructions", patDir);
                // The effective date is sent only while its field is visible.
                if (addErxViewsModel.mEffectiveDateEt.getVisibility() == View.VISIBLE) {
                    medParam.put("effective_date", DateTimeUtil.getServerDate(TextUtils.getFieldText(addErxViewsModel.mEffectiveDateEt)));
                }
                medParam.put("medicine", getMedicineParamValue(addErxViewsModel));

                // Free-text compound medications send "medicine" but never "medicine_formated".
                if (!isCompFreeTextMed(addErxViewsModel)) {
                    medParam.put("medicine_formated", getMedicineParamValue(addErxViewsModel));
                }
                if (isValidStrength(addErxViewsModel.mSelectedStrength)) {

                    medParam.put("drug_brand_type", addErxViewsModel.mSelectedStrength.brandType);
                }
                medParam.put("no_substitutions", substitution);
                medParam.put("one_time", onetimeChecked);

                medParam.put("patient_eligibility_id", DocToMeApplication.prefs.getPlanEligibilityId());
                medParam.put("prn", prnChecked + "");
                medParam.put("refill", refill);
                medParam.put("route", route);
                // Drug, description, brand and form fields are sent only when a valid strength
                // exists.
                if (isValidStrength(addErxViewsModel.mSelectedStrength)) {
                    if (TextUtils.isTextValid(getStrength(addErxViewsModel.mSelectedStrength)))
                        medParam.put("strength", getStrength(addErxViewsModel.mSelectedStrength));
                    medParam.put("legend_status", getStrengthLegend(addErxViewsModel.mSelectedStrength));
                    if (TextUtils.isTextValid(addErxViewsModel.mSelectedStrength.ndc))
                        medParam.put("ndc", addErxViewsModel.mSelectedStrength.ndc);
                    medParam.put("drug", addErxViewsModel.mSelectedMed.drug);
                    medParam.put("drug_search_name", addErxViewsModel.mSelectedMed.drugSearchName);
                    medParam.put("drug_description", getDrugdesc(addErxViewsModel));
                    if (TextUtils.isTextValid(getDrugBrand(addErxViewsModel)))
                        medParam.put("brand_name", getDrugBrand(addErxViewsModel));
                    medParam.put("form", getDrugForm(addErxViewsModel));
                }
                medParam.put("drug_rcopia_id", getValidRcopiaId(addErxViewsModel));
                // The medication NDC is only a fallback. It is used when the strength block above
                // did not already put an "ndc".
                if (isValidMed(addErxViewsModel.mSelectedMed) && TextUtils.isTextValid(addErxViewsModel.mSelectedMed.ndc) && !medParam.has("ndc")) {
                    medParam.put("ndc", addErxViewsModel.mSelectedMed.ndc);
                }
                medParam.put("additional_sig", adSig);
                medParam.put("interval", interval);
                medParam.put("quantity", quantity);
                medParam.put("dosage_unit", dosageUnit);
                // The typed quantity is sent only for quantity sigs and only when it is a positive
                // number.
                if (addErxViewsModel.mIsQuanSig) {
                    if (TextUtils.isPositiveDouble(quan)) {
                        medParam.put("quantity_text", quan);
                    }
                }
                medParam.put("prn_option", prnOptions);
                medParam.put("prn_other_text", prnOptOther);
                medParam.put("date_prescribed", addErxViewsModel.mSelectedDate);
                // Pharmacy notes are sent only for forms that are not detailed.
                if (!isDetailed(addErxViewsModel.medicineForm)) {
                    medParam.put("pharmacy_notes", mPharmNote);
                }
                medParam.put("is_detailed_self_reported", TextUtils.getStrForBool(isDetailed(addErxViewsModel.medicineForm)));
                // The existing medication id is sent only when editing a known medication. It is
                // left out for new medications and Rx changes.
                if (isValidMed(addErxViewsModel.mSelectedMed) && addErxViewsModel.mSelectedMed.medicationId != null && !addErxViewsModel.mIsNewMed && !addErxViewsModel.mIsRxChange) {
                    medParam.put("ds_medication_id", addErxViewsModel.mSelectedMed.medicationId);
                }
                // Prescriptions are always sent as synced "1". Other forms take the medication's
                // own synced state.
                medParam.put("synced", isPrescription(addErxViewsModel.medicineForm) ? "1" : TextUtils.getStrForBool(isMedicationSynced(addErxViewsModel.mSelectedMed)));

                medParam.put("ds_matched", addErxViewsModel.mIsDsMatch);
                if (TCMUtil.isFromTCM(addErxViewsModel.mNavigationDirection)) {
                    medParam.put("entity", TCMUtil.TCM_ENTITY);
                    medParam.put("entity_id", DischargeInfoModel.getInstance().response.dischargeInfo.id);
                }
                EncounterUtil.addProviderNoteParam(addErxViewsModel.mNavigationDirection, medParam);
                // This runs after the "synced" value is first set, so a demographics error always
                // overrides it to "0", even for prescriptions. Keep this step after that put.
                if (MedUtil.isDemographicsError()) {
                    medParam.put("synced", "0");
                }

                // Only the AWV, CCM, care plan, patient pager, med history and goal flows send an
                // encounter.
                if (isDirAWVOrWizard(addErxViewsModel.mNavigationDirection)) {
                    medParam.put("encounter", getPatLastCCMEncId(addErxViewsModel.mSelectedPatient));
                }
                // The administered flag is sent only for detailed forms.
                if (isDetailed(addErxViewsModel.medicineForm)) {
                    medParam.put("is_administered", getChkBoxVal(addErxViewsModel.mAdminCb));
                }

                // Rx changes leave out "is_new_prescription" entirely.
                if (!addErxViewsModel.mIsRxChange) {
                    medParam.put("is_new_prescription", isPrescription(addErxViewsModel.medicineForm) ? "1" : "0");
                }

                medParam.put("rxnorm_drugcode", addErxViewsModel.mRxCUI);
                medParam.put("schedule", getScheduleVal(addErxViewsModel));
                if (isCompFreeTextMed(addErxViewsModel)) {
                    if (addErxViewsModel.mSelectedDrugType != null) {
                        medParam.put("drug_type", addErxViewsModel.mSelectedDrugType.key);
                    }
                    medParam.put("is_free_text_med", 1);
                }
                medParam.put("generic_drug_name", getValidGDrugName(addErxViewsModel));

                if (addErxViewsModel.mIsNadean) {
                    medParam.put("nadean_option", addErxViewsModel.mNadeanOpt);
                    // The key depends on the option. "addiction", compared ignoring case, goes to
                    // "nadean", and any other option goes to "nadean_other".
                    medParam.put(TextUtils.areTwoStrEqIgnore(addErxViewsModel.mNadeanOpt, "addiction") ? "nadean" : "nadean_other", TextUtils.getEditTextValue(addErxViewsModel.mNadeanEt));
                }

                if (addErxViewsModel.mIsGhb) {
                    medParam.put("ghb", TextUtils.getEditTextValue(addErxViewsModel.mGhbEt));
                }

                if (addErxViewsModel.mIsPriorAuth) {
                    medParam.put("prior_auth", TextUtils.getEditTextValue(addErxViewsModel.mPriorAuthEt));
                }

                // This writes back into the selected medication, using the effective-date field
                // text even when that field is hidden.
                if (isValidMed(addErxViewsModel.mSelectedMed)) {
                    addErxViewsModel.mSelectedMed.effectiveDate = DateTimeUtil.getServerDate(TextUtils.getFieldText(addErxViewsModel.mEffectiveDateEt));
                }

            } catch (Exception e) {
                Logger.logException(e);
            }
        }

        return medParam;
    }

    /**
     * Brand precedence is medication brandName, then drugBrandName, then the strength's brandName.
     * The result is never null.
     */
    private static String getDrugBrand(AddErxViewsModel addErxViewsModel) {
        String brand = "";
        if (isValidMed(addErxViewsModel.mSelectedMed)) {
            brand = addErxViewsModel.mSelectedMed.brandName;
            if (!TextUtils.isTextValid(brand)) {
                brand = addErxViewsModel.mSelectedMed.drugBrandName;
            }
        }
        if (!TextUtils.isTextValid(brand) && isValidStrength(addErxViewsModel.mSelectedStrength)) {
            brand = addErxViewsModel.mSelectedStrength.brandName;
        }
        return TextUtils.getValidText(brand);
    }

    /**
     * Returns an empty string for a missing checkbox, which is distinct from the unchecked value.
     */
    private static String getChkBoxVal(CheckBox cb) {
        return cb != null ? TextUtils.getStrForBool(cb.isChecked()) : "";

    }

    private static String getDispenseId(AddErxViewsModel addErxViewsModel) {
        if (addErxViewsModel.mSelectedDispenseUnit != null) {
            return addErxViewsModel.mSelectedDispenseUnit.id;
        }
        return "";
    }

    /**
     * A free-text drug is the name typed in Medication Name: its form starts from an empty
     * medication (AddERXMedicationFragment.getMedication), which names nothing. Otherwise Rx
     * changes prefer brand, then generic name, and other flows drug search name, then drug; without
     * a medication the stored selected medicine is used.
     */
    private static String getMedicineParamValue(AddErxViewsModel addErxViewsModel) {
        String typed = isCompFreeTextMed(addErxViewsModel) ? TextUtils.getEditTextString(addErxViewsModel.mMedNameEt) : "";
        if (TextUtils.isTextValid(typed)) {
            return typed;
        } else if (addErxViewsModel.mSelectedMed != null) {
            String value = "";
            if (addErxViewsModel.mIsRxChange) {
                value = TextUtils.getValidText(addErxViewsModel.mSelectedMed.brandName);
                if (!TextUtils.isTextValid(value)) {
                    value = TextUtils.getValidText(addErxViewsModel.mSelectedMed.genericName);
                }
            } else {
                value = TextUtils.getValidText(addErxViewsModel.mSelectedMed.drugSearchName);
                if (!TextUtils.isTextValid(value)) {
                    value = TextUtils.getValidText(addErxViewsModel.mSelectedMed.drug);
                }
            }
            return value;
        } else {
            return TextUtils.getValidText(addErxViewsModel.mSelectedMedicine);
        }
    }

    private static String getStrength(Strength mSelectedStrength) {
        return mSelectedStrength.strength;
    }

    private static String getStrengthLegend(Strength mSelectedStrength) {
        if (mSelectedStrength != null) {
            return mSelectedStrength.legendStatus;
        }
        return "";
    }

    /**
     * A strength description, when present, replaces the medication's description or drug name.
     */
    private static String getDrugdesc(AddErxViewsModel addErxViewsModel) {
        String desc = "";
        if (isValidMed(addErxViewsModel.mSelectedMed)) {
            desc = TextUtils.isTextValid(addErxViewsModel.mSelectedMed.drugDesc) ? TextUtils.getValidText(addErxViewsModel.mSelectedMed.drugDesc) : TextUtils.getValidText(addErxViewsModel.mSelectedMed.drug);
        }
        if (isValidStrength(addErxViewsModel.mSelectedStrength) && TextUtils.isTextValid(addErxViewsModel.mSelectedStrength.drugDesc))
            desc = addErxViewsModel.mSelectedStrength.drugDesc;
        return TextUtils.getValidText(desc);
    }

    /**
     * Free-text compounds use the typed form only when no valid medication is selected.
     */
    private static String getDrugForm(AddErxViewsModel addErxViewsModel) {
        String form = "";
        if (isValidMed(addErxViewsModel.mSelectedMed)) {
            form = addErxViewsModel.mSelectedMed.drugForm;
            if (!TextUtils.isTextValid(form)) {
                form = addErxViewsModel.mSelectedMed.form;
            }
        } else if (isCompFreeTextMed(addErxViewsModel)) {
            form = TextUtils.getEditTextString(addErxViewsModel.mDrugFormEt);
        }
        return TextUtils.getValidText(form);
    }

    /**
     * Each of these flows attaches the patient's last CCM encounter id as "encounter".
     */
    private static boolean isDirAWVOrWizard(String mNavigationDirection) {
        return AWVUtil.isAWVWizard(mNavigationDirection) || CCMUtil.isCCMWizard(mNavigationDirection) || AWVUtil.isFromAWV(mNavigationDirection) || CCMUtils.isFromCarePlan(mNavigationDirection) || PatientUtil.isDirectionPatientPager(mNavigationDirection) || MedUtil.isFromMedHistory(mNavigationDirection) || GoalUtil.isFromInteractMed(mNavigationDirection);
    }

    /**
     * An empty string is sent when no patient is selected.
     */
    private static String getPatLastCCMEncId(Patient mSelectedPatient) {
        if (mSelectedPatient != null) return mSelectedPatient.getLastCcmEncounterId();
        else return "";
    }

    /**
     * Free-text compounds with a chosen schedule use its key. Otherwise the first non-empty of
     * strength, model and medication schedule wins.
     */
    private static String getScheduleVal(AddErxViewsModel addErxViewsModel) {
        String schedule = "";
        if (isCompFreeTextMed(addErxViewsModel) && addErxViewsModel.mSelectedDrugSch != null) {
            schedule = addErxViewsModel.mSelectedDrugSch.key;
        } else {
            if (isValidStrength(addErxViewsModel.mSelectedStrength)) {
                schedule = TextUtils.getValidText(addErxViewsModel.mSelectedStrength.schedule);
            }

            if (!TextUtils.isTextValid(schedule)) {
                schedule = TextUtils.getValidText(addErxViewsModel.mSchedule);
            }
            if (!TextUtils.isTextValid(schedule)) {
                if (isValidMed(addErxViewsModel.mSelectedMed)) {
                    schedule = TextUtils.getValidText(addErxViewsModel.mSelectedMed.schedule);
                }
            }
        }
        return schedule;
    }

    /**
     * Falls back to the last searched generic name stored in preferences. A valid medication or
     * strength returns its field as is, even if empty.
     */
    private static String getValidGDrugName(AddErxViewsModel addErxViewsModel) {
        if (isValidMed(addErxViewsModel.mSelectedMed))
            return addErxViewsModel.mSelectedMed.genericDrugName;
        else if (isValidStrength(addErxViewsModel.mSelectedStrength))
            return addErxViewsModel.mSelectedStrength.genericName;
        else
            return DocToMeApplication.prefs.getSearchedERXGenericName();
    }

    /**
     * The prior-auth layout is hidden first, so it shows only when the flag is set. The input is
     * recreated on each call.
     */
    private static void setPriorAuthView(AddErxViewsModel addErxViewsModel) {
        AQuery aQuery = addErxViewsModel.aQuery;
        goneViewP(addErxViewsModel.parentView, R.id.ll_prior_auth);
        if (addErxViewsModel.mIsPriorAuth) {
            addErxViewsModel.mPriorAuthEt = Util.getFloatingLabelInput(aQuery, "Prior Authorization", R.id.et_prior_auth, 35, false);
            showViewP(addErxViewsModel.parentView, R.id.ll_prior_auth);
        }
    }

    /**
     * Adds the patient directions, additional sig and GHB or prior-auth counts, then checks the
     * total against the pharmacy limit. For example, 50 + 60 + (20 + 10 prior auth) = 140 does not
     * exceed the default 140, so the warning stays hidden; one more character shows it.
     */
    private static void checkCharCount(AddErxViewsModel addErxViewsModel) {
        AQuery aQuery = addErxViewsModel.aQuery;
        int charCount = getPriorGHBTextCount(addErxViewsModel);
        if (getCharacterCount(addErxViewsModel, TextUtils.getEditTextString(addErxViewsModel.mAdditSigEt).length()) + charCount > getMaxPharmNoteChar(addErxViewsModel.mPharmVersion)) {
            invokePharmErrorView(addErxViewsModel);
        } else {
            aQuery.id(R.id.ll_pharm_warn).gone();
        }
    }

    private static void invokePharmErrorView(AddErxViewsModel addErxViewsModel) {
        AQuery aQuery = addErxViewsModel.aQuery;
        showViewP(addErxViewsModel.parentView, R.id.ll_pharm_warn);
        aQuery.id(R.id.tv_pharm_msg).text(getPharmErrorMsg(addErxViewsModel.mSelectedMed.drug, addErxViewsModel.mSelectedPatient.getPatientName(), getMaxPharmNoteChar(addErxViewsModel.mPharmVersion)));
    }

    /**
     * GHB is checked first, so when both flags are set only the GHB count is added.
     */
    private static int getPriorGHBTextCount(AddErxViewsModel addErxViewsModel) {
        int charCount = 0;
        if (addErxViewsModel.mIsGhb) {
            charCount += 4 + TextUtils.getEditTextString(addErxViewsModel.mNadeanEt).length();
        } else if (addErxViewsModel.mIsPriorAuth) {
            charCount += 20 + TextUtils.getEditTextString(addErxViewsModel.mPriorAuthEt).length();
        }
        return charCount;

    }

    /**
     * A version containing "2017" allows 1000 characters. Every other version, including an empty
     * one, gets 140.
     */
    private static int getMaxPharmNoteChar(String mPharmVersion) {
        if (!mPharmVersion.isEmpty()) {
            if (mPharmVersion.contains("2017")) {
                return 1000;
            } else if (mPharmVersion.contains("10")) {
            }
        }
        return 140;
    }

    private static int getCharacterCount(AddErxViewsModel addErxViewsModel, int currentCharCnt) {
        return TextUtils.getFieldText(addErxViewsModel.mPatDirecEt).length() + currentCharCnt;
    }

    private static void populateStrength(AddErxViewsModel addErxViewsModel, String strength) {
        if (TextUtils.isTextValid(strength)) {
            addErxViewsModel.mStrengthEt.setVisibility(View.VISIBLE);
            addErxViewsModel.mStrengthEt.setText(strength);
        }
    }

    /**
     * This reverses the non-matched layout: the strength text is cleared and hidden, and the
     * spinner is shown.
     */
    private static void goneStrengthEt(AddErxViewsModel addErxViewsModel) {
        AQuery aQuery = addErxViewsModel.aQuery;
        addErxViewsModel.mStrengthEt.setText("");
        aQuery.id(R.id.strengthEditText).gone();
        aQuery.id(R.id.spinner_strength).visible();
    }

    private static boolean isDsMatch(AddErxViewsModel addErxViewsModel) {
        return isValidMed(addErxViewsModel.mSelectedMed) && addErxViewsModel.mSelectedMed.dsMatched;
    }

    private static String getMedStrength(ERXMedication mSelectedMed) {
        return mSelectedMed.strength;
    }

    /**
     * isStrengthOptional is passed straight through as updateRequiredToOptional's toRequired
     * argument.
     */
    private static void setStrengthOptional(View context, boolean isStrengthOptional) {
        if (context != null) {
            updateRequiredToOptional(context, "Strength", R.id.spinner_strength, isStrengthOptional);
        }
    }

    /**
     * Changes only the hint. It does nothing when the layout or its float-label spinner is not
     * found.
     */
    public static void updateRequiredToOptional(View context, String fieldName, int id, boolean toRequired) {
        LinearLayout field = (LinearLayout) context.findViewById(id);
        if (field != null) {
            FloatLabeledEditText floatLabeledSpinner = (FloatLabeledEditText) field.findViewById(R.id.floatLabelSpinner);
            if (floatLabeledSpinner != null) {
                floatLabeledSpinner.setHint(Util.getSpannedString(context.getContext(), fieldName, toRequired));
            }
        }
    }

    /**
     * DS-matched medications keep the strength spinner. Other medications switch to the free-text
     * strength field.
     */
    public static void handleStrengthView(AddErxViewsModel addErxViewsModel) {
        AQuery aQuery = addErxViewsModel.aQuery;
        addErxViewsModel.mIsDsMatch = isDsMatch(addErxViewsModel);
        if (addErxViewsModel.mIsDsMatch && MedUtil.isValidForNew() && !isFromRxChange(addErxViewsModel.mNavigationDirection) && !isFromRefill(addErxViewsModel.mNavigationDirection)) {
            if (!isOrderAutoPopulate(addErxViewsModel.medicineForm)) {
                addErxViewsModel.mNewPrescriptionSwitch.setVisibility(View.VISIBLE);
            }
            setStrengthOptional(addErxViewsModel.parentView, true);
            toggleRequiredFields(aQuery, true);
        }

        // The strength text is cleared before the field is shown, so no earlier value remains.
        if (!addErxViewsModel.mIsDsMatch) {
            aQuery.id(R.id.spinner_strength).gone();
            addErxViewsModel.mStrengthEt.setText("");
            aQuery.id(R.id.strengthEditText).visible();
        }

        // Rebuilds the selected strength from the medication's own strength. Its NDC is cleared so
        // it carries no code of its own.
        if (TextUtils.isTextValid(getMedStrength(addErxViewsModel.mSelectedMed))) {
            addErxViewsModel.mSelectedStrength = new Strength();
            addErxViewsModel.mSelectedStrength.strength = getMedStrength(addErxViewsModel.mSelectedMed);
            addErxViewsModel.mSelectedStrength.ndc = "";
            addErxViewsModel.mSelectedStrength.legendStatus = getMedStrengthLegend(addErxViewsModel.mSelectedMed);
            if (addErxViewsModel.mIsDsMatch) {
                setStrengthSpinnerAdapter(getSpinnerDataForStrength(addErxViewsModel), addErxViewsModel.mStrengthSp, addErxViewsModel);
                setStrengthSelection(addErxViewsModel, getMedStrengthWithLegend(addErxViewsModel.mSelectedMed, false));
            } else {
                // Legend statuses other than otc or rx are shown together with the strength text.
                if (TextUtils.isTextValid(addErxViewsModel.mSelectedMed.legendStatus) && !TextUtils.areTwoStringEqualIgnoreCase(addErxViewsModel.mSelectedMed.legendStatus, "otc", "rx")) {
                    populateStrength(addErxViewsModel, getMedStrengthWithLegend(addErxViewsModel.mSelectedMed, true));
                } else {
                    populateStrength(addErxViewsModel, addErxViewsModel.mSelectedStrength.strength);
                }

            }
        }
    }

	/**
	 * Choosing a strength copies its nadean into the field, overwriting anything typed there.
	 */
	private static void setStrengthSpinnerAdapter(ArrayList<SpinnerItem> spinnerDataForStrength, MaterialSpinner spinnerStrength, AddErxViewsModel addErxViewsModel) {
		SpinnerUtil.setSpinnerAdapter(addErxViewsModel.act, spinnerStrength, spinnerDataForStrength, item -> {
			Strength dataItem = (Strength) item.dataItem;
			if(dataItem != null) {
				addErxViewsModel.mSelectedStrength = dataItem;
				addErxViewsModel.mNadeanFetched = addErxViewsModel.mSelectedStrength.nadean;
				addErxViewsModel.mNadeanEt.setText(addErxViewsModel.mNadeanFetched);
			}
		});
	}

	/**
	 * With no loaded list, a single item is built from the selected med's own strength with an
	 * empty ndc. The result is empty when the med has no valid strength.
	 */
	private static ArrayList<SpinnerItem> getSpinnerDataForStrength(AddErxViewsModel addErxViewsModel) {
		ArrayList<SpinnerItem> list = new ArrayList<>();
		if(addErxViewsModel.mStrengthModel.response.data != null) {
			return SpinnerUtil.getSpinnerData(addErxViewsModel.mStrengthModel.response.data);
		}else if(isValidMed(addErxViewsModel.mSelectedMed) && TextUtils.isTextValid(getMedStrength(addErxViewsModel.mSelectedMed))) {
			Strength strength = new Strength();
			strength.strength = getMedStrength(addErxViewsModel.mSelectedMed);
			strength.legendStatus = getMedStrengthLegend(addErxViewsModel.mSelectedMed);
			strength.ndc = "";
			list.add(new SpinnerItem(getMedStrengthWithLegend(addErxViewsModel.mSelectedMed, false), strength));
		}
		return list;
	}

	/**
	 * Never returns null. An empty Strength is returned when no list is loaded or nothing matches
	 * case-insensitively.
	 */
	private static Strength getSelectedStrength(AddErxViewsModel addErxViewsModel) {
		String medStrength = getMedStrength(addErxViewsModel.mSelectedMed);
		if(addErxViewsModel.mStrengthModel.response.data != null)
			for(Strength strength : addErxViewsModel.mStrengthModel.response.data)
				if(strength.strength.equalsIgnoreCase(medStrength))
					return strength;
		return new Strength();
	}

	private static void getMedicineStrengthAPI(AddErxViewsModel addErxViewsModel) {
		getInstance().getMedStrengthFBulk(addErxViewsModel.act, addErxViewsModel.mStrengthModel, "", addErxViewsModel.mSelectedMedicine, addErxViewsModel.mSelectedPatient.pid, "", true, addErxViewsModel.position);
	}

	private static void handleStrengthResponse(AddErxViewsModel addErxViewsModel) {
		if(ServiceUtil.isValidCode(addErxViewsModel.mStrengthModel.response.code)) {
			if(addErxViewsModel.mStrengthModel.response.data != null) {
				addErxViewsModel.isStrengthLoaded = true;
				goneStrengthEt(addErxViewsModel);
				setStrengthSpinnerAdapter(getSpinnerDataForStrength(addErxViewsModel), addErxViewsModel.mStrengthSp, addErxViewsModel);
				// The spinner is reset before a strength is chosen, so the selection set below is
				// the only one shown.
				SpinnerUtil.setSpinnerDefaultDataNoDelay(addErxViewsModel.mStrengthSp, "");
				// With no prior selection and no passed-in strength, the first loaded strength
				// becomes the default.
				if(addErxViewsModel.mSelectedStrength == null && !TextUtils.isTextValid(addErxViewsModel.mParamStrength)) {
					addErxViewsModel.mSelectedStrength = addErxViewsModel.mStrengthModel.response.data.get(0);
					showErrorView(addErxViewsModel, false);
				}else {
					addErxViewsModel.mSelectedStrength = getMappedStrengthObj(addErxViewsModel);
					if(!isValidStrength(addErxViewsModel.mSelectedStrength) && ListUtil.isValidList(addErxViewsModel.mStrengthModel.response.data))
						addErxViewsModel.mSelectedStrength = addErxViewsModel.mStrengthModel.response.data.get(0);
				}
				setStrengthSelection(addErxViewsModel, getStrengthWithLegend(addErxViewsModel.mSelectedStrength, false));
			}else if(isValidMed(addErxViewsModel.mSelectedMed) && addErxViewsModel.mSelectedMed.dsMatched) {
				addErxViewsModel.mSelectedStrength = getSelectedStrength(addErxViewsModel);
				setStrengthSelection(addErxViewsModel, "");
			}
			populateMedDetail(addErxViewsModel);
			if(isValidMed(addErxViewsModel.mSelectedMed) && isProNote(addErxViewsModel.medicineForm)) {
				addErxViewsModel.mSelectedMed.drugDesc = addErxViewsModel.mSelectedStrength.drugDesc;
				addErxViewsModel.mSelectedMed.brandName = addErxViewsModel.mSelectedStrength.brandName;
				addErxViewsModel.mSelectedMed.genericName = addErxViewsModel.mSelectedStrength.genericName;
				addErxViewsModel.mSelectedMed.isChecked = true;
				addErxViewsModel.mSelectedMed.isMapped = true;
			}
			// Form is taken from the selected strength after every valid response, replacing the
			// med's earlier values.
			addErxViewsModel.mSelectedMed.drugForm = addErxViewsModel.mSelectedStrength.form;
			addErxViewsModel.mSelectedMed.form = addErxViewsModel.mSelectedStrength.form;
			updateVForNadeanGhb(addErxViewsModel);
			setPresNames(addErxViewsModel);
		}
	}

	/**
	 * Matches on toString(), so the text from getValidStrengthStr must use the same format.
	 * Returns null when nothing matches, and the caller then falls back to the first item.
	 */
	private static Strength getMappedStrengthObj(AddErxViewsModel addErxViewsModel) {
		String validStrengthStr = getValidStrengthStr(addErxViewsModel);
		for(Strength strength : addErxViewsModel.mStrengthModel.response.data) {
			if(TextUtils.areTwoStringEqual(validStrengthStr, strength.toString()))
				return strength;
		}
		return null;
	}

	/**
	 * The current selection takes precedence over the passed-in strength text.
	 */
	private static String getValidStrengthStr(AddErxViewsModel addErxViewsModel) {
		return isValidStrength(addErxViewsModel.mSelectedStrength) ? addErxViewsModel.mSelectedStrength.toString() : addErxViewsModel.mParamStrength;
	}

	/**
	 * The " [OTC]" suffix is added only for the edit text. Spinner matching and selection use the
	 * plain strength.
	 */
	private static String getStrengthWithLegend(Strength mSelectedStrength, boolean isForEt) {
		if(isValidStrength(mSelectedStrength)) {
			if(isForEt && MedUtil.isLegendStatusOtc(mSelectedStrength.legendStatus))
				return mSelectedStrength.strength + " [OTC]";
			return mSelectedStrength.strength;
		}
		return "";
	}

	private static boolean isNotValidRoute(MedicationOption mSelectedRoute) {
		return mSelectedRoute == null || !TextUtils.isTextValid(mSelectedRoute.id);
	}

	private static boolean notValidDosageUnit(MedicationOption mSelectedDosageUnit) {
		return mSelectedDosageUnit == null || !TextUtils.isTextValid(mSelectedDosageUnit.id);
	}

	public static boolean notValidDispUnit(MedicationOption mSelectedDispenseUnit) {
		return mSelectedDispenseUnit == null || !TextUtils.isTextValid(mSelectedDispenseUnit.id);
	}

	private static void populateMedDetail(AddErxViewsModel addErxViewsModel) {
		if(isValidStrength(addErxViewsModel.mSelectedStrength)) {
			if(TextUtils.isTextValid(addErxViewsModel.mSelectedStrength.form)) {
				if(notValidDosageUnit(addErxViewsModel.mSelectedDosageUnit)) {
					// The dosage unit is built from the strength's form, used as both id and name.
					// Auto-calculated dispense is turned on only for a unit built here, not for
					// one the user already chose.
					addErxViewsModel.mSelectedDosageUnit = getMedOption(addErxViewsModel.mSelectedStrength.form, addErxViewsModel.mSelectedStrength.form);
					addErxViewsModel.mSelectedDosageUnit.autoCalculateDispense = "true";
				}
				setDefaultDosageUnit(addErxViewsModel, "");
			}
			if(TextUtils.isValidValues(addErxViewsModel.mSelectedStrength.dispenseUnitId, addErxViewsModel.mSelectedStrength.dispenseUnitDesc)) {
				// An existing dispense unit is kept, and the default view is refreshed either way.
				if(notValidDispUnit(addErxViewsModel.mSelectedDispenseUnit)) {
					addErxViewsModel.mSelectedDispenseUnit = getMedOption(addErxViewsModel.mSelectedStrength.dispenseUnitId, addErxViewsModel.mSelectedStrength.dispenseUnitDesc);
				}
				populateDefaultDispenseUnitData(addErxViewsModel.parentView, addErxViewsModel, "");
			}
			if(TextUtils.isValidValues(addErxViewsModel.mSelectedStrength.routeId, addErxViewsModel.mSelectedStrength.routeDesc)) {
				if(isNotValidRoute(addErxViewsModel.mSelectedRoute)) {
					addErxViewsModel.mSelectedRoute = getMedOption(addErxViewsModel.mSelectedStrength.routeId, addErxViewsModel.mSelectedStrength.routeDesc);
				}
				setDefaultRoute(addErxViewsModel.parentView, addErxViewsModel, "");
			}
		}
		// Patient instructions are refreshed even when no valid strength is selected.
		updatePatientInstructions(addErxViewsModel, "");
	}

	/**
	 * id stays unset when the given id is not valid text, so the notValid* checks still treat the
	 * option as unset. Name and description both get the given name.
	 */
	private static MedicationOption getMedOption(String id, String name) {
		MedicationOption option = new MedicationOption();
		option.name = name;
		option.description = name;
		if(TextUtils.isTextValid(id)) {
			option.id = id;
		}
		return option;
	}

	/**
	 * The same required flag is applied to all seven fields at once.
	 */
	private static void toggleRequiredFields(AQuery mAQuery, boolean required) {
		AutoCompleteUtil.updateRequiredToOptional(mAQuery, com.bluejamesbond.text.R.id.auto_quality, "Quantity", required);
		AutoCompleteUtil.updateRequiredToOptional(mAQuery, R.id.auto_dosage_unit, "Dosage Unit", required);
		AutoCompleteUtil.updateRequiredToOptional(mAQuery, R.id.auto_route, "Route", required);
		AutoCompleteUtil.updateRequiredToOptional(mAQuery, R.id.auto_frequency_parent, "Frequency", required);
		Util.updateRequiredToOptional(mAQuery, "Dispense", R.id.et_dispense, required);
		Util.updateRequiredToOptional(mAQuery, "Refills", R.id.et_refills, required);
		Util.updateRequiredToOptional(mAQuery, "Patient Directions", R.id.et_patient_directions, required);
	}

	private static void setupMedicationAutoTv(AddErxViewsModel addErxViewsModel) {
		// Falls back to mPidForDeny when no patient is selected.
		String url = String.format(Urls.searchERXMedicationUrl(), AppData.getUserToken(), "", addErxViewsModel.mSelectedPatient != null ? addErxViewsModel.mSelectedPatient.pid : TextUtils.getValidText(addErxViewsModel.mPidForDeny));
		addErxViewsModel.mAdapterUtil.setParamsWView(addErxViewsModel.act, addErxViewsModel.parentView, url, R.id.tv_search_medication, (s, listener) -> {
			ArrayList<AutoCompleteObject> objects = getSuggestionListFBulkMedSearch(s);
			// With no suggestions, the strength list is cleared and the current strength text is
			// copied into the edit text. The text is read before the selection is cleared, because
			// clearing it first would leave the edit text empty.
			if(objects.isEmpty()) {
				addErxViewsModel.mStrengthModel.onClearData();
				SpinnerUtil.setSpinnerDefaultDataNoDelay(addErxViewsModel.mStrengthSp, "");
				addErxViewsModel.mIsDsMatch = false;
				MaterialSpinner mStrengthSp = addErxViewsModel.mStrengthSp;
				String strengthText = addErxViewsModel.mSelectedStrength != null && TextUtils.isValidValues(getStrength(addErxViewsModel.mSelectedStrength)) ? getStrengthWithLegend(addErxViewsModel.mSelectedStrength, true) : "";
				addErxViewsModel.mStrengthEt.setText(strengthText);
				addErxViewsModel.mSelectedStrength = null;
			}
			listener.setRequiredData(objects);
		});
		addErxViewsModel.mSearchMedAutoTv.setOnClickListener(view -> handleKeyboradOverlap(addErxViewsModel.act));
		addErxViewsModel.mSearchMedAutoTv.setAdapter(addErxViewsModel.mAdapterUtil.getAutocompleteAdapter());
		AutoCompleteUtil.setItemListener(addErxViewsModel.mSearchMedAutoTv, object -> {
			clearDropdowns(addErxViewsModel);
			// The model fields are set before getMedicineStrengthAPI runs, since the request reads
			// mSelectedMedicine. Clearing mSelectedStrength lets the response pick a fresh
			// default.
			addErxViewsModel.mSelectedMedicine = object.name;
			addErxViewsModel.mStrengthOpts = object.strengthListStr;
			addErxViewsModel.mIsDsMatch = true;
			addErxViewsModel.mSelectedStrength = null;
			addErxViewsModel.mSearchMedAutoTv.setSelection(0);
			// Cross-icon hiding is posted to the UI thread, while the rest of this handler runs
			// inline.
			addErxViewsModel.act.runOnUiThread(() -> {
				hideAutoTvCross(addErxViewsModel.parentView, R.id.auto_intake);
				hideAutoTvCross(addErxViewsModel.parentView, R.id.auto_route);
				hideAutoTvCross(addErxViewsModel.parentView, R.id.auto_dispence_unit);
				hideAutoTvCross(addErxViewsModel.parentView, R.id.auto_dosage_unit);
				hideAutoTvCross(addErxViewsModel.parentView, R.id.auto_frequency_parent);
				hideAutoTvCross(addErxViewsModel.parentView, R.id.auto_quantity);
			});
			setStrengthOptional(addErxViewsModel.parentView, true);
			goneStrengthEt(addErxViewsModel);
			if(isOrderAutoPopulate(addErxViewsModel.medicineForm)) {
				addErxViewsModel.mSelectedMed.name = addErxViewsModel.mSelectedMedicine;
				addErxViewsModel.mSelectedMed.drug = addErxViewsModel.mSelectedMedicine;
				goneViewP(addErxViewsModel.parentView, R.id.tv_search_medication);
				addErxViewsModel.mSearchMedAutoTv.setText("");
				setMedDisplayName(addErxViewsModel.aQuery, addErxViewsModel.mSchedule, getMedName(addErxViewsModel));
			}
			getMedicineStrengthAPI(addErxViewsModel);
			Util.hideKeyboard(addErxViewsModel.mSearchMedAutoTv);
			// drug is set again here whether or not auto-populate ran above.
			addErxViewsModel.mSelectedMed.drug = addErxViewsModel.mSelectedMedicine;
			addErxViewsModel.mSelectedMed.drugSearchName = addErxViewsModel.mSelectedMedicine;
		});
	}

	/**
	 * Each call returns a new Handler bound to the main looper.
	 */
	private static Handler getHandler() {
		return new Handler(Looper.getMainLooper());
	}

	private static String getMedName(AddErxViewsModel addErxViewsModel) {
		String name = "";
		if(isValidMed(addErxViewsModel.mSelectedMed)) {
			if(TextUtils.isValidValues(addErxViewsModel.mSelectedMed.name))
				name = addErxViewsModel.mSelectedMed.name;
			// When both are valid, drug takes precedence over name.
			if(TextUtils.isValidValues(addErxViewsModel.mSelectedMed.drug))
				name = addErxViewsModel.mSelectedMed.drug;
			if(!isDsMatch(addErxViewsModel) && addErxViewsModel.mSelectedMed.forMap)
				name = name.split(" ")[0];
			// Brand name is used only when no other name was found and navigation came from an Rx
			// change.
			if(name.isEmpty() && isFromRxChange(addErxViewsModel.mNavigationDirection))
				name = TextUtils.getValidText(addErxViewsModel.mSelectedMed.brandName);
		}
		return name;
	}

	/**
	 * The toast is skipped when the activity is null, destroyed or finishing.
	 */
	private static boolean isActValidForToast(Activity act) {
		return act != null && !act.isDestroyed() && !act.isFinishing();
	}

	private static void showToast(Activity act, final String message) {
		if(isActValidForToast(act)) {
			ToastUtil.getInstance().showToastMsg(act, message);
		}
	}

	/**
	 * Null counts as a placeholder, and so does any name containing "Select" (case-sensitive).
	 */
	private static boolean isSelectOption(String name) {
		return name == null || name.contains("Select");
	}

	/**
	 * Null is invalid, and so is strength text containing "Select". A Strength with empty strength
	 * text still passes this check.
	 */
	private static boolean isStrengthNotValid(Strength mSelectedStrength) {
		return mSelectedStrength == null || (TextUtils.isValidValues(getStrength(mSelectedStrength)) && getStrength(mSelectedStrength).contains("Select"));
	}

	/**
	 * Checks run in a fixed order and return at the first failure, so only that one field gets
	 * focus and a message. Returns false only when every check passes.
	 */
	private static boolean isNotValidForNewMed(AddErxViewsModel addErxViewsModel, boolean isFirstErrItem) {
		String medQuantity = TextUtils.getFieldText(addErxViewsModel.mDispenseEt);
		String patDirections = TextUtils.getFieldText(addErxViewsModel.mPatDirecEt);
		String refills = TextUtils.getFieldText(addErxViewsModel.mRefillEt);
		// Strength is required only while the medicine came from a search match.
		if(addErxViewsModel.mIsDsMatch && isStrengthNotValid(addErxViewsModel.mSelectedStrength)) {
			requestFocus(addErxViewsModel.act, addErxViewsModel.mStrengthSp, isFirstErrItem, "Please select Medicine Strength");
			return true;
		}
		if(isCompFreeTextMed(addErxViewsModel)) {
			if((!isDetailed(addErxViewsModel.medicineForm) || isOrderAutoPopulate(addErxViewsModel.medicineForm)) && (addErxViewsModel.mSelectedDrugType == null || addErxViewsModel.mSelectedDrugType.key == null)) {
				requestFocus(addErxViewsModel.act, addErxViewsModel.mDrugTypeAutoTv, isFirstErrItem, "Please select Drug Type");
				return true;
			}else {
				if((!isDetailed(addErxViewsModel.medicineForm) || isOrderAutoPopulate(addErxViewsModel.medicineForm)) && (addErxViewsModel.mSelectedDrugSch == null || addErxViewsModel.mSelectedDrugSch.key == null)) {
					requestFocus(addErxViewsModel.act, addErxViewsModel.mDrugSchAutoTv, isFirstErrItem, "Please select Drug Schedule");
					return true;
				}
			}
		}
		// The free option skips the quantity, dosage unit, route and frequency checks, but
		// dispense unit, dispense, refills and directions are still checked.
		if(!addErxViewsModel.mIsFreeChecked) {
			if(addErxViewsModel.mSelectedQuantity == null || addErxViewsModel.mSelectedQuantity.mapping == null || isSelectOption(getQuantityName(addErxViewsModel.mSelectedQuantity, ""))) {
				requestFocus(addErxViewsModel.act, addErxViewsModel.mQuantAutoTv, isFirstErrItem, "Please select Quantity");
				return true;
			}else if(addErxViewsModel.mSelectedDosageUnit == null || addErxViewsModel.mSelectedDosageUnit.id == null || isSelectOption(addErxViewsModel.mSelectedDosageUnit.name)) {
				requestFocus(addErxViewsModel.act, addErxViewsModel.mDoseUnitAutoTv, isFirstErrItem, "Please select Dosage Unit");
				return true;
			}else if(addErxViewsModel.mSelectedRoute == null || addErxViewsModel.mSelectedRoute.id == null || isSelectOption(addErxViewsModel.mSelectedRoute.name)) {
				requestFocus(addErxViewsModel.act, addErxViewsModel.mRouteAutoTv, isFirstErrItem, "Please select Route");
				return true;
			}else if(addErxViewsModel.mSelectedFrequency == null || addErxViewsModel.mSelectedFrequency.mapping == null || isSelectOption(addErxViewsModel.mSelectedFrequency.name)) {
				requestFocus(addErxViewsModel.act, addErxViewsModel.mFrequencyAutoTv, isFirstErrItem, "Please select Frequency");
				return true;
			}
		}
		// notValidDispUnit short-circuits on null, so the .name read below only runs on a non-null
		// unit.
		if(notValidDispUnit(addErxViewsModel.mSelectedDispenseUnit) || getDispenseId(addErxViewsModel) == null || isSelectOption(addErxViewsModel.mSelectedDispenseUnit.name)) {
			requestFocus(addErxViewsModel.act, addErxViewsModel.mDispUnitAutoTv, isFirstErrItem, "Please select Dispense Unit");
			return true;
		}
		// Only an empty field or the exact text "0" is rejected by this check.
		if(medQuantity.isEmpty() || medQuantity.equalsIgnoreCase("0")) {
			requestFocus(addErxViewsModel.act, addErxViewsModel.mDispenseEt, isFirstErrItem, "Please provide Dispense");
			return true;
		}
		if(refills.isEmpty()) {
			requestFocus(addErxViewsModel.act, addErxViewsModel.mRefillEt, isFirstErrItem, "Please provide Refill");
			return true;
		}
		if(!isCompFreeTextMed(addErxViewsModel)) {
			float schedule = TextUtils.getFloatVal(addErxViewsModel.mSelectedMed.schedule);
			// Applies only to schedules 3 to 5 inclusive. Refills of 6 fail and 5 passes, and
			// other schedules have no refill limit here.
			if(schedule >= 3 && schedule <= 5 && TextUtils.getFloatVal(refills) > 5) {
				requestFocus(addErxViewsModel.act, addErxViewsModel.mRefillEt, isFirstErrItem, "Upto 5 Refills Allowed");
				return true;
			}else if(addErxViewsModel.mIsNadean && TextUtils.areTwoStringEqual(addErxViewsModel.mNadeanOpt, "addiction") && !isValidNadean(addErxViewsModel.mNadeanEt)) {
				requestFocus(addErxViewsModel.act, addErxViewsModel.mNadeanEt, isFirstErrItem, "Please provide NADEAN 9 characters long, First 2 Alpha and 7 Numeric");
				return true;
			}else if(addErxViewsModel.mIsGhb) {
				int length = 4;
				String string = TextUtils.getFieldText(addErxViewsModel.mGhbEt);
				// GHB text needs at least length + 1 characters, so 5 here; "abcd" is rejected.
				// This check also keeps the substring(0, 5) below in range.
				if(string.length() < length + 1) {
					requestFocus(addErxViewsModel.act, addErxViewsModel.mGhbEt, isFirstErrItem, "Please provide GHB Medical Need in atleast " + (length + 1) + " characters");
					return true;
				}
				// the first characters may hold at most two spaces
				String substring = string.substring(0, length + 1);
				int count = 0;
				for(int i = 0; i < substring.length(); i++)
					if(TextUtils.areTwoStringEqual(String.valueOf(substring.charAt(i)), " "))
						count++;
				// Rejects text that starts with a space or has more than two spaces in its first
				// five characters. For example, "a   b" has three spaces and fails, while "a b c"
				// has two and passes.
				if(string.startsWith(" ") || count > 2) {
					requestFocus(addErxViewsModel.act, addErxViewsModel.mGhbEt, isFirstErrItem, "Please provide valid GHB Medical Need");
					return true;
				}
			}
		}
		if(patDirections.isEmpty()) {
			requestFocus(addErxViewsModel.act, addErxViewsModel.mPatDirecEt, isFirstErrItem, "Please select Instructions");
			return true;
		}
		return false;
	}

	/**
	 * Focus always moves to the field, but the toast is shown only for the first error item.
	 */
	private static void requestFocus(FragmentActivity act, View view, boolean isFirst, String msg) {
		view.requestFocusFromTouch();
		if(!isFirst)
			return;
		showToast(act, msg);
	}

    /**
     * Returns the first entry that contains the first whitespace-separated word of text. For
     * "Amoxicillin 500 mg" that word is "Amoxicillin". Returns "" when the list or text is invalid
     * or nothing matches. Text with leading whitespace yields an empty first word, which every
     * entry contains.
     */
    public static String getErrMsgIfExistInList(String text, ArrayList<String> list) {
        if (ListUtil.isValidList(list) && TextUtils.isTextValid(text)) {
            for (String data : list) {
                if (data.contains(text.split("\\s+")[0]))
                    return data;
            }
        }
        return "";
    }

    /**
     * A missing key stops parsing, but entries added before it are kept. The result is never null.
     */
    private static ArrayList<AutoCompleteObject> getSuggestionListFBulkMedSearch(String response) {
        ArrayList<AutoCompleteObject> list = new ArrayList<>();
        try {
            JSONArray medJsonArray = GsonUtil.getData(response);
            for (int i = 0; i < medJsonArray.length(); i++) {
                JSONObject jsonObject = medJsonArray.getJSONObject(i);
                list.add(AutoCompleteObject.getAutoObject(null, "", GsonUtil.getTitle(jsonObject), jsonObject.getString("RxCUI"),
                        jsonObject.getString("FormatedSchedule"), jsonObject.getString("Schedule"),
                        jsonObject.getString("Strength")));
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
        return list;
    }

    /**
     * Invoke interaction check for multiple medications
     *
     * @param mAddErxViewsModelList erx medication List
     * @param onDoneListener        done listener
     */
    public static void invokeInteractionCheck(final ArrayList<AddErxViewsModel> mAddErxViewsModelList,
                                              final OnDoneListener onDoneListener) {
        final JSONObject params = new JSONObject();
        final JSONArray drugDataJsonArray = new JSONArray();
        if (ListUtil.isValidList(mAddErxViewsModelList)) {
            final FragmentActivity act = mAddErxViewsModelList.get(0).act;
            for (AddErxViewsModel v : mAddErxViewsModelList){
                // While isAddFavMed is set, no drug is added, so the request goes out without
                // drug_data.
                if (isValidMed(v.mSelectedMed) && !isCompFreeTextMed(v) && !isAddFavMed) {
                    try {
                        JSONObject jsonObject = new JSONObject();
                        String finalValidRcopiaId = getValidRcopiaId(v);
                        // An id of "0" is treated as absent and the medication is left out of the
                        // check.
                        if (TextUtils.isTextValid(finalValidRcopiaId) && !TextUtils.areTwoStringEqualIgnoreCase(finalValidRcopiaId, "0")) {
                            jsonObject.put("drug_rcopia_id", TextUtils.getValidText(finalValidRcopiaId));
                            jsonObject.put("drug_name", getDrugBrand(v));
                            drugDataJsonArray.put(jsonObject);
                            params.put("drug_data", drugDataJsonArray);
                            // pid is written on each qualifying entry, so the last entry with a
                            // patient wins.
                            if (v.mSelectedPatient != null)
                                params.put("pid", v.mSelectedPatient.getPid());
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
            // The listener is notified once per entry in the list, not once overall. If the
            // interaction model holds no valid data, it is never notified at all. An empty or
            // invalid list sends no request.
            getInstance().getInteractions(act, params, response -> {
                if (MedInteractionListModel.getInstance().isValidData()) {
                    for (AddErxViewsModel v : mAddErxViewsModelList) {
                        v.mAllergyInteractList = MedInteractionListModel.getInstance().getAllergyInter(getValidRcopiaId(v));
                        v.mMedInteractList = MedInteractionListModel.getInstance().getDrugInter(getValidRcopiaId(v));
                        if (onDoneListener != null)
                            onDoneListener.onSuccess();
                    }
                }
            });
        }
    }

    /**
     * An empty list leaves the view untouched rather than hiding it. The count reads as "(3)" for
     * three items.
     */
    public static void updateInterView(View parentView, AQuery aQuery, ArrayList<?> list, int ll, String title, View.OnClickListener listener) {
        if (!ListUtil.isValidList(list)) return;
        showView(aQuery, ll);
        LinearLayout llInteraction = (LinearLayout) parentView.findViewById(ll);
        llInteraction.setOnClickListener(listener);
        ((TextView) llInteraction.findViewById(R.id.tv_allert_count)).setText("(" + list.size() + ")");
        ((TextView) parentView.findViewById(ll).findViewById(R.id.tv_allert_title)).setText(title);
    }

    /**
     * The count label is hidden here because the title already carries both counts.
     */
    public static void updateInterViewFAll(View parentView, AQuery aQuery, int intDrug, int intA, int ll, View.OnClickListener listener) {
        if (intA > 0 || intDrug > 0) {
            showViewP(parentView, ll);
            LinearLayout llInteraction = (LinearLayout) parentView.findViewById(ll);
            llInteraction.setOnClickListener(listener);
            llInteraction.findViewById(R.id.tv_allert_count).setVisibility(View.GONE);
            ((TextView) parentView.findViewById(ll).findViewById(R.id.tv_allert_title)).setText(getIntBannerTitle(intDrug, intA));
        }
    }

    /**
     * For example, 2 drug and 1 allergy alerts give "Alerts from Medications (2) & Allergy (1)". 2
     * drug alerts and no allergy alerts give "Alerts from Medications (2)".
     */
    private static String getIntBannerTitle(int drugInt, int allInt) {
        String title = "Alerts from " + getIntTitleWCount(" ", drugInt, "Medications");
        title += getIntTitleWCount(drugInt > 0 ? " & " : " ", allInt, "Allergy");
        return title;
    }

    /**
     * A count of zero or less returns an empty string, so the connector is dropped as well.
     */
    private static String getIntTitleWCount(String connector, int count, String title) {
        if (count > 0)
            return connector + title + " (" + count + ")";
        return "";
    }

    private static void setDefaultProvAgent(AddErxViewsModel v) {
        if (MedicationFormList.getInstance().isValidPrscAgentList() && v.mSelectPrescAgent != null) {
            setDefaultAutoTvText(v.parentView, v.mProviderAutoTv, R.id.auto_provider, v.mSelectPrescAgent.toString());
        }
    }

    private static boolean isNewMedChecked(Switch newPrescriptionSwitch) {
        return newPrescriptionSwitch != null && newPrescriptionSwitch.isChecked();
    }

    // Shows the prescribing agent picker and keeps the NADEAN field in sync with the chosen agent.
    private static void updateProviderView(AddErxViewsModel v) {
        // Hidden first so the picker stays hidden whenever the conditions below fail.
        goneViewP(v.parentView, R.id.auto_provider);
        if ((isNewMedChecked(v.mNewPrescriptionSwitch) || isPrescriptionMed(v.medicineForm))
                && MedicationFormList.getInstance().isValidPrscAgentList()) {
            showViewP(v.parentView, R.id.auto_provider);
            AutoCompleteUtil.setWithLocalData(v.act, v.mProviderAutoTv,
                    MedicationFormList.getInstance().response.data.medication.prescAgentList, selected -> {
                        v.mSelectPrescAgent = (Provider) selected;
                        v.mNadeanFetched = TextUtils.getValidText(v.mSelectPrescAgent.nadean);
                        v.mNadeanEt.setText(v.mNadeanFetched);
                    });
            // Clearing the agent also clears the fetched NADEAN and its field.
            v.parentView.findViewById(R.id.auto_provider).findViewById(R.id.img_cross).setOnClickListener(view -> {
                v.mSelectPrescAgent = null;
                v.mNadeanFetched = "";
                v.mNadeanEt.setText(v.mNadeanFetched);
            });
        }
    }

    public static void handleStrengthDropdown(AddErxViewsModel v){
        if (isValidStrength(v.mSelectedStrength)){
            goneStrengthEt(v);
            setStrengthSelection(v, "");
        }
    }

    public static void handleProviderNoteDirection(AddErxViewsModel v) {
        showViewP(v.parentView, R.id.tv_search_medication);
        goneViewP(v.parentView, R.id.tvSelectedMedicationName, R.id.tv_change_medication);
        if (isValidMed(v.mSelectedMed)) {
            handleStrengthView(v);
        }
        if (isValidMed(v.mSelectedMed) && (TextUtils.isValidValues(v.mSelectedMed.name)
                || TextUtils.isValidValues(v.mSelectedMed.drug)
                || TextUtils.isValidValues(v.mSelectedMed.drugSearchName))) {
            v.mSelectedMedicine = v.mSelectedMed.drugSearchName;
            // Search follows the DS match state only while the text is filled in programmatically.
            // It is then re-enabled for user typing.
            v.mAdapterUtil.setSearchEnabled(isValidDsMatched(v));
            v.mSearchMedAutoTv.setText(TextUtils.fromHtml(TextUtils.getValidText(v.mSelectedMedicine)));
            v.mAdapterUtil.setSearchEnabled(true);
        }
        setStrengthOptional(v.parentView, false);
        int isPharamNote = (isOrderAutoPopulate(v.medicineForm) || isPrescription(v.medicineForm) || isNewMedChecked(v.mNewPrescriptionSwitch)
                || (isProNote(v.medicineForm) && isValidNewMed(v) && isNewMedChecked(v.mNewPrescriptionSwitch))) ?
                View.VISIBLE : View.GONE;
        ((AQuery) v.aQuery.id(R.id.et_pharmacy_notes)).visibility(isPharamNote);
        // Substitution and administered checkboxes only appear while the new-prescription switch
        // is off.
        if (!isNewMedChecked(v.mNewPrescriptionSwitch) && (isProNote(v.medicineForm) || (isValidMed(v.mSelectedMed) && v.mSelectedMed.forMap) || isFromMapMedication(v.mNavigationDirection) || isFromImportViaSpeech(v.mNavigationDirection)))
            showViewP(v.parentView, R.id.chk_substitutions, R.id.chk_administered);
        setStrengthOptional(v.parentView, true);
        goneStrengthEt(v);
        setStrengthSelection(v, "");
    }

    /**
     * An empty strength falls back to the medication's own strength, so mSelectedMed must be set
     * in that case.
     */
    private static void setStrengthSelection(AddErxViewsModel v, String strength) {
        SpinnerUtil.setSpinnerDefaultData(v.mStrengthSp, !TextUtils.isTextValid(strength) ? v.mSelectedMed.strength : strength);
        updateVForNadeanGhb(v);
    }

    private static boolean isValidNewMed(AddErxViewsModel v) {
        return (isValidMed(v.mSelectedMed) && MedUtil.isValidForNew()) || (isValidMed(v.mSelectedMed) && v.mSelectedMed.isMapped);
    }

    /**
     * False only when isDsMatch(v) and mIsDsMatch are both true.
     */
    private static boolean isValidDsMatched(AddErxViewsModel v) {
        return !isDsMatch(v) || !v.mIsDsMatch;
    }

    /**
     * The 200-character limit is set before the early return, so it also applies to refills and Rx
     * changes.
     */
    private static void setCompMedView(AddErxViewsModel v) {
        InputFilter[] imputFilter = new InputFilter[]{new InputFilter.LengthFilter(200)};
        v.mMedNameEt.setFilters(imputFilter);
        if (isFromRxChange(v.mNavigationDirection) || isFromRefill(v.mNavigationDirection)) return;
        showViewP(v.parentView, R.id.et_med_name, R.id.auto_drug_type, R.id.et_form, R.id.auto_schedule);
        if (!isDetailed(v.medicineForm))
            showViewP(v.parentView, R.id.et_effective_date);
        if (isValidMed(v.mSelectedMed)) {
            setFieldText(v.mMedNameEt, v.mSelectedMed.genericDrugName);
            setFieldText(v.mDrugFormEt, v.mSelectedMed.drugForm);
        }
        // A new free-text drug's medication is empty (AddERXMedicationFragment.getMedication): it
        // takes the name typed in the search, "(Add ... as Free Text Medication)".
        if (TextUtils.isEmptyET(v.mMedNameEt))
            setFieldText(v.mMedNameEt, DocToMeApplication.prefs.getSearchedERXDesc());
        goneViewP(v.parentView, R.id.tv_search_medication, R.id.tvSelectedMedicationName);
    }

    private static String getCharactersLeft(int count) {
        return "(" + count + " characters left)";
    }

    private static int getPharmacyNotesCounter(EditText edtPharamNote) {
        return TextUtils.getFieldText(edtPharamNote).length();
    }

    private static TextView getTV(AQuery aQuery, int textViewId) {
        return aQuery.id(textViewId).getTextView();
    }

    private static LinearLayout getLinearLayout(AQuery aQuery, int linearLayoutId) {
        return (LinearLayout) getView(aQuery, linearLayoutId);
    }

    private static View getView(AQuery aQuery, int viewId) {
        return aQuery.id(viewId).getView();
    }

    private static CheckBox getCheckBox(AQuery aQuery, int checkBoxId) {
        return aQuery.id(checkBoxId).getCheckBox();
    }

    /**
     * Only ever checks the box, never unchecks it. A null box is ignored.
     */
    private static void updateChkBox(CheckBox chkBox, String val) {
        if (TextUtils.getBoolFromStr(val) && chkBox != null) {
            chkBox.setChecked(true);
        }
    }

    /**
     * Pharmacy notes and the prescribe date are mutually exclusive. Substitutions stay visible for
     * map medications regardless of the mode.
     */
    private static void togglePharmacyNoteViewVisibility(AddErxViewsModel v, boolean isPrescription) {
        int showPharmacyNotesLL = isPrescription ? View.VISIBLE : View.GONE;
        int showPrescriptionDate = !isPrescription ? View.VISIBLE : View.GONE;
        ((AQuery) v.aQuery.id(R.id.ll_pharmacy_note)).visibility(showPharmacyNotesLL);
        ((AQuery) v.aQuery.id(R.id.edt_prescribe_date)).visibility(showPrescriptionDate);
        int substitutionVisibility = isValidMed(v.mSelectedMed) && v.mSelectedMed.forMap ? View.VISIBLE
                : showPharmacyNotesLL;
        v.mSubsCb.setVisibility(substitutionVisibility);
        toggleRequiredFields(v.aQuery, isPrescription);
    }

    public static void setMedTextInAutoTv(AddErxViewsModel v) {
        if (isValidMed(v.mSelectedMed)) {
            v.mSearchMedAutoTv.setText(v.mSelectedMed.drugSearchName);
        }
    }

    /**
     * The vitals are handed to the dose calculator before any view changes, even when they are
     * empty.
     */
    public static void updateVitals(FragmentActivity act, AQuery aQ, ErxVitalsData erxVitalsData) {
        DoseCalculatorModel.getInstance().setVitalsData(erxVitalsData);
        if (!isValidVitals(erxVitalsData)) {
            goneView(aQ, R.id.tv_weight_o, R.id.tv_height_o);
            showView(aQ, R.id.tv_vital_sub_title_o);
        } else {
            goneView(aQ, R.id.tv_vital_sub_title_o);
            ((AQuery) aQ.id(R.id.tv_weight_o).visible()).text(TextUtils.getDifferentFontText(getStr(act, R.string.weight_colon), getFormatedVitals(getWeightVal(erxVitalsData), getWeightSubVal(erxVitalsData),
                    getStr(act, R.string.unit_lbs), getStr(act, R.string.unit_ounces)) + " | " +
                    getStr(act, R.string.last_verified) + " " + DateTimeUtil.getDisplayDate(getWeightDate(erxVitalsData))));
            // The height line is only ever shown here, never hidden. Weight is shown whenever any
            // vitals field is valid, even if the weight itself is empty.
            if (TextUtils.isAnyValidValues(getHeightVal(erxVitalsData), getHeightSubVal(erxVitalsData)))
                ((AQuery) aQ.id(R.id.tv_height_o).visible()).text(TextUtils.getDifferentFontText(getStr(act, R.string.height_colon), getFormatedVitals(getHeightVal(erxVitalsData), getHeightSubVal(erxVitalsData),
                        getStr(act, R.string.unit_feet), getStr(act, R.string.unit_inch)) + " | " +
                        getStr(act, R.string.last_verified) + " " + DateTimeUtil.getDisplayDate(getHeightDate(erxVitalsData))));
        }
    }

    private static String getWeightVal(ErxVitalsData erxVitalsData) {
        return isValidVitals(erxVitalsData) ? erxVitalsData.weightVal : "";
    }

    private static String getWeightSubVal(ErxVitalsData erxVitalsData) {
        return isValidVitals(erxVitalsData) ? erxVitalsData.weightSubVal : "";
    }

    /**
     * With no vitals, the current date is used so a date can still be shown.
     */
    private static String getWeightDate(ErxVitalsData erxVitalsData) {
        return isValidVitals(erxVitalsData) ? erxVitalsData.weightDate : DateTimeUtil.getCurrentDate(false);
    }

    private static String getHeightDate(ErxVitalsData erxVitalsData) {
        return isValidVitals(erxVitalsData) ? erxVitalsData.heightDate : DateTimeUtil.getCurrentDate(false);
    }

    private static String getHeightVal(ErxVitalsData erxVitalsData) {
        return isValidVitals(erxVitalsData) ? erxVitalsData.heightVal : "";
    }

    private static String getHeightSubVal(ErxVitalsData erxVitalsData) {
        return isValidVitals(erxVitalsData) ? erxVitalsData.heightSubVal : "";
    }

    /**
     * A null activity gives an empty string instead of a lookup.
     */
    private static String getStr(FragmentActivity act, int strResId) {
        return act != null ? act.getString(strResId) : "";
    }

    /**
     * Returns true whenever the dose calculator already holds vitals, whatever erxVitalsData
     * contains. In that case both vitals dates are first set to the current date.
     */
    private static boolean isVitalUpdateFCal(ErxVitalsData erxVitalsData) {
        if (!isValidVitals(erxVitalsData) && DoseCalculatorModel.getInstance().getVitalsData() != null) {
            ErxVitalsData vitalsData = DoseCalculatorModel.getInstance().getVitalsData();
            vitalsData.weightDate = DateTimeUtil.getCurrentDate(false);
            vitalsData.heightDate = DateTimeUtil.getCurrentDate(false);
            return true;
        } else if (isValidVitals(erxVitalsData) && DoseCalculatorModel.getInstance().getVitalsData() != null) {
            ErxVitalsData vitalsData = DoseCalculatorModel.getInstance().getVitalsData();
            vitalsData.weightDate = DateTimeUtil.getCurrentDate(false);
            vitalsData.heightDate = DateTimeUtil.getCurrentDate(false);
            return true;
        }
        return false;
    }

    /**
     * Does nothing when the activity is not valid.
     */
    private static void pushScreen(FragmentActivity act, Fragment fragment) {
        if (isValidAct(act))
            BaseActivity.replaceFragmentByTag(act, fragment);
    }

    /**
     * A single non-empty field among the six is enough to count as valid.
     */
    private static boolean isValidVitals(ErxVitalsData erxVitalsData) {
        return erxVitalsData != null && TextUtils.isAnyValidValues(erxVitalsData.weightVal, erxVitalsData.weightSubVal,
                erxVitalsData.weightDate, erxVitalsData.heightVal, erxVitalsData.heightSubVal,
                erxVitalsData.heightDate);
    }

    private static boolean isConsDose() {
        return TextUtils.isValidValues(DoseCalculationResponseModel.getInstance().response.data.mgPerDose,
                DoseCalculationResponseModel.getInstance().response.data.consPerDose);
    }

    /**
     * && binds tighter than ||. The item is controlled when either the medication or the strength
     * has a schedule that is non-empty and not "0".
     */
    private static boolean isControlSubs(AddErxViewsModel v) {
        return isValidMed(v.mSelectedMed) && TextUtils.isTextValid(v.mSelectedMed.schedule) && !TextUtils.areTwoStringEqual("0", v.mSelectedMed.schedule)
                || isValidStrength(v.mSelectedStrength) && TextUtils.isTextValid(v.mSelectedStrength.schedule) && !TextUtils.areTwoStringEqual("0", v.mSelectedStrength.schedule);
    }

    /**
     * Red disables and unchecks bulk selection. Otherwise bulk selection is enabled and checked.
     */
    private static void showErrorView(AddErxViewsModel v, boolean isRed) {
        v.bulkSelectCb.setEnabled(!isRed);
        v.bulkSelectCb.setChecked(!isRed);
        v.topErrorTv.setVisibility(isRed ? View.VISIBLE : View.GONE);
        if (isRed) {
            v.topErrorTv.setTextColor(ColorUtil.getColor(v.act, com.zaltero.sdk.R.color.red));
            v.topErrorTv.setText(ERXMedicationModel.getInstance().getUncodedMedMsg());
        }
        v.parentView.setBackground(ContextCompat.getDrawable(v.act, isRed ? R.drawable.bg_order_reorder_card_red : R.drawable.bg_order_reorder_card_cyan));
    }

    /**
     * The error card is shown when the medication has no strength, or when neither the param, the
     * medication nor the strength carries a usable Rcopia id. When a strength and an id both
     * exist, the card is left as it is. Despite its name, isRed here records that an id was found.
     */
    private static void handleEmptyRcopiaStrength(AddErxViewsModel v) {
        boolean isRed = false;
        if (!TextUtils.isTextValid(v.mSelectedMed.strength)) {
            showErrorView(v, true);
        } else if ((TextUtils.isTextValid(v.mParamRcopId) || isValidMedRcopia(v.mSelectedMed) || isValidStrengthRcopia(v.mSelectedStrength))) {
            isRed = true;
        }

        if (!isRed)
            showErrorView(v, true);
    }

    private static boolean isValidMedRcopia(ERXMedication med) {
        return isValidMed(med) && (isNonZeroValidText(med.rcopiaId) || isNonZeroValidText(med.drugRcopiaId));
    }

    /**
     * Ids that isNotPositiveInt flags, such as "0", count as absent.
     */
    private static boolean isNonZeroValidText(String text) {
        return TextUtils.isTextValid(text) && !TextUtils.isNotPositiveInt(text);
    }

    private static boolean isValidStrengthRcopia(Strength strength) {
        return isValidStrength(strength) && isNonZeroValidText(strength.rcopiaId);
    }

    /**
     * Matching uses toString, ignoring case. The calculator then holds the instance from the
     * option list rather than the one passed in. No match leaves the frequency unchanged.
     */
    private static void setDefaultDoseFreq(MedicationOptionModel.MedicationOption frequency) {
        if (isValidFreq(frequency)) {
            for (MedicationOptionModel.MedicationOption freq : MedicationOptionModel.getInstance().response.data.doseCalculator.freqUnitList) {
                if (TextUtils.areTwoStringEqualIgnoreCase(frequency.toString(), freq.toString())) {
                    DoseCalculatorModel.getInstance().frequency = freq;
                    break;
                }
            }
        }
    }

    private static void invokeSearchMedFrag(final AddErxViewsModel addErxViewsModel) {
        medFromAddErx = new ERXMedWithStrength();
        // Works on the clone() result rather than on mSelectedMed, so the name, strength and ndc
        // writes below go only to medFromAddErx. mSelectedMed must be non-null here.
        medFromAddErx.medication = (ERXMedication) addErxViewsModel.mSelectedMed.clone();
        medFromAddErx.medication.name = addErxViewsModel.mSelectedMedicine;

        medFromAddErx.strengthObj = addErxViewsModel.mSelectedStrength;
        if (addErxViewsModel.mSelectedStrength != null) {
            medFromAddErx.medication.strength = addErxViewsModel.mSelectedStrength.strength;
            medFromAddErx.medication.ndc = addErxViewsModel.mSelectedStrength.ndc;
        }
        // Each field is read into a one-element array before the search screen opens, so the
        // callback below can capture it. The callback writes the values back at 124-129, after the
        // clearFields path has emptied the form.
        final String[] suppStr = {""};
        final String[] dispStr = {""};
        final String[] refStr = {""};
        final String[] patStr = {""};
        final String[] textStr = {""};
        final String[] addSigStr = {""};
        suppStr[0] = TextUtils.getEditTextValue(addErxViewsModel.mSupplyEt);
        dispStr[0] = TextUtils.getEditTextValue(addErxViewsModel.mDispenseEt);
        refStr[0] = TextUtils.getEditTextValue(addErxViewsModel.mRefillEt);
        patStr[0] = TextUtils.getEditTextValue(addErxViewsModel.mPatDirecEt);
        textStr[0] = TextUtils.getEditTextValue(addErxViewsModel.mFavTitleTopEt);
        addSigStr[0] = TextUtils.getEditTextValue(addErxViewsModel.mAdditSigEt);

        // Runs when the search screen passes back a result, which is cast to ERXMedWithStrength. A
        // result with a null medication is ignored entirely. The listener is set before pushScreen
        // so it is in place when the result arrives.
        setPlanListener((result, clearFields) -> {
            ERXMedWithStrength medWithStrength = (ERXMedWithStrength) result;
            if (medWithStrength.medication != null) {
                addErxViewsModel.mSelectedMed = medWithStrength.medication;
                addErxViewsModel.mSelectedStrength = medWithStrength.strengthObj;

                if (isValidMed(addErxViewsModel.mSelectedMed)) {
                    if (isFromRxChange(addErxViewsModel.mNavigationDirection) || isFromRefill(addErxViewsModel.mNavigationDirection)) {
                        if (isValidMed(addErxViewsModel.mSelectedMed)) {
                            addErxViewsModel.mSelectedMedicine = getMedName(addErxViewsModel);
                        }
                        if (clearFields) {
                            clearSpinners(addErxViewsModel, addErxViewsModel.mStrengthSp);
                            clearAutoCompTvs(addErxViewsModel, addErxViewsModel.mIntakeAutoTv, addErxViewsModel.mQuantAutoTv, addErxViewsModel.mDoseUnitAutoTv,
                                    addErxViewsModel.mRouteAutoTv, addErxViewsModel.mFrequencyAutoTv, addErxViewsModel.mDispUnitAutoTv, addErxViewsModel.mPrnAutoTv, addErxViewsModel.mProviderAutoTv);
                            clearCbs(addErxViewsModel);
                            addErxViewsModel.mAdditSigEt.setText("");
                        }
                        addErxViewsModel.mParamStrength = "";
                        String prescriptionTxt = "";
                        if (isValidMed(addErxViewsModel.mSelectedMed)) {
                            // Fallback order is display name, then brand name, then drug.
                            prescriptionTxt = TextUtils.isTextValid(addErxViewsModel.mSelectedMed.name) ? //Display name or brand name or drug name
                                    addErxViewsModel.mSelectedMed.name : TextUtils.isTextValid(addErxViewsModel.mSelectedMed.brandName) ?
                                    addErxViewsModel.mSelectedMed.brandName : TextUtils.getValidText(addErxViewsModel.mSelectedMed.drug);
                        }
                        SpannableStringBuilder builder = new SpannableStringBuilder();
                        builder.append(TextUtils.getDiffClrSpanStr("Prescription: ", Color.BLACK));
                        builder.append(" ").append(String.valueOf(TextUtils.getDiffClrSpanStr(prescriptionTxt, Color.GRAY))).append(" ");
                        // A schedule of 0 or less, as returned by getIntegerValue, adds no
                        // controlled-substance suffix.
                        int scheduleVal = TextUtils.getIntegerValue(addErxViewsModel.mSelectedMed.schedule);
                        if (scheduleVal > 0) {
                            builder.append(TextUtils.getDiffClrSpanStr("  C-" + RomanNumber.toRoman(scheduleVal), Color.RED));
                        }
                        // The chosen name is saved to prefs before the display name is set on the
                        // screen.
                        DocToMeApplication.prefs.setSearchedERX(addErxViewsModel.mSelectedMedicine);
                        setMedDisplayName(addErxViewsModel.aQuery, addErxViewsModel.mSelectedMed.schedule, addErxViewsModel.mSelectedMedicine);
                        addErxViewsModel.aQuery.id(R.id.strengthEditText).visible().text(TextUtils.getValidText(addErxViewsModel.mSelectedMed.strength)).enabled(false);
                    } else {
                        addErxViewsModel.mSelectedMed.name = TextUtils.getValidText(addErxViewsModel.mSelectedMed.displayNameFormatted);
                        addErxViewsModel.mSearchMedAutoTv.dismissDropDown();
                        // The search text is cleared and reset while mAdapterUtil search is
                        // switched off, then switched back on, so these programmatic text changes
                        // happen with search off.
                        addErxViewsModel.mAdapterUtil.setSearchEnabled(false);
                        addErxViewsModel.mSearchMedAutoTv.setText("");
                        addErxViewsModel.mSearchMedAutoTv.setText(TextUtils.fromHtml(addErxViewsModel.mSelectedMed.drugSearchName));
                        addErxViewsModel.mAdapterUtil.setSearchEnabled(true);
                        goneViewP(addErxViewsModel.parentView, R.id.edt_prescribe_date);
                        // This branch reads mSelectedStrength.strength directly, so it relies on a
                        // strength coming back with the medication. The null check at 131 only
                        // guards handleStrengthView.
                        addErxViewsModel.mStrengthEt.setText(addErxViewsModel.mSelectedStrength.strength);
                        addErxViewsModel.mSelectedMedicine = addErxViewsModel.mSelectedMed.name;
                    }

                    if (!isFromRxChange(addErxViewsModel.mNavigationDirection)) {
                        isFromRefill(addErxViewsModel.mNavigationDirection);
                    }
                    setFieldText(addErxViewsModel.mSupplyEt, suppStr[0]);
                    setFieldText(addErxViewsModel.mDispenseEt, dispStr[0]);
                    setFieldText(addErxViewsModel.mRefillEt, refStr[0]);
                    setFieldText(addErxViewsModel.mPatDirecEt, patStr[0]);
                    setFieldText(addErxViewsModel.mFavTitleTopEt, textStr[0]);
                    setFieldText(addErxViewsModel.mAdditSigEt, addSigStr[0]);
                }
                if (isValidStrength(addErxViewsModel.mSelectedStrength)) {
                    handleStrengthView(addErxViewsModel);
                }

                // Set the medicine name in the search field again after a short delay
                Handler handler = new Handler(Looper.getMainLooper());
                // Posted to the main looper, so it runs after this callback returns. It replaces
                // whatever text the branches above set on mSearchMedAutoTv.
                handler.postDelayed(() -> {
                    addErxViewsModel.mSearchMedAutoTv.setText(addErxViewsModel.mSelectedMedicine);
                }, 400);
            }
        });
        pushScreen(addErxViewsModel.act, SearchERXMedicationFragment.newInstance(addErxViewsModel.mNavigationDirection, addErxViewsModel.mSelectedPatient, null, AddErxViewsModel.mRxChParams, addErxViewsModel.medicineForm,
                addErxViewsModel.mDenyRefillId, addErxViewsModel.mPidForDeny, addErxViewsModel.mNonDoseSpotId, addErxViewsModel.mReqRcopiaId, addErxViewsModel.mProvRcopiaId, addErxViewsModel.mDenialComments, addErxViewsModel.mRxPresMedId));
    }

    /**
     * Resets each spinner to empty and clears the selected route, dispense unit, dosage unit,
     * frequency and quantity. Unlike clearAutoCompTvs, this leaves mSelectedIntakeAct set.
     */
    private static void clearSpinners(AddErxViewsModel addErxViewsModel, MaterialSpinner... tvs) {
        for (MaterialSpinner spinner : tvs) {
            SpinnerUtil.setSpinnerDefaultData(spinner, "");
        }
        addErxViewsModel.mSelectedRoute = null;
        addErxViewsModel.mSelectedDispenseUnit = null;
        addErxViewsModel.mSelectedDosageUnit = null;
        addErxViewsModel.mSelectedFrequency = null;
        addErxViewsModel.mSelectedQuantity = null;
    }

    private static void clearCbs(AddErxViewsModel addErxViewsModel) {
        addErxViewsModel.mOnTimeCb.setChecked(false);
        addErxViewsModel.mAdminCb.setChecked(false);
        addErxViewsModel.mPRNCb.setChecked(false);
        addErxViewsModel.mSubsCb.setChecked(false);
        addErxViewsModel.mSelectedOptionPRN = "";
    }

    /**
     * Empties each field, re-enables it, and also clears the intake action selection.
     */
    private static void clearAutoCompTvs(AddErxViewsModel addErxViewsModel, AutoCompleteTextView... tvs) {
        for (AutoCompleteTextView autoCompleteTextView : tvs) {
            autoCompleteTextView.setText("");
            autoCompleteTextView.setEnabled(true);
        }
        addErxViewsModel.mSelectedIntakeAct = null;
        addErxViewsModel.mSelectedRoute = null;
        addErxViewsModel.mSelectedDispenseUnit = null;
        addErxViewsModel.mSelectedDosageUnit = null;
        addErxViewsModel.mSelectedFrequency = null;
        addErxViewsModel.mSelectedQuantity = null;
    }

    /**
     * Only rows whose bulkSelectCb is enabled change. Disabled rows keep their check state and
     * background. The background resource is picked once and used for every changed row. Nothing
     * happens when ListUtil.isValidList rejects the list.
     */
    public static void updateBulkItemCheck(ArrayList<AddErxViewsModel> addErxViewsModels, boolean isCbChecked) {
        if (ListUtil.isValidList(addErxViewsModels)) {
            int bgResId;
            bgResId = isCbChecked ? R.drawable.bg_order_reorder_card_cyan : R.drawable.bg_order_reorder_card_gray;
            for (AddErxViewsModel addErxViewsModel : addErxViewsModels) {
                if (addErxViewsModel.bulkSelectCb.isEnabled()) {
                    addErxViewsModel.aQuery.id(R.id.bulk_order_cb).getCheckBox().setChecked(isCbChecked);
                    addErxViewsModel.isSelectedForBulk = isCbChecked;
                    updateBulkItemViewBg(addErxViewsModel, bgResId);
                }
            }
        }
    }

    public static void setBulkSelectAllListener(BulkSelectAllListener bulkSelectAllListener) {
        ERXUtils.mBulkSelectAllListener = bulkSelectAllListener;
    }

    /**
     * Defaults are filled only for rows whose medication has isSigBreakdown equal to "1", ignoring
     * case, and has a matching breakdown entry. Other rows are left untouched. PRN is checked only
     * when prn is exactly 1.
     */
    public static void updateBulkViewFSigBreak(ArrayList<AddErxViewsModel> addErxViewsModels) {
        SigBreakdownModel.Data data = null;
        if (ListUtil.isValidList(addErxViewsModels)) {
            for (AddErxViewsModel addErxViewsModel : addErxViewsModels) {
                if (isValidMed(addErxViewsModel.mSelectedMed) && TextUtils.areTwoStrEqIgnore(addErxViewsModel.mSelectedMed.isSigBreakdown, "1")) {
                    data = getSigBreakData(addErxViewsModel.mSelectedMed.id);
                    if (data != null) {
                        setDefaultIntakeAct(addErxViewsModel.parentView, addErxViewsModel, TextUtils.getValidText(data.intakeAct));
                        setDefaultQuantity(addErxViewsModel, getFormattedQuan(data.quantity));
                        setDefaultDosageUnit(addErxViewsModel, TextUtils.getValidText(data.dosageUnit));
                        setDefaultRoute(addErxViewsModel.parentView, addErxViewsModel, TextUtils.getValidText(data.route));
                        setDefaultFrequency(addErxViewsModel, false, TextUtils.getValidText(data.interval));
                        populateDefaultDispenseUnitData(addErxViewsModel.parentView, addErxViewsModel, TextUtils.getValidText(data.dispenseUnitId));
                        addErxViewsModel.mPRNCb.setChecked(data.prn == 1);
                        addErxViewsModel.mAdditSigEt.setText(TextUtils.getValidText(data.additionalSig));
                    }
                }
            }
        }
    }

    /**
     * Keeps the text before the first Constants.SEMI_COLON. Note that split treats it as a regex.
     * Empty or invalid input gives "".
     */
    public static String getFormattedQuan(String quantity) {
        return TextUtils.isTextValid(quantity) ? quantity.split(Constants.SEMI_COLON)[0] : "";
    }

    /**
     * Returns the first entry whose id equals medicationId, ignoring case. Returns null when the
     * singleton data is invalid or nothing matches.
     */
    private static SigBreakdownModel.Data getSigBreakData(String medicationId) {
        if (SigBreakdownModel.getInstance().isValidData()) {
            for (SigBreakdownModel.Data data : SigBreakdownModel.getInstance().getData()) {
                if (TextUtils.areTwoStrEqIgnore(medicationId, data.id)) {
                    return data;
                }
            }
        }
        return null;
    }

    /**
     * Starts from the note, then folds in instructions and then additionalSig through getNoteStr.
     * The order decides how the parts combine.
     */
    private static String getSigStr(ERXMedication erxMedication) {
        String sigStr = TextUtils.isTextValid(erxMedication.note) ? erxMedication.note : "";
        if (TextUtils.isTextValid(erxMedication.instructions)) {
            sigStr = ERXListAdapter.getNoteStr(erxMedication.instructions, sigStr);
        }
        if (TextUtils.isTextValid(erxMedication.additionalSig)) {
            sigStr = ERXListAdapter.getNoteStr(erxMedication.additionalSig, sigStr);
        }
        return sigStr;
    }

    /**
     * The listener is kept in a static field, so the most recent caller's listener is the one
     * notified.
     */
    public void getMostUsedSig(FragmentActivity act, String ndc, MostUsedSigModel model,
                               OnPassDataListener listener) {
        mMostSigLoadListener = listener;
        // The string names getMostUsedSigCallBack below; keep the two in step when renaming.
        new ERXService(act).getMostUsedSig(ndc, model, new CallBack(this,
                "getMostUsedSigCallBack"), true);
    }

    public void getMostUsedSigCallBack(Object caller, Object object) {
        // The response is stored in the singleton even when the code is not valid. The listener is
        // told only on a valid code.
        MostUsedSigModel.getInstance().setList((MostUsedSigModel) object);
        if (ServiceUtil.isValidCode(MostUsedSigModel.getInstance().response.code)) {
            if (mMostSigLoadListener != null) {
                mMostSigLoadListener.setSelectedData(MostUsedSigModel.getInstance());
            }
        }
    }

    public void getMostUsedSigCallBackFBulk(Object caller, Object object) {
        MostUsedSigModel mostUsedSigModel = (MostUsedSigModel) object;
    }

    /**
     * Returns true when "tablet" or "capsule" appears, in any case, in any of the four strength
     * fields. A null strength gives false.
     */
    public static boolean isMedTabletCapsule(Strength strength) {
        if (strength != null) {
            if (TextUtils.containsAnyCase("tablet", strength.dispenseUnitId, strength.dispenseUnitDesc, strength.form, strength.brandType)) {
                return true;
            }
            if (TextUtils.containsAnyCase("capsule", strength.dispenseUnitId, strength.dispenseUnitDesc, strength.form, strength.brandType)) {
                return true;
            }
        }
        return false;
    }

    /**
     * ADJUST_RESIZE makes the window resize when the soft keyboard opens. Any exception is only
     * logged.
     */
    public static void handleKeyboradOverlap(FragmentActivity act) {
        try {
            if (act != null && act.getWindow() != null) {
                act.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            }
        } catch (Exception e) {
            Logger.log("Exception on AutoComplete click in Bulk Reorder Search");
        }
    }

    /**
     * Clears six fields only. PRN and provider are kept, unlike the full clear in the search
     * callback.
     */
    public static void clearDropdowns(AddErxViewsModel addErxViewsModel) {
        if (addErxViewsModel != null) {
            clearAutoCompTvs(addErxViewsModel, addErxViewsModel.mIntakeAutoTv, addErxViewsModel.mQuantAutoTv, addErxViewsModel.mDoseUnitAutoTv,
                    addErxViewsModel.mRouteAutoTv, addErxViewsModel.mFrequencyAutoTv, addErxViewsModel.mDispUnitAutoTv);
        }
    }

    /**
     * Copies the naming fields from the selected strength onto mSelectedMed. When a strength is
     * set, mSelectedMed must be non-null.
     */
    public static void setPresNames(AddErxViewsModel addErxViewsModel) {
        if (addErxViewsModel != null && addErxViewsModel.mSelectedStrength != null) {
            addErxViewsModel.mSelectedMed.medicineFormated = addErxViewsModel.mSelectedStrength.title;
            addErxViewsModel.mSelectedMed.brandName = addErxViewsModel.mSelectedStrength.brandName;
            addErxViewsModel.mSelectedMed.drugBrandType = addErxViewsModel.mSelectedStrength.brandType;
            addErxViewsModel.mSelectedMed.drugDesc = addErxViewsModel.mSelectedStrength.drugDesc;
            addErxViewsModel.mSelectedMed.genericDrugName = addErxViewsModel.mSelectedStrength.genericName;
        }
    }

    /**
     * The flag is set as soon as the request starts, not when it succeeds. Later calls skip
     * loading until the flag is reset elsewhere.
     */
    public static void loadPatPharmacy(FragmentActivity activity, String pid) {
        if (!isPatPharmacyLoaded) {
            getInstance().getSelectPharmByPid(activity, pid, null);
            isPatPharmacyLoaded = true;
        }
    }

    /**
     * While the task runs, mIsCalAccepted is false. It becomes true only in onPostExecute. A
     * dialog that cannot be cancelled is shown first.
     */
    public static class CalculatorAcceptTask extends AsyncTask<Void, Void, Void> {

        FragmentActivity mContext;
        AddErxViewsModel mAddErxViewModel;

        public CalculatorAcceptTask(AddErxViewsModel addErxViewsModel) {
            this.mContext = addErxViewsModel.act;
            this.mAddErxViewModel = addErxViewsModel;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            ServiceProgressDialog.showDialogNotCancelable(mContext);
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // The form's fields are written on the main thread, in onPostExecute: once the calculator has closed, they
            // are back on the screen, where only that thread may change them.
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            try {
                mAddErxViewModel.mIsCalAccepted = false;
                mAddErxViewModel.mDispenseEt.setText(mAddErxViewModel.mDispenStr);
                mAddErxViewModel.mRefillEt.setText(mAddErxViewModel.mRefillStr);
                mAddErxViewModel.mSelectedFrequency = DoseCalculatorModel.getInstance().frequency;
                // A consumer dose uses consPerDose with unit "ml". Otherwise mgPerDose with "mg"
                // is used, matching the choice at 335.
                mAddErxViewModel.mQuanEt.setText(isConsDose() ? DoseCalculationResponseModel.getInstance().response.data.consPerDose :
                        DoseCalculationResponseModel.getInstance().response.data.mgPerDose);
                mAddErxViewModel.mSelectedQuantity = getAddSigObj();
                setDefaultDosageUnit(mAddErxViewModel, isConsDose() ? "ml" : "mg");
                setDefaultFrequency(mAddErxViewModel, true, "");
                setDefaultQuantity(mAddErxViewModel, "");
                mAddErxViewModel.mIsNewVital = isVitalUpdateFCal(mAddErxViewModel.mVitalsData);
                updateVitals(mContext, mAddErxViewModel.aQuery, mAddErxViewModel.mVitalsData);
            } catch (Exception e) {
                Logger.logException(e);
            }
            ERXUtils.updatePatientInstructions(mAddErxViewModel, "");
            // Dispense and refill are written again only when the stored strings hold valid text,
            // so empty values do not overwrite the fields here.
            if (TextUtils.isTextValid(mAddErxViewModel.mDispenStr)) {
                mAddErxViewModel.mDispenseEt.setText(mAddErxViewModel.mDispenStr);
            }
            if (TextUtils.isTextValid(mAddErxViewModel.mRefillStr)) {
                mAddErxViewModel.mRefillEt.setText(mAddErxViewModel.mRefillStr);
            }
            setDefaultFrequency(mAddErxViewModel, true, "");
            mAddErxViewModel.mIsCalAccepted = true;
        }
    }

    private static boolean isValidFreq(MedicationOptionModel.MedicationOption option) {
        return option != null;
    }

    private static boolean isValidDosageUnit(MedicationOptionModel.MedicationOption option) {
        return option != null;
    }

    private static boolean isValidRoute(MedicationOptionModel.MedicationOption option) {
        return option != null;
    }

    private static boolean isValidQuantity(MedicationOptionModel.MedicationOption option) {
        return option != null;
    }

    private static boolean isValidPat(Patient patient) {
        return patient != null;
    }

    private static boolean isValidStrength(Strength strength) {
        return strength != null;
    }

    private static boolean isValidMed(ERXMedication med) {
        return med != null;
    }

    private static boolean isValidAct(FragmentActivity act) {
        return act != null;
    }

    /**
     * medicineForm codes: 0 prescription, 1 detailed, 2 pro note, 4 order auto-populate, 5
     * favourite. Any other value, 3 included, matches none of these checks.
     */
    private static boolean isPrescriptionMed(int medicineForm) {
        return medicineForm == 0;
    }

    private static boolean isFavMed(int medicineForm) {
        return medicineForm == 5;
    }

    private static boolean isOrderAutoPopulate(int medicineForm) {
        return medicineForm == 4;
    }

    private static boolean isProNote(int medicineForm) {
        return medicineForm == 2;
    }

    private static boolean isDetailed(int medicineForm) {
        return medicineForm == 1;
    }
}
