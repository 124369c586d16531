/*
 * Central table of user-facing label text. The literal entries are compile-time String constants
 * whose values are copied into every class that reads them, so changing one means rebuilding those
 * classes. Labels ending in a colon and a space are prefixes for a value shown after them. Labels
 * with a leading space are joiners placed between two values. A few lowercase entries carry sort
 * keys rather than display text. Two entries are built from HospiceUtil constants when the class
 * initializes, so their text follows whatever those constants hold.
 */
package util.utilities;

import fragments.Hospice.HospiceUtil;

public class AppLabel {

    public static final String NEXT = "Next";
    public static final String PREVIEW = "Preview";
    public static final String PATIENT_PORTAL = "Patient Portal";
    public static final String OAK_MED_CALENDAR = "OakMed Calendar";
    public static final String ADD_MEMBER = "Add Member";
    public static final String ASSIGN_TO_ME = "Assign To Me";
    /**
     * Full action wording for marking an appointment arrived; ARRIVE further down holds only the
     * one-word status.
     */
    public static final String ARRIVED = "Set Appointment as Arrived";
    /**
     * Action wording for marking a no-show; NO_SHO further down holds the short status text.
     */
    public static final String NO_SHOW = "Set Appointment as No Show";
    public static final String POA = "POA";
    public static final String SAVE_DRAFT = "Save Draft";
    /**
     * SAVE_DRAFT and SAVE_AS_DRAFT are two wordings of the same action, so screens can differ in
     * text while meaning the same thing.
     */
    public static final String SAVE_AS_DRAFT = "Save as Draft";
    public static final String RESCHEDULE = "Reschedule";
    public static final String RESCHEDULE_APPOINTMENT = "Reschedule Appointment";
    public static final String MOVE_TO = "Move To";
    public static final String APPOINTMENT_EDIT = "Edit Appointment";
    public static final String DELETE_APPOINTMENT = "Delete Appointment";
    public static final String ADD_APPOINTMENT = "Add Appointment";
    public static final String HAND_OFF = "Hand Off";
    public static final String CALL = "Call";
    /**
     * Prefix labels like this one end in a colon and a space, so MOD followed by a value reads,
     * for example, "Mod: 25" with no extra separator needed.
     */
    public static final String MOD = "Mod: ";
    public static final String ZIP = "Zip: ";
    public static final String SUPPORT = "Support: ";
    public static final String SEX_COLON = "Sex: ";
    public static final String STATUS_COLON = "Status: ";
    public static final String ELECTRONIC_COLON = "Electronic: ";
    public static final String UNIT = "Unit: ";
    public static final String FROM = "From: ";
    /**
     * Prefix form of "To"; TO further down is the padded joiner for placing between two values.
     */
    public static final String TO_L = "To: ";
    public static final String DATE = "Date: ";
    public static final String DATE_ADDED = "Date Added";
    /**
     * BY and ON are used around two values: BY + name + ON + date reads "By name On date", which
     * is why ON is padded on both sides.
     */
    public static final String BY = "By ";
    public static final String ON = " On ";
    public static final String STATUS = "Status";
    public static final String TYPE = "Type: ";
    public static final String LAST_SEEN = "Last seen: ";
    /**
     * Same text as LAST_SEEN without the colon and trailing space, for places that supply their
     * own separator.
     */
    public static final String LAST_SEEN_L = "Last seen";
    public static final String MERGE_ABOVE = "Merge";
    public static final String DIKTO_USE_DIKTO_NOTE = "Use DIKTO Note";
    public static final String DIKTO_USE_ENCOUNTER_NOTE = "Use Encounter Note";
    public static final String DIKTO_MERGE_MANUALLY = "Merge Note Manually";
    public static final String DIKTO_OLD_LINK = "Link Old";
    /**
     * CALL_ENDED_WITH, CALL_FROM and CALL_TO each end in a space, so a name or number can be
     * appended directly.
     */
    public static final String CALL_ENDED_WITH = "Call ended with ";
    public static final String CALL_FROM = "Call from ";
    public static final String CALL_TO = "Call to ";
    public static final String DOB_COLON = "DOB: ";
    public static final String PHONE = "Phone: ";
    /**
     * Holds exactly the same text as PHONE, so either constant renders identically.
     */
    public static final String PHONE_COLON = "Phone: ";
    public static final String ROOM = "RM#: ";
    public static final String UPDATED = "updated";
    public static final String CREATED = "created";
    public static final String SIGNED = "signed";
    public static final String CHARGED = "charged";
    /**
     * Ends in a space so a name can follow directly, as in UPDATED_BY + name.
     */
    public static final String UPDATED_BY = "Updated by ";
    public static final String ARRIVE = "Arrived";
    public static final String DISCARD = "Discard";
    public static final String CLOSE = "Close";
    public static final String DELETE = "Delete";
    public static final String SHARE_ORDER = "Share Order";
    public static final String SHARE_ORDER_R = "Share Result";
    public static final String MODIFY = "Modify";
    /**
     * Short status text; NO_SHOW above holds the longer action sentence.
     */
    public static final String NO_SHO = "No Show";
    public static final String CANCELLED = "Cancelled";
    public static final String COMPLETED = "Completed";
    public static final String NO_SUB = "No Subject";
    public static final String SUBJECT = "Subject";
    public static final String FILL_DATE_COLON = "Fill Date: ";
    public static final String PAN = "PAN: ";
    public static final String ADDRESS_COLON = "Address: ";
    public static final String CITY_COLON = "City: ";
    public static final String EMAIL = "Email: ";
    public static final String MOBILE = "Mobile: ";
    public static final String PATIENT_SELF_ENROLLMENT = "Patient Self Enrollment";
    public static final String SELECT_DATE = "Select Date";
    public static final String NO_CONSENT_AVAILABLE = "No Consent Available";
    public static final String REQUEST_UPDATE_FROM_PATIENT = "Request Update From Patient";
    public static final String CREATE_TASK = "Create Task";
    public static final String VIEW_TASK = "View Task";
    public static final String CREATE = "Create";
    public static final String FORM = "Form";
    public static final String FOLLOW_UP_NOTES = "FollowUp Notes: ";
    public static final String ASSIGN_POA = "Make POA";
    public static final String PENDING = "Pending";
    public static final String EXPIRED = "Expired";
    public static final String EXPIRY_DATE = "Expiry Date: ";
    public static final String KEYWORD = "Keyword";
    public static final String ASSIGNED_TO = "Assigned To: ";
    public static final String COMMENTS = "Comments: ";
    public static final String ADDITIONAL_NOTES = "Additional Notes";
    public static final String CPT_LABEL = "CPTs: ";
    public static final String PRES_LABEL = "Prescription: ";
    /**
     * FAX_COLON further down holds the same "Fax: " text.
     */
    public static final String FAX = "Fax: ";
    public static final String INFO = "Info!";
    public static final String UPLOAD_IMAGE = "Upload Image";
    public static final String ADD_DOCUMENT = "Add Document";
    public static final String ATTACH = "Attach";
    /**
     * Heading form without a colon; CREATED_BY_L further down is the prefix form for putting a
     * name after it.
     */
    public static final String CREATED_BY = "Created By";
    public static final String MEDICATION_COMPLIANCE = "Medication Compliance";
    public static final String TRACKER_COMPLIANCE = "Tracker Compliance";
    public static final String SORT_BY = "Sort By";
    public static final String PROCEED = "Proceed";
    public static final String ASSIGN_TO = "Assign To";
    public static final String D_MESSAGE_TITLE = "Direct Messages";
    public static final String LAST_ENC = "Last Encounter Note";
    public static final String ATTACHMENT = "Attachment";
    public static final String ATTACHED_ENCOUNTER = "Attached Encounters";
    /**
     * Same text as TYPE above, so the two are interchangeable on screen.
     */
    public static final String TYPE_LBL = "Type: ";
    /**
     * Same text as FAX above.
     */
    public static final String FAX_COLON = "Fax: ";
    public static final String WORK_PHONE = "Work Phone: ";
    public static final String HOME_PHONE = "Home Phone: ";
    /**
     * Prefix form of CREATED_BY, ending in a colon and a space.
     */
    public static final String CREATED_BY_L = "Created By: ";
    public static final String CREATED_L = "Created: ";
    /**
     * Padded on both sides so it joins two values: start + TO + end gives "start to end".
     */
    public static final String TO = " to ";
    /**
     * DESCENDING and ASCENDING are lowercase sort-direction values with the same text as
     * AppParam.DESC and AppParam.ASC, not title-case display text.
     */
    public static final String DESCENDING = "desc";
    public static final String ASCENDING = "asc";
    /**
     * Lowercase snake_case keys in the same style as the direction values above, rather than
     * display labels.
     */
    public static final String LAST_CREATED = "last_created";
    public static final String LAST_UPDATE = "last_updated";
    public static final String LOG_TEXT = "Log";
    public static final String LOG_TIME = "Log Time";
    public static final String MISCELLANEOUS = "Miscellaneous";
    public static final String CARE_PLAN = "Care Plan";
    public static final String HOURS_24_COLON = "24 Hours: ";
    public static final String PRIMARY_DIAGNOSIS_COLON = "Primary Diagnosis: ";
    public static final String PRIMARY_DIAGNOSIS_DESC_COLON = "Primary Diagnosis Description: ";
    /**
     * Built from HospiceUtil.DISCHARGE_FROM with ": " appended, so it matches the colon-prefix
     * style of the labels around it. Because it is computed from another class's field, its value
     * is set during class initialization rather than written literally here.
     */
    public static final String DISCHARGE_FROM = HospiceUtil.DISCHARGE_FROM + ": ";
    /**
     * Built the same way from HospiceUtil.DISCHARGE_TO.
     */
    public static final String DISCHARGE_TO = HospiceUtil.DISCHARGE_TO + ": ";
    public static final String ADMISSION_TYPE = "Admission Type: ";
    public static final String ADMISSION_LOC_TYPE = "Patient Type: ";
    public static final String NCPDP_COLON = "NCPDP: ";
    public static final String NDCID_COLON = "NDCID: ";
    public static final String DEA_COLON = "DEA: ";
    public static final String SOURCE_NDCID_COLON = "Source NDCID: ";
    public static final String MASTER_RCOPIA_ID_COLON = "Master Rcopia Id: ";
    public static final String SOURCE_COLON = "Source: ";
    public static final String DATA_SOURCE_COLON = "Data Source: ";
    public static final String TAX_TYPE_COLON = "Tax Type: ";
    public static final String NPI_COLON = "NPI: ";
    public static final String EIN_COLON = "EIN: ";
    public static final String RELATION_TO_CARD_HOLDER_COLON = "Relationship to Card Holder: ";
    public static final String RELATIONSHIP = "Relationship: ";
    public static final String RELATION = "Relation";
    public static final String USER_NAME_COLON = "User Name: ";
    public static final String EPCS_STATUS_COLON = "Epcs Status: ";
    public static final String RCOPIA_ID_COLON = "Rcopia Id: ";
    public static final String LEVEL_3_COLON = "Level 3: ";
    public static final String LICENSE_NUMBER_COLON = "License Number: ";
    public static final String LICENSE_STATE_COLON = "License State: ";
    public static final String LICENSE_EXP_DATE_COLON = "License Expiry Date: ";
    public static final String MAIL_ORDER_COLON = "Mail Order: ";
    public static final String PARITY_COLON = "Parity: ";
    public static final String REQUIRE_ELIGIBILITY_COLON = "Require Eligibility: ";
    public static final String E_SUPERBILLS_STATUS = "eSuperbills Status";
    public static final String SERVICES = "Services: ";
    public static final String RESPONSIBLE_PARTY = "Responsible Party";
    public static final String EMPTY_INSURE_MSG = "Patient Insurance not exist";
    public static final String ALWAYS = "Always";
    public static final String CCM = "CCM";
    public static final String CARE_TEAM = "Care Team";
    public static final String AWV = "AWV";
    public static final String APPT_DATE = "Appointment Date: ";
    public static final String ENCOUNTER_DATE = "Encounter Date: ";
    public static final String ENCOUNTER_TYPE = "Encounter Type: ";
    public static final String VISIT_NOTES = "Visit Notes";
    public static final String BILLING_TYPE = "Billing Type";
    public static final String PROVIDERS = "Providers";
    public static final String SEARCH_PRO = "Search Provider";
    public static final String SPECIALITY = "Speciality";
    public static final String SPECIALITIES = "Specialities";
    public static final String NO_PROVIDER_MSG = "Providers are not available";
    /**
     * AVAILABLE and AVAILABLE_TILL are prefixes that expect a value to follow the colon and space.
     */
    public static final String AVAILABLE = "Available: ";
    public static final String AVAILABLE_TILL = "Available till: ";
    public static final String CARE_GIVERS = "Care Givers";
    public static final String ADDRESS = "Address";
    public static final String ADDRESS_2 = "Address 2";
    public static final String CITY = "City";
    public static final String STATE = "State";
    public static final String UNKNOWN = "Unknown";
    public static final String LETTER = "Letter";
    public static final String NEXT_APPOINTMENT = "Next Appointment";
    public static final String NEXT_VISIT = "Next Visit";
    public static final String CURRENT_APPOINTMENTS = "Current Appointments";
    public static final String PRODUCTS = "Products: ";
    public static final String TELE_MED = "GarvaVo";
    public static final String TELE_MED_TITLE = "Telemedicine Pool";
    public static final String EFFECTIVITY = "Effectivity: ";
    public static final String EFFECTIVE_START = "Effective Start: ";
    public static final String EFFECTIVE_END = "Effective End: ";
    public static final String REFILLS_COLON = "Refills: ";
    public static final String REMAINING_REFILLS_COLON = "Remaining Refills: ";
    public static final String DAYS_SUPPLY_COLON = "Days Supply: ";
    public static final String RX_NORM_COLON = "RxNorm: ";
    public static final String SUBSTITUTION_COLON = "Substitution: ";
    public static final String DOSE_COLON = "Dose: ";
    public static final String NAME_COLON = "Name: ";
    public static final String TITLE = "Title";
    public static final String CATEGORY = "Category: ";
    public static final String GROUPS = "Groups";
    public static final String MEMBERS = "Members";
    public static final String DELETED = "Deleted";
    /**
     * Prefix form of DELETED for showing a value after it; the bare form above serves as a plain
     * status word.
     */
    public static final String DELETED_COLON = "Deleted: ";
    public static final String INACTIVE = "Inactive";
    public static final String ACTIVE = "Active";
    public static final String INACTIVE_REASON = "Inactive Reason: ";
    public static final String CHRONIC = "Chronic";
    public static final String oak_MED_EMPTY_MSG = "There are no scheduled appointments";
    public static final String NO_PREVIEW = "No preview available";
    public static final String NO_UPCOMING_MSG = "Upcoming appointments are not available";
    /**
     * Validation text for a date range whose end does not come after its start.
     */
    public static final String TWO_DATE_MSG = "To date must be greater than From date";
    /**
     * The leading " - " lets it be appended to another label, so a field name + TO_DATE reads
     * "name - To Date".
     */
    public static final String TO_DATE = " - To Date";
    public static final String CREATE_APPOINT = "Create Appointment";
    public static final String APPOINTMENT_DETAILS = "Appointment Details";
    public static final String CREATE_APPOINTMENT_TASK = "Create Appointment Task";
    /**
     * Starts with a space for appending to a field name: "Name" + IS_REQUIRED gives "Name is
     * Required."
     */
    public static final String IS_REQUIRED = " is Required.";
    public static final String NOTES = "Notes";
    /**
     * NOTES, NOTES_TYPE and NOTES_L cover three forms: a bare heading, a note-type prefix and a
     * notes prefix, the last two ending in a colon and a space.
     */
    public static final String NOTES_TYPE = "Note Type: ";
    public static final String NOTES_L = "Notes: ";
    public static final String SCHEDULER = "Scheduler";
    public static final String PROBLEMS = "Problems";
    /**
     * The order of these constants has no effect on their values, so new labels can be added
     * anywhere in the class.
     */
    public static final String ORG = "Organization: ";
}
