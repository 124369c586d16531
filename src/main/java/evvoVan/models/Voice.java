/*
 * Defines the string keys and values of voice commands, modules and navigation targets as public
 * constants, so every caller compares against one spelling.
 */
package evvoVan.models;

public class Voice {

    public static final String ADD = "add";
    public static final String CARE_STREAM = "carestream";

    /**
     * "command", "navModule" and "userType" match the field names command, navModule and userType
     * in EvvoVanModel.
     */
    public static final String COMMAND = "command";
    public static final String CALL = "call";

    /**
     * The value is psyco_socio, spelled differently from the constant name, so compare with the
     * constant rather than retyping the text.
     */
    public static final String PSYCHO_SOCIO = "psyco_socio";
    public static final String TRANSMISSION_ERRORS = "transmission_errors";
    public static final String PHARMACY = "pharmacy";

    public static final String CREATE = "create";
    public static final String SHOW = "show";

    public static final String PROBLEM_LIST = "problem_list";
    public static final String GOALS = "goals";
    public static final String MAKE = "make";
    /**
     * The value keeps the mixed case eRx, so a case-sensitive comparison needs exactly this
     * spelling.
     */
    public static final String ERX = "eRx";

    public static final String NAV_MODULE = "navModule";
    public static final String LAB = "lab";
    public static final String SCREENING = "screening";

    public static final String MY_PATIENT = "my_patients";
    public static final String USER_TYPE = "userType";
    /**
     * Same key that BotVoiceModel maps to givenName.
     */
    public static final String GIVEN_NAME = "given-name";
    public static final String LAST_NAME = "last-name";
    public static final String PROVIDER_NAME = "provider-name";

    public static final String PATIENT = "patient";
    public static final String OPEN = "open";

    public static final String PATIENT_NAME = "patient-name";
    /**
     * patient-lastname has no hyphen between last and name, unlike last-name above.
     */
    public static final String PATIENT_LAST_NAME = "patient-lastname";
    public static final String FAX = "fax";

    public static final String APPOINTMENT = "appointment";
    public static final String CALENDAR = "calendar";

    public static final String CARE_GIVER_REQUEST = "caregiver_requests";
    public static final String CARE_TEAM_REQUEST = "careteam_requests";

    public static final String REFILLS = "refills";
    public static final String MEDICATION = "medication";

    public static final String NOTIFICATION = "notifications";
    public static final String TRACKERS = "trackers";
    public static final String EVENTS = "events";

    public static final String NAVIGATE = "navigate";
    public static final String CARE_PLAN = "careplan";

    public static final String CHAT = "chat";
    public static final String DIRECT= "direct";
    public static final String DEMOGRAPHICS = "demographics";

}
