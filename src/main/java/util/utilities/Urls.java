/*
 * Builds the address of each server endpoint the app calls. Each string is put together fresh on
 * every call from the base URL held in DocToMeApplication.prefs, so a server change stored there
 * shows up on the next call with no reset. Private helpers add shared path prefixes (users,
 * appointments, demographics, support providers, self-enrollment, family income), and most public
 * methods add a file name and a query template to one of them or to the base. Most templates carry
 * %s slots that are filled by position, so the arguments must come in the order the slots appear
 * in the string. Others end in "token=", "keyword=", an id parameter or "?", and the caller
 * appends that value or the whole query. A few builders do not use the base URL: the
 * forgot-password base, the feedback host preference and some fixed absolute readings addresses.
 */
package util.utilities;

import activities.DocToMeApplication;

/**
 * All members are static and none of its fields change, so for a given stored base URL each method
 * returns the same string on every call.
 */
public class Urls {

    /**
     * Starts with '&', so it can only follow a query that already has a '?' and at least one
     * parameter; the listing builders further down write the same text out inline instead.
     */
    private static final String CACHE = "&cache=true";
    /**
     * Path segment with a slash on each side, so it can sit between the base URL and an endpoint
     * file name with no extra separator.
     */
    public static final String CAL_CENTER = "/call_center/";
    private static final String COMPLAINTS = "/complaints/";
    private static final String CONFERENCE_CALL = "/confrence_call/";
    /**
     * Path from the server root with no host and no query; getDayAppointmentUrl writes the same
     * path out in full and adds its own four slots.
     */
    public static final String CALENDAR_URL = "/calendars/get_day_detail.json";
    /**
     * No extension and no query; getEncounterSettingsUrl builds the full settings template with
     * its own three slots.
     */
    public static final String ENC_SETTINGS = "/encounters/settings";
    public static final String ENC_CLINICAL_DATA_URL = "/encounters/get_clinical_data.json";

    /**
     * These four are bare paths with no '.json' and no query, unlike the builder methods below, so
     * both the host and the query must be added before they name a usable address.
     */
    public static final String PATIENTS_LIST = "/patients/search";
    public static final String PATIENTS_R_LIST = "/patients/index";
    public static final String PAT_COUNT_LIST = "/patients/count";
    public static final String PAT_NOTE_LIST = "/patients/patients_with_unread_notes";
    /**
     * Supplies the '.json' format and opens the query in one piece, leaving one %s slot for the
     * token. It must follow a path segment that has no extension yet, e.g. '/documents/delete'
     * becomes '/documents/delete.json?token=%s'.
     */
    private static final String JSON_TOKEN = ".json?token=%s";
    /**
     * Two slots, token then pid; inviteNotifyUsersUrl uses it to produce base +
     * '/messages/get_notify_user_for_msg.json?token=%s&pid=%s'.
     */
    public static final String JSON_TOKEN_PID = JSON_TOKEN + "&pid=%s";
    /**
     * The leading '&' means it continues a query that is already open; favoritePharmacyUrl puts it
     * after 'pid=%s', so pid fills the first slot and the token the second.
     */
    public static final String TOKEN_S = "&token=%s";
    /**
     * Token then pid, both continuing an open query, so it can only follow a '?' and another
     * parameter.
     */
    public static final String TOKEN_PID = "&token=%s&pid=%s";
    /**
     * Continuation parameter with no slot; getPractiseLocations writes the same parameter inline.
     */
    private static final String RESPONSE_LIST = "&response=list";
    /**
     * One continuation slot; joined after 'token=%s' it makes pid the second format argument, as
     * in getConcernListUrl and patientEncountersUrl.
     */
    public static final String PID_S = "&pid=%s";

    /**
     * Wrapped in slashes so getUsersUrl can append a file name such as 'login.json?' directly.
     */
    private static final String USERS = "/users/";
    /**
     * Same slash convention as USERS; the contact-info, call-log, capability, connectivity and
     * reason builders put it between the base and the file name.
     */
    private static final String TWILIO = "/twilio/";
    /**
     * Host name only, with no scheme, port or path, so it cannot be used as a request address on
     * its own.
     */
    public static final String TWILIO_URL_COM = "eventgw.twilio.com";
    /**
     * These three are file names with no directory; the appointment builders that use the same
     * names write out the '/appointments/' prefix through getAppointBaseUrl.
     */
    public static final String CALENDAR_PROVIDER_URL = "get_providers_wise_appointment.json";
    public static final String CALENDAR_LOC_URL = "get_locations_wise_appointment.json";
    public static final String OB_APPOINTMENT = "bo_get_patient_appointments.json";

    /**
     * Ends in '?' so the caller's parameters can follow directly; DS_SEARCH_STRENGTH has no '?'
     * and needs one added before any parameters.
     */
    public static final String DS_SEARCH_MEDICINE = "ds_search_medicine.json?";
    public static final String DS_SEARCH_STRENGTH = "ds_search_strength.json";
    /**
     * Ends in '?' like DS_SEARCH_MEDICINE, so it is ready for a query but still needs a directory
     * prefix.
     */
    public static final String SEARCH_EXISTING_USER = "search_existing_user.json?";
    /**
     * These three are bare file names; getProcessNoteUrl shows the full form of the third, with
     * the '/encounters/' directory and pid and token slots.
     */
    public static final String NOTE_SAVE_URL = "save_note.json";
    public static final String NOTE_SIGN_URL = "sign_note.json";
    public static final String PROCESS_NOTE = "process_note.json";

    /**
     * The server chosen at login, read from the preferences on every call.
     */
    private static String getBaseUrl() {
        // Every path appended to this value in the class starts with '/', so a stored base ending
        // in '/' would produce a doubled slash in each address.
        return DocToMeApplication.prefs.getBaseUrl();
    }

    /**
     * Private prefix for the demographic builders; the trailing slash lets them append a file name
     * such as 'meta.json' directly.
     */
    private static String demographicsUrl() {
        return getBaseUrl() + "/demographics/";
    }

    /**
     * Prefix for most /users/ endpoints; getUserFromJidUrl, getUserListFromJidUrl and
     * getVezoDisclosureTextUrl write '/users/' out themselves, so a change to USERS does not reach
     * those three.
     */
    private static String getUsersUrl() {
        return getBaseUrl() + USERS;
    }

    /**
     * Has no %s slot, so it needs no formatting; everything after the '?' is appended by the
     * caller, so a '%' in a login value is never read as a format specifier.
     */
    public static String getLoginUrl() {
        return getUsersUrl() + "login.json?";
    }

    /**
     * No '?' and no slot, so any parameter must either travel outside the URL or open its own
     * query with '?'.
     */
    public static String getResendOptUrl() {
        return getBaseUrl() + "/two_factor_auth/resend_otp_sms.json";

    }

    /**
     * Ends in 'token=' rather than a %s slot: the token is concatenated onto the end, so
     * logoutUrl() + "abc" gives base + '/users/logout.json?token=abc'.
     */
    public static String logoutUrl() {
        return getUsersUrl() + "logout.json?token=";
    }

    /**
     * Like the pin, password and profile change builders that follow, this ends in '?' with no
     * slot, and the caller supplies the whole query string.
     */
    public static String getVerifyPinUrl() {
        return getUsersUrl() + "verify_pincode.json?";
    }

    public static String getChangePinUrl() {
        return getUsersUrl() + "change_pincode.json?";
    }

    public static String changePasswordUrl() {
        return getUsersUrl() + "change_password.json?";

    }

    public static String changeProfileUrl() {
        return getUsersUrl() + "change_profile.json?";
    }

    /**
     * One slot, the token: String.format(getPreferencesUrl(), "abc") gives base +
     * '/users/preferences.json?token=abc'; extra arguments to String.format are ignored and a
     * missing one throws MissingFormatArgumentException.
     */
    public static String getPreferencesUrl() {
        return getUsersUrl() + "preferences.json?token=%s";
    }

    /**
     * Same single token slot as getPreferencesUrl but a different file; only the token is part of
     * this template.
     */
    public static String setPreferenceUrl() {
        return getUsersUrl() + "set_preferences.json?token=%s";
    }

    /**
     * The token is concatenated after 'token=', not formatted, in the same way as logoutUrl.
     */
    public static String onlineUsersUrl() {
        return getUsersUrl() + "get_chat_users.json?token=";
    }

    /**
     * One token slot; formatting it with no argument throws MissingFormatArgumentException rather
     * than leaving the slot empty.
     */
    public static String notificationBadgeUrl() {
        return getUsersUrl() + "notification_badges.json?token=%s";
    }

    public static String usersSessionsUrl() {
        return getUsersUrl() + "list_all_sessions.json?token=%s";
    }

    public static String setUserCallStatusUrl() {
        return getUsersUrl() + "set_chat_status.json?token=%s";
    }

    /**
     * Three slots in order token, all, session_token; formatting with ("t1", "1", "s9") gives
     * '...logout.json?token=t1&all=1&session_token=s9'. Unlike logoutUrl, this one is formatted
     * rather than appended to.
     */
    public static String usersSessionsLogoutUrl() {
        return getUsersUrl() + "logout.json?token=%s&all=%s&session_token=%s";
    }

    /**
     * The only slot is the type; this template has no token parameter at all.
     */
    public static String getTermsAndConditions() {
        return getUsersUrl() + "terms_and_conditions.json?type=%s";
    }

    /**
     * Ends in '?' for parameters the caller builds, with no slot to format.
     */
    public static String acceptTermsAndConditions() {
        return getUsersUrl() + "accept_terms_and_conditions.json?";
    }

    /**
     * No token slot: the query after '?' is left entirely to the caller, as for the other
     * open-ended user builders.
     */
    public static String forgetPasswordUrl() {
        return getUsersUrl() + "send_forget_password_email.json?";
    }

    /**
     * One token slot under the users prefix; the invite details are not part of this template.
     */
    public static String invitePatientUrl() {
        return getUsersUrl() + "invite_patient.json?token=%s";
    }

    public static String inviteNotifyUsersUrl() {
        // Built from JSON_TOKEN_PID, so the two slots are token then pid; the path segment has no
        // extension because the constant adds '.json'.
        return getBaseUrl() + "/messages/get_notify_user_for_msg" + JSON_TOKEN_PID;
    }

    public static String getUserProfileUrl() {
        return getUsersUrl() + "get_profile.json?token=%s";
    }

    public static String getInviteDetailUrl() {
        // Slot order is id first and token second, the reverse of most builders here; swapping the
        // arguments puts the token into id.
        return getUsersUrl() + "get_invite_detail.json?id=%s&token=%s";
    }


    //DoseSpot
    public static String getDoseSpotRegCheckUrl() {
        // Two slots, token then pid, under the users prefix.
        return getUsersUrl() + "is_registered_on_dosespot.json?token=%s&pid=%s";
    }

    public static String updateHispAccountUrl() {
        // Token slot only; it uses getBaseUrl directly because the path sits under '/providers',
        // not '/users'.
        return getBaseUrl() + "/providers/update_hisp_account.json?token=%s";
    }


//Provider urls

    public static String searchProviderDoctorUrl() {
        // Three slots (token, role, subrole) with a fixed limit of 100; the keyword has no slot,
        // so the search text is appended after formatting. Appending it before formatting would
        // let a '%' in the search text be read as a format specifier.
        return getBaseUrl() + "/providers.json?token=%s&limit=100&role=%s&subrole=%s&keyword=";
    }

    public static String providersUrl() {
        return getBaseUrl() + "/providers.json?token=%s";
    }

    public static String searchProviderDoctorWStateUrl() {
        // Same three slots as searchProviderDoctorUrl, but with no limit parameter and
        // include_states=1 fixed on, so the keyword is again appended after formatting.
        return getBaseUrl() + "/providers.json?token=%s&role=%s&subrole=%s&include_states=1&keyword=";
    }

    public static String searchProviderUrl() {
        // Two slots, token and keyword; here the keyword is formatted in rather than appended,
        // unlike the other provider searches.
        return getBaseUrl() + "/providers/search_by_name.json?token=%s&keyword=%s";
    }

    public static String saveSortingPreference() {
        return getBaseUrl() + "/providers/sorting_preference.json?token=%s";
    }

    public static String getMyPatientUrl() {
        // Five slots in order token, filter, page, limit, keyword, with active=1 fixed; e.g. ("t",
        // "f", 2, 20, "k") gives
        // '...my_patients.json?token=t&active=1&filter=f&page=2&limit=20&keyword=k'.
        return getBaseUrl() + "/providers/my_patients.json?token=%s&active=1&filter=%s&page=%s&limit=%s&keyword=%s";
    }

    public static String addPatientUrl() {
        // Sits under '/patients' rather than '/providers', unlike the provider builders around it;
        // one token slot.
        return getBaseUrl() + "/patients/add_patient.json?token=%s";
    }

    public static String roleListUrl() {
        // The token is appended after 'token=' rather than formatted; newRoleListUrl is the
        // formatted form of the same file and also takes a role.
        return getBaseUrl() + "/providers/user_roles.json?token=";
    }

    public static String handOffPatientsUrl() {
        return getBaseUrl() + "/providers/patients_handoff.json?token=%s";
    }

    public static String careTeamByRoleUrl() {
        // Slots token then role_id; the keyword text is appended after formatting because
        // 'keyword=' comes last with no slot.
        return getBaseUrl() + "/providers/careteam_by_role.json?token=%s&role_id=%s&keyword=";
    }

    public static String caretTeamPatientUrl() {
        // Three slots: token, role_id, user_id.
        return getBaseUrl() + "/providers/careteam_role_patients.json?token=%s&role_id=%s&user_id=%s";
    }

    public static String coveringPatientUrl() {
        return getBaseUrl() + "/providers/covering_provider.json?token=%s";
    }

    public static String getCaseProviderUrl() {
        // Slots token and provider_type; the keyword goes after 'keyword=' once the template is
        // formatted.
        return getBaseUrl() + "/providers/search.json?token=%s&provider_type=%s&keyword=";
    }

    public static String getSurgicalHistoryProviderUrl() {
        // Delegates to getCaseProviderUrl, so both return the same template and a change there
        // changes this one too.
        return getCaseProviderUrl();
    }

    private static String getSupportProviderUrl() {
        // Private prefix ending in '/', shared by the save, index and delete support-provider
        // builders below.
        return getBaseUrl() + "/support_providers/";
    }

    public static String getAddOtherProvidersUrl() {
        return getSupportProviderUrl() + "save.json?token=%s";
    }

    public static String getSupportProvidersUrl() {
        // Three slots: token, pid, encounter.
        return getSupportProviderUrl() + "index.json?token=%s&pid=%s&encounter=%s";
    }

    public static String deleteSupportProviderUrl() {
        // JSON_TOKEN supplies both '.json' and the single token slot after the 'delete' segment,
        // giving '/support_providers/delete.json?token=%s'.
        return getSupportProviderUrl() + "delete" + JSON_TOKEN;
    }

    public static String searchPatientUrl() {
        // The two literals join to base + '/patients.json?', with the whole query left to the
        // caller and nothing to format.
        return getBaseUrl() + "/patients.json" + "?";
    }

    public static String searchProviderPatientUrl() {
        // Token slot; the keyword is appended after formatting.
        return getBaseUrl() + "/patients.json?token=%s&keyword=";
    }

    public static String searchProviderPatientWithDetailsUrl() {
        // Same as searchProviderPatientUrl with details=1 fixed, so the search text is still
        // appended after formatting.
        return getBaseUrl() + "/patients.json?token=%s&details=1&keyword=";
    }

    public static String addProgressNoteUrl() {//Summary Note
        // Ends in '?'; getAddSummaryNoteUrl reaches the same file with a token slot instead of an
        // open query.
        return getBaseUrl() + "/patients/add_progress_notes.json?";
    }

    public static String patientMedicationUrl() {
        return getBaseUrl() + "/patients/medications.json?";
    }

    public static String getProgressNoteHistoryUrl() {
        return getBaseUrl() + "/patients/notes_history.json?";
    }

    public static String saveDocUrl() {
        // JSON_TOKEN after the segment gives '/documents/saveDocument.json?token=%s', one slot.
        return getBaseUrl() + "/documents/saveDocument" + JSON_TOKEN;
    }

    public static String deleteDocUrl() {
        return getBaseUrl() + "/documents/delete" + JSON_TOKEN;
    }

    public static String searchAddressUrl() {// Search receipients for external dMessaging
        // Two slots, token and keyword, both formatted; searchAddressIntMsgUrl returns the same
        // template.
        return getBaseUrl() + "/messages/address_book.json?token=%s&keyword=%s";
    }

    public static String searchAddressUrlFInternal() {// Search receipients for DMessaging
        // Same two slots as searchAddressUrl, but against '/providers/search_users'.
        return getBaseUrl() + "/providers/search_users.json?token=%s&keyword=%s";
    }


    //direct messaging
    public static String sendDirectMsgUrl() {
        return getBaseUrl() + "/direct/send_message.json?token=%s";
    }

    public static String saveDirectDraftUrl() {
        return getBaseUrl() + "/direct/save_draft.json?token=%s";
    }

    public static String dMessageListUrl() {
        // Four slots: token, folder, page, sort; e.g. ("t", "f", 1, "s") gives
        // '...direct/index.json?token=t&folder=f&page=1&sort=s'.
        return getBaseUrl() + "/direct/index.json?token=%s&folder=%s&page=%s&sort=%s";
    }

    public static String getMsgCountUrl() {
        return getBaseUrl() + "/direct/counters.json?token=%s";
    }

    public static String directMsgAction() {
        return getBaseUrl() + "/direct/message_action.json?token=%s";
    }

    public static String directAttachmentUrl() {
        // Same template as getDMsgAttachmentUrl further down, one token slot.
        return getBaseUrl() + "/direct/upload_attachment.json?token=%s";
    }

    //internal messaging
    public static String searchAddressIntMsgUrl() {// Search receipients for Internal Messaging
        // Identical template to searchAddressUrl: token and keyword.
        return getBaseUrl() + "/messages/address_book.json?token=%s&keyword=%s";
    }

    public static String getIMsgCountUrl() {
        return getBaseUrl() + "/internal_messaging/fetch_message_count.json?token=%s";
    }

    public static String sendInternalMsgUrl() {
        return getBaseUrl() + "/internal_messaging/send_message.json?token=%s";
    }

    public static String saveInternalMsgDraftUrl() {
        return getBaseUrl() + "/internal_messaging/save_draft.json?token=%s";
    }

    public static String iMessageListUrl() {
        // Four slots: token, type, page, sort; iLinkedMessageListUrl takes the same four against
        // linked_messages.json.
        return getBaseUrl() + "/internal_messaging/index.json?token=%s&type=%s&page=%s&sort=%s";
    }

    public static String iLinkedMessageListUrl() {
        // Same slot order as iMessageListUrl, so the same four arguments fit both.
        return getBaseUrl() + "/internal_messaging/linked_messages.json?token=%s&type=%s&page=%s&sort=%s";
    }

    public static String internalMsgAction() {
        return getBaseUrl() + "/internal_messaging/change_status.json?token=%s";
    }

    public static String deleteInternalMsgUrl() {
        return getBaseUrl() + "/internal_messaging/delete_messages.json?token=%s";
    }

    public static String markReadInternalMsgUrl() {
        return getBaseUrl() + "/internal_messaging/mark_as_read.json?token=%s";
    }

    public static String getIMsgAttachmentUrl() {
        // The attachment upload for internal messages goes to '/utilities', not
        // '/internal_messaging'; one token slot.
        return getBaseUrl() + "/utilities/upload_attachment.json?token=%s";
    }

    public static String addConcernUrl() {
        // Five slots in order token, pid, title, flat, status. String.format does no URL encoding,
        // so a title with '&', '=' or a space must be encoded before it is passed, or it splits
        // into extra parameters.
        return getBaseUrl() + "/health/addconcern.json?token=%s&pid=%s&title=%s&flat=%s&status=%s";
    }

    public static String getHealthStatusUrl() {
        return getBaseUrl() + "/health/get_status.json?token=%s";
    }

    public static String getConcernListUrl() {
        // PID_S between the token and page parts makes the slot order token, pid, page.
        return getBaseUrl() + "/health/get_concerns.json?token=%s" + PID_S + "&page=%s";
    }

    public static String deleteHealthConcern() {
        // Slot order token, pid, id, encounter; PID_S supplies the second slot.
        return getBaseUrl() + "/health/delete_concern.json?token=%s" + PID_S + "&id=%s&encounter=%s";
    }

    public static String saveLogUrl() {
        // Ends in '?'; the log parameters are entirely the caller's.
        return getBaseUrl() + "/patients/save_android_log.json?";
    }

    public static String getLogUrl() {
        // Two slots, token and user_id.
        return getBaseUrl() + "/patients/get_android_log.json?token=%s&user_id=%s";
    }

    //Demographic
    public static String demographicUrl() {
        // Ends in '?'; this is '/patients/demographics.json', a different path from the
        // '/demographics/' prefix used by demographicsUrl.
        return getBaseUrl() + "/patients/demographics.json?";
    }

    //Activation History
    public static String demographicHistoryUrl() {
        // Two slots, token then pid.
        return getBaseUrl() + "/patients/get_patient_activation_history.json?token=%s&pid=%s";
    }

    public static String patientEncountersUrl() {
        // Token then pid, the second slot coming from PID_S.
        return getBaseUrl() + "/patients/encounters.json?token=%s" + PID_S;
    }

    public static String getFollowUpEncUrl() {
        return getBaseUrl() + "/encounters/follow_up.json?token=%s";
    }

    public static String patientStudyListUrl() {
        // Two slots, token then pid.
        return getBaseUrl() + "/patients/get_dcm.json?token=%s&pid=%s";
    }

    public static String patientStudyDetailUrl() {
        // Slots token then study_id.
        return getBaseUrl() + "/patients/study_details.json?token=%s&study_id=%s";
    }

    public static String createAccountUrl() {
        return getBaseUrl() + "/patients/manage_account.json?";
    }

    public static String patientDoctorEmailUrl() {
        return getBaseUrl() + "/Patients/saveCctPatient.json?token=%s";
    }

    public static String patientInPortalUrl() {
        return getBaseUrl() + "/patients/enableInpatient.json?token=%s";
    }

    public static String patientMedicationFormUrl() {
        return getBaseUrl() + "/patients/medication_from_xml.json?token=%s";
    }

    public static String patientProfileUpdateUrl() {
        // Two slots, token and pid; attachImageUrl and updatePatientImageUrl reach the same file
        // with an open '?' or no query at all.
        return getBaseUrl() + "/patients/edit_patient_data.json?token=%s&pid=%s";
    }

    public static String chronicStatusUrl() {
        return getBaseUrl() + "/patients/change_cdm_status.json?";
    }

    public static String patientInsuranceUrl() {//patient Insurance
        // PID_S after the token gives slots token, pid; patActiveInsuranceUrl below has the same
        // two slots.
        return getBaseUrl() + "/patients/getInsurance.json?token=%s" + PID_S;
    }

    public static String patActiveInsuranceUrl() {//patient Insurance
        return getBaseUrl() + "/patients/patient_active_insurances.json?token=%s" + PID_S;
    }

    public static String patientReviewDataUrl() {//patient Review Data
        // Four slots: token, pid, ros_id, encounter.
        return getBaseUrl() + "/patients/get_ros.json?token=%s" + PID_S + "&ros_id=%s&encounter=%s";
    }

    public static String onlyReviewedROSUrl() {//patient Review Data
        // Three slots: token, pid, encounter.
        return getBaseUrl() + "/patients/ros_list.json?token=%s" + PID_S + "&encounter=%s";
    }

    public static String patientReviewSaveUrl() {//patient Review Data
        return getBaseUrl() + "/patients/save_ros.json?token=%s";
    }

    public static String patientCategoryListUrl() {//patient Note Category
        return getBaseUrl() + "/patients/category_list.json?token=%s";
    }

    public static String getMedicationsForPromptUrl() {
        // JSON_TOKEN_PID and then patient_include give three slots, token, pid, patient_include,
        // in '/patients/medications.json?token=%s&pid=%s&patient_include=%s'.
        return getBaseUrl() + "/patients/medications" + JSON_TOKEN_PID + "&patient_include=%s";
    }

    public static String getNewPatientSummary() {
        return getBaseUrl() + "/patients/ccm_summary.json?token=%s&pid=%s";
    }

    public static String patientConsentUrl() {
        // Order is pid, encounter, token, with the token last; passing the token first would put
        // it into pid.
        return getBaseUrl() + "/patients/get_consents.json?pid=%s&encounter=%s&token=%s";
    }

    public static String getShareViaEmailUrl() {
        return getBaseUrl() + "/patients/patient_share_notes.json?token=%s";
    }

    public static String getShareViaEmailUrlNew() {
        // Token slot, under '/share_data' rather than '/patients' as in getShareViaEmailUrl.
        return getBaseUrl() + "/share_data/share_report_by_email.json?token=%s";
    }

    public static String favoritePharmacyUrl() {// Favorite Pharmacy
        // TOKEN_S follows the pid, so the order is pid then token: ("p1", "t") gives
        // '...favorite_pharmacy_list.json?pid=p1&token=t'.
        return getBaseUrl() + "/patients/favorite_pharmacy_list.json?pid=%s" + TOKEN_S;
    }

    public static String addFavoritePharmacyUrl() {
        // Slots token, encounter, pid, in that order.
        return getBaseUrl() + "/patients/add_favorite_pharmacy.json" + "?token=%s&encounter=%s&pid=%s";
    }

    public static String savePatientPharmacy() {
        // Order encounter, pid, token, the reverse of addFavoritePharmacyUrl for the same kind of
        // data.
        return getBaseUrl() + "/patients/save_patient_pharmacy.json?encounter=%s&pid=%s&token=%s";
    }

    public static String removeFavoritePharmacyUrl() {
        // Token then pid via PID_S.
        return getBaseUrl() + "/patients/remove_favorite_pharmacy.json?token=%s" + PID_S;
    }

    public static String searchGlobalPatient() {
        // Keyword first, then token; getPatientRSearchUrl reaches the same file with only a token
        // slot.
        return getBaseUrl() + "/patients/index.json?keyword=%s&token=%s";
    }

    public static String attachImageUrl() {
        // Ends in '?' with no slot, so nothing is formatted.
        return getBaseUrl() + "/patients/edit_patient_data.json?";
    }


    //Summary Note
    public static String getSummaryNoteListUrl() {
        // Four slots: pid, token, encounter_id, page.
        return getBaseUrl() + "/patients/progress_notes.json?pid=%s&token=%s&encounter_id=%s&page=%s";
    }

    public static String getAddSummaryNoteUrl() {
        return getBaseUrl() + "/patients/add_progress_notes.json?token=%s";
    }

    public static String getMarkSummaryNoteUrl() {
        return getBaseUrl() + "/patients/mark_as_read.json?token=%s";
    }

    public static String delSummaryNoteUrl() {
        return getBaseUrl() + "/patients/delete_note.json?token=%s";
    }

    public static String addMedicationEncounterUrl() {
        return getBaseUrl() + "/patients/add_medication_encounter.json?token=%s&pid=%s";
    }

    public static String getPatientROSUrl() {//Patient Revire of Systems
        return getBaseUrl() + "/patients/ros_list.json?token=%s&pid=%s";
    }

    //Consents
    public static String addConsentUrl() {
        // One token slot; deleteConsentUrl and getConsentCatUrl below use different slot layouts.
        return getBaseUrl() + "/patients/add_consents.json?token=%s";
    }

    public static String deleteConsentUrl() {
        return getBaseUrl() + "/patients/delete_consent.json?&token=%s";
    }

    public static String getConsentCatUrl() {
        // Pid then token.
        return getBaseUrl() + "/patients/get_consent_category.json?pid=%s&token=%s";
    }

    public static String getConsentTempUrl() {
        // Token slot, under '/econsent_template' rather than '/patients'.
        return getBaseUrl() + "/econsent_template/index.json?token=%s";
    }

    public static String getChangeConsentStatusUrls() {
        return getBaseUrl() + "/econsent_template/change_econsent_status.json?token=%s";
    }


    public static String getPatientUrl() {
        // Token then pid.
        return getBaseUrl() + "/patients/full_detail_by_pid.json?token=%s&pid=%s";
    }

    public static String getCounselingUrl() {
        // Slots token, pid, encounter: JSON_TOKEN_PID supplies the first two and the '.json' after
        // 'get_counseling'.
        return getBaseUrl() + "/patients/get_counseling" + JSON_TOKEN_PID + "&encounter=%s";
    }

    public static String getSavedCounselingListUrl() {
        // JSON_TOKEN_PID only, so the slots are token then pid.
        return getBaseUrl() + "/patients/counseling_list" + JSON_TOKEN_PID;
    }

    public static String saveCounselingUrl() {
        return getBaseUrl() + "/patients/save_counseling.json?token=%s";
    }

    public static String deleteROSUrl() {
        return getBaseUrl() + "/patients/delete_ros.json?token=%s";
    }

    public static String getAppointmentCatUrl() {
        // The token is concatenated after 'token=' with no slot; it goes through
        // getAppointBaseUrl, which is declared further down but resolved when this runs.
        return getAppointBaseUrl() + "appointmentCategories.json?token=";
    }

    //appointment
    public static String getAppointmentUrl() {
        // Five slots: token, start_time, end_time, user_id, location_id.
        return getAppointBaseUrl() + "index.json?token=%s&start_time=%s&end_time=%s&user_id=%s&location_id=%s";
    }

    //Global appointment
    public static String globalAppointmentsUrl() {
        // JSON_TOKEN_PID gives token and pid first, then twelve more slots in order: user_id,
        // location_id, appointment_status, start_date, end_date, encounter_type, encounter_status,
        // encounter_from, encounter_to, esuper_bill_status, exclude_test_pats, page. That makes
        // fourteen format arguments in all.
        return getAppointBaseUrl() + "global_appointments_list" + JSON_TOKEN_PID + "&user_id=%s&location_id=%s&appointment_status=%s&start_date=%s&end_date=%s&encounter_type=%s&encounter_status=%s&encounter_from=%s&encounter_to=%s&esuper_bill_status=%s&exclude_test_pats=%s&page=%s";
    }

    //Add Appointment
    public static String addAppointmentUrl() {
        // Ends in '?'; the appointment fields are appended by the caller, not formatted.
        return getAppointBaseUrl() + "add_appointment.json?";
    }

    //Get Appointment by id
    public static String getAppointmentByIdUrl() {
        // Token then event_id.
        return getAppointBaseUrl() + "getAppointmentById.json?token=%s&event_id=%s";
    }

    //Update appointment status
    public static String updateAppointmentStatusUrl() {
        // Ends in '?'; consultationUrl returns the same template.
        return getAppointBaseUrl() + "updateStatusAppointment.json?";
    }

    public static String getAppointmentOptions() {
        return getAppointBaseUrl() + "options_list.json?token=%s";
    }

    public static String getDayAppointmentUrl() {
        // Writes out the same path as CALENDAR_URL in full, then four slots: token, start_date,
        // provider, location_id.
        return getBaseUrl() + "/calendars/get_day_detail.json?token=%s&start_date=%s&provider=%s&location_id=%s";
    }

    public static String getAppointmentCounterUrl() {
        // Five slots: token, start_date, end_date, user_id, location_id.
        return getBaseUrl() + "/calendars/get_appointment_counts.json?token=%s&start_date=%s&end_date=%s&user_id=%s&location_id=%s";
    }

    //link visiting patient
    public static String linkVisitingPatientUrl() {
        return getAppointBaseUrl() + "link_visiting_patient.json?token=%s";
    }

    public static String getCheckInUtilityUrl() {
        // Slots token and pids; the pids value goes in as one string, so several ids must already
        // be joined before formatting.
        return getAppointBaseUrl() + "checkinoption_list.json?token=%s&pids=%s";
    }

    public static String addCheckInUrl() {
        return getAppointBaseUrl() + "checkin.json?token=%s";
    }

    public static String setCallingLogUrl() {
        // The token is concatenated, not formatted; setMpCallingLogUrl follows the same pattern
        // for save_multi_call_logs.json.
        return getAppointBaseUrl() + "save_call_logs.json?token=";
    }

    public static String setMpCallingLogUrl() {
        return getAppointBaseUrl() + "save_multi_call_logs.json?token=";
    }

    public static String getMpCallingLogUrl() {
        // Three slots: token, page, meeting.
        return getAppointBaseUrl() + "get_call_logs.json?token=%s&page=%s&meeting=%s";
    }

    public static String getInviteExternalUserUrl() {
        return getAppointBaseUrl() + "invite_external_users.json?token=%s";
    }

    //Notifications
    public static String notificationsUrl() {
        // Ends in '?'; notificationReadUrl and notificationSnoozeUrl share this open-query form.
        return getAppointBaseUrl() + "getNotificationList.json?";
    }

    public static String notificationReadUrl() {
        return getAppointBaseUrl() + "markNotificationChanged.json?";
    }

    public static String notificationSnoozeUrl() {
        return getAppointBaseUrl() + "schedule_notification.json?";
    }


    public static String upcomingAppointmentListUrl() {
        // Same file as getAppointmentUrl and getPatientAppointmentsUrl, but with the whole query
        // left to the caller.
        return getAppointBaseUrl() + "index.json?";
    }

    //Tele Med
    public static String garvaVoAppointmentsUrl() {
        // Token then user_id.
        return getAppointBaseUrl() + "telemedicine_upcoming_appointment.json?token=%s&user_id=%s";
    }

    public static String consultationUrl() {
        // Returns the same template as updateAppointmentStatusUrl.
        return getAppointBaseUrl() + "updateStatusAppointment.json?";
    }

    // Builder methods that return endpoint URL templates for appointments, care teams, orders, labs,
    // encounters, to-dos, chronic disease management, billing, and CCM/RPM.
    public static String getTriageUpdateStatusUrl() {
        // Single token slot; getTriageStatusUrl reads back with appointment_id and status.
        return getAppointBaseUrl() + "triage_update_status.json?token=%s";
    }

    public static String getTriageStatusUrl() {
        // Three slots: token, appointment_id, status.
        return getAppointBaseUrl() + "triage_get_status.json?token=%s&appointment_id=%s&status=%s";
    }


    public static String appointmentInsurancesUrl() {
        return getAppointBaseUrl() + "insurance_list.json?token=%s&pid=%s";
    }

    public static String callTimePostUrl() {
        return getAppointBaseUrl() + "save_call_activity.json?token=";
    }

    public static String getPatientAppointmentsUrl() {
        // Five slots: token, pid, page, start_time, end_time.
        return getAppointBaseUrl() + "index.json?token=%s&pid=%s&page=%s&start_time=%s&end_time=%s";
    }

    public static String getPatAppointmentsUrl() {
        // Under '/ccm', not '/appointments'; slots token, pid, page, past_only, with
        // patient_chart=1 and type=appointments fixed.
        return getBaseUrl() + "/ccm/careplan.json?token=%s&pid=%s&page=%s&patient_chart=1&past_only=%s&type=appointments";
    }

    public static String appointmentAvailabilityUrl() {
        // Five slots: token, provider_id, datetime, duration, pc_eid.
        return getAppointBaseUrl() + "check_availbility.json?token=%s&provider_id=%s&datetime=%s&duration=%s&pc_eid=%s";
    }

    public static String getTriageListUrl() {
        // Five slots token, user_id, start_time, location_id, filter, with from_mobile=1 fixed.
        // getTriageListTestUrl puts encounter_type and exam_room between location_id and filter,
        // so one argument list cannot be reused for both.
        return getAppointBaseUrl() + "triage.json?token=%s&user_id=%s&start_time=%s&location_id=%s&filter=%s&from_mobile=1";
    }

    public static String getTriageListTestUrl() {
        // Seven slots: token, user_id, start_time, location_id, encounter_type, exam_room, filter.
        return getAppointBaseUrl() + "triage.json?token=%s&user_id=%s&start_time=%s&location_id=%s&encounter_type=%s&exam_room=%s&filter=%s&from_mobile=1";
    }

    public static String getValidSlotUrl() {
        return getAppointBaseUrl() + "has_booking_at_time.json?token=%s";
    }

    /**
     * locWise true selects get_locations_wise_appointment.json and false
     * get_providers_wise_appointment.json, the same names as CALENDAR_LOC_URL and
     * CALENDAR_PROVIDER_URL. Either way the query has three slots, token, start_time, end_time,
     * with include_encounter_info=1 and for_mobile=1 fixed.
     */
    public static String getLocationWiseAppointUrl(boolean locWise) {
        return getAppointBaseUrl() +
                (locWise ? "get_locations_wise_appointment.json" : "get_providers_wise_appointment.json") +
                "?token=%s&start_time=%s&end_time=%s&include_encounter_info=1&for_mobile=1";
    }

    public static String getAssignAppointUrl() {
        return getAppointBaseUrl() + "assign_appointment_to_provider.json?token=%s";
    }

    public static String getPrintAppointUrl() {
        // Four slots with the token last: date, providers, location_id, token.
        return getAppointBaseUrl() + "print_scheduler.json?date=%s&providers=%s&location_id=%s&set_header=true&multi_view=0&token=%s";
    }

    public static String getPrintOckMedAppointUrl() {
        // Five slots with the token last: date, end_date, providers, location_id, token. The extra
        // end_date sits second, so each argument for getPrintAppointUrl after the first shifts one
        // place here.
        return getAppointBaseUrl() + "print_scheduler.json?date=%s&end_date=%s&providers=%s&location_id=%s&set_header=true&multi_view=0&token=%s";
    }

    public static String getRescheduleAppointUrl() {
        return getAppointBaseUrl() + "reshedule_appointments.json?token=%s";
    }

    public static String getBulkDelAppointUrl() {
        return getAppointBaseUrl() + "delete_bulk_appointments.json?token=%s";
    }

    public static String getBulkCancelAppointUrl() {
        return getAppointBaseUrl() + "cancel_bulk_appointments.json?token=%s";
    }

    public static String getPatOakMedAppointUrl() {
        // Uses the same file name as OB_APPOINTMENT; four slots: token, pid, start_time, end_time.
        return getAppointBaseUrl() + "bo_get_patient_appointments.json?token=%s&pid=%s&start_time=%s&end_time=%s";
    }

    public static String getPatOakMedSaveUrl() {
        return getAppointBaseUrl() + "bo_save_patient_appointment.json?token=%s";
    }

    public static String getOakMedDetailUrl() {
        // Three slots: token, pid, appointment_id.
        return getAppointBaseUrl() + "get_patient_appointent_detail.json?token=%s&pid=%s&appointment_id=%s";
    }

    public static String getSchedulerState() {
        // Token slot with for_mobile=1 fixed.
        return getAppointBaseUrl() + "get_scheduler_state.json?token=%s&for_mobile=1";
    }

    public static String getAppointmentHistoryUrl() {
        // Token then appointment_id.
        return getAppointBaseUrl() + "triage_appointment_history.json?token=%s&appointment_id=%s";
    }

    /**
     * Private prefix ending in '/'; the builders declared above it can use it because static
     * methods are resolved at call time, not in declaration order.
     */
    private static String getAppointBaseUrl() {
        return getBaseUrl() + "/appointments/";
    }

    public static String careTeamUrl() {
        // Four slots: token, practice_id, pid, case_id.
        return getBaseUrl() + "/careteam.json?token=%s&practice_id=%s&pid=%s&case_id=%s";
    }

    public static String careTeamPendingRequestUrl() {
        return getBaseUrl() + "/careteam/get_pending_careteam.json?token=%s";
    }


    public static String getGlobalCareTeam() {
        return getBaseUrl() + "/careteam/careteam_global.json?token=%s";
    }


    public static String addCareTeamUrl() {
        // Same template as addPatientNewUrl.
        return getBaseUrl() + "/careteam/add.json?token=%s";
    }


    public static String careTeamActivateUrl() {
        return getBaseUrl() + "/careteam/activate.json?token=%s";
    }

    public static String careTeamDeactivateUrl() {
        return getBaseUrl() + "/careteam/deactivate.json?token=%s";
    }


    public static String careTeamDeleteUrl() {
        return getBaseUrl() + "/careteam/delete.json?token=%s";
    }


    public static String addPatientNewUrl() {
        // Same template as addCareTeamUrl.
        return getBaseUrl() + "/careteam/add.json?token=%s";
    }


    public static String makePrimaryStatusUrl() {
        // Ends in '?' with no slot.
        return getBaseUrl() + "/careteam/make_primary.json?";
    }

    public static String activityFeedUrl() {
        // Open query after '?'; activityFeedShareUrl uses the mixed-case '/ActivityFeed' segment
        // for the share endpoint.
        return getBaseUrl() + "/activity_feed.json?";
    }


    public static String activityFeedShareUrl() {
        return getBaseUrl() + "/ActivityFeed/manageFeed.json?";
    }


    public static String patientCardsUrl() {
        return getBaseUrl() + "/cards/index.json?";
    }


    public static String patientOrdersUrl() {
        // Ends in '/' with no file name and no query; the caller must append the rest of the path,
        // as with patientChartOrdersUrl.
        return getBaseUrl() + "/orders/patient_orders/";
    }


    public static String patientChartOrdersUrl() {
        return getBaseUrl() + "/orders/patient_chart/";
    }

    public static String addOrderUrl() {
        // The token is appended after 'token=', not formatted.
        return getBaseUrl() + "/orders/add.json?token=";
    }


    public static String patientOrdersTransactionUrl() {
        // Ends in 'schedule_id=' with no slot: the schedule id is appended, and there is no token
        // parameter.
        return getBaseUrl() + "/orders/view.json?schedule_id=";
    }


    public static String orderUrl() {
        // The category value is appended after 'category='; orderSearchUrl is the formatted form
        // that also takes a keyword.
        return getBaseUrl() + "/orders/template_list.json?category=";
    }


    public static String orderSearchUrl() {
        // Two slots, category and keyword, and no token parameter.
        return getBaseUrl() + "/orders/template_list.json?category=%s&keyword=%s";
    }


    public static String orderTemplateUrl() {
        // The template id is appended after 'template_id='; there is no token parameter.
        return getBaseUrl() + "/orders/get_template_data.json?template_id=";
    }


    public static String orderDataChangeUrl() {
        // Five slots: token, frequency_id, calculation_number, calculation_type, starting.
        return getBaseUrl() + "/orders/get_schedule.json?token=%s&frequency_id=%s&calculation_number=%s&calculation_type=%s&starting=%s";
    }


    public static String addMultipleOrdersUrl() {
        return getBaseUrl() + "/orders/multiple_add.json?token=";
    }


    public static String viewOrderUrl() {
        // The %s is in the path, so formatting takes the order id and the token is appended
        // afterwards: String.format(viewOrderUrl(), 42) + "t" gives
        // '.../orders/view_order/42.json?token=t'.
        return getBaseUrl() + "/orders/view_order/%s.json?token=";
    }


    public static String executeOrderUrl() {
        // The order id is formatted into the path; the query after '?' is the caller's.
        return getBaseUrl() + "/orders/execute_order/%s.json?";
    }


    public static String signOrderUrl() {
        // Order id in the path and token appended after formatting, as in viewOrderUrl.
        return getBaseUrl() + "/orders/sign_order/%s.json?token=";
    }


    public static String changeOrderStatusUrl() {
        // Order id in the path; the query is left open.
        return getBaseUrl() + "/orders/change_status/%s.json?";
    }


    public static String priorityUrl() {
        // The token is appended; frequencyUrl below has the same shape.
        return getBaseUrl() + "/orders/get_priority_list.json?token=";
    }


    public static String frequencyUrl() {
        return getBaseUrl() + "/orders/get_frequency_list.json?token=";
    }

    public static String orderMedicationListUrl() {
        // Three slots: token, pid, drug_rcopia_id; getMedicineOptions returns the same template.
        return getBaseUrl() + "/orders/get_medication_form_lists.json?token=%s&pid=%s&drug_rcopia_id=%s";
    }

    public static String getMedicineOptions() {
        // Same template as orderMedicationListUrl.
        return getBaseUrl() + "/orders/get_medication_form_lists.json?token=%s&pid=%s&drug_rcopia_id=%s";
    }


    public static String newCropUrl() {
        return getBaseUrl() + "/new_crop/show_rx.json?token=%s&pid=%s";
    }


    public static String exclusiveLabUrl() {
        // Visit id in the path, then pid and token in the query: three slots in the order visit,
        // pid, token, with exclusive_only=true fixed.
        return getBaseUrl() + "/labs/by_visit/%s/pending.json?exclusive_only=true&pid=%s&token=%s";
    }


    public static String documentsUrl() {
        // Five slots: token, pid, doc_type, category, by_date_order, with flat_docs=true fixed in
        // front of them.
        return getBaseUrl() + "/documents.json?flat_docs=true&token=%s&pid=%s&doc_type=%s&category=%s&by_date_order=%s";
    }


    public static String getViewDocumentUrl() {
        return getBaseUrl() + "/documents/view.json?token=%s&id=%s";
    }


    public static String labsUrl() {
        // Six slots: token, pid, encounter, status, start_date, end_date.
        return getBaseUrl() + "/labs.json?token=%s&pid=%s&encounter=%s&status=%s&start_date=%s&end_date=%s";
    }


    public static String labCodeSearchUrl() {
        // Slots token and type; the keyword is appended after formatting. billingSearchUrl has the
        // same shape against search_quest_diagnose_codes.json.
        return getBaseUrl() + "/labs/search_diagnose_codes.json?token=%s&type=%s&keyword=";
    }


    public static String addCodeToFavoritesUrl() {
        return getBaseUrl() + "/labs/add_favorite.json.json?";
    }


    public static String deleteCodeFromFavoritesUrl() {
        // Ends in '?'; the favourites list and specimen check builders below are open in the same
        // way.
        return getBaseUrl() + "/labs/delete_fav.json?";
    }


    public static String labCodeFavoriteListUrl() {
        return getBaseUrl() + "/labs/list_favorite.json?";
    }


    public static String checkSpecimenMismatchUrl() {
        return getBaseUrl() + "/labs/check_specimen_mismatch.json?";
    }


    public static String saveLabUrl() {
        return getBaseUrl() + "/labs/request.json?";
    }


    public static String readLabUrl() {
        // Slots token then lab_id; getReadLabUrl returns the same template.
        return getBaseUrl() + "/labs/lab_read.json?token=%s&lab_id=%s";
    }


    public static String billingSearchUrl() {
        return getBaseUrl() + "/labs/search_quest_diagnose_codes.json?token=%s&type=%s&keyword=";
    }


    public static String patientBillFeeSheetUrl() {
        // Pid then token.
        return getBaseUrl() + "/labs/fee_sheet_option.json?pid=%s&token=%s";
    }


    public static String labTrendCodesUrl() {
        return getBaseUrl() + "/labs/trend_codes.json?token=%s&pid=%s";
    }


    public static String labTrendsUrl() {
        // Five slots: token, pid, cat_id, start_date, end_date; labChartsUrl takes a code in the
        // same position as cat_id.
        return getBaseUrl() + "/labs/trend.json?token=%s&pid=%s&cat_id=%s&start_date=%s&end_date=%s";
    }


    public static String labChartsUrl() {
        return getBaseUrl() + "/labs/trend.json?token=%s&pid=%s&code=%s&start_date=%s&end_date=%s";
    }


    public static String labCategoriesUrl() {
        return getBaseUrl() + "/labs/categories.json?token=%s&category_id=%s";
    }


    public static String getOrphanLabUrl() {
        // The visit segment and pid are fixed in the string, so the only slots are token and
        // show_hidden.
        return getBaseUrl() + "/labs/by_visit/0.json?token=%s&pid=0&show_hidden=%s";
    }


    public static String getAssignLabUrl() {
        return getBaseUrl() + "/labs/assign_lab.json?token=%s";
    }


    public static String getHideLabUrl() {
        return getBaseUrl() + "/labs/hide.json?token=%s";
    }


    public static String getReadLabUrl() {
        // Same template as readLabUrl.
        return getBaseUrl() + "/labs/lab_read.json?token=%s&lab_id=%s";
    }


    public static String getLabSettingsUrl() {
        return getBaseUrl() + "/labs/settings.json?token=%s";
    }


    public static String getLabListingUrl() {
        // Four slots: token, pid, encounter, has_result.
        return getBaseUrl() + "/labs/search_orders.json?token=%s&pid=%s&encounter=%s&has_result=%s";
    }


    public static String saveLabOrderUrl() {
        return getBaseUrl() + "/labs/new_order.json?token=%s";
    }


    public static String addFavLabRadUrl() {
        return getBaseUrl() + "/labs/add_fav_lab_rad.json?token=%s";
    }


    public static String getRecommendTestUrl() {
        // Three slots: token, pid, encounter.
        return getBaseUrl() + "/labs/acog_recommendations.json?token=%s&pid=%s&encounter=%s";
    }


    public static String cancelLabOrder() {
        // Token then lab_order_id, as in getOrderById below.
        return getBaseUrl() + "/labs/cancel.json?token=%s&lab_order_id=%s";
    }


    public static String getOrderById() {
        return getBaseUrl() + "/labs/data.json?token=%s&lab_order_id=%s";
    }


    public static String getSearchLabObservationsUrl() {
        // Six slots: token, lab_ppid, type, parent, pid, keyword.
        return getBaseUrl() + "/labs/search_lab_observations.json?token=%s&lab_ppid=%s&type=%s&parent=%s&pid=%s&keyword=%s";
    }


    public static String saveLabResult() {
        return getBaseUrl() + "/labs/save_results.json.json?token=%s";
    }


    public static String deleteTestFromOrder() {
        return getBaseUrl() + "/labs/delete_test.json?token=%s";
    }


    public static String deleteLabOrder() {
        return getBaseUrl() + "/labs/delete_order.json.json?token=%s";
    }


    public static String signLabOrder() {
        // Two slots: token then lab_order_id.
        return getBaseUrl() + "/labs/sign_order.json.json?token=%s&lab_order_id=%s";
    }


    public static String acknowledgeLabOrder() {
        return getBaseUrl() + "/labs/acknowledge.json.json?token=%s&lab_order_id=%s";
    }


    public static String getLabRequisitionUrl() {
        return getBaseUrl() + "/labs/requisition_report.json?token=%s&lab_order_id=%s";
    }


    public static String getLabResultUrl() {
        return getBaseUrl() + "/labs/print_result.json?token=%s&lab_order_id=%s";
    }


    public static String getUnAssociatedLabOrders() {
        return getBaseUrl() + "/labs/unassociated_orders.json?token=%s&pid=%s";
    }


    public static String saveResultCode() {
        return getBaseUrl() + "/labs/new_result_code.json?token=%s";
    }


    public static String labNotifyPatientUrl() {
        return getBaseUrl() + "/labs/notify_patients.json?token=%s";
    }


    public static String getENMCodesUrl() {
        // Public prefix ending in '/', shared by the two E/M code builders that follow.
        return getBaseUrl() + "/encounter_enm_codes/";
    }


    public static String getEncounterENMCodesUrl() {
        // Four slots: token, portal, pid, encounter_id.
        return getENMCodesUrl() + "index.json?token=%s&portal=%s&pid=%s&encounter_id=%s";
    }


    public static String saveEncounterENMCodesUrl() {
        // Two slots, token and portal.
        return getENMCodesUrl() + "save_enm_codes.json?token=%s&portal=%s";
    }


    public static String getEncEnmListUrl() {
        // Three slots: token, encounter_id, template.
        return getBaseUrl() + "/encounters/enm_codes_by_template.json?token=%s&encounter_id=%s&template=%s";
    }


    public static String getTodoListUrl() {
        return getBaseUrl() + "/todos/index.json?token=%s";
    }


    public static String addTodoListUrl() {
        // Ends in '?'; updateTodoListUrl targets the same file with an id slot.
        return getBaseUrl() + "/todos/add.json?";
    }


    public static String updateTodoListUrl() {
        // The only slot is the id; this template has no token parameter.
        return getBaseUrl() + "/todos/add.json?id=%s";
    }


    public static String editTodoListUrl() {
        return getBaseUrl() + "/todos/todo_status.json?";
    }


    public static String deleteTodoListUrl() {
        return getBaseUrl() + "/todos/delete/%s.json?token=%s";
    }


    public static String hnpIndexUrl() {
        // Order pid, encounter, token.
        return getBaseUrl() + "/history_and_physical/index.json?pid=%s&encounter=%s&token=%s";
    }


    public static String hnpAddUrl() {
        return getBaseUrl() + "/history_and_physical/add.json?";
    }


    public static String chronicDiseaseSearchUrl() {
        // Keyword first, token second.
        return getBaseUrl() + "/cdm/index.json?keyword=%s&token=%s";
    }


    public static String chronicAddTrackerUrl() {
        return getBaseUrl() + "/cdm/add_cdm_pt_tracker.json?";
    }


    public static String chronicDeleteTrackerUrl() {
        // Token then id.
        return getBaseUrl() + "/cdm/deleteTracker.json?token=%s&id=%s";
    }


    public static String chronicAddPatientCdmUrl() {
        return getBaseUrl() + "/cdm/add_cdm_patient.json?";
    }


    public static String chronicGetPatientEventListUrl() {
        // Token then pid; getCdmPatientRecordUrl below has the same two slots.
        return getBaseUrl() + "/cdm/list_events.json?token=%s&pid=%s";
    }


    public static String chronicAddPatientEventUrl() {
        return getBaseUrl() + "/cdm/add_event.json?";
    }


    public static String chronicDeletePatientEventUrl() {
        return getBaseUrl() + "/cdm/delete_event.json?";
    }


    public static String getCdmPatientRecordUrl() {
        return getBaseUrl() + "/cdm/get_cdm_patient_record.json?token=%s&pid=%s";
    }


    public static String billingDataUrl() {
        // Token then pid.
        return getBaseUrl() + "/billing/bill_data.json?token=%s&pid=%s";
    }


    public static String patientBillSaveUrl() {
        return getBaseUrl() + "/billing/save_bill.json?token=%s";
    }


    public static String patientBillX12Url() {
        return getBaseUrl() + "/billing/get_x12.json?token=%s";
    }


    public static String patientClaimListUrl() {
        // Token then encounter.
        return getBaseUrl() + "/billing/show_all_claims.json?token=%s&encounter=%s";
    }


    public static String patientBillingClaimListUrl() {
        return getBaseUrl() + "/billing/claims_by_encounter.json?token=%s&pid=%s";
    }


    public static String patientAddClaimUrl() {
        return getBaseUrl() + "/billing/add_claims.json?token=%s&encounter=%s";
    }


    public static String getDentalAppointUrl() {
        // Two slots, token then pid; appointment_type_id and detailed_response are fixed values in
        // the string, not arguments.
        return getBaseUrl() + "/billing/get_non_esuper_bill_appointments.json?token=%s&appointment_type_id=2&detailed_response=1&pid=%s";
    }


    public static String ccmBillingMonthUrl() {
        // Four slots: token, pid, type, encounter.
        return getBaseUrl() + "/billing/ccm_month_list.json?token=%s&pid=%s&type=%s&encounter=%s";
    }


    public static String ccmBillPreProcessUrl() {
        // Three slots: token, pid, encounter; rpmBillPreProcessUrl adds revoke as a fourth.
        return getBaseUrl() + "/ccm/ccm_bill_pre_process.json?token=%s&pid=%s&encounter=%s";
    }


    public static String rpmBillPreProcessUrl() {
        // Four slots: token, pid, encounter, revoke.
        return getBaseUrl() + "/ccm/rpm_bill_pre_process.json?token=%s&pid=%s&encounter=%s&revoke=%s";
    }


    public static String rpmMarkAcknowledge() {
        return getBaseUrl() + "/rpm/mark_acknowledged.json?token=%s";
    }


    public static String rpmActivatePending() {
        return getBaseUrl() + "/rpm/active_pending_rpm.json?token=%s";
    }


    public static String revokeRPM() {
        return getBaseUrl() + "/ccm/revoke_rpm.json?token=%s";
    }


    public static String ccmTypeBillingUrl() {
        // Three slots: token, encounter, r.
        return getBaseUrl() + "/ccm/generate_super_bills.json?token=%s&encounter=%s&r=%s";
    }


    public static String rpmTypeBillingUrl() {
        // Four slots token, pid, encounter, r, with revoke=1 fixed, unlike rpmBillPreProcessUrl,
        // where revoke is a slot.
        return getBaseUrl() + "/ccm/generate_rpm_super_bills.json?token=%s&pid=%s&encounter=%s&r=%s&revoke=1";
    }


    public static String getCarePlanSignUrl() {
        return getBaseUrl() + "/ccm/mark_careplan_signed.json?token=%s";
    }

    public static String ccmTypeUpdateUrl() {
        return getBaseUrl() + "/encounters/update_ccm_goal.json?token=%s";
    }

    public static String psychoEncUserUrl() {
        return getBaseUrl() + "/encounters/get_psych_consent_patient.json?token=%s";
    }

    public static String ccmBillingUrl() {
        // Five slots: token, pid, type, month, encounter.
        return getBaseUrl() + "/billing/ccm_billing_list.json?token=%s&pid=%s&type=%s&month=%s&encounter=%s";
    }

    public static String addCcmBillingUrl() {
        return getBaseUrl() + "/billing/add_ccm_billing.json?token=%s";
    }

    public static String reviewPendingTrackers() {
        return getBaseUrl() + "/trackers/review_trackers.json?token=%s";
    }

    public static String getChargeListUrl() {
        // Four slots: token, response, pid, status.
        return getBaseUrl() + "/billing/search_charges_list.json?token=%s&response=%s&pid=%s&status=%s";
    }

    public static String getSaveChargeSheetUrl() {
        return getBaseUrl() + "/billing/save_charge_sheet.json?token=%s";
    }

    public static String getChargeTemplateUrl() {
        // Four slots: token, active, type, provider.
        return getBaseUrl() + "/charge_templates/search_template_by_provider.json?token=%s&active=%s&type=%s&provider=%s";
    }

    public static String getLastUsedIctCptUrl() {
        // Six slots: token, active, type, provider, pid, only_codes.
        return getBaseUrl() + "/billing/get_last_used_cpt_icd_codes.json?token=%s&active=%s&type=%s&provider=%s&pid=%s&only_codes=%s";
    }

    public static String getMostFreqIctCptUrl() {
        // Three slots: token, provider_id, limit.
        return getBaseUrl() + "/billing/get_frequent_used_cpt_icd_codes.json?token=%s&provider_id=%s&limit=%s";
    }

    public static String getEBillCodesVisitUrl() {
        // Four slots token, location_id, code_type, pid; getEBillCptLoadedUrl hits the same file
        // with code_type=cpt and only_codes=1 fixed, leaving three slots.
        return getBaseUrl() + "/billing/get_last_used_codes.json?token=%s&location_id=%s&code_type=%s&pid=%s";
    }

    public static String getEBillCptLoadedUrl() {
        // Three slots: token, location_id, pid.
        return getBaseUrl() + "/billing/get_last_used_codes.json?token=%s&location_id=%s&code_type=cpt&pid=%s&only_codes=1";
    }

    public static String getLastSignedUrl() {
        // Three slots: token, provider_id, pid.
        return getBaseUrl() + "/billing/last_signed_bill.json?token=%s&provider_id=%s&pid=%s";
    }

    public static String getDeleteEBillUrl() {
        return getBaseUrl() + "/billing/delete_esuper_bill.json?token=%s";
    }

    public static String getSharePreviewSuperBillUrl() {
        return getBaseUrl() + "/billing/superbills_preview.json?token=%s";
    }

    /*
     * The URL builders for care givers, patients, insurance, listings, chat, OB visits, self
     * enrollment, wellness and device APIs.
     */
	
	public static String getCareGiverBaseUrl() {
		// Public prefix ending in '/', so the caregiver builders append a file name directly.
		return getBaseUrl() + "/caregivers/";
	}
	public static String getApprovedCareGiverUrl() {
		return getCareGiverBaseUrl() + "approve.json?token=%s";
	}
	public static String getRejectCareGiverUrl() {
		return getCareGiverBaseUrl() + "reject.json?token=%s";
	}
	public static String getCancelCaregInviteUrl() {
		// The caregiver invite cancel sits under the users prefix, not the caregiver one.
		return getUsersUrl() + "cancel_patient_portal_invite.json?token=%s";
	}
	public static String getLinkedPatientToMacUrl() {
		// Two slots, token and device_mac, under the patient prefix.
		return getPatientBaseUrl() + "patient_by_ihealth_device.json?token=%s&device_mac=%s";
	}
	public static String getUpdateDeviceLinkToPatientUrl() {
		return getPatientBaseUrl() + "link_ihealth_device.json?token=%s";
	}
	public static String getPatientBaseUrl() {
		// Public prefix ending in '/', reused by the device-link and immunization preference
		// builders.
		return getBaseUrl() + "/patients/";
	}
	public static String getImmunizationPrefUrl() {
        // Two slots: token then pid.
        return getPatientBaseUrl() + "preferences_immunzation.json?token=%s&pid=%s";
    }
	public static String getInsurancePlan() {
		// Slots token and keyword, with response=detailed fixed.
		return getBaseUrl() + "/insurance_plans/lookup.json?token=%s&response=detailed&keyword=%s";
	}
	public static String getInsuranceAddress() {
		// Slots token and plan_id.
		return getBaseUrl() + "/insurance_plans/lookup_address.json?token=%s&plan_id=%s";
	}
	public static String savePlanName() {
		return getBaseUrl() + "/insurance_plans/save.json?token=%s";
	}
	public static String getInsurancePriority() {
		// This and most of the listing builders below carry one token slot and a fixed cache=true
		// parameter, the same text as CACHE.
		return getBaseUrl() + "/utilities/listing/claim_insurance_types.json?token=%s&cache=true";
	}
	public static String getRelationships() {
		return getBaseUrl() + "/utilities/listing/claim_relationships.json?token=%s&cache=true";
	}
	public static String getInsCopayTypes() {
		return getBaseUrl() + "/utilities/listing/copay_types.json?token=%s&cache=true";
	}
	public static String getInsDeductibleTypes() {
		return getBaseUrl() + "/utilities/listing/deductible_types.json?token=%s&cache=true";
	}
	public static String getInsMSPTypes() {
		return getBaseUrl() + "/utilities/listing/msp_types.json?token=%s&cache=true";
	}
	public static String getInsPlanTypes() {
		return getBaseUrl() + "/utilities/listing/plan_types.json?token=%s&cache=true";
	}
	public static String getTitleList() {
        return getBaseUrl() + "/utilities/listing/titles.json?token=%s&cache=true";
    }
	public static String getGenderList() {
		return getBaseUrl() + "/utilities/listing/sex.json?token=%s&cache=true";
	}
	public static String addPlanAddress() {
		// Demographics prefix plus a nested 'insurance_companies/' segment; one token slot with
		// cache=true fixed.
		return demographicsUrl() + "insurance_companies/add-address.json?token=%s&cache=true";
	}
	public static String saveInsurance() {
		// Token slot plus cache=true; saveInsuranceUrl reaches the same file with no query at all.
		return demographicsUrl() + "save_insurance.json?token=%s&cache=true";
	}
	public static String demographicListing() {
		// Same file as getListing but without cache=true.
		return demographicsUrl() + "listing.json?token=%s";
	}
	public static String getNorrilinConfig() {
		return demographicsUrl() + "get_insurance_card_scan_configs.json?token=%s&cache=true";
	}
    public static String getListing() {
		return demographicsUrl() + "listing.json?token=%s&cache=true";
	}
    public static String getSuffixList() {
        return getBaseUrl() + "/utilities/listing/suffix.json?token=%s&cache=true";
    }
    public static String getPractiseLocations() {
        // Token slot with response=list fixed, the same text as RESPONSE_LIST; no cache flag here.
        return getBaseUrl() + "/practices/locations.json?token=%s&response=list";
    }
    public static String getRefSourceList() {
        return getBaseUrl() + "/utilities/listing/refsource.json?token=%s&cache=true";
    }
    public static String getMaritalList() {
        return getBaseUrl() + "/utilities/listing/marital.json?token=%s&cache=true";
    }
    public static String getGenderIdentityList() {
        return getBaseUrl() + "/utilities/listing/gender_identity.json?token=%s&cache=true";
    }
    public static String getCountryList() {
        return getBaseUrl() + "/utilities/listing/country.json?token=%s&cache=true";
    }
    public static String getSexualOrientList() {
        return getBaseUrl() + "/utilities/listing/sexual_orientation.json?token=%s&cache=true";
    }
    public static String getLanguageList() {
        return getBaseUrl() + "/utilities/listing/language.json?token=%s&cache=true";
    }
    public static String getFamilyRelationList() {
        // Under '/patients' rather than '/utilities/listing', but it still takes a token plus
        // cache=true.
        return getBaseUrl() + "/patients/family_relations.json?token=%s&cache=true";
    }
    public static String getEthnicityList() {
        return getBaseUrl() + "/utilities/listing/ethnicity.json?token=%s&cache=true";
    }
    public static String getRaceList() {
        return getBaseUrl() + "/utilities/listing/race.json?token=%s&cache=true";
    }
    
    //chat
    public static String getPostMessageNotificationUrl() {
        return getBaseUrl() + "/telemeds/send_chat_notification.json?token=%s";
    }
    
    public static String getMarkChatReadUrl() {
        return getBaseUrl() + "/telemeds/mark_chat_read.json?token=%s";
    }
    public static String getMarkChatDeliveredUrl() {
        return getBaseUrl() + "/telemeds/mark_chat_delivered.json?token=%s";
    }
    public static String getChatMessagesInfoUrl() {
        // Slots token and conversation_jid.
        return getBaseUrl() + "/telemeds/get_chats_by_conversation.json?token=%s&conversation_jid=%s";
    }
	public static String getReadChatCountUrl() {
        // Slots token and jid.
        return getBaseUrl() + "/telemeds/get_chats.json?token=%s&jid=%s";
    }
	public static String getUserFromJidUrl() {
        // Writes '/users/' out instead of using getUsersUrl; slots token and jid.
        return getBaseUrl() + "/users/get_by_jid.json?token=%s&jid=%s";
    }
	public static String getUserListFromJidUrl() {
        return getBaseUrl() + "/users/get_by_jids.json?token=%s";
    }

    /* Group Scoping, Check in & Checkout*/
    public static String getLocGroupsUrl() {
        return getBaseUrl() + "/nursing_home/locations.json?token=%s";
    }
    public static String getLocGroupCheckInUrl() {
        return getBaseUrl() + "/nursing_home/checkin.json?token=%s";
    }
    public static String getLocGroupCheckOutUrl() {
        return getBaseUrl() + "/nursing_home/checkout.json?token=%s";
    }

    public static String getSnoozeNotificationListUrl() {
        // Slots token and chat_jid.
        return getBaseUrl() + "/chat_snooze_settings/index.json?token=%s&chat_jid=%s";
    }public static String getAddSnoozeNotificationUrl() {
        // Single token slot; getEndSnoozeNotificationUrl below ends a snooze with the same shape.
        return getBaseUrl() + "/chat_snooze_settings/add.json?token=%s";
    }
    
    public static String getEndSnoozeNotificationUrl() {
        return getBaseUrl() + "/chat_snooze_settings/end_snooze.json?token=%s";
    }

    public static String getChatLocationSettingAclUrl() {
        return getBaseUrl() + "/nursing_home/practices.json?token=%s";
    }

    public static String getAddMemberInRoomApiUrl() {
        return getBaseUrl() + "/telemeds/add_user_to_chat_group.json?token=%s";
    }

    public static String getRemoveMemberInRoomApiUrl() {
        return getBaseUrl() + "/telemeds/remove_user_from_chat_group.json?token=%s";
    }

    //Patient Portal Messages
    public static String getPatientAllMessagesUrl() {
        // Slots token and sort.
        return getBaseUrl() + "/messages/all_patient_messages.json?token=%s&sort=%s";
    }

    public static String getPatientFetchMessagesUrl() {
        // Slots token and pid.
        return getBaseUrl() + "/messages/fetch_patient_messages.json?token=%s&pid=%s";
    }

    public static String getProviderSendMessagesUrl() {
        // Token slot; messageUrl targets the same file with no query.
        return getBaseUrl() + "/messages/create.json?token=%s";
    }

    public static String getLinkToPatientChartUrl() {
        return getBaseUrl() + "/messages/link_to_pateint_chart.json?token=%s";
    }

    public static String getProviderFavouriteMessagesUrl() {
        return getBaseUrl() + "/messages/mark_as_favourite.json?token=%s";
    }

    //OB Visit Urls
    public static String getGynaeApptDates(){
        // Four slots: token, case_id, provider_id, location_id.
        return getBaseUrl() + "/cases/get_ob_appointments_date_by_caseid.json?token=%s&case_id=%s&provider_id=%s&location_id=%s";
    }
    public static String getObDashboard(){
        return getBaseUrl() + "/ob_visit/get_dashboard_data.json?token=%s&pid=%s";
    }
    public static String getOBTimeline(){
        return getBaseUrl() + "/ob_visit/get_dashboard_timeline.json?token=%s&pid=%s";
    }
    public static String getObVisitMeta(){
        return getBaseUrl() + "/ob_visit/get_ob_visit_meta.json?token=%s";
    }
    public static String saveObVisit(){
        return getBaseUrl() + "/ob_visit/save_ob_visit.json?token=%s";
    }
    public static String saveObApt(){
        return getBaseUrl() + "/appointments/add_ob_gyn_appointments.json?token=%s";
    }

    public static String obRemindLater() {
        // Three slots: token, case_id, remind_later.
        return getBaseUrl() + "/ob_visit/update_case_remind_later.json?token=%s&case_id=%s&remind_later=%s";
    }

    public static String getPatientVisits(){
        return getBaseUrl() + "/ob_visit/get_patient_visits_by_pid.json?token=%s&pid=%s";
    }

    public static String getObVisitList(){
        // Token then encounter_id.
        return getBaseUrl() + "/ob_visit/get_ob_visit_data.json?token=%s&encounter_id=%s";
    }

    public static String getPatLastEncLoc(){
        return getBaseUrl()+"/cases/get_last_encounter_location.json?token=%s&pid=%s";
    }

    public static String delPrenatalExam() {
        // Several parameters are fixed as empty values and page=1; only three are slots, in order
        // token, pid, id.
        return getBaseUrl()+"/ob_visit/delete_ob_visit_data.json?token=%s&pid=%s&page=1&open_date=&reason=&case_type=&rendering_provider=&referring_provider=&status=&id=%s";
    }

    public static String getVezoDisclosureTextUrl() {
        // One token slot with a fixed type value; '/users/' is written out rather than taken from
        // getUsersUrl.
        return getBaseUrl()+"/users/all_tnc.json?token=%s&type=garvavo_provider";
    }

    public static String getACOGReportUrl() {
        return getBaseUrl()+"/reports/acog_report.json?token=%s&pid=%s";
    }

    public static String getPhraseList() {
        return getBaseUrl()+"/smart_phrase/index.json?token=%s";
    }

    public static String getPhraseDelete() {
        return getBaseUrl()+"/smart_phrase/delete.json?token=%s";
    }

    public static String getSmartPhraseAdd() {
        return getBaseUrl()+"/smart_phrase/add.json?token=%s";
    }

    //Dynamic History & Screening

    public static String getDynamicHistoryListUrl() {
        // Token then pid.
        return getBaseUrl() + "/dynamic_history/index.json?token=%s&pid=%s";
    }

    public static String getSpecialitiesListUrl() {
        // Token slot without the cache=true flag that most listing builders carry.
        return getBaseUrl() + "/utilities/listing/specialty.json?token=%s";
    }

    public static String getAddDynamicHistoryFormListUrl() {
        // Token slot with form_type=history fixed; getAddDynamicScreeningFormListUrl is the same
        // file with form_type=screening.
        return getBaseUrl() + "/form_builder/index.json?token=%s&form_type=history";
    }

    public static String getAddDynamicHistoryUrl() {
        return getBaseUrl() + "/dynamic_history/add.json?token=%s&pid=%s";
    }

    public static String getDynamicFormsListUrl() {
        // Two slots, token and patient_age_in_days.
        return getBaseUrl() + "/form_builder/index.json?token=%s&patient_age_in_days=%s";
    }

    public static String getDynamicScreeningListUrl() {
        return getBaseUrl() + "/patient_forms/index.json?token=%s&pid=%s";
    }

    public static String getAddDynamicScreeningFormListUrl() {
        return getBaseUrl() + "/form_builder/index.json?token=%s&form_type=screening";
    }
    public static String getAddDynamicScreeningUrl() {
        return getBaseUrl() + "/patient_forms/add.json?token=%s";
    }
    public static String getShareDynamicScreeningUrl() {
        return getBaseUrl() + "/patient_forms/share_screening_form.json?token=%s";
    }

    //self care wizard
    private static String patientSelfEnrollmentUrl(){
        // Private prefix ending in '/', shared by the self-enrollment builders below.
        return getBaseUrl()+"/patient_self_enrollments/";
    }
    private static String patientFamilyIncomeUrl() {
        // Private prefix used by addFamilyIncome; saveFamilyMembersIncomeUrl and
        // saveFamilyMembersUrl write '/family_income/' out themselves.
        return getBaseUrl()+"/family_income/";
    }

    public static String getEncAssignUrl(){
        return getBaseUrl() + "/encounters/assign_provider.json?token=%s";
    }

    //Patient Alert urls
    public static String getPatAlertUrl(){
        // keyword is fixed empty; the slots are token then pid.
        return getBaseUrl() + "/patient_alert/listing.json?keyword=&token=%s&pid=%s";
    }

    public static String getPatAlertMetaUrl(){
        return getBaseUrl() + "/patient_alert_type/listing.json?token=%s";
    }

    public static String getAddPatAlertUrl(){
        return getBaseUrl() + "/patient_alert/add.json?token=%s";
    }

    public static String getDelPatAlertUrl(){
        return getBaseUrl() + "/patient_alert/delete.json?token=%s";
    }

    public static String getPatAlertTypeUrl(){
        return getBaseUrl() + "/patient_alert_type/add.json?token=%s";
    }


    public static String getAddSelfPatientEnrollment() {
        return patientSelfEnrollmentUrl() + "add.json?token=%s";
    }

    public static String getSelfPatientEnrollmentData() {
        // Slots token and uuid, with from_mobile=1 fixed.
        return patientSelfEnrollmentUrl() + "patient_data.json?token=%s&uuid=%s&from_mobile=1";
    }

    public static String getAddSelfPatEnrollmentProfileUrl() {
        return patientSelfEnrollmentUrl() + "save_profile.json?token=%s";
    }

    public static String getAddSelfPatEnrollmentInsuranceUrl() {
        return patientSelfEnrollmentUrl() + "save_insurances.json?token=%s";
    }
    public static String getAddSelfPatEnrollmentHistoryUrl() {
        return patientSelfEnrollmentUrl() + "save_histories.json?token=%s";
    }
    public static String getAddSelfPatEnrollmentDocumentsUrl() {
        return patientSelfEnrollmentUrl() + "save_documents.json?token=%s";
    }
    public static String getAddSelfPatEnrollmentConsentsUrl() {
        return patientSelfEnrollmentUrl() + "save_consents.json?token=%s";
    }

    public static String getSelfPatEnrollmentHistoryMetaUrl() {
        // Slots token and uuid.
        return patientSelfEnrollmentUrl() + "meta.json?token=%s&uuid=%s";
    }

    public static String getSelfPatEnrollmentConsentListUrl() {
        // Three slots token, uuid, pid, with no_preview=1 fixed.
        return patientSelfEnrollmentUrl() + "consents.json?token=%s&uuid=%s&pid=%s&no_preview=1";
    }

    public static String getSelfPatEnrollmentRegistrationListUrl() {
        // Three slots token, status, page; the page size is fixed at limit=20 in the string, so
        // changing it means editing the template.
        return patientSelfEnrollmentUrl() + "index.json?token=%s&status=%s&page=%s&limit=20";
    }

    public static String getSelfPatEnrollmentSubmissionUrl() {
        return patientSelfEnrollmentUrl() + "submit.json?token=%s";
    }

    public static String getSelfPatEnrollmentSummarUrl() {
        // Slots token and uuid.
        return patientSelfEnrollmentUrl() + "summary.json?token=%s&uuid=%s";
    }

    public static String getFattPaymentSaveUrl() {
        return getBaseUrl() + "/secure_payments/save.json?token=%s";
    }

    public static String getFattPaymentChargeUrl() {
        return getBaseUrl() + "/secure_payments/mobile_save.json?token=%s";
    }

    //Covid 19

    public static String getCovidCheckedInPatUrl() {
        // Slots token, location_id, date; encounter_type is fixed in the string.
        return getBaseUrl() + "/appointments/va_list_for_consent.json?token=%s&encounter_type=covid_vaccination&location_id=%s&date=%s";
    }
    public static String getCovidConsentQuestionsUrl() {
        return getBaseUrl() + "/appointments/va_cdc_consent_data.json?token=%s";
    }
    public static String getPdfFromQuestionsUrl() {
        return getBaseUrl() + "/econsent_template/get_consent_pdf.json?token=%s";
    }

    public static String getSettingsByKeyUrl() {
        // Slots token and key.
        return getBaseUrl() + "/practices/settings_by_key.json?token=%s&key=%s";
    }

    public static String getPracticeConfigUrl() {
        return getBaseUrl() + "/practices/get_config.json?token=%s";
    }

    public static String getCountTotalIncomeUrl() {
        // Uses the self-enrollment prefix, not patientFamilyIncomeUrl, for the income calculation.
        return patientSelfEnrollmentUrl() + "calculate_annual_income.json?token=%s";
    }

    public static String addFamilyIncome() {
        return patientFamilyIncomeUrl() + "add_income.json?token=%s";
    }
    public static String getSaveCopayPaymentUrl() {
        return getBaseUrl() + "/copay_advances/save_copay.json?token=%s";
    }
    public static String getFattmerchentConfigUrl() {
        // Slots token and uuid.
        return patientSelfEnrollmentUrl() + "payment_gateway_config.json?token=%s&uuid=%s";
    }
    public static String getPseEhrMetaUrl() {
        return patientSelfEnrollmentUrl() + "ehr_meta.json?token=%s";
    }
    public static String getSaveCopayPaymentForSummaryUrl() {
        return patientSelfEnrollmentUrl() + "save_payments.json?token=%s";
    }
    public static String getUpdateWizardLang() {
        return patientSelfEnrollmentUrl() + "update_language.json?token=%s";
    }
    public static String getPatEnrollmentAlreadyPending(){
        // Slots token and pid.
        return patientSelfEnrollmentUrl() + "get_pending_request.json?token=%s&pid=%s";
    }



    public static String getLabTestUrl(boolean isFav){
        // isFav true selects provider_lab_rad_fav_list and false provider_most_recent_list; four
        // slots follow: token, provider, source_id, type. With isFav false the path is
        // '/labs/provider_most_recent_list.json'.
        return getBaseUrl() +"/labs/"+( isFav ? "provider_lab_rad_fav_list": "provider_most_recent_list")+".json?token=%s&provider=%s&source_id=%s&type=%s";
    }
    public static String pccOrgListUrl() {
        // Single token slot, as for the organization, logout, facility and request builders that
        // follow.
        return getBaseUrl() + "/point_click_care/list_organizations.json?token=%s";
    }

    public static String pccOrgsUrl() {
        return getBaseUrl() + "/point_click_care/organizations.json?token=%s";
    }

    public static String pccLogoutUrl() {
        return getBaseUrl() + "/point_click_care/logout.json?token=%s";
    }

    public static String pccFacilityListUrl() {
        return getBaseUrl() + "/point_click_care/list_facilities.json?token=%s";
    }

    public static String pccPostRequestUrl() {
        return getBaseUrl() + "/point_click_care/post_request.json?token=%s";
    }
    public static String getReferralShareToPP(){
        return getBaseUrl()+"/referrals/share_to_patient_portal.json?token=%s";
    }

    public static String getPatReferralPrintUrl(){
        // Two slots, id then token, with width=600 fixed.
        return getBaseUrl()+"/referrals/print_pdf.json?width=600&id=%s&token=%s";
    }

    public static String getSavePAtData() {
        return getBaseUrl() + "/patients/save_patient_data.json?token=%s";
    }

    public static String getImageOcrUrl() {
        return getBaseUrl() + "/utilities/image_ocr2.json?token=%s";
    }

    //---Wellness & Wellbeing---
    public static String getWellnessListUrl() {
        // Token then pid.
        return getBaseUrl()+"/waw/get.json?token=%s&pid=%s";
    }
    public static String addWellnessUrl() {
        return getBaseUrl()+"/waw/add.json?token=%s";
    }
    public static String delWWellnessUrl() {
        return getBaseUrl() + "/waw/del.json?token=%s";
    }
    public static String wellnessSettingUrl() {
        return getBaseUrl() + "/waw/settings.json?token=%s";
    }

    //code Status & Adv Directives
    public static String codeStatusListUrl() {
        return getBaseUrl() + "/dynamic_alert/code_status_list.json?token=%s&pid=%s";
    }
    public static String addAdvDirectUrl() {
        return getBaseUrl() + "/dynamic_alert/add_code_status.json?token=%s&pid=%s";
    }
    public static String delAdvDirectUrl() {
        // Three slots: token, pid, id.
        return getBaseUrl() + "/dynamic_alert/delete_code_status.json?token=%s&pid=%s&id=%s";
    }
    public static String codeStatusSettingUrl() {
        return getBaseUrl() + "/dynamic_alert/code_status_settings.json?token=%s&pid=%s";
    }

    //Patient Color Groups
    public static String patClrGrpListUrl() {
        // The path segment '/PatientColorGroup' is mixed case, as in addPatClrGrpUrl.
        return getBaseUrl() + "/PatientColorGroup/index.json?token=%s";
    }
    public static String addPatClrGrpUrl() {
        return getBaseUrl() + "/PatientColorGroup/add_patient_color_groups.json?token=%s";
    }

    //human api
    public static String PatientBloodPressureApiUrl(){
        // A fixed absolute address, independent of getBaseUrl and the chosen server; it has no %s
        // slot, so it needs no formatting.
        return "https://api.humanapi.co/v1/human/blood_pressure/readings?access_token=demo";
    }
    public static String patientGlucoseApiUrl(){
        // Same fixed-host form as PatientBloodPressureApiUrl; only the readings path differs, and
        // this holds for the four builders after it too.
        return "https://api.humanapi.co/v1/human/blood_glucose/readings?access_token=demo";
    }
    public static String patientHeartRateApiUrl(){
        return "https://api.humanapi.co/v1/human/heart_rate/readings?access_token=demo";
    }
    public static String patientOxygenApiUrl(){
        return "https://api.humanapi.co/v1/human/blood_oxygen/readings?access_token=demo";
    }
    public static String patientSleepsApiUrl(){
        return "https://api.humanapi.co/v1/human/sleeps/readings?access_token=demo";
    }
    public static String patientWeightApiUrl(){
        return "https://api.humanapi.co/v1/human/weight/readings?access_token=demo";
    }

    // HockeyApp feedback API (v2); %s is the app id
    public static String sendFeedbackUrl() {
        // The feedback service's own host, not getBaseUrl(); the setting "feedback_server" may name another. The only
        // placeholder is in the path, and there is no token parameter.
        return AppPrefs.getHostPreference(DocToMeApplication.getInstance(), "feedback_server", "https://rink.hockeyapp.net")
                + "/api/2/apps/%s/feedback";
    }

    public static String acceptNewPatientUrl() {
        // Three slots: token, encounter, refill_request_id.
        return getBaseUrl() + "/erx/accept_new_patient.json?token=%s&encounter=%s&refill_request_id=%s";
    }

    public static String acceptRefillUrl() {
        return getBaseUrl() + "/erx/accept_refill.json?token=%s";
    }

    public static String acknowledgeProcedureResult() {
        // Token then procedure_id.
        return getBaseUrl() + "/procedures/acknowledge_procedure_result.json?token=%s&procedure_id=%s";
    }

    public static String acknowledgeRadiologyUrl() {
        // Under '/ccm'; slots token and radiology_id.
        return getBaseUrl() + "/ccm/acknowledge_radiology.json?token=%s&radiology_id=%s";
    }

    public static String activateMedicationUrl() {
        // Token then pid.
        return getBaseUrl() + "/erx/activate_medication.json?token=%s&pid=%s";
    }

    public static String addAdmissionInfo() {
        return getBaseUrl() + "/tcm/add_admission_info.json?token=%s";
    }

    public static String addAllergyUrl() {
        return getBaseUrl() + "/allergies/add_allergy.json?token=%s&pid=%s";
    }

    public static String addBirthHistUrl() {
        return getBaseUrl() + "/histories/add_birth_hist.json?token=%s";
    }

    public static String addCareCoordinatorUrl() {
        return getBaseUrl() + "/care_coordinators/save.json?token=%s";
    }

    public static String addCarePlanUrl() {
        return getBaseUrl() + "/ccm/add_care_plan.json?token=%s";
    }

    public static String addCCMBarrierUrl() {
        return getBaseUrl() + "/ccm/add_ccm_barrier.json?token=%s";
    }

    public static String addContactUrl() {
        return getBaseUrl() + "/address_book/add_contact.json?token=%s";
    }

    public static String addDevicesRpm() {
        return getBaseUrl() + "/rpm/add_devices_rpm.json?token=%s";
    }

    public static String addDocCommentsUrl() {
        return getBaseUrl() + "/documents/add_doc_comments.json?token=%s";
    }

    public static String addEducation() {
        return getBaseUrl() + "/ccm/add_education.json?token=%s";
    }

    public static String addERXMedicationUrl() {
        return getBaseUrl() + "/erx/add_erx_medication.json?token=%s&pid=%s";
    }

    public static String addExternalProvider() {
        return getBaseUrl() + "/ccm/add_external_provider.json?token=%s";
    }

    public static String addGlobalTrackerUrl() {
        return getBaseUrl() + "/trackers/add_global_tracker.json?token=%s";
    }

    public static String addHealthConditionUrl() {
        return getBaseUrl() + "/ccm/add_health_condition.json?token=%s";
    }

    public static String addHealthConditionWithTagUrl() {
        return getBaseUrl() + "/ccm/add_health_condition_with_tag.json?token=%s";
    }

    public static String addImmunizationUrl() {
        return getBaseUrl() + "/immunizations/add_immunization.json?token=%s";
    }

    public static String addNoteTemplateUrl() {
        return getBaseUrl() + "/ActivityFeed/add_note_template.json?token=%s";
    }

    public static String addOfficeTestUrl() {
        return getBaseUrl() + "/office_tests/add_office_test.json?token=%s";
    }

    public static String addPatientNoteCodeUrl() {
        return getBaseUrl() + "/ActivityFeed/add_patient_note_code.json?token=%s";
    }

    public static String addPatientTracker() {
        // No query at all: unlike most add builders here, it has no token slot.
        return getBaseUrl() + "/trackers/add_patient_tracker.json";
    }

    public static String addPreventionPlanUrl() {
        return getBaseUrl() + "/awv/add_prevention_plan.json?token=%s";
    }

    public static String addProcedureResultUrl() {
        return getBaseUrl() + "/procedures/add_procedure_result.json?token=%s";
    }

    public static String addProcedureUrl() {
        return getBaseUrl() + "/procedures/add_procedure.json?token=%s";
    }

    public static String addRefContHistUrl() {
        return getBaseUrl() + "/referrals/add_ref_cont_hist.json?token=%s";
    }

    public static String addRefReview() {
        return getBaseUrl() + "/referrals/add_ref_review.json?token=%s";
    }

    public static String addRPMCareTeam() {
        return getBaseUrl() + "/rpm/add_rpm_care_team.json?token=%s";
    }

    public static String addRpmComments() {
        return getBaseUrl() + "/rpm/add_rpm_comments.json?token=%s";
    }

    public static String addRpmTracker() {
        return getBaseUrl() + "/rpm/add_rpm_tracker.json?token=%s";
    }

    public static String addScreeningURL() {
        // No '?' and no slot; the screening add and delete builders carry no token in the URL.
        return getBaseUrl() + "/screening/add.json";
    }

    public static String addSelfReportedMedicineUrl() {
        return getBaseUrl() + "/erx/add_self_reported_medicine.json?token=%s&pid=%s";
    }

    public static String addSortedProbs() {
        return getBaseUrl() + "/rpm/add_sorted_probs.json?token=%s";
    }

    public static String addSuggestedGoalUrl() {
        return getBaseUrl() + "/ccm/add_suggested_goal.json?token=%s";
    }

    public static String addTaskAndAlertUrl() {
        return getBaseUrl() + "/tasks/add_task_and_alert.json?token=%s";
    }

    public static String addTCMRecord() {
        return getBaseUrl() + "/tcm/add_tcm_record.json?token=%s";
    }

    public static String addVisitHistory() {
        return getBaseUrl() + "/rpm/add_visit_history.json?token=%s";
    }

    public static String addVitalUrl() {
        return getBaseUrl() + "/rpm/add_vital.json?token=%s";
    }

    public static String allergySettingsUrl() {
        // Three slots: token, pid, encounter.
        return getBaseUrl() + "/allergies/allergy_settings.json?token=%s&pid=%s&encounter=%s";
    }

    public static String archiveMsg() {
        // Four slots: token, user_id, archived_at, id; unArchiveMsg takes the same four.
        return getBaseUrl() + "/voice_messages/archive.json?token=%s&user_id=%s&archived_at=%s&id=%s";
    }

    public static String attachmentsUrl() {
        // Ends in '/' with no file name and no query; patientProfileImageUrl and
        // careTeamProfileImageUrl extend the same path with a segment.
        return getBaseUrl() + "/messages/get_attachment/";
    }

    public static String awvLinkCarePlanUrl() {
        return getBaseUrl() + "/awv/link_care_plan.json?token=%s";
    }

    public static String awvUnLinkCarePlanUrl() {
        return getBaseUrl() + "/awv/un_link_care_plan.json?token=%s";
    }

    public static String birthHistMetaUrl() {
        return getBaseUrl() + "/histories/birth_hist_meta.json?token=%s";
    }

    public static String careCoordinatorCatSearchUrl() {
        // Slots token and keyword.
        return getBaseUrl() + "/care_coordinators/cat_search.json?token=%s&keyword=%s";
    }

    public static String careCoordinatorCatUrl() {
        return getBaseUrl() + "/care_coordinators/cat.json?token=%s";
    }

    public static String careCoordinatorUrl() {
        return getBaseUrl() + "/care_coordinators/care_coordinator.json?token=%s&pid=%s";
    }

    public static String carePlanServiceUrl() {
        // Four slots: token, pid, plank_key, plan_type.
        return getBaseUrl() + "/ccm/care_plan_service.json?token=%s&pid=%s&plank_key=%s&plan_type=%s";
    }

    public static String careTeamProfileImageUrl() {
        // Three slots token, pid, thumbnail; the path has no '.json', unlike most endpoints here.
        return getBaseUrl() + "/messages/get_attachment/provider?token=%s&pid=%s&thumbnail=%s";
    }

    public static String ccmMetaUrl() {
        return getBaseUrl() + "/ccm/meta.json?token=%s&pid=%s";
    }

    public static String ccmQuestionsUrl() {
        // Three slots: token, enroll_type, pid.
        return getBaseUrl() + "/ccm/questions.json?token=%s&enroll_type=%s&pid=%s";
    }

    public static String ccmWizardListUrl() {
        // Three slots: token, pid, type.
        return getBaseUrl() + "/ccm/wizard_list.json?token=%s&pid=%s&type=%s";
    }

    public static String cdaUrl() {
        return getBaseUrl() + "/cda/cda.json?token=%s&pid=%s";
    }

    public static String changePharmacyUrl() {
        return getBaseUrl() + "/erx/change_pharmacy.json?token=%s&pid=%s";
    }

    public static String checkPatEligUrl() {
        // Seven slots in order: token, insurance, institution_id, dos, service_id, provider_id,
        // location_id.
        return getBaseUrl() + "/referrals/check_eligibility.json?token=%s&insurance=%s&institution_id=%s&dos=%s&service_id=%s&provider_id=%s&location_id=%s";
    }

    public static String chkDupMedicationUrl() {
        return getBaseUrl() + "/erx/chk_dup_medication.json?token=%s&pid=%s";
    }

    public static String clearingHouseLookupUrl() {
        return getBaseUrl() + "/referrals/clearing_house_lookup.json?token=%s";
    }

    public static String deleteActivity() {
        return getBaseUrl() + "/ActivityFeed/delete_activity.json?token=%s";
    }

    public static String deleteAddressBookUrl() {
        return getBaseUrl() + "/address_book/delete_address_book.json?token=%s";
    }

    public static String deleteCcmItemUrl() {
        return getBaseUrl() + "/ccm/delete_ccm_item.json?token=%s";
    }

    public static String deleteClinicalAssessmentsUrl() {
        // Token then assessment_uid.
        return getBaseUrl() + "/clinical_assessments/delete_clinical_assessments.json?token=%s&assessment_uid=%s";
    }

    public static String deleteClinicalRefusalUrl() {
        // Token then view_type.
        return getBaseUrl() + "/refusals/delete_clinical_refusal.json?token=%s&view_type=%s";
    }

    public static String deleteContactUrl() {
        return getBaseUrl() + "/address_book/delete_contact.json?token=%s";
    }

    public static String deleteEducationUrl() {
        return getBaseUrl() + "/ccm/delete_education.json?token=%s";
    }

    public static String deleteERXMedicationUrl() {
        return getBaseUrl() + "/erx/delete_erx_medication.json?token=%s";
    }

    public static String deleteFavouriteMedUrl() {
        return getBaseUrl() + "/erx/delete_favourite_med.json?token=%s";
    }

    public static String deleteGlobalGeneralDevice() {
        return getBaseUrl() + "/implantable_devices/delete_global_general_device.json?token=%s";
    }

    public static String deleteGlobalTracker() {
        return getBaseUrl() + "/trackers/delete_global_tracker.json?token=%s";
    }

    public static String deleteHealthConditionUrl() {
        // Token then id.
        return getBaseUrl() + "/ccm/delete_health_condition.json?token=%s&id=%s";
    }

    public static String deletePatientBarriersUrl() {
        return getBaseUrl() + "/ccm/delete_patient_barriers.json?token=%s";
    }

    public static String deletePatientContactUrl() {
        return getBaseUrl() + "/patients/delete_patient_contact.json?token=%s&pid=%s";
    }

    public static String deleteProcedureResultItemUrl() {
        // Three slots: token, procedure_id, result_id.
        return getBaseUrl() + "/procedures/delete_procedure_result_item.json?token=%s&procedure_id=%s&result_id=%s";
    }

    public static String deleteProcedureUrl() {
        return getBaseUrl() + "/procedures/delete_procedure.json?token=%s&procedure_id=%s";
    }

    public static String deleteRadiologyResult() {
        return getBaseUrl() + "/radiology/delete_radiology_result.json?token=%s";
    }

    public static String deleteRadiologyUrl() {
        return getBaseUrl() + "/ccm/delete_radiology.json?token=%s";
    }

    public static String deleteReferral() {
        return getBaseUrl() + "/referrals/delete_referral.json?token=%s";
    }

    public static String deleteReferralAttachment() {
        return getBaseUrl() + "/referrals/delete_referral_attachment.json?token=%s";
    }

    public static String deleteRefusalUrl() {
        return getBaseUrl() + "/refusals/delete_refusal.json?token=%s";
    }

    public static String deleteReviewRamarksUrl() {
        // Token then unique_id.
        return getBaseUrl() + "/radiology/delete_review_ramarks.json?token=%s&unique_id=%s";
    }

    public static String deleteScreeningURL() {
        return getBaseUrl() + "/screening/delete.json";
    }

    public static String deleteVitalUrl() {
        return getBaseUrl() + "/vitals/delete_vital.json?token=%s&pid=%s";
    }

    public static String delGynaeAppt() {
        return getBaseUrl() + "/ob_visit/del_gynae_appt.json?token=%s";
    }

    public static String delRefContHistUrl() {
        return getBaseUrl() + "/referrals/del_ref_cont_hist.json?token=%s";
    }

    public static String denyRefillUrl() {
        return getBaseUrl() + "/erx/deny_refill.json?token=%s";
    }

    public static String downloadCCDFile() {
        // Token then uuid.
        return getBaseUrl() + "/cda/download_ccd_file.json?token=%s&uuid=%s";
    }

    public static String dsCoverageDetailsUrl() {
        // Eight slots with the token fifth: rcopia_id, dosespot_id, check_id, ndc, token, pid,
        // time, formulary_list.
        return getBaseUrl() + "/erx/ds_coverage_details.json?rcopia_id=%s&dosespot_id=%s&check_id=%s&ndc=%s&token=%s&pid=%s&time=%s&formulary_list=%s";
    }

    public static String dsPayerInfoUrl() {
        // Pid then token.
        return getBaseUrl() + "/erx/ds_payer_info.json?pid=%s&token=%s";
    }

    public static String dynamicFormCategoryUrl() {
        return getBaseUrl() + "/form_builder/dynamic_form_category.json?token=%s";
    }

    public static String educationByMedications() {
        // Three slots: token, pid, rx_normcode.
        return getBaseUrl() + "/ccm/education_by_medications.json?token=%s&pid=%s&rx_normcode=%s";
    }

    public static String educationByProblem() {
        // Three slots: token, pid, icd.
        return getBaseUrl() + "/ccm/education_by_problem.json?token=%s&pid=%s&icd=%s";
    }

    public static String educationListUrl() {
        return getBaseUrl() + "/ccm/education_list.json?token=%s&pid=%s&encounter=%s";
    }

    public static String enrollmentMetaUrl() {
        // Three slots: token, pid, source.
        return getBaseUrl() + "/ccm/enrollment_meta.json?token=%s&pid=%s&source=%s";
    }

    public static String erxGeneratePdfUrl() {
        // No query, so nothing to format.
        return getBaseUrl() + "/erx/generate_pdf.json";
    }

    public static String existAllergyUrl() {
        // Three slots token, pid, title; the title goes in unencoded, so characters such as '&'
        // must be encoded before it is passed.
        return getBaseUrl() + "/allergies/exist_allergy.json?token=%s&pid=%s&title=%s";
    }

    public static String frequencyAutoCompleteUrl() {
        // Token slot; the keyword is appended after formatting.
        return getBaseUrl() + "/orders/frequency_auto_complete.json?token=%s&keyword=";
    }

    public static String getActivateCancelPrescUrl() {
        return getBaseUrl() + "/erx/activate_cancel_presc.json?token=%s";
    }

    public static String getActivateCCMUrl() {
        return getBaseUrl() + "/ccm/activate_ccm.json?token=%s";
    }

    public static String getActivatePatientUrl() {
        return getBaseUrl() + "/patients/activate_patient.json?token=%s";
    }

    public static String getAddAddendumUrl() {
        return getBaseUrl() + "/encounters/add_addendum.json?token=%s";
    }

    public static String getAddCareCoordinatorUrl() {
        // No query and no slot, unlike most add builders.
        return getBaseUrl() + "/care_coordinators/add.json";
    }

    public static String getAddCaregiversAccessListUrl() {
        // Under the caregiver prefix from getCareGiverBaseUrl.
        return getCareGiverBaseUrl() + "add_caregivers_access_list.json?token=%s";
    }

    public static String getAddEFaxUrl() {
        return getBaseUrl() + "/efax/add_e_fax.json?token=%s";
    }

    public static String getAddFamilyPlanningHistUrl() {
        return getBaseUrl() + "/histories/add_family_planning_hist.json?token=%s";
    }

    public static String getAddGeneticScreeningUrl() {
        return getBaseUrl() + "/histories/add_genetic_screening.json?token=%s";
    }

    public static String getAddGroupUrl() {
        return getBaseUrl() + "/tasks/add_group.json?token=%s";
    }

    public static String getAddGynecologicalHistoryUrl() {
        return getBaseUrl() + "/histories/add_gynecological_history.json?token=%s";
    }

    public static String getAddHospitalHistoryUrl() {
        return getBaseUrl() + "/histories/add_hospital_history.json?token=%s";
    }

    public static String getAddInfectionUrl() {
        return getBaseUrl() + "/histories/add_infection.json?token=%s";
    }

    public static String getAdditionalTreatPlanUrl() {
        return getBaseUrl() + "/awv/additional_treat_plan.json?token=%s";
    }

    public static String getAddMedicalHistoryUrl() {
        return getBaseUrl() + "/histories/add_medical_history.json?token=%s";
    }

    public static String getAddMensturalHistoryUrl() {
        return getBaseUrl() + "/histories/add_menstural_history.json?token=%s";
    }

    public static String getAddOBGynOverallCommentsUrl() {
        // Token then pid.
        return getBaseUrl() + "/histories/add_ob_gyn_overall_comments.json?token=%s&pid=%s";
    }

    public static String getAddObPastMedicalUrl() {
        return getBaseUrl() + "/histories/add_ob_past_medical.json?token=%s";
    }

    public static String getAddObstetricalHistoryUrl() {
        return getBaseUrl() + "/histories/add_obstetrical_history.json?token=%s";
    }

    public static String getAddOrganizationUrl() {
        return getBaseUrl() + "/organizations/add_organization.json?token=%s";
    }

    public static String getAddPastPregnancyUrl() {
        return getBaseUrl() + "/histories/add_past_pregnancy.json?token=%s";
    }

    public static String getAddPatientEddUrl() {
        return getBaseUrl() + "/ob_visit/add_patient_edd.json?token=%s";
    }

    public static String getAddPregImmunizationUrl() {
        return getBaseUrl() + "/ob_visit/add_preg_immunization.json?token=%s";
    }

    public static String getAddPrescriptionUrl() {
        return getBaseUrl() + "/erx/add_prescription.json?token=%s";
    }

    public static String getAddProviderVisitNoteUrl() {
        // Under the appointments prefix.
        return getAppointBaseUrl() + "add_provider_visit_note.json?token=%s";
    }

    public static String getAddRadiologyResultUrl() {
        return getBaseUrl() + "/radiology/add_radiology_result.json?token=%s";
    }

    public static String getAddRadiologyUrl() {
        return getBaseUrl() + "/ccm/add_radiology.json?token=%s";
    }

    public static String getAddReasonUrl() {
        return getBaseUrl() + "/encounters/add_reason.json?token=%s";
    }

    public static String getAddReferralsUrl() {
        return getBaseUrl() + "/referrals/add_referrals.json?token=%s";
    }

    public static String getAddressBookListUrl() {
        // Token slot with the keyword appended; getAddressBookUrl has the same shape against
        // '/messages/address_book'.
        return getBaseUrl() + "/address_book/list.json?token=%s&keyword=";
    }

    public static String getAddressBookUrl() {
        return getBaseUrl() + "/messages/address_book.json?token=%s&keyword=";
    }

    public static String getAddReviewRemarksUrl() {
        return getBaseUrl() + "/radiology/add_review_remarks.json?token=%s";
    }

    public static String getAddReviewUrl() {
        return getBaseUrl() + "/patients/add_review.json?token=%s";
    }

    public static String getAddRosterSettingUrl() {
        return getBaseUrl() + "/roster/add_roster_setting.json?token=%s";
    }

    public static String getAddSignatureUrl() {
        return getBaseUrl() + "/efax/add_signature.json?token=%s";
    }

    public static String getAddSnoozeSettingUrl() {
        return getBaseUrl() + "/notification_snooze/add_snooze_setting.json?token=%s";
    }

    public static String getAddSocialHistoryUrl() {
        return getBaseUrl() + "/histories/add_social_history.json?token=%s";
    }

    public static String getAddSupplierUrl() {
        return getBaseUrl() + "/support_suppliers/add_supplier.json?token=%s";
    }

    public static String getAddSupportContactUrl() {
        return getBaseUrl() + "/ccm/add_support_contact.json?token=%s";
    }

    public static String getAddSurgicalHistoryUrl() {
        return getBaseUrl() + "/histories/add_surgical_history.json?token=%s";
    }

    public static String getAddTriageNotes() {
        return getBaseUrl() + "/triage_notes/add_triage_notes.json?token=%s";
    }

    public static String getAdministerVaccineUrl() {
        return getBaseUrl() + "/immunizations/administer_vaccine.json?token=%s";
    }

    public static String getAllHealthConditionsUrl() {
        // Five slots: token, pid, key, status, is_ccm_awv.
        return getBaseUrl() + "/ccm/all_health_conditions.json?token=%s&pid=%s&key=%s&status=%s&is_ccm_awv=%s";
    }

    public static String getAllTrackersUrl() {
        return getBaseUrl() + "/trackers/index.json?token=%s";
    }

    public static String getAmendementListingUrl() {
        // Three slots: token, type, status.
        return getBaseUrl() + "/amendment_requests/listing.json?token=%s&type=%s&status=%s";
    }

    public static String getAmendmentRequestByIdUrl() {
        // Three slots: token, pid, id.
        return getBaseUrl() + "/amendment_requests/by_id.json?token=%s&pid=%s&id=%s";
    }

    public static String getApproveAndSignUrl() {
        return getBaseUrl() + "/patients/approve_and_sign.json?token=%s";
    }

    public static String getArchiveEFaxUrl() {
        return getBaseUrl() + "/efax/archive_e_fax.json?token=%s";
    }

    public static String getAssignPOAUrl() {
        return getBaseUrl() + "/ccm/assign_poa.json?token=%s";
    }

    public static String getAssociateEncounterUrl() {
        return getBaseUrl() + "/ccm/associate_encounter.json?token=%s";
    }

    public static String getAttachFaxToPatientUrl() {
        return getBaseUrl() + "/voice_messages/attach_fax_to_patient.json?token=%s";
    }

    public static String getAttachmentUrl() {
        // Slots token then uuid; getAudioFromUuidUrl returns the same template, while
        // getAWVImageUrl and getVideoAttachmentUrl take the uuid first.
        return getBaseUrl() + "/messages/get_attachment?token=%s&uuid=%s";
    }

    public static String getAudioFromUuidUrl() {
        return getBaseUrl() + "/messages/get_attachment?token=%s&uuid=%s";
    }

    public static String getAutoSignBillUrl() {
        // Token then id.
        return getBaseUrl() + "/billing/auto_sign_bill.json?token=%s&id=%s";
    }

    public static String getAWCarePlanUrl() {
        // Slot order pid, token, encounter, with the token second.
        return getBaseUrl() + "/awv/care_plan.json?pid=%s&token=%s&encounter=%s";
    }

    public static String getAWVChangeStatusUrl() {
        return getBaseUrl() + "/awv/change_status.json?token=%s";
    }

    public static String getAWVDashboardDataByKeyUrl() {
        // Slot order key, token, practice_location_id, with the key first.
        return getBaseUrl() + "/awv/dashboard_data_by_key.json?key=%s&token=%s&practice_location_id=%s";
    }

    public static String getAWVDashboardDataUrl() {
        // Token then location_id.
        return getBaseUrl() + "/awv/dashboard_data.json?token=%s&location_id=%s";
    }

    public static String getAWVFinishSummaryUrl() {
        // Three slots: token, pid, encounter.
        return getBaseUrl() + "/awv/finish_summary.json?token=%s&pid=%s&encounter=%s";
    }

    public static String getAWVImageUrl() {
        // Uuid then token, the reverse of getAttachmentUrl for the same file.
        return getBaseUrl() + "/messages/get_attachment?uuid=%s&token=%s";
    }

    public static String getAWVOfficeTestListing() {
        // Four slots: token, pid, encounter, tests.
        return getBaseUrl() + "/office_tests/awv_office_test_listing.json?token=%s&pid=%s&encounter=%s&tests=%s";
    }

    public static String getAWVOfficeTestMeta() {
        return getBaseUrl() + "/office_tests/awv_office_test_meta.json?token=%s&pid=%s";
    }

    public static String getAWVPatientSummaryUrl() {
        // Five slots: token, pid, encounter, to, from; 'to' comes before 'from'.
        return getBaseUrl() + "/awv/patient_summary.json?token=%s&pid=%s&encounter=%s&to=%s&from=%s";
    }

    public static String getAWVPreventiveServicePlanUrl() {
        // Four slots: token, selected_practice, pid, encounter.
        return getBaseUrl() + "/awv/preventive_service_plan.json?token=%s&selected_practice=%s&pid=%s&encounter=%s";
    }

    public static String getAWVPrintOptionUrl() {
        return getBaseUrl() + "/awv/print_option.json?token=%s&pid=%s";
    }

    public static String getAWVProviderSummaryUrl() {
        // Six slots: token, pid, encounter, filters, to, from.
        return getBaseUrl() + "/awv/provider_summary.json?token=%s&pid=%s&encounter=%s&filters=%s&to=%s&from=%s";
    }

    public static String getAWVQuestionnaireListUrl() {
        // questionnaire_id first, then token, pid, encounter.
        return getBaseUrl() + "/awv/questionnaire_list.json?questionnaire_id=%s&token=%s&pid=%s&encounter=%s";
    }

    public static String getAWVSaveQuestUrl() {
        return getBaseUrl() + "/awv/save_quest.json?token=%s";
    }

    public static String getAWVSelfAssessmentSectionUrl() {
        return getBaseUrl() + "/awv/self_assessment_section.json?token=%s&pid=%s&encounter=%s";
    }

    public static String getAWWizardSetUpUrl() {
        // Five slots: section, pid, encounter, token, super_bill, with the token fourth.
        return getBaseUrl() + "/awv/wizard_set_up.json?section=%s&pid=%s&encounter=%s&token=%s&super_bill=%s";
    }

    public static String getBillCptModsUrl() {
        // Five slots: token, pid, doc, cpt_codes, is_edit.
        return getBaseUrl() + "/billing/cpt_modifiers.json?token=%s&pid=%s&doc=%s&cpt_codes=%s&is_edit=%s";
    }

    public static String getBillingPatientInfoUrl() {
        // Pid then token.
        return getBaseUrl() + "/billing/patient_info.json?pid=%s&token=%s";
    }

    public static String getBillSettingsUrl() {
        return getBaseUrl() + "/billing/bill_settings.json?token=%s";
    }

    public static String getBmiPercUrl() {
        // Four slots: token, pid, date, bmi.
        return getBaseUrl() + "/vitals/bmi_percentile.json?token=%s&pid=%s&date=%s&bmi=%s";
    }

    public static String getCalculateDoseUrl() {
        return getBaseUrl() + "/erx/calculate_dose.json?token=%s";
    }

    public static String getCalculateEDDUrl() {
        return getBaseUrl() + "/ob_visit/calculate_edd.json?token=%s";
    }

    public static String getCalForDateUrl() {
        // Four slots token, provider_id, location_id, date, under the appointments prefix.
        return getAppointBaseUrl() + "calendar_for_date.json?token=%s&provider_id=%s&location_id=%s&date=%s";
    }

    public static String getCallBillingUrl() {
        return getBaseUrl() + "/billing/call_billing.json?token=%s";
    }

    public static String getCallForPusherUrl() {
        return getAppointBaseUrl() + "call_for_pusher.json?token=%s";
    }

    public static String getCaregiversAccessListUrl() {
        return getCareGiverBaseUrl() + "caregivers_access_list.json?token=%s&pid=%s";
    }

    public static String getCareStreamUrl() {
        return getBaseUrl() + "/activity_feed/care_stream.json?token=%s&pid=%s&encounter=%s";
    }

    public static String getCareTracking() {
        // Four slots: token, pid, date, encounter.
        return getBaseUrl() + "/trackers/care_tracking.json?token=%s&pid=%s&date=%s&encounter=%s";
    }

    public static String getCaseListUrl() {
        // Nine slots: token, pid, page, date_range, reason, case_type, rendering_provider_id,
        // refer_provider_id, status.
        return getBaseUrl() + "/cases/index.json?token=%s&pid=%s&page=%s&date_range=%s&reason=%s&case_type=%s&rendering_provider_id=%s&refer_provider_id=%s&status=%s";
    }

    public static String getCaseSettingsUrl() {
        return getBaseUrl() + "/cases/settings.json?token=%s&pid=%s";
    }

    public static String getCCMSummary() {
        return getBaseUrl() + "/ccm/summary.json?token=%s&pid=%s&encounter=%s";
    }

    public static String getCcmTypesUrl() {
        return getBaseUrl() + "/ccm/types.json?token=%s";
    }

    public static String getChargeSettingUrl() {
        return getBaseUrl() + "/billing/charge_setting.json?token=%s&pid=%s";
    }

    public static String getChatThreadMessagesCountUrl() {
        // Six slots: token, page, thread_id, for_following_days, flagged_timespan, label.
        return getBaseUrl() + "/voice_messages/chat_thread_messages_count.json?token=%s&page=%s&thread_id=%s&for_following_days=%s&flagged_timespan=%s&label=%s";
    }

    public static String getCheckExistingCaregiversUrl() {
        // Five slots token, first_name, last_name, email, username; each is inserted without URL
        // encoding.
        return getCareGiverBaseUrl() + "check_existing_caregivers.json?token=%s&first_name=%s&last_name=%s&email=%s&username=%s";
    }

    public static String getClaimIncTypeUrl() {
        return getBaseUrl() + "/billing/claim_inc_type.json?token=%s";
    }

    public static String getClinicalAssessmentsSettingsUrl() {
        return getBaseUrl() + "/clinical_assessments/settings.json?token=%s";
    }

    public static String getComplaintsListUrl() {
        // COMPLAINTS supplies '/complaints/' between the base and the file; slots token, pid,
        // keyword.
        return getBaseUrl() + COMPLAINTS + "list.json?token=%s&pid=%s&keyword=%s";
    }

    public static String getComplaintsMetaList() {
        return getBaseUrl() + COMPLAINTS + "meta_list.json?token=%s";
    }

    public static String getContactInfoByClient() {
        // TWILIO supplies the path segment; slots token and client.
        return getBaseUrl() + TWILIO + "contact_info_by_client.json?token=%s&client=%s";
    }

    public static String getContactInfoByPhone() {
        // Slots token and phone, under the same segment as getContactInfoByClient.
        return getBaseUrl() + TWILIO + "contact_info_by_phone.json?token=%s&phone=%s";
    }

    public static String getContactsListUrl() {
        // Token then is_load_favorite.
        return getBaseUrl() + "/address_book/contacts_list.json?token=%s&is_load_favorite=%s";
    }

    public static String getContraindicationListUrl() {
        return getBaseUrl() + "/immunizations/contraindication_list.json?token=%s&pid=%s";
    }

    public static String getCopayTypeUrl() {
        return getBaseUrl() + "/billing/copay_type.json?token=%s";
    }

    public static String getCreateScribeEncounterFromExistingUrl() {
        return getBaseUrl() + "/scribe/create_scribe_encounter_from_existing.json?token=%s";
    }

    public static String getCreateScribeEncounterUrl() {
        return getBaseUrl() + "/scribe/create_scribe_encounter.json?token=%s";
    }

    public static String getCreateUserUrl() {
        // Under the users prefix.
        return getUsersUrl() + "create_user.json?token=%s";
    }

    public static String getCreateVoiceDataUrl() {
        return getBaseUrl() + "/voice_messages/create_voice_data.json?token=%s";
    }

    public static String getDeleteBillingActivityUrl() {
        return getBaseUrl() + "/billing/delete_billing_activity.json?token=%s";
    }

    public static String getDeleteComplaintUrl() {
        return getBaseUrl() + COMPLAINTS + "delete_complaint.json?token=%s";
    }

    public static String getDeleteContraindicationUrl() {
        return getBaseUrl() + "/immunizations/delete_contraindication.json?token=%s";
    }

    public static String getDeleteDocumentUrl() {
        return getBaseUrl() + "/documents/delete_document.json?token=%s";
    }

    public static String getDeleteEFaxUrl() {
        return getBaseUrl() + "/efax/delete_e_fax.json?token=%s";
    }

    public static String getDeleteFaxUrl() {
        return getBaseUrl() + "/efax/delete_fax.json?token=%s";
    }

    public static String getDeleteGroupUrl() {
        return getBaseUrl() + "/tasks/delete_group.json?token=%s";
    }

    public static String getDeleteImmunityUrl() {
        return getBaseUrl() + "/immunizations/delete_immunity.json?token=%s";
    }

    public static String getDeleteImmunizationUrl() {
        return getBaseUrl() + "/immunizations/delete_immunization.json?token=%s";
    }

    public static String getDeleteMedicationNoteUrl() {
        return getBaseUrl() + "/import_medications/delete_medication_note.json?token=%s";
    }

    public static String getDeleteOBEduUrl() {
        return getBaseUrl() + "/ob_gyn_education/delete_ob_edu.json?token=%s";
    }

    public static String getDeleteProblemNoteUrl() {
        return getBaseUrl() + "/import_problems/delete_problem_note.json?token=%s";
    }

    public static String getDeleteReminderUrl() {
        return getBaseUrl() + "/efax/delete_reminder.json?token=%s";
    }

    public static String getDeleteRosterSettingUrl() {
        return getBaseUrl() + "/roster/delete_roster_setting.json?token=%s";
    }

    public static String getDeleteScribeRecordUrl() {
        return getBaseUrl() + "/scribe/delete_scribe_record.json?token=%s";
    }

    public static String getDeleteSignatureUrl() {
        return getBaseUrl() + "/efax/delete_signature.json?token=%s";
    }

    public static String getDeleteSnoozeSettingUrl() {
        return getBaseUrl() + "/notification_snooze/delete_snooze_setting.json?token=%s";
    }

    public static String getDeleteSupportContactUrl() {
        return getBaseUrl() + "/ccm/delete_support_contact.json?token=%s";
    }

    public static String getDeleteSupportSupplierUrl() {
        return getBaseUrl() + "/support_suppliers/delete_support_supplier.json?token=%s";
    }

    public static String getDeleteTriageNotes() {
        return getBaseUrl() + "/triage_notes/delete_triage_notes.json?token=%s";
    }

    public static String getDelHospitalHistoryUrl() {
        return getBaseUrl() + "/histories/del_hospital_history.json?token=%s";
    }

    public static String getDelSurgicalHistoryUrl() {
        return getBaseUrl() + "/histories/del_surgical_history.json?token=%s";
    }

    public static String getDemographicMetaUrl() {
        // Demographics prefix; one token slot.
        return demographicsUrl() + "meta.json?token=%s";
    }

    public static String getDemographicProfileUrl() {
        return demographicsUrl() + "profile.json?token=%s&pid=%s";
    }

    public static String getDemographicUrl() {
        // Pid then token.
        return demographicsUrl() + "index.json?pid=%s&token=%s";
    }

    public static String getDentalCodeLookUrl() {
        // Four slots: token, category_id, pid, keyword.
        return getBaseUrl() + "/dental/code_lookup.json?token=%s&category_id=%s&pid=%s&keyword=%s";
    }

    public static String getDeviceDetails() {
        // Three slots: token, type, pid.
        return getBaseUrl() + "/import_data/device_details.json?token=%s&type=%s&pid=%s";
    }

    public static String getDeviceListUrl() {
        // Five slots: token, pid, encounter, page, active; getGeneralDeviceListUrl has the same
        // five.
        return getBaseUrl() + "/implantable_devices/device_list.json?token=%s&pid=%s&encounter=%s&page=%s&active=%s";
    }

    public static String getDevicesForProviderNote() {
        return getBaseUrl() + "/implantable_devices/devices_for_provider_note.json?token=%s&pid=%s&encounter=%s&page=%s";
    }

    public static String getDevicesUrl() {
        return getBaseUrl() + "/import_data/devices.json?token=%s&pid=%s";
    }

    public static String getDirectAttachmentUrl() {
        return getBaseUrl() + "/direct/attachment.json?token=%s";
    }

    public static String getDirectEmailSearchUrl() {
        // Token slot; the keyword is appended.
        return getBaseUrl() + "/direct/email_search.json?token=%s&keyword=";
    }

    public static String getDiscontinueMedUrl() {
        return getBaseUrl() + "/erx/discontinue_med.json?token=%s";
    }

    public static String getDispositionTriageNotes() {
        return getBaseUrl() + "/triage_notes/disposition_triage_notes.json?token=%s";
    }

    public static String getDMsgAttachmentUrl() {
        // Same template as directAttachmentUrl.
        return getBaseUrl() + "/direct/upload_attachment.json?token=%s";
    }

    public static String getDocCommentsUrl() {
        // Three slots: doc_id, pid, token.
        return getBaseUrl() + "/documents/doc_comments.json?doc_id=%s&pid=%s&token=%s";
    }

    public static String getDraftDeleteUrl() {
        return getBaseUrl() + "/efax_drafts/delete.json?token=%s";
    }

    public static String getDraftListUrl() {
        return getBaseUrl() + "/efax_drafts/list.json?token=%s";
    }

    public static String getDrugDoseCheckUrl() {
        return getBaseUrl() + "/erx/drug_dose_check.json?token=%s&pid=%s";
    }

    public static String getEBillCodesUrl() {
        return getBaseUrl() + "/billing/e_bill_codes.json?token=%s&pid=%s";
    }

    public static String getEFaxConsentUrl() {
        return getBaseUrl() + "/efax/consent.json?token=%s";
    }

    public static String getEFaxesListUrl() {
        return getBaseUrl() + "/efax/e_faxes_list.json?token=%s";
    }

    public static String getEncounterClinicalUrl() {
        // Four slots: token, pid, encounter, type.
        return getBaseUrl() + "/encounters/clinical.json?token=%s&pid=%s&encounter=%s&type=%s";
    }

    public static String getEncounterESuperBill() {
        // Three slots: token, encounter, pid.
        return getBaseUrl() + "/billing/encounter_e_super_bill.json?token=%s&encounter=%s&pid=%s";
    }

    public static String getEncounterPreviewUrl() {
        return getBaseUrl() + "/encounters/preview.json?token=%s&encounter=%s";
    }

    public static String getEncounterSearchProviderUrl() {
        // Three slots token, keyword, speciality_id; here the keyword is a slot, not appended.
        return getBaseUrl() + "/encounters/search_provider.json?token=%s&keyword=%s&speciality_id=%s";
    }

    public static String getEncounterSettingsUrl() {
        return getBaseUrl() + "/encounters/settings.json?token=%s&pid=%s&encounter=%s";
    }

    public static String getEncountersListUrl() {
        // Nine slots: token, pid, page, from_to, case_id, provider_id, visit_reason,
        // template_slug, encounter_slug.
        return getBaseUrl() + "/encounters/index.json?token=%s&pid=%s&page=%s&from_to=%s&case_id=%s&provider_id=%s&visit_reason=%s&template_slug=%s&encounter_slug=%s";
    }

    public static String getEncPushToPatientUrl() {
        return getBaseUrl() + "/encounters/enc_push_to_patient.json?token=%s";
    }

    public static String getEncSaveComponentUrl() {
        return getBaseUrl() + "/encounters/enc_save_component.json?token=%s";
    }

    public static String getEncSystemsUrl() {
        // Slot order provider_id, token, age_in_days, gender, with the token second.
        return getBaseUrl() + "/encounters/enc_systems.json?provider_id=%s&token=%s&age_in_days=%s&gender=%s";
    }

    public static String getEncTemplateTypeUrl() {
        return getBaseUrl() + "/encounters/enc_template_type.json?token=%s&provider_id=%s";
    }

    public static String getEpcsAgreementUrl() {
        return getBaseUrl() + "/erx/epcs_agreement.json?token=%s";
    }

    public static String getEpcsLACUrl() {
        // Token then npi.
        return getBaseUrl() + "/erx/epcs_lac.json?token=%s&npi=%s";
    }

    public static String getERXMedicationDetail() {
        // Three slots: token, med_id, pid.
        return getBaseUrl() + "/erx/medication_detail.json?token=%s&med_id=%s&pid=%s";
    }

    public static String getERXMedicationList() {
        // Slot order encounter, pid, token, with the token last.
        return getBaseUrl() + "/erx/medications.json?encounter=%s&pid=%s&token=%s";
    }

    public static String getESuperBillChargeDataUrl() {
        return getBaseUrl() + "/billing/e_super_bill_charge_data.json?token=%s&pid=%s";
    }

    public static String getEvalAndForecastHistUrl() {
        return getBaseUrl() + "/immunizations/eval_and_forecast_hist.json?token=%s&pid=%s";
    }

    public static String getFamilyPlanningHistUrl() {
        return getBaseUrl() + "/histories/family_planning_hist.json?token=%s&pid=%s";
    }

    public static String getFamilySettingsUrl() {
        return getBaseUrl() + "/histories/family_settings.json?token=%s&type=%s";
    }

    public static String getFavouriteMedListUrl() {
        return getBaseUrl() + "/erx/favourite_med_list.json?token=%s&pid=%s&page=%s";
    }

    public static String getFaxAccountsUrl() {
        return getBaseUrl() + "/efax/accounts.json?token=%s";
    }

    public static String getFaxAccountUsersUrl() {
        // account_id then token.
        return getBaseUrl() + "/efax/account_users.json?account_id=%s&token=%s";
    }

    public static String getFaxAttachmentUrl() {
        return getBaseUrl() + "/efax/attachment.json?token=%s";
    }

    public static String getFaxCounter() {
        return getBaseUrl() + "/efax/counter.json?token=%s";
    }

    public static String getFaxDetailUrl() {
        // Three slots: task_id, token, provider_id.
        return getBaseUrl() + "/efax/detail.json?task_id=%s&token=%s&provider_id=%s";
    }

    public static String getFaxesListUrl() {
        // Four slots: token, type, page, keyword.
        return getBaseUrl() + "/efax/faxes_list.json?token=%s&type=%s&page=%s&keyword=%s";
    }

    public static String getFeeSchedule() {
        // Nine slots: token, procedure_code, modifier, plan_id, provider_id, location_id,
        // from_date, to_date, is_dental.
        return getBaseUrl() + "/billing/fee_schedule.json?token=%s&procedure_code=%s&modifier=%s&plan_id=%s&provider_id=%s&location_id=%s&from_date=%s&to_date=%s&is_dental=%s";
    }

    public static String getForgetPasswordUrl() {
        // Takes its host from getForgetPasswordBaseUrl rather than getBaseUrl, and ends in '?'
        // with no slot; forgetPasswordUrl is the one that goes through the users prefix.
        return DocToMeApplication.prefs.getForgetPasswordBaseUrl() + "/forgotPassword.php?";
    }

    public static String getFrequencyMetaList() {
        return getBaseUrl() + "/orders/frequency_meta_list.json?token=%s";
    }

    public static String getFreqUsedPharmacyUrl() {
        return getBaseUrl() + "/erx/freq_used_pharmacy.json?token=%s";
    }

    public static String getGarvaVoAvailable() {
        return getBaseUrl() + "/telemeds/garva_vo_available.json?token=%s";
    }

    public static String getGarvaVoList() {
        return getBaseUrl() + "/telemeds/garva_vo_list.json?token=%s";
    }

    public static String getGeneralDeviceListUrl() {
        return getBaseUrl() + "/implantable_devices/general_device_list.json?token=%s&pid=%s&encounter=%s&page=%s&active=%s";
    }

    public static String getGeneticScreeningUrl() {
        return getBaseUrl() + "/histories/genetic_screening.json?token=%s&pid=%s";
    }

    public static String getGestAge() {
        // Five slots: token, lmp_date, conception_date, week, days.
        return getBaseUrl() + "/ob_visit/gest_age.json?token=%s&lmp_date=%s&conception_date=%s&week=%s&days=%s";
    }

    public static String getGlobalTrackersList() {
        return getBaseUrl() + "/trackers/global_trackers_list.json?token=%s&pid=%s&encounter=%s";
    }

    public static String getGoalProgressHistory() {
        return getBaseUrl() + "/ccm/goal_progress_history.json?token=%s&goal_id=%s";
    }

    public static String getGroupsListUrl() {
        return getBaseUrl() + "/tasks/groups_list.json?token=%s";
    }

    public static String getGrowthTablePDF() {
        return getBaseUrl() + "/vitals/growth_table_pdf.json?token=%s";
    }

    public static String getGynecologicalHistoryUrl() {
        return getBaseUrl() + "/histories/gynecological_history.json?token=%s&pid=%s";
    }

    public static String getHCSearchICDSUrl() {
        // Token slot; the keyword is appended.
        return getBaseUrl() + "/utilities/search_icds.json?token=%s&keyword=";
    }

    public static String getHeadCircumPercUrl() {
        // Four slots: token, pid, date, head_circumference.
        return getBaseUrl() + "/vitals/head_circumference_percentile.json?token=%s&pid=%s&date=%s&head_circumference=%s";
    }

    public static String getHealthConditionByCode() {
        // Three slots: token, pid, icd10_code.
        return getBaseUrl() + "/ccm/health_condition_by_code.json?token=%s&pid=%s&icd10_code=%s";
    }

    public static String getHistoryTriageNotes() {
        return getBaseUrl() + "/triage_notes/history_triage_notes.json?token=%s&pid=%s";
    }

    public static String getHistoryUrl() {
        // Four slots: token, pid, type, encounter.
        return getBaseUrl() + "/histories/index.json?token=%s&pid=%s&type=%s&encounter=%s";
    }

    public static String getHospitalsUrl() {
        // Three slots: token, pid, provider.
        return getBaseUrl() + "/import_data/hospitals.json?token=%s&pid=%s&provider=%s";
    }

    public static String getHumanApiAuthUrl() {
        return getBaseUrl() + "/health/human_api_auth.json?token=%s";
    }

    public static String getHumanApiConstantUrl() {
        return getBaseUrl() + "/health/human_api_constant.json?token=%s";
    }

    public static String getImmunitiesListUrl() {
        return getBaseUrl() + "/immunizations/immunities_list.json?token=%s&pid=%s";
    }

    public static String getImmunizationChartsUrl() {
        return getBaseUrl() + "/immunizations/charts.json?token=%s&pid=%s";
    }

    public static String getImmunizationHistAndForecastUrl() {
        return getBaseUrl() + "/immunizations/hist_and_forecast.json?token=%s&pid=%s";
    }

    public static String getImmunizationReportUrl() {
        return getBaseUrl() + "/immunizations/report.json?token=%s";
    }

    public static String getImmunizationsListUrl() {
        // Four slots: token, pid, page, keyword.
        return getBaseUrl() + "/immunizations/list.json?token=%s&pid=%s&page=%s&keyword=%s";
    }

    public static String getImmunizationsSettingUrl() {
        // Keyword before token.
        return getBaseUrl() + "/immunizations/setting.json?keyword=%s&token=%s";
    }

    public static String getImmunizationsVaccineSearchUrl() {
        // Three slots: a token, then two that sit side by side after category_id=, so the third
        // argument is joined to the second with no separator; ("t", "5", "9") yields
        // 'token=t&category_id=59&keyword=', and the keyword is then appended.
        return getBaseUrl() + "/immunizations/vaccine_search.json?token=%s&category_id=%s%s&keyword=";
    }

    public static String getImmunizationUrl() {
        return getBaseUrl() + "/immunizations/immunization.json?token=%s&pid=%s";
    }

    public static String getInactivateOrgUrl() {
        return getBaseUrl() + "/organizations/inactivate_org.json?token=%s";
    }

    public static String getInactivatePatientUrl() {
        return getBaseUrl() + "/patients/inactivate_patient.json?token=%s";
    }

    public static String getInboxAttachmentParseUrl() {
        return getBaseUrl() + "/inbox/attachment_parse.json?token=%s";
    }

    public static String getInboxAttachmentUrl() {
        // Four slots: token, message_id, from, attachment_id.
        return getBaseUrl() + "/inbox/attachment.json?token=%s&message_id=%s&from=%s&attachment_id=%s";
    }

    public static String getInboxListUrl() {
        // Three slots: token, page, page_size.
        return getBaseUrl() + "/inbox/list.json?token=%s&page=%s&page_size=%s";
    }

    public static String getInboxMessageUrl() {
        // Three slots: token, message_id, from.
        return getBaseUrl() + "/inbox/message.json?token=%s&message_id=%s&from=%s";
    }

    public static String getInfectionUrl() {
        return getBaseUrl() + "/histories/infection.json?token=%s&pid=%s";
    }

    public static String getInteractionUrl() {
        return getBaseUrl() + "/erx/interaction.json?token=%s";
    }

    public static String getInviteUrl() {
        // Under the users prefix.
        return getUsersUrl() + "invite.json?token=%s";
    }

    public static String getIsVisitDateUpdateUrl() {
        return getBaseUrl() + "/awv/is_visit_date_update.json?token=%s&encounter=%s";
    }

    public static String getLastAmendmentRequestUrl() {
        return getBaseUrl() + "/amendment_requests/last_amendment_request.json?token=%s&pid=%s";
    }

    public static String getLastSaveZalteroFile() {
        return getBaseUrl() + "/efax/last_save_zaltero_file.json?token=%s";
    }

    public static String getLastUpdatedPregWeightUrl() {
        return getBaseUrl() + "/vitals/last_updated_preg_weight.json?token=%s&pid=%s";
    }

    public static String getLastUserCptIcdUrl() {
        // Same file as getLastUsedIctCptUrl, but with only token and code_type slots.
        return getBaseUrl() + "/billing/get_last_used_cpt_icd_codes.json?token=%s&code_type=%s";
    }

    public static String getLetterOrderPreviewUrl() {
        // Three slots: token, pid, id.
        return getBaseUrl() + "/letter_orders/preview.json?token=%s&pid=%s&id=%s";
    }

    public static String getLetterOrderTemplateListUrl() {
        return getBaseUrl() + "/letter_orders/template_list.json?token=%s";
    }

    public static String getLetterOrderTemplateSignUrl() {
        return getBaseUrl() + "/letter_orders/template_sign.json?token=%s";
    }

    public static String getLetterOrderUrl() {
        return getBaseUrl() + "/letter_orders/letter_order.json?token=%s&pid=%s";
    }

    public static String getLinkOrgPatientUrl() {
        return getBaseUrl() + "/organizations/link_org_patient.json?token=%s";
    }

    public static String getLocationNotesUrl() {
        return getBaseUrl() + "/location_notes/location_notes.json?token=%s&location_id=%s";
    }

    public static String getLocationSearchUrl() {
        // Token slot; the keyword is appended.
        return getBaseUrl() + "/practices/location_search.json?token=%s&keyword=";
    }

    public static String getLockEncounterUrl() {
        // Three slots: token, encounter, lock_id.
        return getBaseUrl() + "/encounters/lock_encounter.json?token=%s&encounter=%s&lock_id=%s";
    }

    public static String getMapEduUrl() {
        return getBaseUrl() + "/ob_gyn_education/map_edu.json?token=%s";
    }

    public static String getMarkAsArrivedTriageNotes() {
        return getBaseUrl() + "/triage_notes/mark_as_arrived_triage_notes.json?token=%s";
    }

    public static String getMarkDefaultSignUrl() {
        return getBaseUrl() + "/efax/mark_default_sign.json?token=%s";
    }

    public static String getMarkNotificationReadUrl() {
        // Under the appointments prefix.
        return getAppointBaseUrl() + "mark_notification_read.json?token=%s";
    }

    public static String getMedForOrderUrl() {
        return getBaseUrl() + "/erx/med_for_order.json?token=%s&med_id=%s";
    }

    public static String getMedicationNotesUrl() {
        return getBaseUrl() + "/import_medications/medication_notes.json?token=%s&pid=%s";
    }

    public static String getMedInfoUrl() {
        // Six slots with the token fourth: medicine, strength, rcopia_id, token, encounter, pid.
        return getBaseUrl() + "/erx/med_info.json?medicine=%s&strength=%s&rcopia_id=%s&token=%s&encounter=%s&pid=%s";
    }

    public static String getMensturalHistoryUrl() {
        return getBaseUrl() + "/histories/menstural_history.json?token=%s&pid=%s";
    }

    public static String getMenuPreferenceUrl() {
        // Under the users prefix, like saveMenuPreferenceUrl.
        return getUsersUrl() + "menu_preference.json?token=%s";
    }

    public static String getMessageImageUploadUrl() {
        return getBaseUrl() + "/messages/image_upload.json?token=%s";
    }

    public static String getModifyRefillUrl() {
        return getBaseUrl() + "/erx/modify_refill.json?token=%s";
    }

    public static String getMostUsedSigUrl() {
        // rcopia_id then token.
        return getBaseUrl() + "/erx/most_used_sig.json?rcopia_id=%s&token=%s";
    }

    public static String getNewMessageUrl() {
        return getBaseUrl() + "/inbox/new_message.json?token=%s";
    }

    public static String getNoteAssessmentUrl() {
        return getBaseUrl() + "/notes/assessment.json?token=%s";
    }

    public static String getNoteAttachAudioUrl() {
        return getBaseUrl() + "/notes/attach_audio.json?token=%s&pid=%s";
    }

    public static String getNoteByIdUrl() {
        return getBaseUrl() + "/ActivityFeed/note_by_id.json?token=%s&id=%s";
    }

    public static String getNoteDetailsUrl() {
        return getBaseUrl() + "/ActivityFeed/note_details.json?token=%s&id=%s";
    }

    public static String getNotePreviewSectionUrl() {
        return getBaseUrl() + "/encounters/note_preview_section.json?token=%s&encounter=%s";
    }

    public static String getNotePreviewSelectPrintUrl() {
        return getBaseUrl() + "/encounters/note_preview_select_print.json?token=%s&encounter=%s";
    }

    public static String getNoteReviewUrl() {
        // Pid then token.
        return getBaseUrl() + "/notes/review.json?pid=%s&token=%s";
    }

    public static String getNoteSectionDataUrl() {
        // Five slots with the token last: pid, type, sub_type, chapter_id, token.
        return getBaseUrl() + "/notes/section_data.json?pid=%s&type=%s&sub_type=%s&chapter_id=%s&token=%s";
    }

    public static String getNoteSectionTitle() {
        return getBaseUrl() + "/notes/section_title.json?token=%s";
    }

    public static String getNotesTemplatesUrl() {
        return getBaseUrl() + "/notes/notes_templates.json?token=%s";
    }

    public static String getNoteUnSignUrl() {
        return getBaseUrl() + "/encounters/note_un_sign.json?token=%s";
    }

    public static String getNotificationsCount() {
        return getBaseUrl() + "/voice_messages/notifications_count.json?token=%s&user_id=%s";
    }

    public static String getObGraph() {
        // Three slots: token, pid, type.
        return getBaseUrl() + "/ob_visit/graph.json?token=%s&pid=%s&type=%s";
    }

    public static String getOBGynEduSearchUrl() {
        // Token slot; the keyword is appended.
        return getBaseUrl() + "/ob_gyn_education/search.json?token=%s&keyword=";
    }

    public static String getOBGynEduSettingUrl() {
        return getBaseUrl() + "/ob_gyn_education/setting.json?token=%s";
    }

    public static String getOBGynMetaDataUrl() {
        return getBaseUrl() + "/histories/ob_gyn_meta_data.json?token=%s";
    }

    public static String getOBPastMedicalUrl() {
        return getBaseUrl() + "/histories/ob_past_medical.json?token=%s&pid=%s";
    }

    public static String getObPatientDataUrl() {
        return getBaseUrl() + "/ob_visit/patient_data.json?token=%s&pid=%s";
    }

    public static String getObstetricalHistoryUrl() {
        return getBaseUrl() + "/histories/obstetrical_history.json?token=%s&pid=%s";
    }

    public static String getOrderFileUrl() {
        return getBaseUrl() + "/ccm/order_file.json?token=%s";
    }

    public static String getOrderMultiMedsUrl() {
        return getBaseUrl() + "/erx/order_multi_meds.json?token=%s";
    }

    public static String getOrderVaccineUrl() {
        return getBaseUrl() + "/immunizations/order_vaccine.json?token=%s";
    }

    public static String getOrganizationsUrl() {
        // Four slots: status, search_org, token, county_id, with the token third.
        return getBaseUrl() + "/organizations/organizations.json?status=%s&search_org=%s&token=%s&county_id=%s";
    }

    public static String getOrgHistoryUrl() {
        // Three slots: token, org_id, pid.
        return getBaseUrl() + "/organizations/org_history.json?token=%s&org_id=%s&pid=%s";
    }

    public static String getParseTextToObjectsUrl() {
        return getBaseUrl() + "/import_medications/parse_text_to_objects.json?token=%s";
    }

    public static String getPastPregnancyUrl() {
        return getBaseUrl() + "/histories/past_pregnancy.json?token=%s&pid=%s";
    }

    public static String getPatCaregiversDeleteUrl() {
        // Under the caregiver prefix; getPatCaregiversListUrl adds a pid slot.
        return getCareGiverBaseUrl() + "pat_caregivers_delete.json?token=%s";
    }

    public static String getPatCaregiversListUrl() {
        return getCareGiverBaseUrl() + "pat_caregivers_list.json?token=%s&pid=%s";
    }

    public static String getPatCCDFile() {
        return getBaseUrl() + "/cda/pat_ccd_file.json?token=%s&pid=%s";
    }

    public static String getPatDefLocation() {
        return getBaseUrl() + "/patients/pat_def_location.json?token=%s&pid=%s";
    }

    public static String getPatientAllergyUrl() {
        // Four slots: pid, token, encounter, allergy_filter.
        return getBaseUrl() + "/allergies/patient_allergy.json?pid=%s&token=%s&encounter=%s&allergy_filter=%s";
    }

    public static String getPatientAllowDocumentUrl() {
        return getBaseUrl() + "/documents/patient_allow_document.json?token=%s";
    }

    public static String getPatientContactsListUrl() {
        return getBaseUrl() + "/patients/contacts_list.json?token=%s&pid=%s";
    }

    public static String getPatientEddUrl() {
        return getBaseUrl() + "/ob_visit/patient_edd.json?token=%s&pid=%s";
    }

    public static String getPatientFollowUpNotesUrl() {
        return getBaseUrl() + "/follow_up_notes/patient_follow_up_notes.json?token=%s&id=%s";
    }

    public static String getPatientInsuranceUrl() {
        // Pid then token.
        return getBaseUrl() + "/patients/insurance.json?pid=%s&token=%s";
    }

    public static String getPatientNoteUrl() {
        // Five slots: token, encounter, pid, note_type, offset.
        return getBaseUrl() + "/ActivityFeed/notes.json?token=%s&encounter=%s&pid=%s&note_type=%s&offset=%s";
    }

    public static String getPatientProcedureOrders() {
        return getBaseUrl() + "/procedures/patient_procedure_orders.json?token=%s&pid=%s";
    }

    public static String getPatientRSearchUrl() {
        // Same file as searchGlobalPatient, with only a token slot.
        return getBaseUrl() + "/patients/index.json?token=%s";
    }

    public static String getPatientSearchSettingUrl() {
        return getBaseUrl() + "/patients/search_setting.json?token=%s";
    }

    public static String getPatientSearchUrl() {
        return getBaseUrl() + "/patients/search.json?token=%s";
    }

    public static String getPatientTrackers() {
        return getBaseUrl() + "/trackers/patient_trackers.json?token=%s&pid=%s";
    }

    public static String getPatNoteSearchUrl() {
        return getBaseUrl() + "/patients/pat_note_search.json?token=%s";
    }

    public static String getPatPreg() {
        return getBaseUrl() + "/ob_visit/pat_preg.json?token=%s&pid=%s";
    }

    public static String getPatSearchCountUrl() {
        return getBaseUrl() + "/patients/pat_search_count.json?token=%s";
    }

    public static String getPediatricsListUrl() {
        return getBaseUrl() + "/screening/pediatrics_list.json?token=%s&screening_id=%s";
    }

    public static String getPEListUrl() {
        return getBaseUrl() + "/patients/pe_list.json?token=%s&pid=%s";
    }

    public static String getPendingCareGiverRequestUrl() {
        return getCareGiverBaseUrl() + "pending_care_giver_request.json?token=%s";
    }

    public static String getPendingNoteSettingUrl() {
        return getBaseUrl() + "/encounters/pending_note_setting.json?token=%s";
    }

    public static String getPendingNotesListUrl() {
        // Sixteen slots in order token, page, pid, from, to, providers, assign_providers,
        // created_by_providers, locations, status, ccm_consent, bill_status, respon_party,
        // billing_type, mrn, enc_id; formatting with fewer arguments throws
        // MissingFormatArgumentException.
        return getBaseUrl() + "/encounters/pending_notes_list.json?token=%s&page=%s&pid=%s&from=%s&to=%s&providers=%s&assign_providers=%s&created_by_providers=%s&locations=%s&status=%s&ccm_consent=%s&bill_status=%s&respon_party=%s&billing_type=%s&mrn=%s&enc_id=%s";
    }

    public static String getPESystemUrl() {
        // Three slots: token, system_id, pid.
        return getBaseUrl() + "/patients/pe_system.json?token=%s&system_id=%s&pid=%s";
    }

    public static String getPlanSummaryUrl() {
        return getBaseUrl() + "/ccm/plan_summary.json?token=%s&pid=%s&encounter=%s&type=%s";
    }

    public static String getPlanWizardStepUrl() {
        // Three slots: step_status, token, pid.
        return getBaseUrl() + "/ccm/plan_wizard_step.json?step_status=%s&token=%s&pid=%s";
    }

    public static String getPostPdfDetailsUrl() {
        return getBaseUrl() + "/voice_messages/post_pdf_details.json?token=%s";
    }

    public static String getPractEFaxNumListUrl() {
        // Page then token.
        return getBaseUrl() + "/efax/pract_e_fax_num_list.json?page=%s&token=%s";
    }

    public static String getPregImmunizationUrl() {
        return getBaseUrl() + "/ob_visit/preg_immunization.json?token=%s&pid=%s";
    }

    public static String getPrepareDataUrl() {
        return getBaseUrl() + "/share_data/prepare_data.json?token=%s";
    }

    public static String getPrescriberDashboardUrl() {
        return getBaseUrl() + "/erx/prescriber_dashboard.json?token=%s";
    }

    public static String getPresLogUrl() {
        // pres_id then token.
        return getBaseUrl() + "/erx/pres_log.json?pres_id=%s&token=%s";
    }

    public static String getPrintLetterUrl() {
        // Three slots: token, pid, letter_order_id.
        return getBaseUrl() + "/letter_orders/print_letter.json?token=%s&pid=%s&letter_order_id=%s";
    }

    public static String getProblemsNotesUrl() {
        return getBaseUrl() + "/import_problems/problems_notes.json?token=%s&pid=%s";
    }

    public static String getProblemsTextToObjectsUrl() {
        return getBaseUrl() + "/import_problems/problems_text_to_objects.json?token=%s";
    }

    public static String getProcedureListingUrl() {
        // Three slots: token, pid, is_results.
        return getBaseUrl() + "/procedures/listing.json?token=%s&pid=%s&is_results=%s";
    }

    public static String getProcedureRequisitionReport() {
        return getBaseUrl() + "/procedures/requisition_report.json?token=%s&procedure_id=%s";
    }

    public static String getProcedureResultReport() {
        return getBaseUrl() + "/procedures/result_report.json?token=%s&procedure_id=%s";
    }

    public static String getProcedureSettingsUrl() {
        return getBaseUrl() + "/procedures/settings.json?token=%s&pid=%s";
    }

    public static String getProcessAmendementRequestUrl() {
        return getBaseUrl() + "/amendment_requests/process_amendement_request.json?token=%s";
    }

    public static String getProcessNoteUrl() {
        // Pid then token; PROCESS_NOTE names the same file without a directory.
        return getBaseUrl() + "/encounters/process_note.json?pid=%s&token=%s";
    }

    public static String getProInfoUrl() {
        return getBaseUrl() + "/efax/pro_info.json?token=%s";
    }

    public static String getProviderLocationsUrl() {
        return getBaseUrl() + "/practices/provider_locations.json?token=%s&provider_id=%s";
    }

    public static String getProviderNotePreviewUrl() {
        return getBaseUrl() + "/encounters/provider_note_preview.json?token=%s&encounter=%s";
    }

    public static String getProviderNoteUrl() {
        return getBaseUrl() + "/encounters/provider_note.json?token=%s&encounter=%s";
    }

    public static String getProviderSectionUrl() {
        // sec_slug then token.
        return getBaseUrl() + "/encounters/provider_section.json?sec_slug=%s&token=%s";
    }

    public static String getProviderTempSecUrl() {
        return getBaseUrl() + "/encounters/provider_temp_sec.json?token=%s&pid=%s&encounter=%s";
    }

    public static String getPullPateientDataUrl() {
        return getBaseUrl() + "/encounters/pull_pateient_data.json?token=%s";
    }

    public static String getRadiologySettingUrl() {
        return getBaseUrl() + "/radiology/setting.json?token=%s";
    }

    public static String getRecordVaccineUrl() {
        return getBaseUrl() + "/immunizations/record_vaccine.json?token=%s";
    }

    public static String getRefContHistListUrl() {
        // ref_id then token.
        return getBaseUrl() + "/referrals/cont_hist_list.json?ref_id=%s&token=%s";
    }

    public static String getReferralNum() {
        return getBaseUrl() + "/referrals/num.json?token=%s";
    }

    public static String getReferralsAttachmentUrl() {
        // Three slots: token, uuid, download.
        return getBaseUrl() + "/referrals/attachment.json?token=%s&uuid=%s&download=%s";
    }

    public static String getReferralsListUrl() {
        // Eleven slots with the token last: pid, page, reason, referral_no, auth_no,
        // referring_to_id, status, from_date, to_date, keyword, token.
        return getBaseUrl() + "/referrals/index.json?pid=%s&page=%s&reason=%s&referral_no=%s&auth_no=%s&referring_to_id=%s&status=%s&from_date=%s&to_date=%s&keyword=%s&token=%s";
    }

    public static String getReferralsPrintUrl() {
        // referral_id then token.
        return getBaseUrl() + "/referrals/print.json?referral_id=%s&token=%s";
    }

    public static String getReferralsSettingsUrl() {
        return getBaseUrl() + "/referrals/settings.json?token=%s";
    }

    public static String getRefillListUrl() {
        // Four slots: token, pid, user_id, page; getRxChangeListUrl and getRxChResListUrl take the
        // same four.
        return getBaseUrl() + "/erx/refill_list.json?token=%s&pid=%s&user_id=%s&page=%s";
    }

    public static String getRefusalSettingUrl() {
        return getBaseUrl() + "/refusals/setting.json?token=%s&view_type=%s";
    }

    public static String getRefusalsListing() {
        // Three slots: token, status, pid.
        return getBaseUrl() + "/refusals/index.json?token=%s&status=%s&pid=%s";
    }

    public static String getRefuseVaccineUrl() {
        return getBaseUrl() + "/immunizations/refuse_vaccine.json?token=%s";
    }

    public static String getRemindMeLaterUrl() {
        return getBaseUrl() + "/efax/remind_me_later.json?token=%s";
    }

    public static String getRemoveEncounterUrl() {
        return getBaseUrl() + "/encounters/remove_encounter.json?token=%s";
    }

    public static String getRemoveMedicationUrl() {
        // Three slots: token, encounter, pid.
        return getBaseUrl() + "/erx/remove_medication.json?token=%s&encounter=%s&pid=%s";
    }

    public static String getReplyToRxChangeReqUrl() {
        return getBaseUrl() + "/erx/reply_to_rx_change_req.json?token=%s";
    }

    public static String getRequisitionReportUrl() {
        // Token then order_id, as in getResultReportUrl.
        return getBaseUrl() + "/radiology/requisition_report.json?token=%s&order_id=%s";
    }

    public static String getRespondedFaxesUrl() {
        // Three slots: fax_id, doc_id, token.
        return getBaseUrl() + "/efax/responded_faxes.json?fax_id=%s&doc_id=%s&token=%s";
    }

    public static String getResultReportUrl() {
        return getBaseUrl() + "/radiology/result_report.json?token=%s&order_id=%s";
    }

    public static String getReviewDocumentUrl() {
        // user_id then token.
        return getBaseUrl() + "/tasks/review_document.json?user_id=%s&token=%s";
    }

    public static String getReviewedByProviderUrl() {
        // Four slots: token, pid, encounter, section.
        return getBaseUrl() + "/awv/reviewed_by_provider.json?token=%s&pid=%s&encounter=%s&section=%s";
    }

    public static String getReviewTrackerUrl() {
        return getBaseUrl() + "/rpm/review_tracker.json?token=%s";
    }

    public static String getRosterSettingListUrl() {
        return getBaseUrl() + "/roster/setting_list.json?token=%s&location_id=%s";
    }

    public static String getRotateFaxPageUrl() {
        return getBaseUrl() + "/efax/rotate_fax_page.json?token=%s";
    }

    public static String getRPMBillingMonthsUrl() {
        return getBaseUrl() + "/rpm/billing_months.json?token=%s&pid=%s";
    }

    public static String getRPMBillingUrl() {
        // Three slots: token, pid, bill_id.
        return getBaseUrl() + "/rpm/billing.json?token=%s&pid=%s&bill_id=%s";
    }

    public static String getRPMBillSettingsUrl() {
        return getBaseUrl() + "/rpm/bill_settings.json?token=%s";
    }

    public static String getRPMCareTeam() {
        return getBaseUrl() + "/rpm/care_team.json?token=%s&pid=%s";
    }

    public static String getRpmComments() {
        return getBaseUrl() + "/rpm/comments.json?token=%s";
    }

    public static String getRpmDevices() {
        return getBaseUrl() + "/rpm/devices.json?token=%s&pid=%s";
    }

    public static String getRpmEnrollSummary() {
        return getBaseUrl() + "/rpm/enroll_summary.json?token=%s&pid=%s";
    }

    public static String getRPMLinkedDevices() {
        return getBaseUrl() + "/rpm/linked_devices.json?token=%s&pid=%s";
    }

    public static String getRpmMeta() {
        return getBaseUrl() + "/rpm/meta.json?token=%s";
    }

    public static String getRPMPatientDataUrl() {
        return getBaseUrl() + "/rpm/patient_data.json?token=%s&pid=%s";
    }

    public static String getRPMPatientlist() {
        // Five slots: token, page, limit, filter_type, keyword.
        return getBaseUrl() + "/rpm/patients.json?token=%s&page=%s&limit=%s&filter_type=%s&keyword=%s";
    }

    public static String getRpmSummary() {
        return getBaseUrl() + "/rpm/summary.json?token=%s&pid=%s&encounter=%s";
    }

    public static String getRPMTrackers() {
        return getBaseUrl() + "/rpm/trackers.json?token=%s&pid=%s";
    }

    public static String getRxCancelStatusUrl() {
        // Four slots: token, patients, users, practice_id.
        return getBaseUrl() + "/erx/rx_cancel_status.json?token=%s&patients=%s&users=%s&practice_id=%s";
    }

    public static String getRxChangeAcceptPatientUrl() {
        return getBaseUrl() + "/erx/rx_change_accept_patient.json?token=%s";
    }

    public static String getRxChangeLinkPatientUrl() {
        return getBaseUrl() + "/erx/rx_change_link_patient.json?token=%s";
    }

    public static String getRxChangeListUrl() {
        return getBaseUrl() + "/erx/rx_change_list.json?token=%s&pid=%s&user_id=%s&page=%s";
    }

    public static String getRxChResListUrl() {
        return getBaseUrl() + "/erx/rx_ch_res_list.json?token=%s&pid=%s&user_id=%s&page=%s";
    }

    public static String getRxFillResListUrl() {
        // Four slots: token, patients, users, page.
        return getBaseUrl() + "/erx/rx_fill_res_list.json?token=%s&patients=%s&users=%s&page=%s";
    }

    public static String getRxNameUrl() {
        return getBaseUrl() + "/erx/rx_name.json?token=%s&rx_code=%s";
    }

    public static String getSaveAnswersUrl() {
        return getBaseUrl() + "/screening/save_answers.json?token=%s";
    }

    public static String getsaveBillTempUrl() {
        return getBaseUrl() + "/encounters/save_bill_template.json?token=%s";
    }

    public static String getSaveCaseUrl() {
        return getBaseUrl() + "/cases/save_case.json?token=%s";
    }

    public static String getSaveComplaintUrl() {
        // COMPLAINTS supplies the path segment; single token slot.
        return getBaseUrl() + COMPLAINTS + "save_complaint.json?token=%s";
    }

    public static String getSaveContraindicationUrl() {
        return getBaseUrl() + "/immunizations/save_contraindication.json?token=%s";
    }

    public static String getSaveDraftUrl() {
        return getBaseUrl() + "/efax_drafts/save_draft.json?token=%s";
    }

    public static String getSaveEncounterUrl() {
        return getBaseUrl() + "/encounters/save_encounter.json?token=%s";
    }

    public static String getSaveFamilyHistoryUrl() {
        return getBaseUrl() + "/histories/save_family_history.json?token=%s";
    }

    public static String getSaveImmunityUrl() {
        return getBaseUrl() + "/immunizations/save_immunity.json?token=%s";
    }

    public static String getSaveImportedMedicationUrl() {
        return getBaseUrl() + "/import_medications/save_imported_medication.json?token=%s";
    }

    public static String getSaveImportedProblemsUrl() {
        return getBaseUrl() + "/import_problems/save_imported_problems.json?token=%s";
    }

    public static String getSaveMedicationUrl() {
        return getBaseUrl() + "/import_medications/save_medication.json?token=%s";
    }

    public static String getSavePEUrl() {
        return getBaseUrl() + "/patients/save_pe.json?token=%s";
    }

    public static String getSaveProblemUrl() {
        return getBaseUrl() + "/import_problems/save_problem.json?token=%s";
    }

    public static String getSaveProviderNoteUrl() {
        return getBaseUrl() + "/encounters/save_provider_note.json?token=%s";
    }

    public static String getSaveRPMTrackers() {
        return getBaseUrl() + "/rpm/save_rpm_trackers.json?token=%s";
    }

    public static String getSaveVaccineLotUrl() {
        return getBaseUrl() + "/immunizations/save_vaccine_lot.json?token=%s";
    }

    public static String getScheduleVaccineUrl() {
        return getBaseUrl() + "/immunizations/schedule_vaccine.json?token=%s";
    }

    public static String getScreeningDetailsUrl() {
        // Four slots: token, pid, screening_type_id, id.
        return getBaseUrl() + "/screening/details.json?token=%s&pid=%s&screening_type_id=%s&id=%s";
    }

    public static String getScreeningListUrl() {
        // Four slots: token, pid, encounter, type.
        return getBaseUrl() + "/screening/list.json?token=%s&pid=%s&encounter=%s&type=%s";
    }

    public static String getScreeningTypesUrl() {
        return getBaseUrl() + "/screening/types.json?token=%s&type=%s";
    }

    public static String getScribeAddRecordUrl() {
        return getBaseUrl() + "/scribe/add_record.json?token=%s";
    }

    public static String getScribeListUrl() {
        return getBaseUrl() + "/scribe/list.json?token=%s&keyword=%s";
    }

    public static String getScribeMetaUrl() {
        return getBaseUrl() + "/scribe/meta.json?token=%s";
    }

    public static String getSearchAllergiesUrl() {
        // Three slots: token, pid, allergen_type.
        return getBaseUrl() + "/allergies/search_allergies.json?token=%s&pid=%s&allergen_type=%s";
    }

    public static String getSearchCptsUrl() {
        return getBaseUrl() + "/utilities/search_cpts.json?token=%s&keyword=";
    }

    public static String getSearchCPTUrl() {
        // Slots token, procedure, pid; the keyword is appended.
        return getBaseUrl() + "/utilities/search_cpt.json?token=%s&procedure=%s&pid=%s&keyword=";
    }

    public static String getSearchRadiologyUrl() {
        return getBaseUrl() + "/radiology/search.json?token=%s&pid=%s&keyword=";
    }

    public static String getSearchSpecialtyUrl() {
        return getBaseUrl() + "/providers/search_specialty.json?token=%s&keyword=";
    }

    public static String getSendFaxUrl() {
        return getBaseUrl() + "/efax/send_fax.json?token=%s";
    }

    public static String getShareDataBatchListUrl() {
        return getBaseUrl() + "/share_data/batch_list.json?token=%s&pid=%s&status=%s";
    }

    public static String getSharedFaxCounterUrl() {
        return getBaseUrl() + "/efax/shared_fax_counter.json?token=%s";
    }

    public static String getShareESuperBillUrl() {
        return getBaseUrl() + "/billing/share_e_super_bill.json?token=%s";
    }

    public static String getShareFaxUrl() {
        // Same template as shareFaxUrl.
        return getBaseUrl() + "/efax/share_fax.json?token=%s";
    }

    public static String getShareSendFaxUrl() {
        return getBaseUrl() + "/efax/share_send_fax.json?token=%s";
    }

    public static String getShareTriageNotes() {
        return getBaseUrl() + "/triage_notes/share_triage_notes.json?token=%s&pid=%s";
    }

    public static String getShareTriageNotesGlobel() {
        // Nine slots: token, page, created_from, created_to, pending, patients, sort_order,
        // location, created_by; getTriagePatientUrl has the same nine against index.json.
        return getBaseUrl() + "/triage_notes/share.json?token=%s&page=%s&created_from=%s&created_to=%s&pending=%s&patients=%s&sort_order=%s&location=%s&created_by=%s";
    }

    public static String getShareUserCredentialEmailUrl() {
        return getUsersUrl() + "share_user_credential_email.json?token=%s";
    }

    public static String getSigBreakdownUrl() {
        return getBaseUrl() + "/erx/sig_breakdown.json?token=%s";
    }

    public static String getSignatureListUrl() {
        return getBaseUrl() + "/efax/signature_list.json?token=%s";
    }

    public static String getSignBillUrl() {
        // bill_id then token.
        return getBaseUrl() + "/billing/sign_bill.json?bill_id=%s&token=%s";
    }

    public static String getSignNoteUrl() {
        // Three slots: pid, encounter, token.
        return getBaseUrl() + "/notes/sign_note.json?pid=%s&encounter=%s&token=%s";
    }

    public static String getSignProNoteUrl() {
        return getBaseUrl() + "/encounters/sign_pro_note.json?token=%s";
    }

    public static String getSnoozeNotificationListingUrl() {
        return getBaseUrl() + "/notification_snooze/notification_listing.json?token=%s&user_id=%s";
    }

    public static String getSocialSettingsUrl() {
        return getBaseUrl() + "/histories/social_settings.json?token=%s&type=%s&pid=%s";
    }

    public static String getSpecialityUrl() {
        return getBaseUrl() + "/providers/speciality.json?token=%s&provider_id=%s";
    }

    public static String getSSOUrl() {
        // Four slots: pid, token, encounter, provider_dr_id.
        return getBaseUrl() + "/erx/sso.json?pid=%s&token=%s&encounter=%s&provider_dr_id=%s";
    }

    public static String getStateListUrl() {
        return getBaseUrl() + "/utilities/state_list.json?token=%s";
    }

    public static String getSuggestedBarrierUrl() {
        return getBaseUrl() + "/ccm/suggested_barrier.json?token=%s";
    }

    public static String getSuggestedEventUrl() {
        return getBaseUrl() + "/ccm/suggested_event.json?token=%s";
    }

    public static String getSuggestedOtherInterventionUrl() {
        return getBaseUrl() + "/ccm/suggested_other_intervention.json?token=%s";
    }

    public static String getSummaryNoteShareUrl() {
        return getBaseUrl() + "/notes/summary_note_share.json?token=%s";
    }

    public static String getSupportSupplierListingUrl() {
        return getBaseUrl() + "/support_suppliers/listing.json?token=%s&pid=%s&type=%s";
    }

    public static String getSurgicalSettingsUrl() {
        return getBaseUrl() + "/histories/surgical_settings.json?token=%s&type=%s";
    }

    public static String getSystemSuggestedBarrierUrl() {
        return getBaseUrl() + "/ccm/system_suggested_barrier.json?token=%s&plan_id=%s";
    }

    public static String getSystemSuggestedEventsUrl() {
        return getBaseUrl() + "/ccm/system_suggested_events.json?token=%s&plan_id=%s";
    }

    public static String getSystemSuggestedGoalsUrl() {
        // Four slots: token, plan_id, key, goal_type.
        return getBaseUrl() + "/ccm/system_suggested_goals.json?token=%s&plan_id=%s&key=%s&goal_type=%s";
    }

    public static String getSystemSuggestedGuidelineUrl() {
        return getBaseUrl() + "/ccm/system_suggested_guideline.json?token=%s&plan_id=%s";
    }

    public static String getTaskAndAlertHistoryUrl() {
        // user_id then token.
        return getBaseUrl() + "/tasks/history.json?user_id=%s&token=%s";
    }

    public static String getTaskAndAlertSettingUrl() {
        return getBaseUrl() + "/tasks/setting.json?token=%s";
    }

    public static String getTaskListUrl() {
        // Eight slots: token, page, search, assign_to_me, sort, sort_type, number, dept_ids.
        return getBaseUrl() + "/ivr/task_list.json?token=%s&page=%s&search=%s&assign_to_me=%s&sort=%s&sort_type=%s&number=%s&dept_ids=%s";
    }

    public static String getTCMByEncounterID() {
        return getBaseUrl() + "/tcm/by_encounter_id.json?token=%s&pid=%s&encounter=%s";
    }

    public static String getTCMById() {
        // Three slots: id, token, component.
        return getBaseUrl() + "/tcm/by_id.json?id=%s&token=%s&component=%s";
    }

    public static String getTCMListUrl() {
        return getBaseUrl() + "/tcm/list.json?token=%s&pid=%s";
    }

    public static String getTCMMeta() {
        return getBaseUrl() + "/tcm/meta.json?token=%s";
    }

    public static String getTrackerHistory() {
        // Four slots: token, pid, tracker_id, tracker_time.
        return getBaseUrl() + "/trackers/history.json?token=%s&pid=%s&tracker_id=%s&tracker_time=%s";
    }

    public static String getTrackerMeta() {
        return getBaseUrl() + "/trackers/meta.json?token=%s";
    }

    public static String getTransmissionAndErrorsUrl() {
        return getBaseUrl() + "/erx/transmission_and_errors.json?token=%s";
    }

    public static String getTriageMeta() {
        return getBaseUrl() + "/triage_notes/triage_meta.json?token=%s";
    }

    public static String getTriageOnePatientOnlyUrl() {
        // Nine slots: token, page, created_from, created_to, pending, pid, sort_order, created_by,
        // assign_to; it takes a single pid where getTriagePatientUrl takes patients and location.
        return getBaseUrl() + "/triage_notes/index.json?token=%s&page=%s&created_from=%s&created_to=%s&pending=%s&pid=%s&sort_order=%s&created_by=%s&assign_to=%s";
    }

    public static String getTriagePatientUrl() {
        return getBaseUrl() + "/triage_notes/index.json?token=%s&page=%s&created_from=%s&created_to=%s&pending=%s&patients=%s&sort_order=%s&location=%s&created_by=%s";
    }

    public static String getTwilioCallLogsUrl() {
        // TWILIO supplies the path segment; one token slot, as in the capability and reason
        // builders below.
        return getBaseUrl() + TWILIO + "call_logs.json?token=%s";
    }

    public static String getTwilioCapabilityTokenUrl() {
        return getBaseUrl() + TWILIO + "capability_token.json?token=%s";
    }

    public static String getTwilioConnectivityStatusUrl() {
        // Token then call_sid.
        return getBaseUrl() + TWILIO + "connectivity_status.json?token=%s&call_sid=%s";
    }

    public static String getTwilioReasonListUrl() {
        return getBaseUrl() + TWILIO + "reason_list.json?token=%s";
    }

    public static String getTwilioReasonSaveUrl() {
        return getBaseUrl() + TWILIO + "reason_save.json?token=%s";
    }

    public static String getTypeOfServiceUrl() {
        return getBaseUrl() + "/referrals/type_of_service.json?token=%s";
    }

    public static String getUnassociatedRadiology() {
        return getBaseUrl() + "/radiology/unassociated_radiology.json?token=%s&user_id=%s";
    }

    public static String getUnAssociateEncounterUrl() {
        return getBaseUrl() + "/ccm/un_associate_encounter.json?token=%s";
    }

    public static String getUnDeleteDocumentUrl() {
        return getBaseUrl() + "/documents/un_delete_document.json?token=%s";
    }

    public static String getUndeleteEBillUrl() {
        return getBaseUrl() + "/billing/undelete_e_bill.json?token=%s";
    }

    public static String getUnLockEncounterUrl() {
        return getBaseUrl() + "/encounters/un_lock_encounter.json?token=%s";
    }

    public static String getUpdateCaseReminderUrl() {
        return getBaseUrl() + "/cases/update_case_reminder.json?token=%s";
    }

    public static String getUpdateEntityDocumentUrl() {
        return getBaseUrl() + "/efax/update_entity_document.json?token=%s";
    }

    public static String getUpdateExtractedLabUrl() {
        return getBaseUrl() + "/labs/update_extracted_lab.json?token=%s";
    }

    public static String getUpdateOrgUrl() {
        return getBaseUrl() + "/organizations/update_org.json?token=%s";
    }

    public static String getUpdateRemindMeLaterUrl() {
        return getBaseUrl() + "/efax/update_remind_me_later.json?token=%s";
    }

    public static String getUpdateVisitDateUrl() {
        return getBaseUrl() + "/awv/update_visit_date.json?token=%s";
    }

    public static String getUpdateVoiceMessageStatusUrl() {
        return getBaseUrl() + "/voice_messages/update_voice_message_status.json?token=%s";
    }

    public static String getUploadAudioFileUrl() {
        return getBaseUrl() + "/scribe/upload_audio_file.json?token=%s";
    }

    public static String getVaccineLotListUrl() {
        // Four slots: token, vaccine_id, page, keyword.
        return getBaseUrl() + "/immunizations/vaccine_lots.json?token=%s&vaccine_id=%s&page=%s&keyword=%s";
    }

    public static String getVerifyNpiUrl() {
        return getBaseUrl() + "/erx/verify_npi.json?token=%s";
    }

    public static String getVideoAttachmentUrl() {
        // Same template as getAWVImageUrl: uuid then token.
        return getBaseUrl() + "/messages/get_attachment?uuid=%s&token=%s";
    }

    public static String getVisitHistory() {
        return getBaseUrl() + "/rpm/visit_history.json?token=%s&pid=%s";
    }

    public static String getVitalsGrowthSettings() {
        return getBaseUrl() + "/vitals/growth_settings.json?token=%s&pid=%s";
    }

    public static String getVitalsGrowthTable() {
        return getBaseUrl() + "/vitals/growth_table.json?token=%s";
    }

    public static String getVitalsList() {
        // Seven slots: token, pid, encounter, start, end, type_key, page.
        return getBaseUrl() + "/vitals/list.json?token=%s&pid=%s&encounter=%s&start=%s&end=%s&type_key=%s&page=%s";
    }

    public static String getVitalsRuleMeta() {
        // Four slots: token, pid, gender, dob.
        return getBaseUrl() + "/vitals/rule_meta.json?token=%s&pid=%s&gender=%s&dob=%s";
    }

    public static String getVoiceMessagesCountUrl() {
        return getBaseUrl() + "/voice_messages/count.json?token=%s&user_id=%s";
    }

    public static String getVoiceMessagesListUrl() {
        // Five slots: token, page, id, urgent, read_status.
        return getBaseUrl() + "/voice_messages/list.json?token=%s&page=%s&id=%s&urgent=%s&read_status=%s";
    }

    public static String getWeightFLengthPercUrl() {
        // Five slots: token, pid, date, weight, height.
        return getBaseUrl() + "/vitals/weight_for_length_percentile.json?token=%s&pid=%s&date=%s&weight=%s&height=%s";
    }

    public static String getZipFileUUID() {
        return getBaseUrl() + "/referrals/zip_file_uuid.json?token=%s&ref_id=%s";
    }

    public static String ignoreErrorUrl() {
        return getBaseUrl() + "/erx/ignore_error.json?token=%s";
    }

    public static String insuranceDetailUrl() {
        return getBaseUrl() + "/insurance_plans/insurance_detail.json?token=%s&id=%s";
    }

    public static String linkInterventionUrl() {
        return getBaseUrl() + "/ccm/link_intervention.json?token=%s";
    }

    public static String linkRefillUrl() {
        return getBaseUrl() + "/erx/link_refill.json?token=%s&pid=%s";
    }

    public static String linkWithEncounter() {
        return getBaseUrl() + "/radiology/link_with_encounter.json?token=%s";
    }

    public static String locationNotesHistory() {
        return getBaseUrl() + "/location_notes/history.json?token=%s&location_id=%s";
    }

    public static String logTrackers() {
        return getBaseUrl() + "/rpm/log_trackers.json?token=%s";
    }

    public static String lookUpDevicesRpm() {
        // Three slots: token, pid, keyword.
        return getBaseUrl() + "/rpm/lookup_devices.json?token=%s&pid=%s&keyword=%s";
    }

    public static String LookupDevicesUrl() {
        // Four slots: token, udi, pid, is_from_bar_code.
        return getBaseUrl() + "/implantable_devices/lookup_devices.json?token=%s&udi=%s&pid=%s&is_from_bar_code=%s";
    }

    public static String markAsAbnormalUrl() {
        return getBaseUrl() + "/efax/mark_as_abnormal.json?token=%s";
    }

    public static String markAsUnreadUrl() {
        return getBaseUrl() + "/efax/mark_as_unread.json?token=%s";
    }

    public static String markDeviceUrl() {
        // Three slots: token, device_id, status.
        return getBaseUrl() + "/implantable_devices/mark_device.json?token=%s&device_id=%s&status=%s";
    }

    public static String markFaxPrivateUrl() {
        return getBaseUrl() + "/efax/mark_fax_private.json?token=%s";
    }

    public static String messageUrl() {
        // No query; same file as getProviderSendMessagesUrl, which adds a token slot.
        return getBaseUrl() + "/messages/create.json";
    }

    public static String moveDocumentUrl() {
        return getBaseUrl() + "/efax/move_document.json?token=%s";
    }

    public static String newRoleListUrl() {
        // Two slots with the role first and the token second; roleListUrl is the unformatted form
        // with the token appended.
        return getBaseUrl() + "/providers/user_roles.json?role=%s&token=%s";
    }

    public static String overrideInterUrl() {
        return getBaseUrl() + "/erx/override_inter.json?token=%s";
    }

    public static String parseAllergyMedUrl() {
        return getBaseUrl() + "/allergies/parse_allergy_med.json?token=%s&pid=%s";
    }

    public static String patEligEDIHistUrl() {
        // Token then edi_id, as in patEligViewUrl.
        return getBaseUrl() + "/referrals/pat_elig_edi_hist.json?token=%s&edi_id=%s";
    }

    public static String patEligHistUrl() {
        return getBaseUrl() + "/referrals/pat_elig_hist.json?token=%s&pid=%s";
    }

    public static String patEligViewUrl() {
        return getBaseUrl() + "/referrals/pat_elig_view.json?token=%s&edi_id=%s";
    }

    public static String patientCarePlanSummaryUrl() {
        return getBaseUrl() + "/ccm/patient_care_plan_summary.json?token=%s&pid=%s";
    }

    public static String patientContactsUrl() {
        return getBaseUrl() + "/patients/contacts.json?pid=%s&token=%s";
    }

    public static String patientInsurancesUrl() {
        // Three slots: pid, active, token.
        return getBaseUrl() + "/patients/insurances.json?pid=%s&active=%s&token=%s";
    }

    public static String patientNoteCodeUrl() {
        // Token then keyword, as in patientNoteTemplateUrl.
        return getBaseUrl() + "/ActivityFeed/patient_note_code.json?token=%s&keyword=%s";
    }

    public static String patientNotePreviewUrl() {
        return getBaseUrl() + "/ActivityFeed/patient_note_preview.json?token=%s";
    }

    public static String patientNoteTemplateUrl() {
        return getBaseUrl() + "/ActivityFeed/patient_note_template.json?token=%s&keyword=%s";
    }

    public static String patientPharmacyUrl() {
        // Pid then token, as in patientPrescriptionHistoryUrl.
        return getBaseUrl() + "/erx/patient_pharmacy.json?pid=%s&token=%s";
    }

    public static String patientPrescriptionHistoryUrl() {
        return getBaseUrl() + "/erx/patient_prescription_history.json?pid=%s&token=%s";
    }

    public static String patientProfileImageUrl() {
        // Three slots token, pid, thumbnail, under '/messages/get_attachment/patient' with no
        // '.json'.
        return getBaseUrl() + "/messages/get_attachment/patient?token=%s&pid=%s&thumbnail=%s";
    }

    public static String patientSelfInsurancesUrl() {
        return getBaseUrl() + "/patients/self_insurances.json?token=%s";
    }

    public static String pharmacySearchFields() {
        return getBaseUrl() + "/erx/pharmacy_search_fields.json?token=%s&pid=%s";
    }

    public static String postTwilioCallCommentsUrl() {
        return getBaseUrl() + TWILIO + "post_twilio_call_comments.json?token=%s";
    }

    public static String postTwilioSidUrl() {
        return getBaseUrl() + TWILIO + "post_twilio_sid.json?token=%s";
    }

    public static String previewEFaxUrl() {
        return getBaseUrl() + "/efax/preview_e_fax.json?token=%s";
    }

    public static String printMedicationUrl() {
        return getBaseUrl() + "/erx/print_medication.json?token=%s";
    }

    public static String progressNotesTypesUrl() {
        return getBaseUrl() + "/ActivityFeed/progress_notes_types.json?token=%s";
    }

    public static String providerProfileImageForJidUrl() {
        // Three slots token, jid, thumbnail; providerProfileImageUrl takes a pid in the same
        // place.
        return getBaseUrl() + "/messages/get_attachment/provider?token=%s&jid=%s&thumbnail=%s";
    }

    public static String providerProfileImageUrl() {
        return getBaseUrl() + "/messages/get_attachment/provider?token=%s&pid=%s&thumbnail=%s";
    }

    public static String radiologyListUrl() {
        // Six slots: token, pid, encounter, not_signed, page, no_of_flag.
        return getBaseUrl() + "/ccm/radiology_list.json?token=%s&pid=%s&encounter=%s&not_signed=%s&page=%s&no_of_flag=%s";
    }

    public static String readFaxDocumentUrl() {
        // Uuid then token.
        return getBaseUrl() + "/efax/read_document.json?uuid=%s&token=%s";
    }

    public static String receiptConfirmation() {
        return getBaseUrl() + "/referrals/receipt_confirmation.json?token=%s";
    }

    public static String recommendedEducationUrl() {
        return getBaseUrl() + "/ccm/recommended_education.json?token=%s&pid=%s";
    }

    public static String refillErrorCounterUrl() {
        return getBaseUrl() + "/erx/refill_error_counter.json?token=%s";
    }

    public static String removeAdmissionInfo() {
        return getBaseUrl() + "/tcm/remove_admission_info.json?token=%s";
    }

    public static String reorderMedicationUrl() {
        // Three slots: token, pid, med_id.
        return getBaseUrl() + "/erx/reorder_medication.json?token=%s&pid=%s&med_id=%s";
    }

    public static String resendCCMConsentUlr() {
        return getBaseUrl() + "/ccm/resend_ccm_consent.json?token=%s&pid=%s";
    }

    public static String resendFaxUrl() {
        // No query and no slot.
        return getBaseUrl() + "/efax/resend.json";
    }

    public static String revokeCCMUlr() {
        return getBaseUrl() + "/cdm/revoke_ccm.json?token=%s&pid=%s";
    }

    public static String saveAddressBookUrl() {
        return getBaseUrl() + "/address_book/save_address_book.json?token=%s";
    }

    public static String saveCcmQuestionsUrl() {
        return getBaseUrl() + "/ccm/save_ccm_questions.json?token=%s";
    }

    public static String saveClinicalAssessmentsUrl() {
        return getBaseUrl() + "/clinical_assessments/save_clinical_assessments.json?token=%s";
    }

    public static String saveConferenceCallStatusUrl() {
        // CONFERENCE_CALL supplies the path segment between the base and the file; single token
        // slot.
        return getBaseUrl() + CONFERENCE_CALL + "save_conference_call_status.json?token=%s";
    }

    public static String saveDeviceUrl() {
        return getBaseUrl() + "/implantable_devices/save_device.json?token=%s";
    }

    public static String saveEpcsAgreementUrl() {
        return getBaseUrl() + "/erx/save_epcs_agreement.json?token=%s";
    }

    public static String saveFamilyHistoryUrl() {
        // Demographics prefix with no query; any parameters need their own '?'.
        return demographicsUrl() + "save_family_history.json";
    }

    public static String saveFamilyMembersIncomeUrl() {
        return getBaseUrl() + "/family_income/save_family_members_income.json?token=%s";
    }

    public static String saveFamilyMembersUrl() {
        return getBaseUrl() + "/family_income/save_family_members.json?token=%s";
    }

    public static String saveInsuranceUrl() {
        // Same file as saveInsurance, but without the token and cache query.
        return demographicsUrl() + "save_insurance.json";
    }

    public static String saveLocationNotes() {
        return getBaseUrl() + "/location_notes/save_location_notes.json?token=%s";
    }

    public static String saveMenuPreferenceUrl() {
        return getUsersUrl() + "save_menu_preference.json?token=%s";
    }

    public static String savePatientContactUrl() {
        return getBaseUrl() + "/patients/save_patient_contact.json?token=%s";
    }

    public static String savePatientNoteUrl() {
        return getBaseUrl() + "/ActivityFeed/save_patient_note.json?token=%s";
    }

    public static String saveRefusalUrl() {
        return getBaseUrl() + "/refusals/save_refusal.json?token=%s";
    }

    public static String saveSocialHistoryUrl() {
        return demographicsUrl() + "save_social_history.json";
    }

    public static String saveTracking() {
        return getBaseUrl() + "/trackers/save_tracking.json";
    }

    public static String saveUpdateDemographicUrl() {
        return demographicsUrl() + "save.json";
    }

    public static String searchAllergyUrl() {
        // Slots pid, token, allergen_type; the keyword is appended.
        return getBaseUrl() + "/allergies/search_allergy.json?pid=%s&token=%s&allergen_type=%s&keyword=";
    }

    public static String searchByPatientClinicalAssessmentsUrl() {
        // Seven slots: token, assessment, type, status, signed_value, pid, page.
        return getBaseUrl() + "/clinical_assessments/search_by_patient_clinical_assessments.json?token=%s&assessment=%s&type=%s&status=%s&signed_value=%s&pid=%s&page=%s";
    }

    public static String searchByRxCuiUrl() {
        // Three slots: rx_cui, token, pid.
        return getBaseUrl() + "/erx/search_by_rx_cui.json?rx_cui=%s&token=%s&pid=%s";
    }

    public static String searchCareCoordinatorUrl() {
        // Three slots: token, cat_id, name.
        return getBaseUrl() + "/care_coordinators/search_care_coordinator.json?token=%s&cat_id=%s&name=%s";
    }

    public static String searchClinicalAssessmentsUrl() {
        return getBaseUrl() + "/clinical_assessments/search.json?token=%s&keyword=%s";
    }

    public static String searchEducationUrl() {
        return getBaseUrl() + "/ccm/search_education.json?token=%s&keyword=%s";
    }

    public static String searchERXMedicationUrl() {
        // Slots token, type, pid; the keyword is appended.
        return getBaseUrl() + "/erx/search_medicine.json?token=%s&type=%s&pid=%s&keyword=";
    }

    public static String searchExternalReferringUrl() {
        // provider_type=referring is fixed, the token is a slot and the keyword is appended.
        return getBaseUrl() + "/external_providers/lookup.json?provider_type=referring&token=%s&keyword=";
    }

    public static String searchImmunizationCvxUrl() {
        return getBaseUrl() + "/immunizations/search_immunization_cvx.json?token=%s&keyword=%s";
    }

    public static String searchMedicineStrengthUrl() {
        // Four slots: keyword, token, pid, encounter_status, with the keyword first.
        return getBaseUrl() + "/erx/search_medicine_strength.json?keyword=%s&token=%s&pid=%s&encounter_status=%s";
    }

    public static String searchPharmacyUrl() {
        return getBaseUrl() + "/erx/search_pharmacy.json?token=%s&type=%s&pid=%s";
    }

    public static String searchPrimaryReferringSearchUrl() {
        return getBaseUrl() + "/providers/including_external.json?token=%s&keyword=";
    }

    public static String searchRenderingPrv() {
        // provider_type=rendering is fixed, the token is a slot and the keyword is appended;
        // getCaseProviderUrl is the form with provider_type as a slot.
        return getBaseUrl() + "/providers/search.json?provider_type=rendering&token=%s&keyword=";
    }

    public static String searchSelfReportedMedicineUrl() {
        // Pid then token; the keyword is appended.
        return getBaseUrl() + "/erx/search_self_reported_medicine.json?pid=%s&token=%s&keyword=";
    }

    public static String searchSystemSuggestedBarrierUrl() {
        // Three slots token, plan_id, key; the keyword is appended.
        return getBaseUrl() + "/ccm/search_system_suggested_barrier.json?token=%s&plan_id=%s&key=%s&keyword=";
    }

    public static String searchSystemSuggestedEventsUrl() {
        return getBaseUrl() + "/ccm/search_system_suggested_events.json?token=%s&plan_id=%s&key=%s";
    }

    public static String searchSystemSuggestedGuidelineUrl() {
        // Four slots: token, plan_id, key, guideline_type.
        return getBaseUrl() + "/ccm/search_system_suggested_guideline.json?token=%s&plan_id=%s&key=%s&guideline_type=%s";
    }

    public static String sendAndApproveUrl() {
        return getBaseUrl() + "/erx/send_and_approve.json?token=%s";
    }

    public static String sendEmailToAwvPatient() {
        return getBaseUrl() + "/awv/send_email_to_awv_patient.json?token=%s";
    }

    public static String sendMsgFShDataUrl() {
        return getBaseUrl() + "/share_data/send_msg_f_sh_data.json?token=%s";
    }

    public static String sendRefEMsg() {
        return getBaseUrl() + "/referrals/send_ref_e_msg.json?token=%s";
    }

    public static String setGarvaVoAvailable() {
        return getBaseUrl() + "/telemeds/set_garva_vo_available.json?token=%s";
    }

    public static String setReviewedByProviderUrl() {
        return getBaseUrl() + "/awv/set_reviewed_by_provider.json?token=%s";
    }

    public static String shareFaxUrl() {
        // Same template as getShareFaxUrl.
        return getBaseUrl() + "/efax/share_fax.json?token=%s";
    }

    public static String signClinicalAssessmentsUrl() {
        // Three slots: token, assessment_id, is_sign.
        return getBaseUrl() + "/clinical_assessments/sign_clinical_assessments.json?token=%s&assessment_id=%s&is_sign=%s";
    }

    public static String signProcedureUrl() {
        // Three slots: token, procedure_id, signed.
        return getBaseUrl() + "/procedures/sign_procedure.json?token=%s&procedure_id=%s&signed=%s";
    }

    public static String signRadiologyUrl() {
        return getBaseUrl() + "/ccm/sign_radiology.json?token=%s&radiology_id=%s";
    }

    public static String startExamUrl() {
        return getBaseUrl() + "/awv/start_exam.json?token=%s";
    }

    public static String taskAndAlertListUrl() {
        // Twenty slots in order: token, title, task_type, patients, priority, status, created_by,
        // assigned_fax, last_from, last_to, last_updated, created, pending, created_from,
        // created_to, due_from, due_to, entity_id, page, location_id.
        return getBaseUrl() + "/tasks/list.json?token=%s&title=%s&task_type=%s&patients=%s&priority=%s&status=%s&created_by=%s&assigned_fax=%s&last_from=%s&last_to=%s&last_updated=%s&created=%s&pending=%s&created_from=%s&created_to=%s&due_from=%s&due_to=%s&entity_id=%s&page=%s&location_id=%s";
    }

    public static String taskDetailUrl() {
        return getBaseUrl() + "/ivr/task_detail.json?token=%s&id=%s";
    }

    public static String toggleNoKnowAllergyUrl() {
        return getBaseUrl() + "/allergies/toggle_no_know_allergy.json?token=%s";
    }

    public static String unArchiveMsg() {
        // Same four slots as archiveMsg: token, user_id, archived_at, id.
        return getBaseUrl() + "/voice_messages/unarchive.json?token=%s&user_id=%s&archived_at=%s&id=%s";
    }

    public static String unLinkInterventionUrl() {
        return getBaseUrl() + "/ccm/un_link_intervention.json?token=%s";
    }

    public static String unlinkWithEncounter() {
        return getBaseUrl() + "/radiology/unlink_with_encounter.json?token=%s";
    }

    public static String updateAllergyUrl() {
        // Token then pid.
        return getBaseUrl() + "/allergies/update_allergy.json?token=%s&pid=%s";
    }

    public static String updateAWVDatesUrl() {
        return getBaseUrl() + "/awv/update_awv_dates.json?token=%s";
    }

    public static String updateCareStreamUrl() {
        return getBaseUrl() + "/activity_feed/update_care_stream.json?token=%s";
    }

    public static String updateFavouriteMedUrl() {
        return getBaseUrl() + "/erx/update_favourite_med.json?token=%s";
    }

    public static String updateGoalProgUrl() {
        return getBaseUrl() + "/ccm/update_goal_prog.json?token=%s";
    }

    public static String updateOpenTaskUrl() {
        return getBaseUrl() + "/ivr/update_open_task.json?token=%s";
    }

    public static String updatePatientImageUrl() {
        // No query; patientProfileUpdateUrl is the formatted form of the same file.
        return getBaseUrl() + "/patients/edit_patient_data.json";
    }

    public static String updateTaskAndAlertBulkUrl() {
        return getBaseUrl() + "/tasks/update_task_and_alert_bulk.json?token=%s";
    }

    public static String updateTaskForCallUrl() {
        return getBaseUrl() + "/ivr/update_task_for_call.json?token=%s";
    }

    public static String updateTaskUrl() {
        return getBaseUrl() + "/ivr/update_task.json?token=%s";
    }

    public static String uploadFileUrl() {
        // Two slots, token and pid.
        return getBaseUrl() + "/messages/upload_file.json?token=%s&pid=%s";
    }

}
