/*
 * Gathers the app's user-facing text, such as field labels, button captions, dialog prompts and
 * validation errors, together with lowercase keys, slugs and colour strings, as public static
 * fields that callers read directly from one class. Most entries are static final String literals,
 * which Java treats as compile-time constants and copies into every class that reads them, so a
 * change here only reaches callers that are recompiled with it. A smaller set is non-final, typed
 * Object, or derived from other fields; the non-final and Object ones are read through the field
 * at run time instead. Several strings are %s format templates, or prefixes and suffixes whose
 * leading or trailing spaces and colons are part of how other code joins them. There are no
 * methods, and the only ordering the code relies on is the textual order of static initialisers
 * for the derived fields near the end.
 */
package util.utilities;

/**
 * No constructor is declared, so Java supplies a public no-argument one, but an instance carries
 * no state because every member is static. Callers use the AppHint.NAME form without creating an
 * object. Entries are grouped loosely at first and then run mostly alphabetically from AB_INDUCED
 * onwards, and several values appear under more than one name. Search by the text before adding a
 * new field, so a second constant with the same value is not created by accident.
 */
public class AppHint {


    /**
     * The embedded \n splits the message into two lines wherever the displaying widget honours
     * line breaks. Because this is a compile-time constant, its value is copied into each class
     * that references it at compile time, so editing the text needs those classes rebuilt as well
     * as this one.
     */
    public static final String NO_TRACKER_MSG = "No tracker found.\nPress plus(+) button to add new tracker.";
    public static final String ADMISSION_DATE = "Admission Date";
    public static final String DISCHARGE_DATE = "Discharge Date";
    public static final String BILL_PENDING = "Bill Pending";
    public static final String BILL_GENERATED = "Bill Generated";
    /**
     * This is the upper-case abbreviation on its own. CCM, further down, and the combined
     * CCM_RPM_TYPE_TRACKER_KEY are separate literals, not built from this field, so changing the
     * text here leaves both of them as they are.
     */
    public static final String RPM = "RPM";

    public static final String UNITS = "Units";

    /**
     * This is the combined revoke prompt for a patient enrolled in both programs. RPM_REVOKE_MSG
     * and CCM_REVOKE_MSG below repeat the same sentence shape for one program each, so wording
     * changes usually need to go to all three. The \n puts the closing question on its own line.
     */
    public static final String CCM_RPM_REVOKE_MSG = "Patient is enrolled in Chronic Care Management & Remote Patient Monitoring. Marking this problem as inactive will revoke CCM/RPM services.\nDo you wish to continue ?";

    /**
     * This message and TRACKER_EFFECTING_RPM_TRACKER_MSG differ only in the program they name and
     * its abbreviation. They are independent literals, so editing one leaves the other untouched,
     * and a caller choosing between them decides which text the user sees.
     */
    public static final String TRACKER_EFFECTING_CCM_TRACKER_MSG = "This tracker has already been setup under Chronic Care Management. Any changes made to it's Frequency or Threshold will reflect in CCM as well.";

    public static final String TRACKER_EFFECTING_RPM_TRACKER_MSG = "This tracker has already been setup under Remote Physiological Monitoring. Any changes made to it's Frequency or Threshold will reflect in RPM as well.";

    /**
     * The text describes a tracker already set up in CCM whose changes reach CCM once RPM is
     * activated. This differs in meaning from the two messages above, not just in wording, so it
     * cannot stand in for either of them.
     */
    public static final String TRACKER_EFFECTING_RPM_TRACKER_MSG_ENROLLMENT = "This tracker has already been setup in CCM. Any change made to its frequency or threshold will reflect in CCM once RPM is activated.";

    /**
     * The text contains no number of days. The \n separates the statement about eligibility from
     * the yes/no question about disabling without a bill.
     */
    public static final String RPM_16_DAYS_MSG = "Patient is elligible to be billed for RPM services.\nAre you sure you want to disable RPM without generating bill?";

    /**
     * DEL_RPM_TYPE_TRACKER, DEL_CCM_TYPE_TRACKER and DEL_CCM_RPM_TYPE_TRACKER differ only in the
     * program names inside the sentence. DEL_GENERAL_TRACKER is the shorter prompt that names no
     * program. Keep the four consistent when rewording any one of them.
     */
    public static final String DEL_RPM_TYPE_TRACKER = "Disabling this tracker will remove its association from RPM. Are you sure you want to continue?";

    public static final String DEL_CCM_TYPE_TRACKER = "Disabling this tracker will remove its association from CCM. Are you sure you want to continue?";

    public static final String DEL_CCM_RPM_TYPE_TRACKER = "Disabling this tracker will remove its association from CCM & RPM. Are you sure you want to continue?";

    /**
     * The exact value is "RPM, CCM", with RPM first and a comma plus one space between them.
     * String.equals is sensitive to order and spacing, so "CCM, RPM" or "RPM,CCM" would not match.
     * This is its own literal, not RPM + ", " + CCM, so changing either short label does not
     * update it.
     */
    public static final String CCM_RPM_TYPE_TRACKER_KEY = "RPM, CCM";
    public static final String CCM = "CCM";
    public static final String DEL_GENERAL_TRACKER = "Are you sure want to disable this tracker?";

    public static final String GIVEN_BY = "Given By";

    public static final String RESUTLS = "Results";

    public static final String RPM_REVOKE_MSG = "Patient is enrolled in Remote Patient Monitoring. Marking this problem as inactive will revoke RPM services.\nDo you wish to continue ?";

    public static final String CCM_REVOKE_MSG = "Patient is enrolled in Chronic Care Management. Marking this problem as inactive will revoke CCM services.\nDo you wish to continue ?";

    public static final String ASSESSMENT_ADD_PLAN = "Assessment And Plan";
    public static final String REPEAT_EVERY = "Repeat Every";
    /**
     * These are lower-case unit abbreviations, as are KG, CM, FT and INCHES further down. None
     * carries a leading space, so code that places one after a number supplies its own separator;
     * for example, 120 + " " + LBS gives "120 lbs".
     */
    public static final String LBS = "lbs";
    public static final String OZ = "oz";
    public static final String ADDRESS_1 = "Address 1";

    public static final String DELIVERY_DATE = "Delivery Date";

    public static final String CONCEPTION_DATE = "Conception Date";

    /**
     * The spaces on both sides let the word sit between two other pieces without extra separators:
     * "5" + DAYS + "left" yields "5 Days left". Trimming the value, or dropping either space,
     * changes every sentence built this way. WEEKS further down follows the same pattern.
     */
    public static final String DAYS = " Days ";
    public static final String MENU_OPTIONS = "Menu Options";

    public static final String PLEASE_SELECT = "Please select";
    public static final String MALE = "Male";
    public static final String FEMALE = "Female";
    public static final String BY = "By";
    public static final String MIN = "Min";
    public static final String MAX = "Max";

    /**
     * These upper-case letters read as input hints. If they were ever passed to SimpleDateFormat
     * or DateTimeFormatter as a pattern, "DD" would mean day of year and "YYYY" week-based year,
     * so they suit display only, not parsing or formatting.
     */
    public static final String MM = "MM";
    public static final String DD = "DD";
    public static final String YYYY = "YYYY";
    public static final String TODAY = "Today";
    public static final String TOMORROW = "Tomorrow";
    public static final String CREATE_ENCOUNTER = "Create Encounter";

    public static final String MOST_RECENT = "Most Recent";

    public static final String DASHBOARD = "Dashboard";
    public static final String CHANGE_PHARMACY = "Change Pharmacy";


    public static final String CREATED_BY = "Created By";
    public static final String CREATED_AT = "Created At";
    public static final String DATE_FROM = "Date From";
    public static final String DATE_TO = "Date To";
    public static final String KEYWORD = "Keyword";
    public static final String CONTEXT = "Context";
    public static final String ASSESSMENT_RECORDED_ON = "Recorded on";
    public static final String ASSESSMENT_UNSIGN = "Are you sure you want to unsign this Clinical assessment?";
    public static final String ADD_IMMUNITY = "Add Immunity";
    public static final String ADD_DIAGNOSIS = "Add Diagnosis";
    public static final String STATION = "Station";
    public static final String WORK = "Work";
    public static final String SELECT_ALL = "Select All";
    public static final String DESELECT_ALL = "Deselect All";
    public static final String UN_LINK_ALL = "Unlink All";

    public static final String REPLY = "Reply";

    /**
     * Unlike the title-case labels around it, this phrase is all lowercase. Any String.equals
     * comparison against it is case-sensitive, so "Contact and discussion" would not match.
     */
    public static final String CONTACT_AND_DISCUSSION = "contact and discussion";
    public static final String GOAL_ACHIEVEMENT = "Goal Achievement";

    public static final String HEIGHT = "Height";

    public static final String WEIGHT = "Weight";
    public static final String PEAK_FLOW = "Peak Flow";
    public static final String SETUP_EQUIPMENT = "Set Up of Equipments and Education about its Use";
    /**
     * Lower snake_case values such as these, ASSUME_CARE and DIAGNOSTIC_TESTING read as
     * identifiers rather than display text. Their underscores and case are significant to any
     * String.equals or map lookup that uses them, so they must not be reworded the way a caption
     * could be.
     */
    public static final String EVALUATE_TREAT = "evaluate_treat";
    public static final String FOLLOW_UP_TREAT = "follow_up_treat";
    public static final String SNOMED = "SNOMED";
    public static final String FOLLOW_UP = "Follow Up";
    public static final String FOLLOW_UP_WITH_REFERRING_PROVIDER = "Follow up with Referring Provider";
    public static final String EVALUATION_HIST_AND_FORECAST_TITLE = "Evaluated Immunization History and Immunization Forecast";
    public static final String IMMUNIZATION_SCHEDULE_USED = "Immunization Schedule Used:";
    public static final String DATE_ADMINISTERED = "Date Administered:";
    public static final String VALID_DOSE = "Valid Dose:";
    public static final String EARLIEST_DATE_TO_GIVE = "Earliest Date To Give:";
    public static final String DUE_DATE = "Due Date:";

    public static final String OVERALL_COMMENTS = "Overall Comments";

    public static final String VACCINE_DOCUMENT = "Vaccine Document";

    public static final String NO_EVAL_AND_FORECAST_INFO_FOUND = "No Evaluated History and Forecast information found.";
    /**
     * The slash with a space on each side is part of the caption itself. MSG_EMERGENCY_ACCESS
     * further down also speaks of breaking the glass, so the two texts read together when either
     * is reworded.
     */
    public static final String BREAK_GLASS = "Break the glass / Get emergency access";

    public static final String FINAL_EDD = "Final EDD";
    public static final String INITIAL_EDD = "Initial EDD";
    public static final String GA_WEEKS = "GA Weeks";
    /**
     * This holds only the three-letter abbreviation, the same text as LMP_STR. The field named LMP
     * further down holds the long form "Date of Last Menstrual Period". Choose by value rather
     * than by field name.
     */
    public static final String LMP_ = "LMP";
    /**
     * The 0-10 range exists here only as text. Nothing in this class checks a score against it, so
     * a change to the accepted range elsewhere needs this caption edited by hand.
     */
    public static final String PAIN_SCALE = "Pain Scale (0-10)";

    public static final String VACCINE_ADMINISTERED = "Vaccine Administered:";
    public static final String VACCINE_GROUP = "Vaccine Group:";
    public static final String COMPLETED_MINS = "Completed Mins";
    public static final String ACTION = "Action";
    public static final String ASSESSMENT = "Assessment";
    public static final String MOVE_TO = "Move to";
    /**
     * The value is lowercase, like ALL, ACTIVE and INACTIVE. Equality checks against these are
     * case-sensitive, so "Default" would not match.
     */
    public static final String DEFAULT = "default";
    public static final String AMOUNT = "Amount";

    public static final String KG = "kg";
    public static final String FHTW_FETOSCOPE = "FHTW/Fetoscope";

    public static final String PATTERN = "Pattern";
    public static final String BREASTFEEDING_DURATION = "Breastfeeding Duration";

    public static final String TEST_RESULTS = "Test Results";

    public static final String PAST_MEDICAL = "Past Medical";
    public static final String FAMILY = "Family";
    public static final String SOCIAL_HISTORY = "Social History";

    public static final String INTERNAL_NOTES = "Internal Notes";

    public static final String CODE = "Code";
    public static final String LOW = "Low";

    public static final String DESCRIPTION = "Description";
    public static final String RECOMMENDED_TESTS = "Recommended Tests";
    public static final String YES = "Yes";
    public static final String NO = "No";

    public static final String DIASTOLIC = "Diastolic";

    public static final String TOOTH_NUMBER = "Tooth Number";
    public static final String TOOTH_STATUS = "Tooth Status";
    public static final String PRIMARY = "Primary";
    public static final String ASSESSMENT_SIGNED_BY = "Signed By";
    public static final String ASSESSMENT_SIGN = "Are you sure you want to sign this Clinical assessment?";
    /**
     * The two device prompts mirror each other. One offers to add a non-implantable UDI as a
     * general device, the other asks whether to keep an implantable UDI as implantable, and both
     * expect a yes or no answer. Rewording one usually means rewording the other to match.
     */
    public static final String IMPLANTABLE_TO_GEN_DEVICE = "Entered UDI does not belong to an Implantable Device.Click Yes to add it as a General Device?";
    public static final String GEN_TO_IMPLANTABLE_DEVICE = "Entered UDI belong to an Implantable Device.Do you wish to continue adding it as an Implantable Device?";


    public static final String CHRONICITY_LEVEL = "Chronicity Level";

    public static final String ENROLLED = "Enrolled";
    public static final String NOT_ENROLLED = "Not Enrolled";
    public static final String NOT_STARTED = "Not Started";

    public static final String NO_REQUESTS = "No Patients Requests found.";

    public static final String COUNTRY = "Country";
    public static final String EFFECTIVE_END = "Effective End";
    public static final String EFFECTIVE_START = "Effective Start";
    public static final String EFFECTIVE_FROM = "Effective From";
    public static final String EFFECTIVE_TO = "Effective To";
    public static final String CARE_GIVER = "Care Giver";
    public static final String CARETEAM_ROLE = "CareTeam Role";
    public static final String APPROVE_CARE_GIVER = "Approve Care Giver";
    public static final String REMOVE_CARE_GIVER = "Remove Care Giver";
    public static final String EXT = "Ext";
    /**
     * This has the same text as ACTIVE_KEY. Java interns equal string literals, so the two fields
     * even refer to the same String object; comparisons should still use equals. Changing one
     * without the other makes them diverge.
     */
    public static final String ACTIVE = "active";
    public static final String INACTIVE = "inactive";
    public static final String CARE_PLAN = "Care Plan";
    public static final String CARE_TEAM = "Care Team";
    public static final String RPM_ENROLLMENT = "RPM Enrollment";
    public static final String CCM_ENROLLMENT = "CCM Enrollment";
    public static final String eCONSENT = "eConsent";
    public static final String INSURANCES = "Insurances";
    public static final String CONSULT = "consult";
    public static final String LINK = "Link";
    /**
     * The trailing colon and space let a value follow directly: UDI + "X1" gives "UDI: X1". DI,
     * NAME_COLON, STATE_COLON and DOB_COLON work the same way, so dropping the space would run the
     * value into the label.
     */
    public static final String UDI = "UDI: ";
    public static final String CONTRAINDICATION_PRECAUTION = "Contraindication/Precaution";
    /**
     * The value is lowercase "all". The display captions ALL_LOCATION, ALL_ROOMS and ALL_PROVIDER
     * are title case and plural, so this value cannot stand in for them, and the reverse fails
     * too.
     */
    public static final String ALL = "all";
    public static final String AGE_YEAR = "Age (years)";
    public static final String AGE_MONTHS = "Age (months)";
    /**
     * The INVALID_ messages from here on are complete sentences with no %s slot, so they need no
     * String.format call before display. Some end with a full stop and some do not.
     */
    public static final String INVALID_PERIOD = "Please Select Period";
    public static final String INVALID_EFFECTIVE_DATE = "Please select an Effective Date";
    public static final String INVALID_EXPIRY_DATE = "Effective Date should be smaller than Expiry Date";
    public static final String INVALID_EFFECTIVE_FROM_TO_DATE = "Effective from date should not be greater than Effective to";
    public static final String INVALID_RELATIONSHIP = "Please select a valid Relationship";
    public static final String INVALID_SUB_ADD = "Please enter a valid Address";
    public static final String INVALID_SUB_CITY = "Please enter City";
    public static final String INVALID_SUB_STATE = "Please select a valid State";
    public static final String INVALID_SUB_ZIP = "Please enter a valid Zip/Postal code";
    public static final String INVALID_SUB_PHONE = "At least 1 phone number is required Home/Work/Mobile";
    public static final String INVALID_GENDER = "Please select Gender";
    public static final String INVALID_DOB = "Please enter DOB";
    public static final String INVALID_CONTACT_NUM = "Atleast 1 phone number is required Home/Work/Mobile";
    public static final String INVALID_PH_NUM_ATLEAST_ONE = "Please enter at least one phone number";
    public static final String INVALID_PH_NUM = "Please enter valid phone number";
    public static final String INVALID_FAX_NUM = "Please enter valid fax number";
    /**
     * The text asks the user to enter a recipient and says nothing about the format of an email
     * address.
     */
    public static final String INVALID_EMAIL = "Please enter a recipient";
    public static final String INVALID_ADDRESS = "Please enter Address";
    public static final String INVALID_STATE = "Please select a State";
    /**
     * The allowed lengths of 5 or 9 digits live only in this text. This class validates nothing,
     * so any rule that checks a ZIP code must be kept in step with the wording by hand.
     */
    public static final String INVALID_ZIP = "Please enter Zip Code of 5 or 9 digits";
    public static final String INVALID_SSN = "Please enter valid SSN";
    /**
     * The value is split over two source lines, but it is still a single literal with no line
     * break in it.
     */
    public static final String INVALID_PAYMENT_METHOD =
            "Please select Payment Method.";
    public static final String INVALID_DEF_LOC = "Please select a valid Default Location";
    public static final String INVALID_LOC = "Please select a valid Location";
    public static final String INVALID_TAXT_TYPE = "Please enter valid Tax Type";
    public static final String INVALID_EIN = "Please enter valid EIN";
    public static final String INVALID_SIGN_DATE = "Please select a valid Sign on File Date";
    public static final String ENSURE_TXTS_VISIBLE = "Ensure all texts are visible.";
    public static final String BABY = "Baby";
    public static final String NEW = "New";
    public static final String LIVING = "Living";
    public static final String ORG = "Org";
    public static final String INVALID_PRIORITY = "Please select a valid Priority";
    public static final String INVALID_TYPE = "Please select a valid Type";
    /**
     * Unlike the INVALID_ messages around it, this is a yes/no question rather than an error
     * statement. It therefore reads as a confirmation prompt, not as a message that stops the
     * user.
     */
    public static final String INVALID_MSG_BODY = "Do you want to send a blank eMessage?";
    public static final String THANKS = "Thanks";
    public static final String SUFFIX = "Suffix";
    public static final String PREFIX = "Prefix";
    public static final String UNKNOWN = "Unknown";
    /**
     * The value is "eSuperBill", the same text as E_SUPER_BILL further down, even though the field
     * name suggests a label for creating something. Go by the value when choosing which constant
     * to use.
     */
    public static final String CREATE_LABEL = "eSuperBill";
    public static final String NICKNAME = "Nickname";
    public static final String MIDDLE_NAME = "Middle Name";
    /**
     * This is the same text as LANGUAGE further down. Either field yields an equal, interned
     * string.
     */
    public static final String PREFERRED_LANG = "Preferred Language";
    public static final String GHB = "GHB";
    public static final String NADEAN = "NADEAN";
    public static final String PHONE_MOB = "Phone Mobile";
    public static final String PHONE_HOME = "Phone Home";
    public static final String WORK_PHONE = "Work Phone";
    public static final String E_MAIL = "Email";
    public static final String ZIP = "Zip";
    public static final String STATEMENT_RECIPIENT = "Statement Recipient";
    public static final String AGE = "Age";
    public static final String ACCESS_CHANGE = "Access Change";
    public static final String CHOOSE_DOC_SOURCE = "Choose Document Source";
    public static final String DOCUMENT = "Document";
    public static final String HEALTH_SUMMARY = "Health Summary";
    public static final String VIEW_CARE_PLAN = "View CarePlan";
    public static final String EMESSAGE = "eMessage";
    public static final String AMENDMENT_REQUEST = "Amendment Request!";
    public static final String MSG_AMENDMENT_REQUEST = "The Patient has requested for demographics update. Do you want to proceed to amendment request details.";
    /**
     * The mixed case and trailing plus sign are part of the value, so equality checks need them
     * exactly as written.
     */
    public static final String HCG = "hCG+";
    public static final String ACCEPT = "Accept";
    public static final String APPROVE = "Approve";
    public static final String PENDING_APPROVAL = "Pending Approval";
    public static final String ADD_PLAN_ADD = "Add Plan Address";
    public static final String SEARCH = "Search";
    public static final String ADD = "Add";
    public static final String REVIEW_APPROVE = "Review & Approve";
    public static final String APPROVE_PRINT = "Approve & Print";
    public static final String APPROVE_SEND = "Approve & Send";
    public static final String REVIEW_RPM_TRACKER = "Review RPM Data";
    public static final String FOLLOW_UP_NOTES = "Follow up Notes";

    public static final String COMPLETION_STATUS = "Completion Status:";
    public static final String ASSESSMENT_DUPLICATE_MSG = "Duplicate assessment cannot be recorded";
    public static final String CARE_PLAN_REVIEW = "Care Plan Review";
    public static final String FINISH_SIGN = "Finish and eSign";
    public static final String DATE_AND_TIME = "Date & Time";
    public static final String NOTE_SEC_ERROR_MSG = "Please select at least one section to continue";
    public static final String NOTE_SECTIONS = "Note Sections";
    public static final String PROVIDER = "Provider";
    public static final String QUALITY = "Quality";
    public static final String PERSONAL = "Personal";
    public static final String PROFESSIONAL = "Professional";
    public static final String UTERINE_ANOMALY = "Uterine Anomaly";
    public static final String POST_EXAM = "post exam";
    public static final String ADD_MORE_PF = "Add More Peak Flow";
    public static final String ADD_MORE_INH_CONC = "Add More Inhaled Concentration";
    public static final String PHARMACY_NOTES = "Pharmacy Notes";
    public static final String ADD_PHARMACY = "Add Pharmacy";
    public static final String REFUSED_DATE = "Refused Date";
    public static final String MARK_INACTIVE = "Mark Inactive";
    public static final String MARK_AS_ERRONEOUS = "Mark as Erroneous";
    public static final String MARK_ACTIVE = "Mark Active";
    public static final String HRT_COMMENTS = "HRT Comments";
    public static final String NO_THANKS = "No Thanks";
    public static final String NEW_USER = "New User";
    public static final String EXISTING_USER = "Existing User";
    /**
     * The value is lowercase "self", which reads as a value to compare against rather than a
     * caption. Comparisons against it are case-sensitive.
     */
    public static final String SELF = "self";
    public static final String ADD_PLAN_CONFIRM = "Are you sure you want to add this Plan Address?";
    public static final String SENT = "Sent";
    /**
     * The value uses the spelling "Cancelled" with two l's, so any status string compared to it
     * with equals must use that spelling too.
     */
    public static final String CANCELED = "Cancelled";
    /**
     * The value is lowercase "overridden". OVERRIDE further down holds "Overridden": the two are
     * equal under equalsIgnoreCase but not under equals.
     */
    public static final String OVERRIDDEN = "overridden";
    public static final String PENDING = "Pending";
    public static final String RESCHEDULED = "rescheduled";
    /**
     * There is no space before the #, and GROUP_NO further down follows the same style. Appending
     * a number gives a label such as "Req#12".
     */
    public static final String REQ_NUM = "Req#";
    public static final String FLAG = "Flag";
    public static final String UPDATE = "Update";
    public static final String UPDATED = "Updated";
    public static final String ACTIVITY_LEVEL = "Activity Level";
    public static final String SEXUAL_ORIENT = "Sexual Orientation";
    public static final String GENDER_ID = "Gender Identity";
    public static final String UNSPECIFIED_SEVERITY = "Unspecified Severity";
    public static final String MILD_INTERMITTENT = "Mild Intermittent";
    public static final String MILD_PERSISTANCY = "Mild Persistent";
    public static final String MODE_PERSISTANCY = "Moderate Persistent";
    public static final String SEVERE_PERSISTANCY = "Severe Persistent";
    public static final String MEDICAL_HISTORY = "Medical History";
    public static final String HOSPITALIZATION_HISTORY = "Hospitalization History";
    public static final String SURGICAL_HISTORY = "Surgical History";
    public static final String ADDICTIONS = "Addictions";
    public static final String DRUGS = "Drugs";
    public static final String OTHER = "Other";
    public static final String BASIC_SEARCH = "Basic Search";
    public static final String ADVANCE_SEARCH = "Advance Search";
    public static final String HIST_OF_HPV = "History of HPV";
    public static final String HIST_BREAST_ISSUES = "History of Breast Issues";
    public static final String MRN = "MRN";
    public static final String REGARDS = "Regards,";
    public static final String E_SIGN = "eSign";
    public static final String MSG_ACCEPT_REQUEST = "Are you sure you want to accept Amendment Request ?";
    public static final String REJECT = "Reject";
    public static final String REJECTED = "Rejected";
    public static final String NOTIFY = "Notify";
    public static final String REJECTED_DATE = "Rejected On";
    public static final String EMPLOYER = "Employer";
    public static final String POSITION = "Position";
    public static final String ACCEPTED_DATE = "Accepted On";
    public static final String REJECT_REASON = "Reject Reason";
    /**
     * The trailing asterisk is part of the value and appears wherever the text is shown.
     */
    public static final String MSG_REJECTION_REASON ="Please mention the reason of rejection*";
    public static final String ACCEPTED = "Accepted";
    /**
     * This differs from NO_REC_FOUND further down only by the trailing full stop, so the two are
     * not equal strings.
     */
    public static final String EMPTY_MSG = "No record found.";
    public static final String MODIFY = "Modify";
    public static final String EXTRACTED_BY_VOICE_NOTE = "Extracted From Voice Notes";
    /**
     * These four grade prefixes are spaced differently. IMAGE_HAS_GLARE + 3 gives "Image has
     * glare. Glare Grade : 3", but IMG_NO_GLARE + 3 gives "Image doesn't have glare. Glare Grade
     * :3", because only the first ends with a space after the colon.
     */
    public static final String IMAGE_HAS_GLARE = "Image has glare. Glare Grade : ";
    public static final String IMG_NO_GLARE = "Image doesn't have glare. Glare Grade :";
    public static final String IMG_SHARP = "It is a sharp image. Sharpness Grade :";
    public static final String IMG_BLURRY = "It is a blurry image. Sharpness Grade :";
    public static final String ACTIVATE_RPM = "Activate RPM";
    public static final String REVIEW_REMARKS = "Review Remarks";

    public static final String TYPE_ERROR = "Type is required.";
    public static final String POLICY_NUMBER = "Policy Number";
    public static final String REPLY_TO_FAX = "Reply To Fax";
    public static final String FROM = "From";
    public static final String AUTH_NO = "Auth No";
    public static final String PAT_POLICY_NUM = "Patient Policy No";

    public static final String FETAL_MOV = "Fetal Movement";
    public static final String BREASTFEEDING = "Breastfeeding";

    public static final String COURSE = "Course";
    public static final String LAB_REPORT = "Lab Report";

    public static final String TRASH = "Trash";
    public static final String ZIP_CODE = "Zip Code";
    /**
     * The trailing colon and space make this a prefix, so a value appended to it reads naturally,
     * as in "Number: 5".
     */
    public static final String NUMBER_COLON = "Number: ";
    public static final String QR_CODE = "QR Code";
    public static final String IMPORT = "Import";
    public static final String DELETE_PRENATAL_EXAM = "Are you sure you want to delete this Prenatal Exam?";

    public static final String CREATE_USER = "Create User";
    public static final String USER = "User";
    public static final String UNABLE_TO_EDIT_RECORD = "Unable to edit record";
    public static final String VITAL = "Vital";


    public static final String DURATION = "Duration";
    /**
     * This is the same text as PREFERRED_LANG above, so the name does not tell the two apart.
     */
    public static final String LANGUAGE = "Preferred Language";
    public static final String SHOW_MORE = "Show More";
    public static final String SHOW_LESS = "Show Less";
    public static final String SOURCE = "Source";
    public static final String COUNT = "Count";
    public static final String SEVERITY = "Severity";
    /**
     * The value is "Onset". The field ONSET further down holds "OnSet": the two are equal under
     * equalsIgnoreCase but not under equals.
     */
    public static final String ONSET_REF = "Onset";
    public static final String INTERACTION_TYPE = "Interaction Type";
    public static final String DETAILS = "Details";
    public static final String DETAIL_DATE = "Details/Date";
    public static final String EDIT = "Edit";
    public static final String ADD_PATIENT_TYPE = "Add Patient Type";
    public static final String LOCATION = "Location";
    public static final String LOCATION_HINT = "select location";
    public static final String EDUCATION = "Education";
    public static final String SAVED_SUCCESSFULLY = "Saved successfully";
    public static final String CONSIDERATION = "Religious/Cultural Consideration";
    public static final String ASSOCIATED_PROBS = "Associated Problems";

    public static final String MSP_TYPE = "MSP Type";
    /**
     * These singular forms, such as "All Location", differ from ALL_LOCATION, ALL_ROOMS and
     * ALL_PROVIDER further down, which are plural. The two sets are not interchangeable for
     * display or comparison.
     */
    public static final String LOCATION_ALL = "All Location";
    public static final String ROOM_ALL = "All Room";
    public static final String PROVIDER_ALL = "All Provider";
    public static final String VERBAL = "verbal";
    public static final String EIN = "EIN";
    public static final String NETWORK_INDICATOR = "Network Indicator";
    public static final String NUMBER_OF_APPOINTMENTS = "Number Of Appointments";
    public static final String GROUP_NO = "Group#";
    public static final String NOTES = "Notes";
    public static final String STATUS = "Status";
    public static final String DATE = "Date";
    public static final String TIME = "Time";
    public static final String DEVICES = "Devices";
    public static final String STATE_COLON = "State: ";
    public static final String STATUS_CODE = "Status Code";
    public static final String ROOM = "Room";
    public static final String PROCEDURES = "Procedures";
    public static final String PROGRESS = "Progress";
    public static final String ASSIGNED_TO = "Assigned To";
    public static final String PATIENT_NAME = "Patient Name";
    public static final String APPT_CHECKED_IN = "Checked In";
    public static final String APPT_CHECKED_OUT = "Checked Out";
    public static final String APPT_F2F_SCHEDULED = "Appointment is scheduled for Face-to-Face Visit.";


    public static final String ORDER = "Order";
    public static final String RENDERING_PROVIDER = "Rendering Provider";
    public static final String REFERRING_PROVIDER = "Referring Provider";
    public static final String SPECIMEN_DATE = "Specimen Date";
    public static final String RECORDED_BY = "Recorded By";
    public static final String REASON = "Reason";
    public static final String EDIT_RECORD = "Edit Record";
    public static final String VIS_DOCUMENTATION = "VIS Documentation";
    public static final String CONSENT_UPDATE_REQUEST = "Consent Update Request";
    public static final String QUESTIONNAIRE = "Questionnaire";
    public static final String ENTER_NUMBER_OF_YEARS = "Enter number of years";
    public static final String SELECT = "Select";
    public static final String QUESTIONS = "Questions";
    public static final String ADD_NEW_EDUCATION = "Add New Education";
    public static final String LABS = "Labs";
    public static final String MEDICATIONS = "Medications";
    public static final String REQUEST_DETAILS = "Request Details";
    public static final String TITLE = "Title";
    public static final String CREATED_FROM = "Created From";
    public static final String CREATED_TO = "Created To";
    public static final String MARITAL_STATUS = "Marital Status";

    public static final String NEW_EDUCATION = "New Education";
    public static final String CHOOSE_ORDERING_PROVIDER = "Choose ordering provider";
    public static final String DELETE_CONSENT = "Are you sure you want to delete this consent?";
    public static final String SENT_BY = "Sent By";
    public static final String SENT_ON = "Sent On";
    public static final String RECEIVED_ON = "Received On";
    public static final String VISIT_HISTORY = "Visit History";
    public static final String ACK = "Acknowledge";
    public static final String DONE = "Done";
    public static final String IS_SUPPLIED = "Supplied";
    /**
     * The value reads "Expiration Date: " with a trailing colon and space, so it works as a
     * prefix. EXPIRY_DATE_NEW holds "Expiry Date" without a colon and suits a column or field
     * heading instead.
     */
    public static final String EXPIRY_DATE = "Expiration Date: ";
    public static final String VALUE = "Value";
    public static final String SIDE = "Side";
    public static final String RANGE = "Range";
    public static final String IS_SUPPLIED_ERROR = "Please select device supplied status.";
    public static final String UPDATE_GEN_DEVICE = "Do you want to update device?";
    public static final String DI = "DI: ";
    public static final String NAME = "Name";
    public static final String NAME_COLON = "Name: ";
    public static final String IMEI_HINT = "Enter or Scan IMEI";
    public static final String P = "P";

    public static final String MODIFIER = "Modifier";
    public static final String RECENT = "Recent";
    public static final String ORDER_DATE_N_TIME = "Order Date & Time";
    /**
     * These prefixes each end with a colon and a space, so a value can be appended directly, as in
     * LOCATION_LB + "Main" giving "Location: Main".
     */
    public static final String LOGGED_IN = "Logged in: ";
    public static final String NADEAN_COCLON = "NADEAN: ";
    public static final String LOCATION_LB = "Location: ";
    public static final String PROVIDER_LB = "Provider: ";
    public static final String ROOM_COLON = "Room: ";
    public static final String LOG_TIME = "Log Time";
    /**
     * Unlike the prefixes around it, this value ends with a colon and no space, so appended text
     * runs straight on after the colon.
     */
    public static final String PATIENT_NAME_COLON = "Pateint Name:";
    public static final String HEAD_CIRC_CHART = "Head Circumference Chart";
    public static final String BILLED_TIME = "Billed Time";
    public static final String UNIT = "Unit";
    public static final String GHB_COLON = "GHB: ";
    public static final String ASSESSMENT_ADD_CLINICAL = "Add Clinical Assessments";
    public static final String ASSESSMENT_UPDATE_CLINICAL = "Update Clinical Assessments";
    public static final String ASSESSMENT_DELETE = "Are you sure you want to delete this Clinical assessment?";
    public static final String ASSESSMENT_SIGN_SAVE = "Are you sure you want to sign and save Clinical assessment?";
    public static final String ASSESSMENT_SIGN_UPDATE = "Are you sure you want to sign and update Clinical assessment?";
    public static final String ASSESSMENT_SAVE = "Are you sure you want to save Clinical assessment?";
    public static final String ASSESSMENT_UPDATE = "Are you sure you want to update Clinical assessment?";
    public static final String ASSESSMENT_FILTER_CLINICAL = "Search Clinical Assessment";
    public static final String CANCEL = "Cancel";
    public static final String EXT_ID = "External ID";
    public static final String SEGMENT = "Segment";
    public static final String LINE_TWO = "Line 2";
    public static final String BIRTH_CONTROL_METHOD = "Birth Control Method";
    public static final String CHARGE_UNIT = "Charge/unit";
    public static final String GOAL_DATE = "Goal Date";

    public static final String MENSTRUAL = "Menstrual";

    public static final String OCCUPATION = "Occupation";
    public static final String PARTNER = "Partner";


    public static final String RECEIVED_RESULTS = "Received Results";
    public static final String APPOINT_TYPE = "Appointment type";







    public static final String TELEPHONE = "Telephone";

    /**
     * The limit of 100 appears only in this message. Whatever checks the sum has to use the same
     * figure for the text to stay true.
     */
    public static final String TOTAL_PERCENT = "Total percentage cannot exceed 100";
    public static final String TUTORIAL_TITLE = "Tutorial";
    public static final String USER_NAME = "User Name";
    public static final String VACCINE = "Vaccine";

    public static final String BILLING = "Billing";
    /**
     * Java allows $ in identifiers, so FEE_$ compiles as it stands. The value itself is plain
     * text, with the dollar sign shown in brackets.
     */
    public static final String FEE_$ = "Fee($)";
    public static final String EDIT_GENERAL_DEVICE = "Edit General Device";
    public static final String IMPLANTABLE_DEVICE = "Please Enter UDI No.";
    public static final String INVALID_UDI = "Please Enter Valid UDI No.";
    public static final String INVITE_VIA_EMAIL = "Invite via Email";
    public static final String DELIVERY_PROVIDER = "delivery provider";
    public static final String MEDICAL_RECORD = "Medical Record";
    public static final String BOOK_OB_APPT = "Book OB Appointment";
    public static final String ACTIVE_PROBLEMS = "Active Problems";
    public static final String INACTIVE_PROBLEMS = "Inactive Problems";
    public static final String MIN_RANGE = "Min Range";
    public static final String MAX_RANGE = "Max Range";
    public static final String PERIOD = "Period";
    public static final String CHECK_DATE = "Check Date";
    public static final String REASON_RESULT = "Result / Reason";
    public static final String DYSMENORRHEA = "Dysmenorrhea";
    public static final String INITIAL_EXAM = "Initial Exam";
    public static final String EDD = "EDD";
    public static final String USED_VISITS = "Used Visits";
    public static final String ALLOWED_VISITS = "Allowed Visits";
    public static final String VALID_ALLOWED_VISITS = "Please enter valid Allowed Visits";
    public static final String VISIT_TYPE = "Visit Type";
    /**
     * TXT_LINK_PATIENT has the same text as LINK_PATIENT, and TXT_REPLY the same as REPLY.
     * Changing one field of a pair leaves the other unchanged.
     */
    public static final String TXT_LINK_PATIENT = "Link Patient";
    public static final String TXT_SEND = "Send";
    public static final String VISIT_REASON = "Visit Reason";
    public static final String VISIT_REASON_HINT = "select visit reason";
    public static final String TXT_FORWARD = "Forward";
    public static final String TXT_REPLY = "Reply";
    public static final String ETHNICITY = "Ethnicity";


    public static final String RACE = "Race";
    public static final String TIME_LABEL = "select Time";
    public static final String SELECT_DATE = "Please date";

    public static final String BILL_CCM = "Bill CCM";
    public static final String BILL_RPM = "Bill RPM";
    public static final String CCM_ACTIVATED = "CCM Activated";
    public static final String GENERATE_BILL = "Generate Bill";
    public static final String REVIEWED_AT = "Reviewed At";
    /**
     * This holds "Care Plan Review", the same text as CARE_PLAN_REVIEW, despite its different
     * name.
     */
    public static final String REVIEW_CCM = "Care Plan Review";
    public static final String TIMELINE = "Timeline";
    public static final String MSG_ENTER_PHONE_NUMBER = "Please enter Phone Number";
    /**
     * SSL_ERROR_TITLE further down holds the matching title text, so the two read as a heading and
     * body pair.
     */
    public static final String SSL_ERROR_MSG = "Your SSL Certificate has expired or not valid/trusted.";
    public static final String PRETERM_LABOR = "Preterm Labor";

    public static final String PRETERM_LABOR_SYMPTOMS = "Preterm Labor Symptoms";
    public static final String TENURE = "Tenure";

    public static final String TERATOGEN_EXPOSURES = "Teratogen Exposures Since LMP/Pregnancy";
    public static final String EXERCISE_FREQUENCY = "Exercise Frequency";
    public static final String BIRTH_HISTORY = "Birth History";
    public static final String DEVELOPMENTAL_SCREENINGS = "Developmental screenings";
    public static final String FAMILY_HISTORY = "Family History";

    public static final String HAS_ENG_PROFICIENCY = "Do you have limited English proficiency?";
    public static final String PHQ = "PHQ";
    public static final String F = "F";
    public static final String SEX = "Sex";
    public static final String DEA = "DEA";
    public static final String QUERY_RESPONSE_STATUS = "Query response status: ";
    public static final String ERROR = "Error";
    public static final String OK = "OK";
    public static final String ALERT_MESSAGE = "Alert Message";
    public static final String COMMENTS = "Comments";
    public static final String NOTE = "Note";
    public static final String DURATION_DAYS = "Duration (Days)";
    public static final String CONSENTS = "Consents";
    public static final String PRACTICE_QUEST = "Practice Level Questions";
    public static final String PATIENT_QUEST = "Patient Level Questions";
    public static final String CONSENT_TYPE = "Consent Type";
    public static final String RPM_COMMENTS_HINT = "Please enter comments";
    public static final String RPM_DEVICE_INFO = "Device Information";
    public static final String PATIENT = "Patient";
    public static final String RPM_TRACKER_ERROR = "Please fill all trackers data.";
    public static final String RPM_BILL_DIALOG_HEADING = "You are eligible to bill CPT codes";
    public static final String RPM_DEVICES_PATIENT_EDUCATED = "Patient has been educated on the use of equipment";
    public static final String RPM_PATIENT_EDUCATION_VALIDATION_MSG = "Patient education is mandatory.";
    public static final String RPM_COMMENTS_ERROR = "Comments are required.";
    public static final String RPM_ACKNOWLEDGEMENT_TEXT = "I acknowledge that interactive communication was conducted with patient.";
    public static final String RPM_DEVICE_ERROR = "One or more device information is missing.";
    public static final String RPM_NO_BILL_HEADING = "Patient is not eligible for any billing codes.";
    public static final String RPM_TO_MIN = "RPM To Min";
    public static final String RPM_FROM_MIN = "RPM From Min";
    /**
     * RPM_FROM and RPM_TO are title case, while CCM_FROM and CCM_TO further down use upper-case
     * "FROM" and "TO". The minute labels RPM_MIN_FROM, RPM_MIN_TO, CCM_MIN_FROM and CCM_MIN_TO end
     * with a colon and no trailing space.
     */
    public static final String RPM_FROM = "RPM From";
    public static final String RPM_TO = "RPM To";
    public static final String RPM_MIN_FROM = "RPM Minutes From:";
    public static final String RPM_MIN_TO = "RPM Minutes To:";
    public static final String CCM_MIN_FROM = "CCM Minutes From:";
    public static final String CCM_MIN_TO = "CCM Minutes To:";
    public static final String TOTAL_TIME = "Total Time";
    public static final String EDIT_OUTGOING_REFERRALS = "Edit Outgoing Referral";
    public static final String ADD_OUTGOING_REFERRALS = "Add Outgoing Referral";
    public static final String EDIT_INCOMING_REF = "Edit Incoming Referral";
    public static final String ADD_INCOMING_REF = "Add Incoming Referral";
    public static final String REF_SOURCE = "Referral Source";
    public static final String OTHER_DIRECTIVES = "Other Directives";
    public static final String REMINDER_RECALL = "Reminder/Recall";
    public static final String CONTRAINDICATIONS = "Contraindications";
    public static final String DATE_OF_SERVICE = "Date Of Service";
    /**
     * This is EXT with a trailing full stop, so the two are different strings, and either one may
     * be shown as an extension label.
     */
    public static final String EXT_DOT = "Ext.";
    /**
     * The value is "Case Type", while CASE_TYPE further down holds "Case type". The two differ
     * only in case, so equals tells them apart but equalsIgnoreCase does not.
     */
    public static final String CASE_TYPE1 = "Case Type";
    public static final String EDIT_RECORDING = "Edit Recording";
    public static final String RPM_CARETEAM_BILLING_PROVIDER_MSG = "Please add Billing Provider";
    public static final String RPM_CARETEAM_BILLING_LOCATION_MSG = "Please add billing location.";
    public static final String RPM_CARETEAM_RENDERING_PROVIDER_MSG = "Please add Rendering Provider";
    /**
     * The value is "Tracker History". The plain word "History" is in HIST.
     */
    public static final String HISTORY = "Tracker History";
    public static final String REMOVE_MSG = "Are you sure you want to remove?";
    public static final String NDC = "NDC";
    public static final String FIRST_TRIMESTER = "First Trimester";

    public static final String PRIOR_MENSES = "Prior Menses";
    public static final String INVALID_DAYS = "Days are required.";
    public static final String INVALID_WEEKS = "Weeks are required.";

    public static final String GROWTH_CHART = "Growth Chart";
    public static final String BILLING_DATE = "Billing Date";
    public static final String CREATE_E_SUPER_BILL = "Create eSuperBill";
    public static final String SUBMIT = "Submit";

    public static final String REASON_EXISTS_MSG = "This reason already exists";
    public static final String CARD_TYPE = "Card Type";
    public static final String MESSAGE = "Message";
    public static final String PHONE = "Phone";
    public static final String COVERAGE_STATUS = "Coverage Status";
    public static final String NUM_OF_APPT_EMPTY_ERROR = "Please enter Number of appointments";
    /**
     * The minimum of 1 in these messages, in FREQ_ZERO_DIGIT_ERROR and in MSG_INVALID_UNIT is text
     * only. Any check on those numbers lives outside this class and has to agree with the wording.
     */
    public static final String NUM_OF_APPT_ZERO_DIGIT_ERROR = "Number of appointments must be 1 or greater than 1";
    public static final String WEEK_DAYS_EMPTY_ERROR = "Please select at least one day of week";
    public static final String REPEAT_UNIT_EMPTY_ERROR = "Please select frequency unit";
    public static final String FREQ_EMPTY_ERROR = "Please enter the recurring frequency";
    public static final String FREQ_ZERO_DIGIT_ERROR = "Frequency must be 1 or greater than 1";
    public static final String INVALID_VISIT_TYPE = "Please select a valid Visit Type";
    public static final String INVALID_FNAME = "Please enter First Name";
    public static final String INVALID_LNAME = "Please enter Last Name";
    public static final String INVALID_PLAN = "Please select a valid Plan";
    public static final String INVALID_PLAN_TYPE = "Please select a plan type";
    public static final String INVALID_POLICY_NUM = "Please enter Policy Number";
    public static final String INVALID_SUB_POLICY_NUM = "Please enter Subscriber Policy Number";
    public static final String MISSING = "Missing";
    public static final String PRN_OPTIONS = "PRN Options";
    public static final String DAYS_SUPPLY = "Days Supply";
    public static final String NEVER = "Never";
    public static final String REACTION = "Reaction";
    public static final String REACTIONS = "Reactions";
    public static final String ALLERGY_TYPE = "Allergy Type";

    public static final String HIDE = "Hide";
    public static final String CATEGORY_NAME = "Category Name";
    /**
     * The value is lowercase "message", unlike MESSAGE, which holds "Message". Comparisons are
     * case-sensitive, so the two do not match.
     */
    public static final String EMSG = "message";

    public static final String FAX = "Fax";
    /**
     * The trailing space after "of" lets a name be appended directly, giving "...the Health
     * Summary of " followed by the name, with no separator needed.
     */
    public static final String EMSG_BODY = "Please find attached the Health Summary of ";
    public static final String PREVIOUS_ENCOUNTER_NOTES = "Previous Encounter Notes";
    public static final String ERROR_UPLOADING_FILE = "There was an error upload files. Please try again later.";
    public static final String CHOOSE_RENDERING_PROVIDER = "Choose rendering provider";
    public static final String CHOOSE_REFERRING_PROVIDER = "Choose referring provider";
    public static final String PROCEED = "Proceed";
    public static final String SEARCH_ALLERGY = "Search Allergy";
    public static final String SEARCH_MEDICATION = "Search Medication";
    public static final String REFILLS = "Refills";
    public static final String ADD_REASON = "Add Reason";
    public static final String OTHER_REASON = "Other Reason";
    public static final String SEARCH_USER = "Search user";
    public static final String VEZO_ID = "Vezo ID";
    public static final String TOTAL_FAMILY_MEMBER = "Total Family Member";
    /**
     * Unlike its neighbours, this field is not final, so any class can reassign it at run time.
     * Because it is not a compile-time constant, reads go through the field and see the current
     * value. It is neither volatile nor synchronised, so a change made on one thread is not
     * guaranteed to be seen on another.
     */
    public static String TOTAL_INCOME = "Total Income";
    public static final String INVALID_INCOME = "Please enter Income";
    public static final String ADD_AS_PENDING = "Add as Pending";


    public static final String ADD_DISPOSITION = "Add Disposition";
    public static final String SHOW = "Show";
    public static final String MSG_SENT_ERROR_MSG = "Error sending message";
    public static final String ORIGINAL_TEXT = "Original Text";
    public static final String TO_BE_EXTRACTED = "To Be Extracted";
    /**
     * The two leading spaces are part of the value, so calling trim() or comparing it to
     * "Extracted Lab Results" with equals gives different results.
     */
    public static final String EXTRACTED_LAB_RESULT = "  Extracted Lab Results";
    public static final String PROCESSED_RECORD_NOTE = "Processed Note";
    public static final String OTHER_BENEFITS = "Other Benefits";
    public static final String COVERAGE_LEVEL = "Coverage Type";

    public static final String DELIVER_STATEMENT = "Deliver Statement To";
    public static final String SPECIAL_POPULATION_INDICATOR = "Special Population Indicator";


    public static final String HOSP_OF_DELIVERY = "Hospital of Delivery";
    public static final String TYPE_OF_DELIVERY = "Type Of Delivery";
    public static final String DOB_COLON = "DOB: ";
    public static final String SERVICE_TYPE_CODE = "Service Type Code";
    public static final String INSURANCE_TYPE = "Insurance Type";
    public static final String SERVICE_TYPE = "Service Type";
    public static final String SERVICE_TYPE_BENEFITS = "Service Type Benefits";

    public static final String FS_NAME = "FS Name";
    public static final String REQUESTS = "Requests";

    public static final String CHARACTER = "Character";
    public static final String DELETE_RECORD_CONFIRMATION_MSG = "Are you sure you want to delete this device?";
    public static final String MOTHER = "Mother";
    public static final String SSN_4_DIGIT = "SSN (Last 4 digit)";
    public static final String ENTER_QUANTITY = "Enter Quantity";
    public static final String ENTER_AMOUNT_PER_DAY = "Enter amount per day";
    public static final String TOTAL_CHARGE = "Total Charge";
    public static final String EDI_270 = "EDI 270";
    public static final String EDI_271 = "EDI 271";
    public static final String INVALID_TIME_VALUE_MSG = "Please fill the time first";
    public static final String INVALID_TEMP_VALUE_MSG = "Please fill both Temperature & It's Method";
    public static final String INVALID_SYSTOLIC_DIASTOLIC_VALUES_MSG = "Please fill both Systolic & Diastolic";
    public static final String SOURCE_OF_VERIFICATION = "Source of Verification";
    public static final String VISIT_DATE = "Visit Date";
    public static final String ENCOUNTER = "Encounter";
    public static final String USERS = "Users";

    public static final String DRAG_PROBS = "Drag items to prioritize";
    public static final String COPY_LINK = "Copy Link";
    public static final String CONFIRMED = "Confirmed";
    public static final String ACTIVATED_SINCE = "Activated Since";

    public static final String COMMUNIACTION = "Interactive Communication with Patient/Caregiver";

    public static final String ASCENDING = "Ascending";
    public static final String DESCENDING = "Descending";

    public static final String USAGE_PERIOD_YEARS = "Usage Period(Years)";
    public static final String VALIDITY = "Validity In Days";
    public static final String VALID_DATE = "Please enter a valid date";

    public static final String CHARGE = "Charge";
    public static final String TIME_SPENT_ON_REVIEW = "Time spent on review";
    public static final String TIME_SPENT_ON_CONTACT = "Time spent on contact";
    public static final String VALID_START_DATE = "Please enter a valid From Date";
    public static final String VALID_TO_DATE = "Please enter a valid To Date";
    public static final String TO_DATE_MUST_BE_GREATER_THAN_FROM_DATE = "To date must be greater than From date";
    public static final String TO = "To";

    /**
     * The rule that validity cannot be empty or 0 is stated only in this text, so the check that
     * enforces it must be kept consistent with it.
     */
    public static final String VALIDITY_ERROR_MSG = "Validity can not be empty or 0";
    public static final String LENGTH = "Length";
    public static final String ADD_PAST_PREGNANCY = "Add Past Pregnancy";

    public static final String CITY = "City";
    public static final String AUDIO = "audio";
    public static final String VIDEO = "video";
    public static final String YEARS = "Years";

    public static final String RESP_RATE = "Resp. Rate";
    public static final String FLOW = "Flow";

    /**
     * APPROVED and DENIED hold single CamelCase tokens with no spaces, "CancelApproved" and
     * "CancelDenied". They read as values to compare rather than captions, and the field names
     * drop the Cancel part.
     */
    public static final String APPROVED = "CancelApproved";
    public static final String DENIED = "CancelDenied";

    public static final String AVAILABLE = "Available";
    public static final String NOT_BOOKED = "Not Booked";
    /**
     * The trailing colon and space let a count follow directly: TOTAL_RECORDS + 8 gives "Total
     * Records: 8".
     */
    public static final String TOTAL_RECORDS = "Total Records: ";


    public static final String ACTIVITIES = "Activities";
    public static final String LOCATIONS = "Locations";
    public static final String COMPOSE = "Compose";
    public static final String INBOX = "Inbox";
    public static final String TRACKER = "Tracker";
    public static final String PATIENT_ENROLLMENT = "Patient Enrollment";
    public static final String OXYGEN_SOURCE = "Oxygen Source";
    public static final String INHALED_CONCENTRATION = "Inhaled O2 Concentration";
    public static final String READINGS = "Reading(s)";
    public static final String AUDIO_NOT_FOUND = "Audio File Not Found.";
    /**
     * These combined readings are fixed literals. "high/high" equals READING_HIGH + SLASH +
     * READING_HIGH only while SLASH still holds "/". Since SLASH is not final and can be
     * reassigned, a string built at run time could stop matching these constants.
     */
    public static final String READING_HIGH_BOTH = "high/high";
    public static final String READING_LOW_BOTH = "low/low";
    public static final String APPT = "Appointment";
    public static final String ALL_APPOINTMENT_STATUSES = "All Appointment Statuses";
    public static final String ALL_ENCOUNTER_STATUSES = "All Encounter Statuses";

    public static final String SOMETHING_WENT_WRONG = "Something went wrong. Please try again.";


    public static final String SEARCH_A_PATIENT = "Search a patient";
    public static final String SEARCH_BY_INSURE_PARTY = "Search by Insured Party";
    public static final String ENCOUNTER_ID = "Encounter Id";


    public static final String ALL_PATIENTS = "All Patients";
    public static final String UPDATE_DIAGNOSIS = "Update Diagnosis";

    public static final String OFFLINE = "Offline";
    public static final String SHARE = "Share";
    public static final String NO_PAT_SELECTED = "No patients selected";
    public static final String SELECT_PAT_TO_LINK = "Please select patients to link";

    public static final String COMPOSE_EMAIL = "Compose email";
    public static final String SELECT_ROOM = "Select Room";
    public static final String NO_REC_FOUND = "No record found";
    public static final String SELECT_LOCATION = "Select Location";
    public static final String NO_TRACKER_EMPTY_MSG = "Please choose tracker first";

    public static final String SEND_MSG_CONFIRMATION = "Are you sure you want to send?";
    public static final String REMOVE = "Remove";


    public static final String HIST = "History";

    public static final String SAVE = "Save";

    public static final String INFECTION = "Infection";

    public static final String SEX_AT_BIRTH = "Sex Assigned at Birth";
    public static final String ONSET_DATE = "Onset Date";

    public static final String SELECT_DOCUMENT = "Select Document";
    /**
     * The minimum of three characters is stated here, in ASSESSMENT_SEARCH_HINT and in
     * SEARCH_FORM_SEARCH_HINT. None of these constants enforces it, so the search code's threshold
     * has to stay in step with the wording.
     */
    public static final String TYPE_MIN_3_CHARACTERS = "Type min. 3 characters";
    public static final String ENTER_PATIENT_DATA = "Enter Patient Data";
    public static final String ATTACH_PATIENT_DATA = "Attach Patient Data";
    public static final String ATTACH_VALID_FILE = "Please attach a valid file.";

    public static final String MSG_DELETE_MESSAGE = "Are you sure you want to delete this message?";
    public static final String GENDER = "Gender";

    public static final String BMI_CHART = "BMI/Age Chart";
    public static final String STATURE_CHART = "Stature/Age Chart";
    public static final String WEIGHT_AGE_CHART = "Weight/Age Chart";
    public static final String WEIGHT_STATURE_CHART = "Weight/Stature Chart";
    public static final String WEIGHT_LEN_CHART = "Weight/Length Chart";
    public static final String LENGTH_CHART = "Length/Age Chart";
    public static final String OXYGENATION = "Oxygenation";
    public static final String VOLUME = "Volume";

    public static final String ROOMS = "Rooms";
    /**
     * Unlike most fields, this one is not final, so any class can reassign it, and
     * READING_HIGH_BOTH and READING_LOW_BOTH do not follow such a change. Reads see the current
     * value because the field is not inlined, but without volatile a change on one thread may not
     * be seen by another.
     */
    public static String SLASH = "/";
    public static final String READING_HIGH = "high";
    public static final String READING_LOW = "low";

    public static final String ASSOCIATE_PROBS = "Associate Problems";
    public static final String SCHEDULE_PATIENT_PREVENTIVE_PLAN = "Schedule Patient's Preventive Plan";
    public static final String LINK_PATIENT = "Link Patient";
    public static final String SYSTOLIC = "Systolic";

    public static final String COMMENTS_LB = "Comments: ";
    public static final String COMMENTS_LABEL = "Type your comments here...";

    public static final String SSN = "SSN";


    public static final String DELETE = "Delete";

    /**
     * The apostrophe in this value and in MOTHER_NAME is a backtick character. A string with a
     * straight apostrophe will not equal it.
     */
    public static final String PHYSICIAN_NAME = "Newborn`s Physician";

    public static final String MOTHER_NAME = "Mother`s Name";

    public static final String LAST_HPV_TEST = "Last HPV Test";
    public static final String LAST_PAP_SMEAR = "Last Pap Smear";
    public static final String LAST_DEXA = "Last DEXA";
    public static final String LAST_COLPOSCOPY = "Last Colposcopy";
    public static final String LAST_COLONOSCOPY = "Last Colonoscopy";
    public static final String LAST_MAMMOGRAM = "Last Mammogram";
    public static final String LAST_LEEP = "Last LEEP";
    public static final String ECTOPICS = "Ectopics";
    public static final String LAST_HPV_VACCINE_SERIES = "Last HPV Vaccine Series";
    public static final String LAST_MENSTURAL_PERIOD = "Last Menstural Period";
    public static final String EDEMA = "Edema";


    public static final String MULTIPLE_BIRTHS = "Multiple Births";

    public static final String PHARMACY_TYPE = "Pharmacy Type";
    public static final String TERTIARY = "Tertiary";
    public static final String PLACE_OF_DELIVERY = "Place Of Delivery";
    public static final String SECONDARY = "Secondary";


    public static final String SUBSCIBER = "Subscriber";
    public static final String PREGNANCY = "Pregnancy";

    public static final String REOPEN_TASK = "Reopen Task";

    public static final String SUPPLY = "Supply";
    public static final String DEF_LOC = "Default Location";


    public static final String DENTAL_PLACEMENT_DATE = "Orthodontics Treatment Placement Date";
    public static final String DENTAL_TOTAL_MONTHS = "Orthodontics Treatment Total Months";
    public static final String DENTAL_REMAINING_MONTHS = "Orthodontics Treatment Remaining Months";

    public static final String PRE_PREGNANCY = "Pre-Pregnancy";

    public static final String LAST_MODIFIED = "Last Modified";

    public static final String EFFECTIVE_DATE = "Effective Date";

    public static final String OTHER_STATUS = "Other Status";
    public static final String ASSUME_CARE = "assume_care";

    public static final String ACTIVE_ALLERGIES = "Active Allergies";

    public static final String BLOOD_PRESSURE = "Blood Pressure";

    public static final String HEART_RATE = "Heart Rate";
    public static final String SATURATION = "Saturation";

    public static final String INVITE_USER = "Invite User";

    public static final String ADD_ALERT = "Add Alert";

    public static final String GENDER_COLUMN = "Gender:";

    public static final String MANUFACTURER = "Manufacturer";
    public static final String CHRONIC = "Chronic";

    public static final String COMMENTS_COUNSELLING = "Comments/Counselling";
    public static final String FAMILY_PLANNING_HISTORY = "Family Planning History";

    public static final String ACTIVITY = "Activity";
    public static final String CONDITIONS = "Conditions";

    public static final String PERCENTILE = "Percentile";

    public static final String ORAL_CAVITY = "Oral Cavity";

    public static final String MENARCHE_YEAR = "Menarche (Year)";
    public static final String MENSTURAL_FLOW = "Menstural Flow";

    public static final String MENSTURAL_FREQUENCY_DAYS = "Menstural Frequency (Days)";

    public static final String ANESTHESIA = "Anesthesia";

    public static final String BLOOD_GROUP = "Blood Group";
    public static final String AUTHORIZATION = "Authorization";

    public static final String SEARCH_PATIENT = "Search Patient";
    public static final String SEARCH_PROVIDER = "Search Provider";


    public static final String MANDATORY = "Mandatory";

    public static final String REFRRAL_NO = "Referral No";

    public static final String REFRRED_TO = "Referred To";

    public static final String REASON_fOR_NO_BCM = "Reason for No BCM";

    public static final String RECORDINGS = "Recordings";

    public static final String INITIAL_ULTRASOUND = "Initial Ultrasound";
    public static final String RADIATION = "Radiation";
    public static final String RADIOLOGY_ORDER = "Radiology Order";

    public static final String DEVICE_TYPE = "Device Type";

    public static final String TYPE_OF_WORK = "Type of Work";


    /**
     * The 30-day period appears only in this text. Any date check that decides when to show the
     * prompt has to use the same span for the text to stay accurate.
     */
    public static final String TCM_ENCOUNTER_CREATE_BILL = "An admission/discharge info has been saved before the completion of 30 days post-discharge period. Do you still want to create esuperbill / Charge.";


    public static final String TCM_ENC_MSG = "You cannot delete if there is an Encounter created.";
    /**
     * This is a String.format template with one %s: formatting it with "Weight" gives "To refuse,
     * please first delete the entries for Weight Vital." Calling format with no argument throws
     * MissingFormatArgumentException, while extra arguments are ignored.
     */
    public static final String MSG_DLETE_SELECTED_VITAL = "To refuse, please first delete the entries for %s Vital.";
    public static final String MSG_SENT_SUCCESS_MSG = "Message has been sent";

    public static final String NO_PHQ_DATA = "No PHQ data";

    public static final String FUNDAL_HEIGHT = "Fundal Height";
    public static final String FUNDAL_HEIGHT_AT_UMBIL = "Fundal Height at UMBIL";

    public static final String NEW_INSURANCES = "New Insurances";


    public static final String MSG_SELECT_REASON = "Please select reason";
    public static final String MSG_SELECT_REFUSAL = "Please select Refusal Reason";
    public static final String RECENT_TRACKERS = "Recent Trackers";

    public static final String NO_APPT_DATES_AVAIL = "The provide's calendar doesn't exist in this location. Please add a calendar first for this location to schedule appointments";

    public static final String TIME_DURATION = "Time Duration";
    public static final String TOBACCO = "Tobacco";

    public static final String SELF_UPDATE = "Self Update";

    public static final String DELIVERY = "Delivery";

    public static final String SIGN = "Sign";
    public static final String RESOLVED_BY = "Resolved By";

    public static final String MONTHS = "Months";

    public static final String MSG_ENTER_VALID_SPEC_DATE = "Please Enter valid Specimen Date";

    public static final String MSG_ENTER_VALID_VOL = "Please enter valid Volume";
    public static final String MSG_LINK_LAB_ORDERS = "Are you sure, you want to link Lab Order(s)?";
    public static final String MSG_ENTER_FAX_NUMBER = "Enter fax number..";
    public static final String MSG_SELECT_SPECIMEN_DATE = "Please select Specimen Date and try again.";
    public static final String MSG_SELECT_SPECIMEN = "Please select Specimen and try again.";
    public static final String MSG_SELECT_COLLECTEDAT = "Please select Collected At and try again.";
    public static final String MSG_SELECT_AOE = "Please Answer to the Mandatory Questions of Tests";
    public static final String MSG_EMPTY_FORM = "Enter at least one value";
    public static final String MSG_SELECT_RECORDED_BY = "Please select Recorded By";
    public static final String MSG_SELECT_RECORDED_DATE = "Please select Recorded Date";


    public static final String MSG_CANNOT_LINK_PATIENT = "Clinova did not find any potential patient against this appointment, please log on to web portal and create new patient.";
    public static final String MSG_RESULT_AVAILABLE = "New Lab results for the patient are received. Do you want to view?";
    public static final String MSG_VALID_PH_NUMBER = "Enter phone number and try again";
    public static final String MSG_INVALID_MAIL_AND_PHONE = "Please enter valid email or valid phone Number";
    public static final String MSG_INVALID_MAIL = "Please enter valid email and try again";
    public static final String MSG_CANCEL_ORDER = "Are you sure you want to Cancel this Order? ";
    public static final String MSG_WRITE_CONSENT = "Please write consent and try again";

    public static final String PREVIOUS_VALUE = "Previous Value";
    public static final String UPDATED_VALUE = "Updated Value";
    public static final String REQUESTED_VALUE = "Requested Value";
    public static final String BODY_TEMPERATURE = "Body Temperature";
    public static final String MSG_SPECIMEN_DATE_PRIOR_ORDER_DATE = "Specimen Date cannot be prior to Order date.";

    public static final String ASSIGN_TO = "Assign To";
    public static final String MSG_PLEASE_SELECT_PRV_OR_ROLE = "Please select either as provider or a role";


    public static final String APPOINTMENT_BOOKED = "Appointment booked";


    public static final String MSG_SELECT_STATUS = "Please select Status";
    public static final String MSG_NO_RESULT_IN_PROCEDURES = "One of procedures don't have result, Please add result and try again";


    public static final String INSTRUCTIONS = "Instructions";

    public static final String LAST_UPDATED_BY = "Last Update By";
    public static final String SHARE_ENC = "Share Encounter";
    public static final String PROBLEM = "Problem";
    public static final String UPDATED_BY_T = "Updated By";
    /**
     * This field is declared as Object, not String. It is therefore not a compile-time constant:
     * reads are not inlined, it cannot serve as a case label in a switch on strings, and code that
     * needs a String must cast it or call toString(). Compare TYPE_ALERT, which holds the same two
     * words in the other order.
     */
    public static final Object ALERT_TYPE = "Alert Type";
    public static final String TEMPERATURE = "Temperature";
    public static final String TEMP_METHOD_KEY = "Temp Method";


    public static final String TYPE = "Type";
    public static final String MONITORING_PREFS = "Monitoring Preferences";
    public static final String PATIENT_FOLLOW_UP = "Patient Follow up";
    public static final String PATIENT_DIRECTIONS = "Patient Directions";
    public static final String DATE_LABEL = "select Date";


    /**
     * This field is not final, so other code can change the caption at run time. Every read sees
     * the current value, but there is no cross-thread visibility guarantee.
     */
    public static String SHARE_TO_PP = "Share to Patient Portal";
    public static final String AVAILABILITY_STATUS = "Availability Status";
    public static final String BILLING_ADDRESS = "Billing Address";
    public static final String BILLED = "Billed";
    public static final String PHONE_WORK = "Phone Work";
    public static final String DEDUCTIBLE = "Deductible";
    public static final String COPAY = "Copay";
    public static final String DEDUCTIBLE_TYPE = "Deductible Type";
    public static final String COPAY_TYPE = "Copay Type";
    public static final String COPAY_AMOUNT = "Copay Amount ($)";
    public static final String DEDUCTIBLE_AMOUNT = "Deductible Amount ($)";
    public static final String ADDITIONAL_SIG = "Additional Sig";
    public static final String FOOD_STAMPS = "Is patient receiving food stamps?";
    public static final String IF_NO_VACCINE_INDICATED = "If No, Vaccine Indciated?";
    public static final String INS_MANUAL_ENTRY = "Add Insurance Info Manually";
    public static final String SCAN_INS_CARD = "Scan Insurance Card";
    public static final String SCAN_FRONT_SIDE_MSG = "Please scan front side of card first.";
    public static final String REACTIVE_ADN_RESENT = "Reactivate & Resend";
    public static final String PROCEDURE_ORDERS = "Procedure Orders";
    public static final String UPDATE_PROCEDURE_ORDER = "Update Procedure Order";
    public static final String PROCEDURE = "Procedure";

    public static final String DRAFT = "Draft";
    public static final String SIGNED = "Signed";
    public static final String ALL_LOCATION = "All Locations";
    /**
     * The leading space lets the value follow a word directly: "All" + ALL_VISIT_TYPE gives "All
     * Visit Types". Trimming the value would run the two words together.
     */
    public static final String ALL_VISIT_TYPE = " Visit Types";

    public static final String WHO = "who";
    public static final String WHERE = "Where";
    public static final String VERIFICATION_DATE = "Verification Date";
    public static final String VALID_AUTH_NUMBER = "Please enter a Auth number";
    public static final String VALID_REF_NUMBER = "Please enter a Referral number";
    public static final String VALID_REF_BY_PROV = "Please enter a valid Referred By provider";
    public static final String VALID_REF_TO_PROV = "Please enter a valid Referring To provider";
    public static final String QUICKENING = "Quickening";
    public static final String FAMILY_MEMBERS = "Family Members";
    public static final String INSURANCE_PROPMPT_MSG = "This patient has no insurances linked. Do you still want to continue for RPM enrollment?";
    public static final String INSURANCE_PLAN = "Insurance Plan";
    public static final String COPY_CREDENTIALS = "Copy Credentials";
    /**
     * Both prefixes end with a colon and a space, but "by" is lowercase here while "On" in
     * UPDATED_ON is capitalised. UPDATED_BY_T holds "Updated By" without a colon.
     */
    public static final String UPDATED_BY = "Updated by: ";

    public static final String UPDATED_ON = "Updated On: ";
    public static final String SUB_POLICY_NUM = "Subscriber Policy No";
    public static final String ASSOCIATE_PROB = "Please associate at least one problem to proceed.";
    public static final String MSG_LINKED_WITH_OTHER_ENCOUNTER = "Order is linked with some other encounter";

    public static final String MSG_MAX_RANGE = "Max range should be greater";
    public static final String MSG_NOT_VALID_US_NUMBER = "This phone number is not a valid US number";
    public static final String INVALID_DATA = "Invalid data";
    public static final String DATA_LAODING_MSG = "Please wait, data is loading.";
    public static final String OVERRIDE = "Overridden";
    public static final String PENDING_LIST = "Review Pending Trackers";
    public static final String REVIEWED_LIST = "Reviewed Trackers";
    public static final String RECENT_TRAVEL = "Recent Travel";
    public static final String LACTATION_CONSULT_NEEDED = "Lactation Consult Needed";
    public static final String ADD_ENM_CODES = "Add Encounter Type Code";
    public static final String EDIT_ENM_CODES = "Edit Encounter Type Codes";
    public static final String MSG_PLEASE_TIME = "Please select time";
    /**
     * The limit of 4 modifiers is only text here. The code that counts modifiers must use the same
     * number for the message to be accurate.
     */
    public static final String MSG_MODIFIER_ERROR = "Maximum 4 modifiers can be associated";
    public static final String MSG_ENTER_REASON = "Please enter refusal reason";
    public static final String MSG_SIGN_PROCEDURE_ORDER = "Are you sure you want to sign this procedure order?";
    public static final String MSG_UNSIGN_PROCEDURE_ORDER = "Are you sure you want to un-sign this procedure order?";
    public static final String MSG_SAVE_PROCEDURE_ORDER = "Are you sure you want to save procedure order?";
    public static final String MSG_UPDAATE_PROCEDURE_ORDER = "Are you sure you want to update procedure order?";
    public static final String MSG_DELETE_PROCEDURE_ORDER = "Are you sure you want to delete this procedure order?";
    public static final String MSG_DELETE_REFUSAL = "Are you sure you want to delete?";
    /**
     * This message is on one line, unlike NO_TRACKER_MSG, which puts a \n before the same kind of
     * plus-button instruction.
     */
    public static final String MSG_NO_PROCEDURE_ORDERS = "No procedure order found. Press plus(+) button to add new procedure order.";
    public static final String MSG_ADD_CODE = "Please add Code";
    public static final String MSG_ADD_DESCRIPTION = "Please add Description";
    public static final String MSG_NO_PROCEDURE_RESULTSS = "No procedure result found. Press plus(+) button to add new procedure result.";
    public static final String MSG_SAVE_PROCEDURE_RESULT = "Are you sure you want to save this procedure result?";
    public static final String MSG_SAVE_ACK_LAB_RESULT = "Are you sure you want to save and acknowledge lab result?";
    public static final String MSG_SAVE_ACK_PROCEDURE_RESULT = "Are you sure you want to save and acknowledge this procedure result?";
    public static final String MSG_UPDATE_PROCEDURE_RESULT = "Are you sure you want to update this procedure result?";
    public static final String MSG_ACK_UPDATE_PROCEDURE_RESULT = "Are you sure you want to update and acknowledge procedure result?";
    public static final String MSG_ACK_PROCEDURE_RESULT = "Are you sure you want to acknowledge this procedure result?";
    public static final String MSG_DELETE_RESULT_CONFIRMATION = "Are you sure you want to delete procedure result?";
    public static final String MSG_HINT = "Please type your message here";
    public static final String MSG_SELECT_NURSE = "Please select Provider or Nurse";
    public static final String MSG_SAVE_INFO = "Are you sure you want update Billing Information?";
    public static final String MSG_DELETE_EM_CODE = "Are you sure you want to remove this cpt code?";
    public static final String MSG_ADD_NEW_RES_CODE = "Add New Result Code";
    public static final String MSG_CONFIRM_SAVE_RESULT_CODE = "Are you sure you want to save new result code?";
    /**
     * The bounds of 1 and 5 procedures exist here only as text, so whatever rejects too few or too
     * many procedures must use the same bounds.
     */
    public static final String MSG_PROCEDURE_LIMIT = "Maximum 5 and minimum 1 procedures can be added";
    public static final String MSG_SIGN_SAVE_PROCEDURE_ORDER = "Are you sure you want to save and sign procedure order?";
    public static final String MSG_UPDAATE_SIGN_PROCEDURE_ORDER = "Are you sure you want to update and sign this procedure order?";
    public static final String MSG_SELECT_TIME = "Please select Time";
    public static final String MSG_ADD_START_YEAR = "Please Add Start Year";
    public static final String MSG_ADD_END_YEAR = "Please Add End Year";
    public static final String MSG_ADD_START_MONTH = "Please Add Start Month";
    public static final String MSG_ADD_END_MONTH = "Please Add End Month";
    public static final String MSG_REMOVE_CPT = "Are you sure you want to remove cpt?";
    public static final String MSG_MAKE_CALL = "Are you sure you want to make the call ?";
    public static final String MSG_EMERGENCY_ALERT = "Your permission profile for this practice is updated, if you want to see your updated profile please press ‘Refresh’. If you are in the middle of saving some data that might not work because of your new permission profile.";
    public static final String REFRESH = "Refresh";
    public static final String PRINT = "Print";
    public static final String APPOINTMENT_BOOKED_WITH = "Appointment booked with";
    public static final String CARE_PLAN_SIGN_PERM_MSG = "You don't have permissions to review and approve care plan";
    public static final String REVIEW_COMMENTS = "Review Comments";
    public static final String CARE_PLAN_NOT_REVIEWED = "Tap here to add care plan review ";
    public static final String NO_CARE_PLAN_REVIEW = "Patient's Care Plan is not reviewed yet.";


    public static final String SELECT_TEMPLATE = "Select From Template";
    public static final String SELECT_ENCOUNTER = "Select Encounter";
    public static final String SELECT_ORGANIZATION = "Select Organization";
    public static final String SELECT_TAX_TYPE = "Select Tax Type";
    public static final String AWV_TYPE = "AWV Type";

    public static final String SELECT_UNIT = "Select Unit";
    public static final String UNIT_F = "\u1d52F";
    public static final String UNIT_C = "\u1d52C";

    public static final String PREVIEW = "Preview";
    public static final String PLZ_SELECT_ALLERGY ="Please select an allergy.";
    public static final String PLZ_SELECT_ALLERGY_TYPE="Please select Allergy Type.";
    public static final String ADD_REMARKS_HERE = "Add remarks here";
    public static final String PREVIEW_AND_SEND = "Preview and Send";
    public static final String NOT_ELIGIBLE = "Not Eligible";
    public static final String RPM_NOT_ACTIVE = "Not active for this patient.";

    public static final String AB_INDUCED = "AB-Induced";
    public static final String AB_SPONTANEOUS = "AB-Spontaneous";
    public static final String ACCESS = "Access";
    /**
     * This has the same text as ACTIVE above, and the interned literal makes them the same String
     * object. Code comparing a status against either field gets the same result.
     */
    public static final String ACTIVE_KEY = "active";
    public static final String ADDRESS = "Address: ";
    public static final String ADDRESS_BOOK = "Address Book";
    public static final String ADDRESS_NEW = "Address";
    public static final String ADD_CONTACT = "Add Contact";
    public static final String ADD_DEVICE = "Add Device";
    public static final String ADD_GENERAL_DEVICE = "Add General Device";
    public static final String ADD_IMPLANTABLE_DEVICE = "Add Implantable Device";
    public static final String ADD_INS_CONFIRM = "Are you sure you want to add save Insurance?";
    public static final String ADD_PAT = "Add New Patient";
    public static final String ADD_PAT_CONFIRM = "Are you sure you want to add save Patient?";
    public static final String ADD_PAT_INSURANCE = "Add Insurance";
    public static final String ADD_PRENATAL_EXAM = "Add Prenatal Exam";
    public static final String ADD_PROCEDURE_ORDER = "Add Procedure Order";
    public static final String ADD_REFUSAL = "Record Refusal";
    public static final String ADD_RESULT = "Add Result";
    public static final String ADD_TYPE = "Add Type";
    /**
     * AGGRAVATEDBY and AGGRAVATED_BY hold identical text, so either can be used, and changing one
     * leaves the other as it was.
     */
    public static final String AGGRAVATEDBY = "Aggravated By";
    public static final String AGGRAVATED_BY = "Aggravated By";
    public static final String ALBUMIN = "Albumin";
    public static final String ALCOHOL = "Alcohol";
    public static final String ALERT = "Alert";
    public static final String ALLERGY_ALREADY_EXIST = "Allergy already exists";
    public static final String ALLERGY_DIALOG_MSG = "Are you sure, you want to change 'No Known Allergy Status?";
    public static final String ALLERGY_DIALOG_TITLE = "Update Known Allergy Status";
    public static final String ALL_PROVIDER = "All Providers";
    public static final String ALL_ROOMS = "All Rooms";
    public static final String ALREADY_EXIST = "Record already exits";
    public static final String ALTERNATIVE_DISTINATION = "Alternative Distination";
    public static final String ANS = "Ans:";
    public static final String APPOINTMENT_DATE = "Appointment Date";
    public static final String ARCHIVE = "Archive";
    public static final String ARCHIVED = "Archived";
    public static final String ARCHIVE_CONSENT = "Are you sure you want to Archive?";
    public static final String ASSESSMENT_ADD_TRY_AGAIN = "Please add assessment and try again";
    public static final String ASSESSMENT_NO_DATA = "No Clinical assessments recorded";
    public static final String ASSESSMENT_SEARCH_HINT = "Search Assessment Type min. 3 characters";
    /**
     * ASSESSMENT_SLUG, PLAN_SLUG and PROBLEM_SLUG are lowercase single words, while the PN_*_SLUG
     * fields near the end use snake_case and are not final. Equality against any of them is
     * case-sensitive.
     */
    public static final String ASSESSMENT_SLUG = "assessment";
    public static final String ASSESSMENT_TYPE = "Type";
    public static final String ASST_SURGEON = "Assistant Surgeon";
    public static final String ATTACH_PATIENT_NOTE = "Attach Patient Note";
    public static final String ATTACH_PROBS = "Attach Problems";
    public static final String ATTENDING_PHYSICIAN = "Attending Physician";
    public static final String BAR_CODE = "Bar Code";
    public static final String BIRTH_WEIGHT = "Birth Weight";
    public static final String BIRTH_WEIGHT_LBS = "Birth Weight (lbs)";
    public static final String BIRTH_WEIGHT_OZ = "Birth Weight (oz)";
    public static final String BLOOD_OXYGEN = "Blood Oxygenation";
    /**
     * The key holds "Blood Oxygen", while BLOOD_OXYGEN holds "Blood Oxygenation". The key contains
     * a space and capitals, so a lookup needs exactly that spelling.
     */
    public static final String BLOOD_OXYGEN_KEY = "Blood Oxygen";
    public static final String C = "C";
    /**
     * The spaces on both sides let it join two values: "EDD" + CALCULATED_FROM + "LMP" gives "EDD
     * Calculated From LMP". ON further down uses the same pattern.
     */
    public static final String CALCULATED_FROM = " Calculated From ";
    public static final String CALL = "Call";
    public static final String CALL_DISCONNECTED = "Call disconnected";
    /**
     * The value ends with "by " and a trailing space, so the signer's name is appended directly
     * after it.
     */
    public static final String CAREPLAN_SIGNED_MSG = "Care Plan is electronically signed by ";
    public static final String CARE_GIVER_NAME = "Care Giver Name";
    public static final String CARE_PLAN_NOT_SIGNED = "Care Plan is not signed yet";
    public static final String CARE_PROVIDER = "Care provider";
    public static final String CASE_ENCOUNTERS = "Case Encounters";
    public static final String CASE_STATUS = "Case Status";
    public static final String CASE_TYPE = "Case type";
    public static final String CATEGORY = "Category";
    public static final String CCD = "CCD";
    public static final String CCM_BILLING_STATUS = "CCM Billing Status";
    public static final String CCM_CARE_TEAM = "CCM Care Team";
    public static final String CCM_CONSENT_COMMENT = "CCM Consent Comments ";
    /**
     * These four use upper-case "FROM" and "TO", unlike RPM_FROM and RPM_TO, which are title case.
     * Equality checks against the two sets are therefore case-specific.
     */
    public static final String CCM_FROM = "CCM FROM";
    public static final String CCM_FROM_MIN = "CCM From Min";
    public static final String CCM_TO = "CCM TO";
    public static final String CCM_TO_MIN = "CCM To Min";
    public static final String CDC = "cdc";
    public static final String CERVIX_EXAM = "Cervix Exam";
    public static final String CHRONICITY = "Chronicity";
    public static final String CLAIM_NOTE = "Claim Note";
    public static final String CLINICAL_DATA = "Clinical Data";
    public static final String CLINICAL_INFORMATION = "Clinical Information";
    public static final String CLOSE_DATE = "Close Date";
    /**
     * Like LBS and KG, this is lowercase with no leading space, so the caller supplies the
     * separator between the number and the unit.
     */
    public static final String CM = "cm";
    public static final String COMPARE_DEMOGRAPHICS = "Compare Demographics";
    public static final String COMPLETE = "complete";
    public static final String COMPLETED_DATE = "Completed On";
    public static final String COMPLICATIONS = "Complications";
    public static final String CONCEPTION = "Conception";
    public static final String CONCEPTION_DATE_NEEDED = "Conception date is required.";
    public static final String CONSENT = "Consent";
    public static final String CONSENT_DEL_DIALOG_MSG = "Deleting this consent will deactivate  RPM for this patient. Are you sure you want to delete it?";
    public static final String CONSENT_DEL_DIALOG_MSG_CCM = "Deleting this consent will deactivate  CCM for this patient. Are you sure you want to delete it?";
    public static final String CONTACT = "Contact";
    public static final String CONTACTED_BY = "Contacted By";
    public static final String CONTACTS = "Contacts";
    public static final String CONTACT_LIST = "Contact List";
    public static final String CONTACT_NAME = "Contact Name";
    public static final String CONTACT_PATIENT = "Contact Patient";
    public static final String CONTACT_TYPE = "Contact Type";
    public static final String CONTINUE = "Continue";
    public static final String COPIED_TO_CLIPBOARD = "Copied to clipboard";
    public static final String COULD_NOT_CROP = "Could not crop image.";
    public static final String CREATE_GROUP = "Create Group";
    public static final String CUFF_LOCATION = "Cuff Location";
    public static final String CUFF_SIZE = "Cuff Size";
    public static final String CURRENT_VALUE = "Current Value";
    public static final String C_SECTION = "C-Section";
    /**
     * A plain hyphen-minus character. Any placeholder or separator built from it shows exactly
     * this one character.
     */
    public static final String DASH = "-";
    public static final String DATA_CHANGE_MSG = "Already configured trackers are going to be updated. Do you wish to continue?";
    public static final String DATA_PROTECTION_INDICATOR = "Data Protection Indicator";
    public static final String DATE_OF_BIRTH = "Date of Birth";
    public static final String DATE_SENT = "Date Sent";
    public static final String DAY_SHIFT = "Day Shift";
    public static final String DECEASED = "Deceased";
    /**
     * This is U+1D52 alone, the same raised small o that begins UNIT_F and UNIT_C, so
     * concatenating it with "F" or "C" reproduces those two constants.
     */
    public static final String DEGREE = "\u1d52";
    public static final String DELETED = "Deleted";
    public static final String DELETE_APPOINTMENT = "You are going to delete this appointment. Do you want to proceed?";
    public static final String DELETE_REFERRAL_CONFIRMATION_MSG = "Are you sure you want to delete this referral?";
    public static final String DELETE_TRACKER = "Delete Tracker";
    public static final String DELIVERY_PERFORMED_BY = "Delivery Performed by";
    public static final String DEL_ATTACHMENT_MSG = "Are you sure, you want to delete this attachment";
    public static final String DEL_GENERAL_MSG = "Are you sure you want to remove it?";
    public static final String DEL_PAT_CONFIRM = "Do you want to delete this patient?";
    public static final String DEMOGRAPHICS = "Demographics";
    public static final String DENTAL_CODE = "Dental Code";
    public static final String DEVICE = "Device";
    public static final String DEVICE_EXPIRED = "Device is expired";
    public static final String DIAGNOSIS = "Diagnosis";
    public static final String DIAGNOSIS_ALREADY_EXIST = "Diagnosis already exists";
    public static final String DIAGNOSTIC_TESTING = "diagnostic_testing";
    public static final String DIET = "Diet";
    public static final String DILATION = "Dilation";
    public static final String DIRECT_MSG = "Direct Message";
    public static final String DISCARD = "Discard";
    public static final String DISPENSE = "Dispense";
    public static final String DISPOSITION = "Disposition";
    public static final String DME = "dme";
    public static final String DOB = "DOB";
    public static final String DOS = "DOS";
    public static final String DOSAGE_UNIT = "Dosage Unit";
    public static final String DOWNLOAD = "download";
    public static final String EDIT_DEVICE = "Edit Device";
    public static final String EDIT_ENCOUNTER = "Edit Encounter";
    public static final String EDIT_E_SUPER_BILL = "Edit eSuperBill";
    public static final String EDIT_IMPLANTABLE_DEVICE = "Edit Implantable Device";
    public static final String EDIT_REFERRAL = "Edit";
    public static final String EFFACEMENT = "Effacement";
    public static final String ELIGIBILITY = "Eligibility";
    public static final String ELIGIBILITY_DATE = "Eligibility Date";
    public static final String ELIGIBILITY_OBSERVATION_METHOD = "Eligibility Observation Method";
    public static final String ELIGIBILITY_STATUS = "Eligibility Status";
    public static final String ELIGIBLE = "Eligible";
    public static final String EMPLOYEE_ID = "Employee ID";
    public static final String ENCOUNTER_DATE = "Encounter Date";
    public static final String END_DATE = "End Date";
    public static final String END_DATE_EMPTY_ERROR = "Please select end date";
    public static final String ENM_CODE = "Encounter Type Code";
    public static final String ENTER_EDU_NAME = "Please enter education name to save";
    public static final String ENTER_NAME = "Enter Name.";
    public static final String ENTER_OVERALL_COMMENTS = "Enter overall comments.";
    public static final String ENTER_TRACKER_DATA = "Enter Tracker Data";
    public static final String ERROR_AUDIO_PLAY = "Error occurred while playing audio";
    public static final String ERROR_PLAYING_VIDEO = "Error playing video";
    public static final String EXPIRED = "expired";
    public static final String EXPIRY_DATE_NEW = "Expiry Date";
    public static final String E_MAIL_ADDRESS = "Email Address";
    public static final String E_SUPER_BILL = "eSuperBill";
    public static final String E_SUPER_BILL_STATUS = "eSuperBill Status";
    public static final String FACE_TO_FACE_VISIT = "Face to Face Visit";
    public static final String FAIL = "Fail";
    public static final String FAMILY_INCOME = "Family Income";
    public static final String FATHER_FNAME = "Husband/Father First Name";
    public static final String FAVORITES = "Favorites";
    public static final String FHR = "FHR";
    public static final String FIBROIDS = "Fibroids";
    public static final String FINISH = "Finish";
    public static final String FINISH_START_CP = "Finish & Start Careplan";
    public static final String FIRST_NAME = "First Name";
    public static final String FLAGGED = "Flagged";
    public static final String FLAG_COLON = "Flags: ";
    public static final String FREQUENCY = "Frequency";
    public static final String FROM_DEVICE = "From Device";
    public static final String FROM_NUMBER_EMPTY_MSG = "Please select from number";
    public static final String FROM_PAT_DOCUMENTS = "From Patient Documents";
    public static final String FT = "ft";
    public static final String FULL_TERM = "Full Term";
    public static final String FUNDING_SOURCE = "Funding Source";
    public static final String GENERAL = "General";
    public static final String GENERAL_DEVICES = "General Devices";
    public static final String GENETIC_SCREENING = "Genetic Screening";
    public static final String GENITAL_HERPES = "Genital Herpes";
    public static final String GEN_DEVICE = "Search by Device ID/UDI";
    public static final String GESTATIONAL_AGE = "Gestational Age";
    /**
     * The rule that the male and female counts cannot exceed the gestation count is stated only
     * here. The comparison that enforces it lives outside this class.
     */
    public static final String GEST_COUNT_INVALID = "Male & Female cannot be greater than count in Multiple gestation";
    public static final String GHB_MEDICAL_NEED = "GHB Medical Need";
    public static final String GLUCOSE = "Glucose";
    public static final String GOAL = "Goal";
    public static final String GROUPS = "Groups";
    public static final String GRP_NAME = "Group Name";
    public static final String GRP_NUM = "Group Number";
    public static final String GYNECOLOGICAL = "Gynecological";
    public static final String GYNECOLOGIST = "Gynecologist";
    public static final String HOME = "Home";
    public static final String ICD_POINTER = "ICD Pointer";
    public static final String IMAGE = "image";
    public static final String IMMUNITIES = "Immunities";
    public static final String IMMUNITY = "Immunity";
    public static final String IMMUNIZATION_REGISTRY_EFFECTIVE_DATE = "Immunization Registry Effective Date";
    public static final String IMPLANTABLE = "Implantable";
    public static final String IMPLANTABLE_DEVICES = "Implantable Devices";
    public static final String INACTIVE_REASON = "Inactive Reason";
    /**
     * The value is the two letters "in", which is also a common English word. Searching the
     * codebase for the literal finds unrelated text, so trace uses by the field name instead.
     */
    public static final String INCHES = "in";
    public static final String INCOME = "Income";
    public static final String INCOMING = "Incoming";
    public static final String INFANT_STATUS = "Infant Status";
    public static final String INSURANCE = "Insurance";
    public static final String INSURANCE_INFORMATION = "Insurance Information";
    public static final String INTERACTION_WITH_PATIENT = "Interaction with Patient";
    public static final String INTERNAL = "internal";
    public static final String INTERVAL = "Interval";
    public static final String INVALID_CITY = "Please enter City";
    public static final String INVALID_FILE_TYPE = "Invalid File Type";
    public static final String INVALID_REN_PRV = "Please select a valid Rending Provider";
    public static final String INVALID_SEX_AT_BIRTH = "Please select sex assigned at birth";
    public static final String INVALID_SUBJECT = "Enter subject and try again";
    public static final String INVITED_GUEST = "Invited Guest";
    public static final String INVITE_EXISTING_USER = "Invite Existing User";
    public static final String INVITE_GUESTS = "Invite Guests";
    public static final String I_HEALTH = "iHealth";
    public static final String LAB = "Lab";
    public static final String LABEL = "Label";
    /**
     * This is a String.format template with four %s slots, filled in order. The first value gets a
     * 6px font and the next three get 4px, all inside a table sized 2.125in by 1in. Fewer than
     * four arguments throws MissingFormatArgumentException. Values are inserted without HTML
     * escaping, so characters such as < become markup.
     */
    public static final String LABEL_HTML = "<!doctype html>\n<html lang=en>\n<head>\n    <table width=\"2.125in\" height=\"1in\">\n        <tr align=left><td style=\"font-size:6px;\">%s</td></tr>\n        <tr align=left><td style=\"font-size:4px;\">%s</td></tr>\n        <tr align=left><td style=\"font-size:4px;\">%s</td></tr>\n        <tr align=left><td style=\"font-size:4px;\">%s</td></tr>\n    </table>\n</head>\n</html>";
    public static final String LABOR_LENGTH_HOURS = "Labor Length (Hours)";
    public static final String LAB_CODES = "Lab Codes";
    public static final String LAB_NAME = "Lab Name";
    public static final String LAB_ORDER = "Lab Order";
    public static final String LAB_REFUSALS = "Lab Order Refusal";
    public static final String LAST_NAME = "Last Name";
    public static final String LAST_UPDATED = "Last Updated";
    public static final String LINE_ONE = "Line 1";
    /**
     * Despite the short name, the value is the long caption "Date of Last Menstrual Period". The
     * abbreviation alone lives in LMP_ and LMP_STR.
     */
    public static final String LMP = "Date of Last Menstrual Period";
    public static final String LMP_DATE_NEEDED = "LMP date is required.";
    public static final String LMP_STR = "LMP";
    public static final String LOCATION_NOTES = "Location Notes";
    public static final String LOINC = "LOINC";
    public static final String LOINC_DESC = "LOINC Description";
    public static final String MAP_LAB_CODES = "Map Lab Codes";
    public static final String MARK_AS_RESOLVED = "Mark as resolved";
    /**
     * The maximum of 12 problems is only text here, so the code that counts problems must use the
     * same number.
     */
    public static final String MAX_PROB_LIMIT_ACHIEVED = "Maximum 12 problems can be added.";
    public static final String MEASURE_BLOOD_OXYGEN = "Measure Blood Oxygen";
    public static final String MEASURE_BLOOD_PRESSURE = "Measure Blood Pressure";
    public static final String MEASURE_GLUCOSE = "Measure Glucose";
    public static final String MEASURE_WEIGHT = "Measure Weight";
    public static final String MEDICATION_ALREADY_EXIST = "Medication already exists";
    public static final String MEDIUM = "medium";
    public static final String MERGE_ENCOUNTER = "Merge Encounter";
    public static final String METHOD = "Method";
    public static final String METRIC = "Metric";
    public static final String MISSING_LMP_MSG = "please select LMP option";
    public static final String MOBILE = "Mobile";
    public static final String MODIFY_TRACKER = "Modify Tracker";
    /**
     * This is a single CamelCase token with no spaces, so it reads as a key rather than a caption,
     * and exact spelling and case matter to any lookup.
     */
    public static final String MOVE_TO_SUMMARY_KEY = "MoveToRPMSummary";
    public static final String MSG_ADD_LMP_DATE = "Please enter LMP Date.";
    public static final String MSG_EMERGENCY_ACCESS = "You don\u2019t have permission to access this patient\u2019s information. If this is an emergency, please break the glass to get access.";
    public static final String MSG_END_DATE = "End date should be after Start Date";
    public static final String MSG_ENTER_COMMENTS = "Please enter your comments";
    public static final String MSG_ENTER_DISCONTINUE_REASON = "Please enter Discontinue statement reson";
    public static final String MSG_ENTER_VALID_DATE = "Please enter date";
    public static final String MSG_INVALID_CONSENT_CAT = "Please select consent category and try again";
    public static final String MSG_INVALID_CONSENT_TEMPLATE = "Please select template first";
    public static final String MSG_INVALID_UNIT = "Unit value cannot be less than 1";
    public static final String MSG_LINK_PAT_WITH_APT = "Are you sure, you want to link this Patient for selected appointment?";
    public static final String MSG_LOCATION_NOTE_MISSING = "Please Add Note";
    public static final String MSG_NOT_AUTHORIZED = "You don\u2019t have permission to access this patient\u2019s information.";
    public static final String MSG_NO_EDUCATION_ADDED = "No education added";
    public static final String MSG_REMOVE_APPT = "Are you sure you want to remove this Appointment?";
    public static final String MSG_REMOVE_ENM = "Are you sure you want to remove Encounter Type Code?";
    public static final String MSG_REMOVE_ITEM = "Are you sure you want to remove this Item?";
    public static final String MSG_RESET_FORM_CONFIRMATION = "Are you sure you want to reset form?";
    public static final String MSG_SELECT_EDUS = "Please select education.";
    public static final String MSG_SELECT_EDU_DATE = "Please provide education date.";
    public static final String MSG_SELECT_EDU_PRO = "Select education provider.";
    public static final String MSG_SELECT_ENM = "Please select Encounter Type Code";
    public static final String MSG_SELECT_MONTH_YEAR = "Please select month and year first";
    public static final String MSG_SELECT_USER_TO_INVITE = "Please select user to send invite.";
    public static final String MSG_SELECT_VISIT_TYPE = "Please select visit type";
    public static final String MSG_SELECT_VITAL = "Please select Vital";
    public static final String MSG_SIGNED_EDU_CANNOT_DEL = "Signed education can't be edited or deleted.";
    public static final String MULTIPLE_GESTATION = "Multiple Gestation";
    public static final String NADEAN_REASON = "Reason";
    public static final String NEONATAL_INFORMATION = "Neonatal Information";
    public static final String NEXT_APPT_DATE = "Next Appointment";
    public static final String NINE_DIGIT_SSN = "Please enter 9 digit SSN number";
    public static final String NON_URGENT = "Non-Urgent";
    public static final String NOTES_HISTORY = "Notes History";
    public static final String NOT_SCHEDULE = "Not Scheduled";
    public static final String NO_ALLERGY_FOUND = "No Allergies associated yet.";
    public static final String NO_CONSENT = "Please add a valid consent to proceed";
    public static final String NO_CONSENT_AND_PROB = "Please add a valid consent and select at least 1 Problem to proceed";
    public static final String NO_CONSENT_FOUND = "No consent found for this patient";
    public static final String NO_DEVICE_FOUND_ERROR_MSG = "No device found, Do you still want to save device?";
    public static final String NO_GEN_DEVICE_FOUND = "No General Devices data found.";
    public static final String NO_IMPL_DEVICE_FOUND = "No Implantable Devices data found.";
    public static final String NO_LABS_ASSOCIATED = "No Labs associated yet";
    public static final String NO_LINKED_DEVICES = "No linked devices found.";
    public static final String NO_LINKED_DEVICE_MSG = "No linked device found, would you like to add new device?";
    public static final String NO_MARK_AS_NON_BILLABLE = "No, Mark as non billable";
    public static final String NO_MED_ASSOCIATED = "No Medication associated yet";
    public static final String NO_PATIENT_FOUND = "No patient found";
    public static final String NO_PERMISSION = "You don't have permissions.";
    public static final String NO_PHARMACY_MSG = "This patient does not have any selected Pharmacy. Please add pharmacy first.";
    public static final String NO_PROBS_ASSOCIATED = "No Problems associated yet";
    public static final String NO_PROB_SELECTED_MSG = "Please select a problem.";
    public static final String NO_RECORD_FOR_PAT = "No record for this patient";
    public static final String NO_REFERRALS_ASSOCIATED = "No Referrals associated yet";
    /**
     * The \n breaks the line before the plus-button instruction, as NO_TRACKER_MSG does.
     */
    public static final String NO_SCRIBE_TEXT = "No data found. \nPress (+) button to add new note";
    public static final String NO_SUBJECT_DIALOG_MSG = "Do you want to send the eMessage without a subject line?";
    public static final String NO_TRACKER_HISTORY = "No history found for this tracker";
    public static final String NO_TRACKER_VALUE_ENTERED_MSG = "Please enter at least one tracker value";
    public static final String NO_VISIT_FOUND = "No Visit Found";
    public static final String NO_VISIT_HISTORY = "No visit history available";
    public static final String NPI = "NPI";
    public static final String NURSE = "Nurse";
    public static final String OBGYN_HISTORY = "Obgyn History";
    public static final String OBGYN_HISTORY_EMPTY_MSG = "No OBGYN history added, Press plus (+) button to add new.";
    public static final String OBSTETRICAL = "Obstetrical";
    public static final String OBTAINED_BY = "Obtained By";
    public static final String OB_EDU_SETTINGS = "Education Settings";
    public static final String OB_EMPTY_MSG = "The provider\u2019s calendar doesn\u2019t exist in this location. Please add a calendar first for this location to schedule appointments.";
    /**
     * The spaces on both sides let it sit between two pieces, for example "Signed" + ON + "Monday"
     * giving "Signed on Monday".
     */
    public static final String ON = " on ";
    /**
     * The value "OnSet" has a capital S, unlike ONSET_REF, which holds "Onset", so equals tells
     * the two apart while equalsIgnoreCase does not.
     */
    public static final String ONSET = "OnSet";
    public static final String OPEN_DATE = "Open Date";
    /**
     * OPEN_DATE and OPEN_DATE1 hold identical text and are interchangeable by value.
     */
    public static final String OPEN_DATE1 = "Open Date";
    public static final String ORDER_DATE = "Order Date";
    public static final String OUTGOING = "Outgoing";
    public static final String OUTGOING_REFERRALS = "Outgoing Referrals";
    public static final String OVARIAN_CYSTS = "Ovarian Cysts";
    public static final String OWNER = "owner";
    public static final String OXYGEN_FLOW = "Oxygen Flow";
    public static final String OXYGEN_SATURATION = "Oxygen Saturation";
    public static final String O_2_CONCENTRATION = "O2 Concentration";
    public static final String O_2_SAT = "O2sat";
    public static final String PAGES = "Pages";
    public static final String PARITY = "Parity";
    // Colour hex used for the partially resolved state
    public static final String PARTIALLY_RESOLVED = "#FF8B9095";
    public static final String PASS = "Pass";
    public static final String PAST_PREGNANCIES = "Past Pregnancies";
    public static final String PATIENT_CHART = "Patient Chart";
    public static final String PATIENT_CONTACTS = "Patient Contact";
    public static final String PATIENT_DOCUMENT = "Patient Document";
    public static final String PATIENT_ELIGIBILITY = "Patient Eligibility";
    public static final String PATIENT_IDENTIFIER = "Patient Identifier:";
    public static final String PATIENT_IS_A_VETERAN = "Are you veteran?";
    public static final String PATIENT_PORTAL_ACCESS = "Patient Portal Access";
    public static final String PATIENT_PORTAL_MESSAGE = "Patient Portal Message";
    public static final String PATIENT_REQUESTS = "Patient Requests";
    public static final String PATIENT_TYPE = "Patient Type";
    public static final String PATIENT_VISIT_WITH = "Patient having First Visit with";
    public static final String PAT_ALERT = "Patient Alerts";
    public static final String PAT_CONSENTS = "Patient Consents";
    public static final String PAT_DATA_ATTACHED = "Patient Data Attached";
    public static final String PAT_EXISTS = "Patient already exist";
    public static final String PAT_INSURANCES = "Patient Insurances";
    public static final String PAT_NOT_ACTIVE = "Patient is Inactive";
    public static final String PAUSE = "Pause";
    public static final String PAYER_IDENTIFICATION = "Payer Identification";
    public static final String PAYMENT_DATE = "Payment Date";
    public static final String PAYMENT_INFO = "Payment Information";
    public static final String PAYMENT_METHOD = "Payment Method";
    public static final String PEDIATRIC_DEVELOPMENTAL_MILESTONES = "Pediatric Developmental Milestones";
    // Colour hex used for the pending state
    public static final String PENDINGS = "#FFF9922E";
    /**
     * The three careplan_review_ keys share that prefix and are lower snake_case. They read as
     * keys rather than captions, so their exact text matters to any lookup.
     */
    public static final String PENDING_APPROVALS_KEY = "careplan_review_pending_approvals";
    public static final String PENDING_DISCUSSION_KEY = "careplan_review_pending_discussion_with_patients";
    public static final String PENDING_ORDERS = "Pending Orders";
    public static final String PENDING_REVIEW = "Pending Review";
    public static final String PENDING_REVIEWS_KEY = "careplan_review_pending_reviews";
    /**
     * The slash is part of the unit text, so splitting a string on SLASH would break this value in
     * two.
     */
    public static final String PF_UNIT = "L/min";
    public static final String PHONE_NUM = "Phone Number";
    public static final String PHYSICIAN = "Physician";
    public static final String PLAN = "Plan";
    public static final String PLAN_SLUG = "plan";
    public static final String PLAN_TYPE = "Plan Type";
    public static final String PLZ_ADD_MSG = "Please add message";
    /**
     * The PN_ captions from here on are display text. The matching PN_*_SLUG fields near the end
     * are separate values with no link in code: PN_PROBLEMS shows "Problems", while its slug is
     * "health_conditions". Renaming a caption leaves its slug unchanged.
     */
    public static final String PN_ALLERGIES = "Allergies";
    public static final String PN_APPOINTMENT = "Appointments";
    public static final String PN_CLINICAL_ASSESSMENT = "Clinical Assessments";
    public static final String PN_DOCUMENT = "Documents";
    /**
     * Unlike the other PN_*_SLUG fields near the end, this slug is final, so it is a compile-time
     * constant and is inlined into callers.
     */
    public static final String PN_EDD_SLUG = "edd";
    public static final String PN_EDUCATION = "Education";
    public static final String PN_GOALS = "Goals";
    public static final String PN_HEALTH_CONCERN = "Health Concerns";
    public static final String PN_HISTORIES = "Histories";
    public static final String PN_IMMUNIZATION = "Immunizations";
    public static final String PN_IMPLANTABLE_DEVICES = "Devices";
    public static final String PN_LABS = "Labs";
    public static final String PN_MEDICATIONS = "Medications";
    public static final String PN_PEDIATRIC_DEVELOPMENT = "Developmental Milestones";
    public static final String PN_PRENATAL_EXAM = "Prenatal Exam";
    public static final String PN_PROBLEMS = "Problems";
    public static final String PN_PROCEDURE_ORDERS = "Procedures";
    public static final String PN_RADIOLOGY = "Radiology";
    public static final String PN_REFERRALS = "Referrals";
    public static final String PN_SCREENING = "Screening";
    public static final String PRACTICE = "Practice";
    public static final String PREGNANT = "Pregnant";
    public static final String PREMATURE = "Premature";
    public static final String PRENATAL_EXAM_SAVE_MSG = "Are you sure you want to save this Prenatal Exam?";
    public static final String PRESENTATION = "Presentation";
    public static final String PRIMARY_CARE_PROVIDER = "Primary Care Provider";
    public static final String PRINT_LABEL = "Print Label";
    public static final String PRIORITY = "Priority";
    public static final String PROBLEMS = "Problems";
    public static final String PROBLEM_SLUG = "problem";
    public static final String PROB_MANDATORY_MSG = "Please select atleast one problem.";
    public static final String PROCEDURE_CODE = "Procedure Code";
    public static final String PROCEDURE_DETAIL_TITLE = "Procedure Order Detail";
    public static final String PROCEDURE_FILTERS = "Procedure Filters";
    public static final String PROCEDURE_INST = "Procedure Instructions";
    public static final String PROCEDURE_REFUSALS = "Procedure Order Refusal";
    /**
     * PULSE_KEY and RESPIRATION_KEY are title-case single words. They read as keys, and any
     * comparison against them is case-sensitive.
     */
    public static final String PULSE_KEY = "Pulse";
    public static final String QUESTION = "Question:";
    public static final String RADIOLOGY = "Radiology";
    public static final String RADIOLOGY_CHANGE_MSG = "If you change the Radiology Practice, the added test data will be lost. Do you still want to continue?";
    public static final String RADIOLOGY_REFUSALS = "Radiology Order Refusal";
    public static final String REASON_CANNOT_BE_EMPTY = "Reason can't be empty.";
    public static final String RECORDING_TRANSMISSION = "Recordings or Programmed Alert Transmissions";
    public static final String REC_N_TRANS = "Recording & Transmission";
    public static final String REC_UPDATED = "Record updated successfully";
    public static final String REFERRAL_ACTIONS = "Referral Actions";
    public static final String REFERRAL_NO = "Referral #";
    public static final String REFERRAL_REMARKS = "Referral Remarks";
    public static final String REFERRAL_STATUS = "Referral Status";
    public static final String REFERRAL_TITLE = "Referrals";
    public static final String REFERRAL_VALID_MSG = "Fill all mandatory fields for Referral before performing any action on Summary of Care";
    public static final String REFERRED_BY = "Referred By";
    public static final String REFERRED_TO = "Referred To";
    public static final String REFERRING = "Referring";
    public static final String REFUSAL = "Refusal";
    public static final String REFUSALS = "Refusals";
    public static final String REFUSAL_FILTERS = "Refusal Filters";
    /**
     * This is a String.format template with two %s slots, filled in order: the first follows "on",
     * the second follows "due to". String.format(REFUSAL_MSG, "the visit day", "cost") gives "This
     * test has been refused by patient on the visit day due to cost. Do you still want to order?"
     */
    public static final String REFUSAL_MSG = "This test has been refused by patient on %s due to %s. Do you still want to order?";
    /**
     * REFUSAL_SAVE_MSG and REFUSAL_UPDATE_MSG each take one %s for the order kind: formatting with
     * "Lab" gives "Are you sure you want to save Lab Order refusal?" A missing argument throws
     * MissingFormatArgumentException.
     */
    public static final String REFUSAL_SAVE_MSG = "Are you sure you want to save %s Order refusal?";
    public static final String REFUSAL_UPDATE_MSG = "Are you sure you want to update %s Order refusal?";
    public static final String RELATION = "Relation";
    public static final String RELATIONS = "Relations";
    public static final String RELATIONSHIP = "Relationship";
    public static final String RELATIONSHIP_WITH_INSURED = "Relationship with Insured";
    public static final String RELIEVED_BY = "Relieved By";
    public static final String REOPEN = "Reopen";
    public static final String REOPEN_TASK_MESSAGE = "Do you want to reopen this task?";
    public static final String REQUESTED = "Requested";
    public static final String REQUESTED_DATE = "Requested On";
    public static final String REQUEST_UPDATE = "Request Update";
    public static final String RESEND = "Resend";
    /**
     * RESEND and RESENT both hold "Resend", so they give the same text.
     */
    public static final String RESENT = "Resend";
    public static final String RESIDENTIAL_STATUS = "Residential Status";
    // Colour hex used for the resolved state
    public static final String RESOLVED = "#FF00A934";
    public static final String RESPIRATION_KEY = "Respiration";
    public static final String RESPONSIBLE = "Responsible";
    public static final String REVIEWED_TRACKER = "Reviewed Tracker";
    public static final String REVOKE_RPM = "Revoke RPM";
    public static final String REVOKE_RPM_WITHOUT_BILLING = "Revoke without Generating Bill";
    public static final String REVOKE_RPM_WITH_BILLING = "Revoke and Generate Bill";
    public static final String RISK_FACTORS = "Risk Factors";
    public static final String ROLE = "Role";
    public static final String ROOM_NAME = "Room name";
    public static final String ROUTE = "Route";
    public static final String RPM_CONSENT_SLUG = "rpm_consent";
    /**
     * The one-year limit exists only in this text. Whatever date check shows the message has to
     * use the same span.
     */
    public static final String RPM_DATE_OLDER_MSG = "Date cannot be older than 1 year.";
    public static final String RPM_DATE_VALIDITY_MSG = "Date cannot be empty.";
    public static final String RPM_ENTER_DEVICE_NAME_HINT = "Enter Device Name";
    public static final String RPM_NO_APPT_MSG = "Please Add Appointment First";
    public static final String RPM_NO_DEVICES = "No devices found.";
    public static final String RPM_PENDING_DIALOG_MSG = "To activate RPM please update visit information.";
    public static final String RPM_REVOKE_SUMMARY_MSG = "Are you sure you want to revoke RPM?";
    public static final String RPM_SEARCH_DEVICE = "Search Device";
    public static final String RPM_TRACKER_INSTRUCTIONS = "Tracker Instructions";
    public static final String SAVE_AND_ADD_MORE = "Save and Add more";
    public static final String SAVE_AND_SEEN = "Save & Seen";
    public static final String SAVE_CLOSE = "Save & Close";
    public static final String SAVE_SIGN = "Save & Sign";
    public static final String SCAN_DEVICES = "Scan Devices";
    public static final String SCORE = "Score";
    public static final String SCREENING = "Screening";
    public static final String SCRIBE_ADD_NOTES_TITLE = "Add Note";
    public static final String SCRIBE_NOTES_TITLE = "Notes";
    public static final String SCRIBE_PLAN_ASSESSMENT = "Assessment and Plan";
    public static final String SCRIBE_RECORD_NOTE = "Record Note";
    public static final String SCRIBE_TEMPLATE = "Template";
    public static final String SCRIBE_TITLE = "DIKTO";
    public static final String SCRIBE_TYPE = "Type";
    public static final String SCRIBE_UPDATE_NOTES_TITLE = "Update Note";
    public static final String SEARCH_EDUCATION = "Search Education";
    public static final String SEARCH_FORM_SEARCH_HINT = "Search Form Type min. 3 characters";
    public static final String SEARCH_INCOMING_REFERRALS = "Search Incoming Referrals";
    public static final String SEARCH_OUTGOING_REFERRALS = "Search Outgoing Referrals";
    public static final String SEARCH_PAT = "Search Patient";
    public static final String SEARCH_PROCEDURES_TITLE = "Search Procedure";
    public static final String SEARCH_REFERRING_PROVIDER = "Search Referring Provider";
    public static final String SEARCH_RENDERING_PROVIDER = "Search Rendering Provider";
    public static final String SEARCH_TEAM_MEMBER = "Search Team Member";
    public static final String SECOND_TRIMESTER = "Second Trimester";
    public static final String SELECT_ACTION = "Select Action";
    public static final String SELECT_DOSAGE_UNIT = "Select Dosage Unit";
    public static final String SELECT_ENM_CODE = "Select E&M code";
    public static final String SELECT_FREQ_AND_METHOD = "Please select Frequency and Method";
    public static final String SELECT_ICD_CODE = "Select ICD10 Code";
    public static final String SELECT_PROB = "Please select at least 1 Problem to proceed";
    public static final String SEND_VIA_FAX = "Send via eFax";
    public static final String SHOW_ARCHIVED_MSGS = "Show Archived Messages";
    public static final String SIG = "Sig";
    public static final String SIGNED_DRAFT = "Signed / Draft";
    public static final String SIGNED_ON = "Signed on";
    public static final String SIGN_ON_FILE_DATE = "Sign on File Date";
    public static final String SKIP = "Skip";
    public static final String SLEEP = "Sleep";
    public static final String SORT_BY = "Sort By";
    public static final String SORT_ORDER_BY = "Sort Order By";
    public static final String SORT_PROBLEMS = "Sort Problems";
    public static final String SPECIALITY = "Speciality: ";
    public static final String SSL_ERROR_TITLE = "Privacy Error";
    public static final String STAFF = "Staff";
    public static final String STANDARD = "Standard";
    public static final String START_CCM_WIZARD = "Start CCM Wizard";
    public static final String START_DATE = "Start Date";
    public static final String START_NOTE = "Start";
    public static final String STATE = "State";
    public static final String STATURE = "Stature";
    public static final String STILL_BIRTHS = "Still Births";
    public static final String SUBJECT = "Subject";
    public static final String SUBSCIBER_FIRST_NAME = "Subscriber First Name";
    public static final String SUBSCIBER_LAST_NAME = "Subscriber Last Name";
    public static final String SUBSCIBER_MIDDLE_NAME = "Subscriber Middle Name";
    public static final String SUBSCIBER_RELATIONSHIP = "Subscriber Relationship";
    public static final String SUMMARY_OF_CARE = "Summary of Care";
    public static final String SURGERY = "surgery";
    public static final String TAX_TYPE = "Tax Type";
    public static final String TCM_COMPLEXITY_CHANGE_MSG = "Patient\u2019s appointment does not lie within 7 days of discharge therefore Medical Decision Making can not be changed from moderate to complex. Please Update the appointment to continue.";
    public static final String THIRD_TRIMESTER = "Third Trimester";
    public static final String TM_IMMUNIZATION_MSG = "TM - Too many candidates found";
    public static final String TOTAL_PREGNANCIES_GRAVIDITY = "Total Pregnancies (Gravidity)";
    /**
     * TRACK and TRACKER both hold "Tracker", so the two are interchangeable by value.
     */
    public static final String TRACK = "Tracker";
    /**
     * The leading space lets a tracker name go in front: "Weight" + TRACKER_EXISTS gives "Weight
     * tracker already exist".
     */
    public static final String TRACKER_EXISTS = " tracker already exist";
    /**
     * This is the text "true", not a boolean. Boolean.parseBoolean(TRUE) returns true, and since
     * parseBoolean ignores case it would also accept "TRUE". String.equals is case-sensitive, so
     * "TRUE".equals(TRUE) is false.
     */
    public static final String TRUE = "true";
    /**
     * The value is lowercase "type", while TYPE and SCRIBE_TYPE hold "Type". Comparisons with
     * equals tell them apart.
     */
    public static final String TYPE_KEY = "type";
    public static final String ULTRASOUND = "Ultrasound";
    public static final String UNARCHIVE = "Unarchive";
    public static final String UNARCHIVE_CONSENT = "Are you sure you want to Unarchive?";
    public static final String UNFLAG = "Unflag";
    public static final String UNMAPPED_PROBLEMS = "Unmapped Problems";
    public static final String UPCOMING = "Upcoming";
    public static final String UPDATED_AT = "Updated at";
    public static final String UPDATED_SUCCESS = "Updated successfully";
    public static final String UPDATE_GROUP = "Manage Group";
    public static final String UPDATE_IMMUNITY = "Update Immunity";
    public static final String UPDATE_RESULT = "Update Result";
    public static final String URGENCY = "Urgency";
    public static final String URGENT = "urgent";
    public static final String URINE = "Urine";
    public static final String URL = "URL";
    public static final String USER_ALREADY_ADDED_MSG = "User already added";
    public static final String VALID_DEVICE_ERROR = "Please enter information to validate device. ";
    public static final String VIEW = "View";
    public static final String VIEW_ATTACHMENT = "View Attachment";
    public static final String VIEW_COMMENTS = "View Comments";
    public static final String VIEW_ENCOUNTER = "View Encounter";
    public static final String VIEW_E_SUPER_BILL = "View eSuperBill";
    public static final String VISIT_PROVIDER = "visit provider.";
    public static final String VITALS = "Vitals";
    public static final String WATER = "Water";
    /**
     * The spaces on both sides let a number and a following word join cleanly: "12" + WEEKS +
     * "pregnant" gives "12 Weeks pregnant". The value follows the same pattern as DAYS.
     */
    public static final String WEEKS = " Weeks ";
    /**
     * The key "Weight/Stature" is a prefix of WEIGHT_STATURE_CHART, which adds " Chart". The two
     * are not equal, though the chart caption startsWith the key.
     */
    public static final String WEIGHT_STATURE_KEY = "Weight/Stature";
    public static final String WHERE_DID_YOU_STAY = "Where did you stay?";
    public static final String WIDTH = "Width";
    public static final String WOMEN_WELLNESS = "Women Wellness";
    public static final String WRITE_CONSENT_MSG = "Type consent here";
    public static final String YEARS_TAKEN = "Years Taken";
    public static final String YES_MONTH_YEAR = "Yes(Months/Years)";

    /**
     * This field is declared as Object, so, like ALERT_TYPE, it is not a compile-time constant. It
     * cannot be a switch case label, and String parameters need a cast or toString().
     * Concatenation still works, since + calls toString on it.
     */
    public static final Object MINUTES = "Minutes";
    /**
     * The value starts with Constants.NEW_LINE before "has no calendar.", so a caller can put a
     * name in front and the rest follows on new lines. Whether the value is inlined into callers
     * depends on whether the Constants fields are themselves compile-time constants.
     */
    public static final String APPOINT_CONF_MSG = Constants.NEW_LINE + "has no calendar." + Constants.NEW_LINE
            + "Are you sure you want to save Appointments?";
    /**
     * This field is not final and is read during class initialisation to build EFAX_ID on the next
     * line. Reassigning it later changes this field only, not EFAX_ID.
     */
    public static String eFax = "eFax";
    /**
     * This value is computed once, while the class initialises, as eFax + " ID", which gives "eFax
     * ID". It must stay below eFax: moving it above would be an illegal forward reference and fail
     * to compile. Because eFax is not final, this is not a compile-time constant, so callers read
     * it through the field.
     */
    public static final String EFAX_ID = eFax + " ID";
    /**
     * The value is "Status" followed by Constants.COLON_SPACE, and VISIT_TYPE_COLON below is built
     * the same way. Whether either is inlined into callers depends on whether COLON_SPACE is
     * itself a constant.
     */
    public static final String STATUS_COLON = "Status" + Constants.COLON_SPACE;
    public static final String VISIT_TYPE_COLON = "Visit Type" + Constants.COLON_SPACE;
    /**
     * This is the only int field here. It holds 1 and is not final, so any class can change the
     * value that later readers compare against, with no guarantee across threads.
     */
    public static int successCode = 1;
    /**
     * These slugs are not final, so they are read through the field, not inlined, and can be
     * reassigned at run time. They are lower snake_case identifiers whose text has no link to the
     * matching PN_ captions, so renaming a caption leaves its slug unchanged.
     */
    public static String PN_ALLERGIES_SLUG = "allergies";
    public static String PN_PROBLEMS_SLUG = "health_conditions";
    public static String PN_MEDICATIONS_SLUG = "medications";
    public static String PN_VITALS_SLUG = "vital_signs";
    public static String PN_LABS_SLUG = "labs";
    public static String PN_IMMUNIZATION_SLUG = "immunization";
    public static String PN_REFERRALS_SLUG = "referrals";
    public static String PN_IMPLANTABLE_DEVICES_SLUG = "devices";
    public static String PN_RADIOLOGY_SLUG = "radiology";
    public static String PN_EDUCATION_SLUG = "educations";
    public static String PN_HISTORIES_SLUG = "histories";
    public static String PN_PROCEDURE_ORDERS_SLUG = "procedures";
    public static String PN_HEALTH_CONCERN_SLUG = "health_concerns";
    public static String PN_CLINICAL_ASSESSMENT_SLUG = "clinical_assessments";
    public static String PN_VISIT_HISTORY_SLUG = "ob_visits";
    public static String PN_GOALS_SLUG = "goals";
    public static String PN_DEVELOPMENTAL_MILESTONE_SLUG = "pediatric_development";
    public static String PN_SCREENING_SLUG = "pt_screening";
    public static String PN_DOCUMENT_SLUG = "documents";
    public static String PN_W_WELLNESS_SLUG = "wellwomen";
    public static String PN_APPOINTMENT_SLUG = "appointments";
    /**
     * From here on, the plain-text messages and captions are also not final. Any class can
     * overwrite them, every read sees the current value, and a change on one thread is not
     * guaranteed to be visible on another.
     */
    public static String VIEW_RPM_ERROR_MSG = "You don't have permission for Viewing RPM.";
    public static String PHONE_VALID_ERROR = "Please enter valid Phone number";
    public static String WRITTEN = "written";
    public static String PHONE_NUMBER = "Mobile Number (Without country code)";
    public static String INVITE = "Invite";
    public static String Edit_REFUSAL = "Edit Refusal";
    /**
     * This is its own literal, not built from eFax, so reassigning eFax leaves this caption
     * unchanged.
     */
    public static String eFax_NUMBER = "eFax Number";
    public static String INSTANT_SESSION = "Instant Session";
    public static String INSTANT_SESSION_TITLE = "Instant Garvavo Session";
    public static String STATE_INSTANT_SESSION_TITLE = "Start Instant Session";
    public static String SCHEDULE_SESSION = "Schedule Session";
    /**
     * SCHEDULE and SCHEDULED_KEY are lowercase and not final. Comparisons against them are
     * case-sensitive, and whoever reassigns either changes what later comparisons match.
     */
    public static String SCHEDULE = "schedule";
    public static String SCHEDULED_KEY = "scheduled";
    public static String GARVAVO_PROVIDER = "Garvavo Provider";
    /**
     * This field is declared as Object, like ALERT_TYPE, and holds the same two words in the
     * opposite order. The two are not equal, and code needing a String must cast or call
     * toString().
     */
    public static final Object TYPE_ALERT = "Type Alert";


}
