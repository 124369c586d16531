package util.utilities;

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

}
