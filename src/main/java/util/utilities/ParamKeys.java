/*
 * Collects shared string constants, mostly lowercase snake_case identifiers such as "patient",
 * "copay_amount" or "referral_id", so other code can name a key through a constant instead of
 * repeating the literal. The class holds only public static final String fields, with no methods,
 * instances or mutable state, so nothing here depends on call order. Related keys sit near each
 * other (subscriber details, referral parties, prescription fields, address parts, device fields),
 * but one family can be split across several places in the file. Several values differ in spelling
 * or casing from their constant names, and some values appear under two names.
 */
package util.utilities;

/**
 * Every member is a public static final String set from a literal, which makes it a compile-time
 * constant: javac copies the value into each class that references it. A changed value therefore
 * reaches those classes only after they are recompiled as well. Such constants are also legal as
 * case labels in a switch on a String.
 */
public class ParamKeys {
    public static final String ID = "id";
    public static final String VEZO_ID = "vezo_id";
    /**
     * "In_Network" and "Out_Of_Network" start with capitals and keep underscores, unlike most keys
     * here. String.equals and a String switch are both case-sensitive, so "in_network" would not
     * match either constant.
     */
    public static final String IN_NETWORK = "In_Network";

    public static final String OUT_OF_NETWORK = "Out_Of_Network";
    public static final String FRONT_IMAGE = "front_image";

    public static final String BACK_IMAGE = "back_image";
    public static final String POPULATION_INDICATOR = "population_indicator";

    public static final String DURATION = "duration";
    public static final String COPAY = "copay";
    public static final String COPAY_AMOUNT = "copay_amount";
    public static final String DEDUCTIBLE = "deductible";
    public static final String DEDUCTIBLE_AMOUNT = "deductible_amount";
    public static final String COMMENTS = "comments";
    /**
     * EIN holds "federaltaxid", one word with no underscores, so the constant's name does not
     * appear anywhere in its value.
     */
    public static final String EIN = "federaltaxid";
    public static final String EMAIL = "email";
    public static final String INS_NAME = "insurance_name";
    public static final String PHONE = "phone";
    public static final String FAX = "fax";
    public static final String DATE = "date";
    public static final String SELF = "self";
    public static final String STATUS_TITLE = "status_title";
    public static final String STATUS = "status";

    public static final String PRN = "prn";
    public static final String PRN_OPTION = "prn_option";
    public static final String DATA = "data";
    public static final String ATTACHMENTS = "attachments";
    public static final String PAT = "patient";
    public static final String OUTGOING_REF_TYPE = "outgoing_referral_type";
    public static final String OUTGOING = "outgoing";
    public static final String DOCUMENTS = "documents";
    public static final String JSON_DATA = "json_data";
    public static final String DESTINATION = "destination";
    public static final String MESSAGE = "message";
    public static final String FILE_SIGN_DATE = "file_sign_date";
    public static final String NAME = "name";
    public static final String COPAY_VALUES = "copay_values";
    public static final String DEDUCTIBLE_VALUES = "deductible_values";

    public static final String DATE_PRESCRIBED = "date_prescribed";

    public static final String SERVICE_REQ_GRP_ONE = "service_request_group1";
    public static final String SERVICE_REQ_GRP_TWO = "service_request_group2";

    public static final String APPT_ID = "appointment_id";
    public static final String VALUE = "value";
    public static final String NON_CCM = "non_ccm";

    public static final String INSTRUCTIONS = "instructions";
    public static final String  RECEIPT_ID = "receipt_id";
    public static final String RECEIPT_TITLE = "receipt_title";

    public static final String IS_FTF_ENC = "is_ftf_encounter";
    public static final String PAT_INSTRUCTIONS_GIVEN = "is_patient_instruction_given";
    public static final String IS_PAT_EDUCATED = "is_patient_educated";
    /**
     * The keys from here through SEXUAL_PARTNERS_PAST_YEAR are named after sexual and reproductive
     * history questions. The longer ones wrap onto a second line, but each is still a single
     * literal with no concatenation.
     */
    public static final String CURRENTLY_SEXUALLY_ACTIVE = "currently_sexually_active";
    public static final String EVER_HAD_VAGINAL_ANAL_ORAL_SEX =
            "ever_had_vaginal_anal_oral_sex";
    public static final String HOW_MANY_CHILDREN_DO_YOU_HAVE =
            "how_many_children_do_you_have";
    public static final String LAST_UNPROTECTED_SEXUAL_ENCOUNTER =
            "last_unprotected_sexual_encounter";
    public static final String LMP_DATE = "lmp_date";
    public static final String HAD_STDS = "had_stds";
    public static final String EVER_HAD_STD_STI = "ever_had_std_sti";
    public static final String PRIMARY_METHOD_OF_BIRTH_CONTROL =
            "primary_method_of_birth_control";
    public static final String EVER_HAD_SEX_TYPES = "ever_had_sex_types";
    public static final String CONCERNED_ABOUT_GETTING_PREGNANT =
            "concerned_about_getting_pregnant";
    public static final String CHILD_WHITIN_NEXT_YEAR = "child_whitin_next_year";
    public static final String SEX_WITH_MAN_WOMAN = "sex_with_man_woman";
    public static final String EVER_USE_CONDOMS = "ever_use_condoms";
    public static final String CONCEPTION_DATE = "conception_date";
    public static final String SEXUAL_PARTNERS_PAST_YEAR =
            "sexual_partners_past_year";
    public static final String IS_CONFIRMED = "is_confirmed";
    public static final String REFERRAL_ID = "referral_id";
    public static final String IS_DEFAULT = "is_default";

    /**
     * The value is "snomed_code". Code that reads or writes this key matches on that string,
     * whatever the constant's name says.
     */
    public static final String SNOMEND_CODE = "snomed_code";

    public static final String UUID = "uuid";
    /**
     * Every SUB_ constant holds a value beginning "subscriber_", except SUB_SECTION. The
     * subscriber family is spread over several groups further down: gender and title, middle and
     * last name, date of birth, street address, phone and email, employer address, policy number
     * and relationship.
     */
    public static final String SUB_FNAME = "subscriber_fname";

    public static final String SUB_EMPLOYER = "subscriber_employer";

    /**
     * SUB_SECTION holds "sub_section", without the "subscriber_" prefix its SUB_ neighbours use.
     */
    public static final String SUB_SECTION = "sub_section";

    /**
     * These address-part keys carry no prefix. Subscriber and employer addresses use their own
     * prefixed keys instead, such as "subscriber_street" and "subscriber_employer_postal_code".
     * Here LINE_TWO is declared before LINE_ONE, and declaration order has no effect on the
     * values.
     */
    public static final String LINE_TWO = "line2";
    public static final String LINE_ONE = "line1";
    public static final String CITY = "city";
    public static final String STATE = "state";
    public static final String ZIP = "zip";

    public static final String SUB_RELATIONSHIP_TITLE = "subscriber_relationship_title";

    public static final String PLAN_TYPE = "plan_type";
    public static final String PLAN_TYPE_NAME = "plan_type_name";

    public static final String FREQUENCY = "frequency";
    /**
     * PH_WORK holds "work". The related PH_HOME ("home") and PH_MOB ("mobile") are declared much
     * further down.
     */
    public static final String PH_WORK = "work";

    /**
     * The value is "allergy_data", not "allergy_date". Lookups have to use that exact string.
     */
    public static final String ALLERGY_DATE = "allergy_data";

    public static final String DESCRIPTION = "description";
    public static final String TITLE = "title";

    public static final String HISTORY_TYPE = "history_type";
    public static final String REVIEW = "review";
    public static final String ADDRESS_TEXT = "address_text";
    public static final String MSP_TYPE = "msp_type";
    public static final String LANGUAGE = "language";
    public static final String IS_ACTIVE = "is_active";
    public static final String IS_INTERNAL = "is_internal";
    public static final String ENTITY_ID = "entity_id";
    public static final String ENTITY = "entity";
    public static final String  GROUP_ID = "group_id";
    public static final String USER_ID = "user_id";
    public static final String USER_NAME = "user_name";
    public static final String GRP_NUM = "group_number";
    public static final String GRP_NAME = "group_name";


    /**
     * PRV_ID and PROVIDER_ID both hold "provider_id". Identical string literals are interned, so
     * the two constants are the same String instance and compare equal even with ==. Editing one
     * of them does not change the other.
     */
    public static final String PRV_ID = "provider_id";
    public static final String PRV_NAME = "provider_name";
    public static final String PRV_AUTH_NO = "provider_auth_no";

    public static final String LOC_ID = "location_id";
    /**
     * LOC_NAME has the same value, "location_name", as LOCATION_NAME declared further down.
     */
    public static final String LOC_NAME = "location_name";
    public static final String PLAN_NAME = "plan_name";
    public static final String POLICY_NUM = "policy_number";

    public static final String TYPE = "type";

    public static final String TYPE_TITLE = "type_title";
    /**
     * This has the same value as PRV_ID, so either constant produces the identical key.
     */
    public static final String PROVIDER_ID = "provider_id";
    public static final String ON_SET_DATE = "onset_date";
    public static final String REFERRAL_STATUS_TITLE = "referral_status_title";

    public static final String PAT_INSURANCE_ID = "patient_insurance_id";
    public static final String PAT_INSURANCE_NAME = "patient_insurance_name";
    public static final String IS_RPM = "is_rpm";

    public static final String VISITS_ALLOWED = "visits_allowed";
    public static final String VISITS_USED = "visits_used";


    public static final String REFERRAL_STATUS = "referral_status";
    public static final String MINUTES = "minutes";


    public static final String REQUEST_ID = "request_id";
    public static final String IMMUNITIES = "immunities";

    public static final String AGE_DAYS = "age_days";
    public static final String AGE_WEEK = "age_week";
    public static final String RPM_DEVICES = "rpm_devices";

    public static final String DEVICE_MAC = "device_mac";
    public static final String DEVICE_NAME = "device_name";
    public static final String DEVICE_TYPE = "device_type";

    public static final String REFERRING_BY_NAME = "referring_by_name";
    public static final String REFERRING_TO_FAX = "referring_to_fax";
    public static final String REFERRING_TO_PHONE = "referring_to_phone";
    public static final String REFERRING_TO_NAME = "referring_to_name";
    public static final String DISPENSE = "dispense";
    public static final String REFILL = "refill";
    public static final String DAYS_SUPPLY = "days_supply";
    /**
     * The value is "enddate", with no underscore, unlike the nearby "expiry_date" and the later
     * "to_date" and "from_date".
     */
    public static final String END_DATE = "enddate";
    public static final String OUTCOME = "outcome";
    public static final String REF_BY_ID = "referring_by_id";
    public static final String REF_TO_ID = "referring_to_id";

    public static final String URGENCY = "urgency";
    public static final String URGENCY_TITLE = "urgency_title";
    public static final String REF_PRV_SPECIALITY = "referral_provider_speciality";
    /**
     * SPECIALITY holds "specialty", while REF_PRV_SPECIALITY holds "referral_provider_speciality".
     * The two values spell the word differently, so neither can be built from the other by adding
     * a prefix.
     */
    public static final String SPECIALITY = "specialty";

    public static final String DATETIME = "datetime";
    public static final String EXPIRY_DATE = "expiry_date";
    public static final String IS_PAST = "is_past";
    public static final String PRIORITY_TITLE = "priority_title";


    public static final String SUB_GENDER = "subscriber_gender";
    public static final String SUB_TITLE = "subscriber_title";


    public static final String ONE_TIME = "one_time";
    public static final String REJECT_REASON = "reject_reason";
    public static final String COMPANY_ID = "company_id";
    public static final String FILE = "file";

    public static final String REF_NO = "referral_no";

    public static final String OCCURRENCE = "occurrence";

    public static final String ALLERGEN_TYPE = "allergen_type";
    public static final String CODE = "code";
    public static final String CODE_TYPE = "code_type";


    /**
     * REACTION_TITLE ("reactionTitle") uses camelCase. So do SEVERITY_TITLE, INTERVAL_TITLE and
     * ROUTE_TITLE, whereas STATUS_TITLE, TYPE_TITLE and URGENCY_TITLE use "_title". Case-sensitive
     * matching depends on this exact form.
     */
    public static final String REACTION_TITLE = "reactionTitle";
    public static final String REACTION = "reaction";


    public static final String SEVERITY_TITLE = "severityTitle";
    public static final String SEVERITY = "severity";
    public static final String ENTITY_ACTION = "entity_action";

    public static final String SUB_MNAME = "subscriber_mname";


    public static final String SUB_LNAME = "subscriber_lname";
    /**
     * The value ends in uppercase "DOB", the only mixed-case value among the subscriber keys.
     */
    public static final String SUB_DOB = "subscriber_DOB";
    /**
     * SUB_SSN holds "subscriber_ss", while the plain SSN constant further down holds "ssn".
     */
    public static final String SUB_SSN = "subscriber_ss";
    public static final String SUB_ADD_ONE = "subscriber_street";

    public static final String SUB_ADD_TWO = "subscriber_street2";
    public static final String SUB_CITY = "subscriber_city";
    public static final String SUB_STATE = "subscriber_state";
    /**
     * SUB_ZIP maps to "subscriber_postal_code", whereas the unprefixed ZIP key is just "zip".
     * SUB_EMPLOYER_ZIP follows the postal_code form too.
     */
    public static final String SUB_ZIP = "subscriber_postal_code";

    public static final String SUB_PHONE = "subscriber_phone";
    public static final String SUB_EMAIL = "subscriber_email";
    public static final String SUB_EMPLOYER_ID = "subscriber_employer_id";
    public static final String SUB_EMPLOYER_ADD_ONE = "subscriber_employer_street";
    public static final String SUB_EMPLOYER_ADD_TWO = "subscriber_employer_street2";


    public static final String SUB_EMPLOYER_CITY = "subscriber_employer_city";
    public static final String SUB_EMPLOYER_STATE = "subscriber_employer_state";
    public static final String SUB_EMPLOYER_ZIP = "subscriber_employer_postal_code";
    public static final String SUB_POLICY_NUM = "subscriber_policy_number";
    public static final String SUB_RELATIONSHIP = "subscriber_relationship";
    public static final String SUB_RELATIONSHIP_NAME = "subscriber_relationship_name";


    public static final String DME = "dme";

    /**
     * SPECIALIST and PROCEDURE, like EMERGENCY_ROOM, URGENT_CARE, PRIMARY_CARE and OTHER below,
     * hold capitalised values. These differ from their lowercase counterparts under case-sensitive
     * comparison.
     */
    public static final String SPECIALIST = "Specialist";
    public static final String PROCEDURE = "Procedure";

    /**
     * TZ_KEY ("tz") and TIMEZONE_LONG_KEY ("timezone_long") are separate keys with different
     * values.
     */
    public static final String TZ_KEY = "tz";
    public static final String TIMEZONE_LONG_KEY = "timezone_long";


    public static final String EMERGENCY_ROOM = "Emergency_Room";
    public static final String URGENT_CARE = "Urgent_Care";
    public static final String PRIMARY_CARE = "Primary_Care";

    public static final String PH_HOME = "home";
    public static final String PH_MOB = "mobile";

    public static final String SSN = "ssn";

    public static final String FILES = "files";

    public static final String SUMMARY_CARE_SENT = "is_summary_of_care_sent";

    public static final String CALL_SID = "call_sid";

    public static final String REF_TYPE = "referral_type";

    public static final String OTHER_STATUS = "other_status";

    public static final String TO_DATE = "to_date";

    public static final String FROM_DATE = "from_date";

    public static final String PROVIDER = "provider";
    public static final String PROVIDERS = "providers";

    /**
     * The value is "strength". The string, not the constant name, is what gets matched.
     */
    public static final String STRENGHT = "strength";
    public static final String DOSAGE_UNIT = "dosage_unit";

    public static final String UNIT = "unit";

    public static final String DISPENSE_UNIT = "dispense_unit";

    /**
     * TRUE is the String "true", not a boolean. Comparing it with a boolean needs a conversion,
     * for example Boolean.parseBoolean(TRUE), which yields true.
     */
    public static final String TRUE = "true";

    public static final String PROBLEM_DATA = "problem_data";
    public static final String PROBLEMS = "problems";

    public static final String RECONCILE_DATA = "reconcile_data";

    public static final String MEDICATION_DATA = "medication_data";

    public static final String PRECAUTION_DATA = "precaution_data";

    public static final String SECTION = "section";

    public static final String ADDITIONAL_SIG = "additional_sig";

    public static final String LOCATION_NAME = "location_name";

    /**
     * The values carry an "associated_" prefix that the constant names leave out:
     * "associated_cpt_codes" and "associated_icd_codes".
     */
    public static final String CPT_CODES = "associated_cpt_codes";
    public static final String ICD_CODES = "associated_icd_codes";

    public static final String ACTIVE = "active";


    public static final String CONTRAINDICATION_PRECAUTION =
            "contraindication_precaution";
    public static final String CCD = "ccd";

    public static final String CCD_ACTION = "ccd_action";

    public static final String INTERVAL_TITLE = "intervalTitle";
    public static final String PRIORITY = "priority";
    public static final String INTERVAL = "interval";
    public static final String SECS = "secs";


    public static final String ROUTE_TITLE = "routeTitle";
    public static final String ROUTE = "route";
    public static final String IS_CCM = "is_ccm";

    public static final String ONSET = "onset";
    /**
     * ICD_ID holds "icd10_id", so a key written as "icd_id" is a different string.
     */
    public static final String ICD_ID = "icd10_id";


    public static final String CLINICAL_NOTES = "clinical_notes";

    public static final String ENC_DATE="encounter_date";


    public static final String ENROLL_TYPE = "enroll_type";

    /**
     * OTHER is the capitalised "Other", while OTHER_STATUS is the lowercase "other_status"; the
     * two differ in both case and form.
     */
    public static final String OTHER = "Other";

    public static final String ADDRESS_ID = "address_id";
    public static final String MEDICINE = "medicine";
    /**
     * PID ("pid") and PAT ("patient") are distinct keys with different values.
     */
    public static final String PID = "pid";

    public static final String ASSIGNED_TO = "assigned_to";
    public static final String BILL_DATE = "bill_date";
    public static final String CANCEL_REASON = "cancel_reason";
    public static final String ELIGIBILITY_METHOD = "eligibility_method";
    /**
     * EXT_GUEST holds the plural "external_guests", even though the constant name is singular.
     */
    public static final String EXT_GUEST = "external_guests";
    public static final String FEE = "fee";
    public static final String INVITE_ID = "invite_id";
    public static final String PARTICIPANTS = "participants";
    public static final String POINTS = "points";
    public static final String REASON = "reason";
    /**
     * The final group is kept in alphabetical order by value, from "assigned_to" to "subject",
     * unlike the rest of the file.
     */
    public static final String SUBJECT = "subject";
}
