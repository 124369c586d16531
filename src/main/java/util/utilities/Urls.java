package util.utilities;

import activities.DocToMeApplication;

/**
 * Every method rebuilds its URL from getBaseUrl() or getAppointBaseUrl() on each call, so a result
 * always reflects the prefix current at that moment. Each %s is filled positionally by
 * String.format, so arguments must follow the order in the template, which differs between
 * endpoints. Passing too few throws MissingFormatArgumentException, while extra arguments are
 * silently ignored.
 */
public class Urls {

    private static final String CACHE = "&cache=true";
    public static final String CAL_CENTER = "/call_center/";
    private static final String COMPLAINTS = "/complaints/";
    private static final String CONFERENCE_CALL = "/confrence_call/";
    public static final String CALENDAR_URL = "/calendars/get_day_detail.json";
    public static final String ENC_SETTINGS = "/encounters/settings";
    public static final String ENC_CLINICAL_DATA_URL = "/encounters/get_clinical_data.json";

    public static final String PATIENTS_LIST = "/patients/search";
    public static final String PATIENTS_R_LIST = "/patients/index";
    public static final String PAT_COUNT_LIST = "/patients/count";
    public static final String PAT_NOTE_LIST = "/patients/patients_with_unread_notes";
    /**
     * Supplies the ".json" suffix and opens the query with the token, so it is appended directly
     * to a path with no extension.
     */
    private static final String JSON_TOKEN = ".json?token=%s";
    /**
     * The token comes before the pid: the format arguments are (token, pid, ...).
     */
    public static final String JSON_TOKEN_PID = JSON_TOKEN + "&pid=%s";
    /**
     * These fragments start with "&" and only work after a URL that already contains "?".
     */
    public static final String TOKEN_S = "&token=%s";
    public static final String TOKEN_PID = "&token=%s&pid=%s";
    private static final String RESPONSE_LIST = "&response=list";
    public static final String PID_S = "&pid=%s";

    private static final String USERS = "/users/";
    private static final String TWILIO = "/twilio/";
    public static final String TWILIO_URL_COM = "eventgw.twilio.com";
    /**
     * These are bare file names with no base or path, so a prefix has to be added before they are
     * requested.
     */
    public static final String CALENDAR_PROVIDER_URL = "get_providers_wise_appointment.json";
    public static final String CALENDAR_LOC_URL = "get_locations_wise_appointment.json";
    public static final String OB_APPOINTMENT = "bo_get_patient_appointments.json";

    public static final String DS_SEARCH_MEDICINE = "ds_search_medicine.json?";
    public static final String DS_SEARCH_STRENGTH = "ds_search_strength.json";
    public static final String SEARCH_EXISTING_USER = "search_existing_user.json?";
    public static final String NOTE_SAVE_URL = "save_note.json";
    public static final String NOTE_SIGN_URL = "sign_note.json";
    public static final String PROCESS_NOTE = "process_note.json";

    /**
     * The server chosen at login, read from the preferences on every call.
     */
    private static String getBaseUrl() {
        return DocToMeApplication.prefs.getBaseUrl();
    }

    private static String demographicsUrl() {
        return getBaseUrl() + "/demographics/";
    }

    private static String getUsersUrl() {
        return getBaseUrl() + USERS;
    }

    public static String getLoginUrl() {
        // Ends in "?", so the caller appends the whole query string itself, with no placeholders
        // to format.
        return getUsersUrl() + "login.json?";
    }

    public static String getResendOptUrl() {
        return getBaseUrl() + "/two_factor_auth/resend_otp_sms.json";

    }

    public static String logoutUrl() {
        // Ends in "token=" with no %s, so the token is concatenated rather than formatted.
        return getUsersUrl() + "logout.json?token=";
    }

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

    public static String getPreferencesUrl() {
        return getUsersUrl() + "preferences.json?token=%s";
    }

    public static String setPreferenceUrl() {
        return getUsersUrl() + "set_preferences.json?token=%s";
    }

    public static String onlineUsersUrl() {
        return getUsersUrl() + "get_chat_users.json?token=";
    }

    public static String notificationBadgeUrl() {
        return getUsersUrl() + "notification_badges.json?token=%s";
    }

    public static String usersSessionsUrl() {
        return getUsersUrl() + "list_all_sessions.json?token=%s";
    }

    public static String setUserCallStatusUrl() {
        return getUsersUrl() + "set_chat_status.json?token=%s";
    }

    public static String usersSessionsLogoutUrl() {
        // Format arguments are (token, all, session_token).
        return getUsersUrl() + "logout.json?token=%s&all=%s&session_token=%s";
    }

    public static String getTermsAndConditions() {
        return getUsersUrl() + "terms_and_conditions.json?type=%s";
    }

    public static String acceptTermsAndConditions() {
        return getUsersUrl() + "accept_terms_and_conditions.json?";
    }

    public static String forgetPasswordUrl() {
        return getUsersUrl() + "send_forget_password_email.json?";
    }

    public static String invitePatientUrl() {
        return getUsersUrl() + "invite_patient.json?token=%s";
    }

    public static String inviteNotifyUsersUrl() {
        return getBaseUrl() + "/messages/get_notify_user_for_msg" + JSON_TOKEN_PID;
    }

    public static String getUserProfileUrl() {
        return getUsersUrl() + "get_profile.json?token=%s";
    }

    public static String getInviteDetailUrl() {
        // The id comes before the token here, unlike most templates in this class.
        return getUsersUrl() + "get_invite_detail.json?id=%s&token=%s";
    }


    //DoseSpot
    public static String getDoseSpotRegCheckUrl() {
        return getUsersUrl() + "is_registered_on_dosespot.json?token=%s&pid=%s";
    }

    public static String updateHispAccountUrl() {
        return getBaseUrl() + "/providers/update_hisp_account.json?token=%s";
    }


//Provider urls

    public static String searchProviderDoctorUrl() {
        // The limit is fixed at 100. Format (token, role, subrole), then append the keyword
        // afterwards; appending it before formatting would make any "%" in it be read as a format
        // specifier.
        return getBaseUrl() + "/providers.json?token=%s&limit=100&role=%s&subrole=%s&keyword=";
    }

    public static String providersUrl() {
        return getBaseUrl() + "/providers.json?token=%s";
    }

    public static String searchProviderDoctorWStateUrl() {
        return getBaseUrl() + "/providers.json?token=%s&role=%s&subrole=%s&include_states=1&keyword=";
    }

    public static String searchProviderUrl() {
        return getBaseUrl() + "/providers/search_by_name.json?token=%s&keyword=%s";
    }

    public static String saveSortingPreference() {
        return getBaseUrl() + "/providers/sorting_preference.json?token=%s";
    }

    public static String getMyPatientUrl() {
        // Format arguments are (token, filter, page, limit, keyword). All five must be passed,
        // even an empty keyword.
        return getBaseUrl() + "/providers/my_patients.json?token=%s&active=1&filter=%s&page=%s&limit=%s&keyword=%s";
    }

    public static String addPatientUrl() {
        return getBaseUrl() + "/patients/add_patient.json?token=%s";
    }

    public static String roleListUrl() {
        return getBaseUrl() + "/providers/user_roles.json?token=";
    }

    public static String handOffPatientsUrl() {
        return getBaseUrl() + "/providers/patients_handoff.json?token=%s";
    }

    public static String careTeamByRoleUrl() {
        return getBaseUrl() + "/providers/careteam_by_role.json?token=%s&role_id=%s&keyword=";
    }

    public static String caretTeamPatientUrl() {
        // Format arguments are (token, role_id, user_id).
        return getBaseUrl() + "/providers/careteam_role_patients.json?token=%s&role_id=%s&user_id=%s";
    }

    public static String coveringPatientUrl() {
        return getBaseUrl() + "/providers/covering_provider.json?token=%s";
    }

    public static String getCaseProviderUrl() {
        // Format (token, provider_type), then append the keyword.
        return getBaseUrl() + "/providers/search.json?token=%s&provider_type=%s&keyword=";
    }

    public static String getSurgicalHistoryProviderUrl() {
        // Shares the case-provider template, so any change to getCaseProviderUrl() changes this
        // one too.
        return getCaseProviderUrl();
    }

    private static String getSupportProviderUrl() {
        return getBaseUrl() + "/support_providers/";
    }

    public static String getAddOtherProvidersUrl() {
        return getSupportProviderUrl() + "save.json?token=%s";
    }

    public static String getSupportProvidersUrl() {
        // Format arguments are (token, pid, encounter).
        return getSupportProviderUrl() + "index.json?token=%s&pid=%s&encounter=%s";
    }

    public static String deleteSupportProviderUrl() {
        // Yields ".../support_providers/delete.json?token=%s", which needs a single token
        // argument.
        return getSupportProviderUrl() + "delete" + JSON_TOKEN;
    }

    public static String searchPatientUrl() {
        return getBaseUrl() + "/patients.json" + "?";
    }

    public static String searchProviderPatientUrl() {
        return getBaseUrl() + "/patients.json?token=%s&keyword=";
    }

    public static String searchProviderPatientWithDetailsUrl() {
        return getBaseUrl() + "/patients.json?token=%s&details=1&keyword=";
    }

    public static String addProgressNoteUrl() {//Summary Note
        return getBaseUrl() + "/patients/add_progress_notes.json?";
    }

    public static String patientMedicationUrl() {
        return getBaseUrl() + "/patients/medications.json?";
    }

    public static String getProgressNoteHistoryUrl() {
        return getBaseUrl() + "/patients/notes_history.json?";
    }

    public static String saveDocUrl() {
        return getBaseUrl() + "/documents/saveDocument" + JSON_TOKEN;
    }

    public static String deleteDocUrl() {
        return getBaseUrl() + "/documents/delete" + JSON_TOKEN;
    }

    public static String searchAddressUrl() {// Search receipients for external dMessaging
        return getBaseUrl() + "/messages/address_book.json?token=%s&keyword=%s";
    }

    public static String searchAddressUrlFInternal() {// Search receipients for DMessaging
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
        // Format arguments are (token, folder, page, sort).
        return getBaseUrl() + "/direct/index.json?token=%s&folder=%s&page=%s&sort=%s";
    }

    public static String getMsgCountUrl() {
        return getBaseUrl() + "/direct/counters.json?token=%s";
    }

    public static String directMsgAction() {
        return getBaseUrl() + "/direct/message_action.json?token=%s";
    }

    public static String directAttachmentUrl() {
        return getBaseUrl() + "/direct/upload_attachment.json?token=%s";
    }

    //internal messaging
    public static String searchAddressIntMsgUrl() {// Search receipients for Internal Messaging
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
        // Format arguments are (token, type, page, sort); the linked-messages template below takes
        // the same order.
        return getBaseUrl() + "/internal_messaging/index.json?token=%s&type=%s&page=%s&sort=%s";
    }

    public static String iLinkedMessageListUrl() {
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
        return getBaseUrl() + "/utilities/upload_attachment.json?token=%s";
    }

    public static String addConcernUrl() {
        // Format arguments are (token, pid, title, flat, status). String.format inserts values
        // verbatim, so the title must already be URL-encoded.
        return getBaseUrl() + "/health/addconcern.json?token=%s&pid=%s&title=%s&flat=%s&status=%s";
    }

    public static String getHealthStatusUrl() {
        return getBaseUrl() + "/health/get_status.json?token=%s";
    }

    public static String getConcernListUrl() {
        // Format arguments are (token, pid, page).
        return getBaseUrl() + "/health/get_concerns.json?token=%s" + PID_S + "&page=%s";
    }

    public static String deleteHealthConcern() {
        // Format arguments are (token, pid, id, encounter).
        return getBaseUrl() + "/health/delete_concern.json?token=%s" + PID_S + "&id=%s&encounter=%s";
    }

    public static String saveLogUrl() {
        return getBaseUrl() + "/patients/save_android_log.json?";
    }

    public static String getLogUrl() {
        return getBaseUrl() + "/patients/get_android_log.json?token=%s&user_id=%s";
    }

    //Demographic
    public static String demographicUrl() {
        return getBaseUrl() + "/patients/demographics.json?";
    }

    //Activation History
    public static String demographicHistoryUrl() {
        return getBaseUrl() + "/patients/get_patient_activation_history.json?token=%s&pid=%s";
    }

    public static String patientEncountersUrl() {
        return getBaseUrl() + "/patients/encounters.json?token=%s" + PID_S;
    }

    public static String getFollowUpEncUrl() {
        return getBaseUrl() + "/encounters/follow_up.json?token=%s";
    }

    public static String patientStudyListUrl() {
        return getBaseUrl() + "/patients/get_dcm.json?token=%s&pid=%s";
    }

    public static String patientStudyDetailUrl() {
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
        return getBaseUrl() + "/patients/edit_patient_data.json?token=%s&pid=%s";
    }

    public static String chronicStatusUrl() {
        return getBaseUrl() + "/patients/change_cdm_status.json?";
    }

    public static String patientInsuranceUrl() {//patient Insurance
        return getBaseUrl() + "/patients/getInsurance.json?token=%s" + PID_S;
    }

    public static String patActiveInsuranceUrl() {//patient Insurance
        return getBaseUrl() + "/patients/patient_active_insurances.json?token=%s" + PID_S;
    }

    public static String patientReviewDataUrl() {//patient Review Data
        // Format arguments are (token, pid, ros_id, encounter).
        return getBaseUrl() + "/patients/get_ros.json?token=%s" + PID_S + "&ros_id=%s&encounter=%s";
    }

    public static String onlyReviewedROSUrl() {//patient Review Data
        // Uses the same ros_list endpoint as getPatientROSUrl(), but adds an encounter as a third
        // argument.
        return getBaseUrl() + "/patients/ros_list.json?token=%s" + PID_S + "&encounter=%s";
    }

    public static String patientReviewSaveUrl() {//patient Review Data
        return getBaseUrl() + "/patients/save_ros.json?token=%s";
    }

    public static String patientCategoryListUrl() {//patient Note Category
        return getBaseUrl() + "/patients/category_list.json?token=%s";
    }

    public static String getMedicationsForPromptUrl() {
        // Format arguments are (token, pid, patient_include).
        return getBaseUrl() + "/patients/medications" + JSON_TOKEN_PID + "&patient_include=%s";
    }

    public static String getNewPatientSummary() {
        return getBaseUrl() + "/patients/ccm_summary.json?token=%s&pid=%s";
    }

    public static String patientConsentUrl() {
        // The order here is (pid, encounter, token), with the token last.
        return getBaseUrl() + "/patients/get_consents.json?pid=%s&encounter=%s&token=%s";
    }

    public static String getShareViaEmailUrl() {
        return getBaseUrl() + "/patients/patient_share_notes.json?token=%s";
    }

    public static String getShareViaEmailUrlNew() {
        return getBaseUrl() + "/share_data/share_report_by_email.json?token=%s";
    }

    public static String favoritePharmacyUrl() {// Favorite Pharmacy
        // The pid comes before the token: (pid, token).
        return getBaseUrl() + "/patients/favorite_pharmacy_list.json?pid=%s" + TOKEN_S;
    }

    public static String addFavoritePharmacyUrl() {
        // Format arguments are (token, encounter, pid).
        return getBaseUrl() + "/patients/add_favorite_pharmacy.json" + "?token=%s&encounter=%s&pid=%s";
    }

    public static String savePatientPharmacy() {
        // The order is (encounter, pid, token), which differs from addFavoritePharmacyUrl() even
        // though the parameters are the same.
        return getBaseUrl() + "/patients/save_patient_pharmacy.json?encounter=%s&pid=%s&token=%s";
    }

    public static String removeFavoritePharmacyUrl() {
        return getBaseUrl() + "/patients/remove_favorite_pharmacy.json?token=%s" + PID_S;
    }

    public static String searchGlobalPatient() {
        // The keyword comes first: (keyword, token). A keyword holding "%" is safe here only
        // because it is passed as an argument.
        return getBaseUrl() + "/patients/index.json?keyword=%s&token=%s";
    }

    public static String attachImageUrl() {
        return getBaseUrl() + "/patients/edit_patient_data.json?";
    }


    //Summary Note
    public static String getSummaryNoteListUrl() {
        // Format arguments are (pid, token, encounter_id, page).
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
        return getBaseUrl() + "/patients/add_consents.json?token=%s";
    }

    public static String deleteConsentUrl() {
        return getBaseUrl() + "/patients/delete_consent.json?&token=%s";
    }

    public static String getConsentCatUrl() {
        // The pid comes before the token: (pid, token).
        return getBaseUrl() + "/patients/get_consent_category.json?pid=%s&token=%s";
    }

    public static String getConsentTempUrl() {
        return getBaseUrl() + "/econsent_template/index.json?token=%s";
    }

    public static String getChangeConsentStatusUrls() {
        return getBaseUrl() + "/econsent_template/change_econsent_status.json?token=%s";
    }


    public static String getPatientUrl() {
        return getBaseUrl() + "/patients/full_detail_by_pid.json?token=%s&pid=%s";
    }

    public static String getCounselingUrl() {
        // Format arguments are (token, pid, encounter).
        return getBaseUrl() + "/patients/get_counseling" + JSON_TOKEN_PID + "&encounter=%s";
    }

    public static String getSavedCounselingListUrl() {
        return getBaseUrl() + "/patients/counseling_list" + JSON_TOKEN_PID;
    }

    public static String saveCounselingUrl() {
        return getBaseUrl() + "/patients/save_counseling.json?token=%s";
    }

    public static String deleteROSUrl() {
        return getBaseUrl() + "/patients/delete_ros.json?token=%s";
    }

    public static String getAppointmentCatUrl() {
        // getAppointBaseUrl() is joined with no slash, so its result must end with one for this
        // and every other appointment URL. The token is concatenated onto the end.
        return getAppointBaseUrl() + "appointmentCategories.json?token=";
    }

    //appointment
    public static String getAppointmentUrl() {
        // Format arguments are (token, start_time, end_time, user_id, location_id).
        return getAppointBaseUrl() + "index.json?token=%s&start_time=%s&end_time=%s&user_id=%s&location_id=%s";
    }

    //Global appointment
    public static String globalAppointmentsUrl() {
        // This template takes 14 arguments in this order: token, pid, user_id, location_id,
        // appointment_status, start_date, end_date, encounter_type, encounter_status,
        // encounter_from, encounter_to, esuper_bill_status, exclude_test_pats, page. If any is
        // skipped, every later value shifts into the wrong parameter.
        return getAppointBaseUrl() + "global_appointments_list" + JSON_TOKEN_PID + "&user_id=%s&location_id=%s&appointment_status=%s&start_date=%s&end_date=%s&encounter_type=%s&encounter_status=%s&encounter_from=%s&encounter_to=%s&esuper_bill_status=%s&exclude_test_pats=%s&page=%s";
    }

    //Add Appointment
    public static String addAppointmentUrl() {
        return getAppointBaseUrl() + "add_appointment.json?";
    }

    //Get Appointment by id
    public static String getAppointmentByIdUrl() {
        // Format arguments are (token, event_id).
        return getAppointBaseUrl() + "getAppointmentById.json?token=%s&event_id=%s";
    }

    //Update appointment status
    public static String updateAppointmentStatusUrl() {
        return getAppointBaseUrl() + "updateStatusAppointment.json?";
    }

    public static String getAppointmentOptions() {
        return getAppointBaseUrl() + "options_list.json?token=%s";
    }

    public static String getDayAppointmentUrl() {
        // Format arguments are (token, start_date, provider, location_id).
        return getBaseUrl() + "/calendars/get_day_detail.json?token=%s&start_date=%s&provider=%s&location_id=%s";
    }

    public static String getAppointmentCounterUrl() {
        // Format arguments are (token, start_date, end_date, user_id, location_id).
        return getBaseUrl() + "/calendars/get_appointment_counts.json?token=%s&start_date=%s&end_date=%s&user_id=%s&location_id=%s";
    }

    //link visiting patient
    public static String linkVisitingPatientUrl() {
        return getAppointBaseUrl() + "link_visiting_patient.json?token=%s";
    }

    public static String getCheckInUtilityUrl() {
        // Format arguments are (token, pids). The pids value is inserted as given, so the caller
        // joins the ids itself.
        return getAppointBaseUrl() + "checkinoption_list.json?token=%s&pids=%s";
    }

    public static String addCheckInUrl() {
        return getAppointBaseUrl() + "checkin.json?token=%s";
    }

    public static String setCallingLogUrl() {
        return getAppointBaseUrl() + "save_call_logs.json?token=";
    }

    public static String setMpCallingLogUrl() {
        return getAppointBaseUrl() + "save_multi_call_logs.json?token=";
    }

    public static String getMpCallingLogUrl() {
        // Format arguments are (token, page, meeting).
        return getAppointBaseUrl() + "get_call_logs.json?token=%s&page=%s&meeting=%s";
    }

    public static String getInviteExternalUserUrl() {
        return getAppointBaseUrl() + "invite_external_users.json?token=%s";
    }

    //Notifications
    public static String notificationsUrl() {
        return getAppointBaseUrl() + "getNotificationList.json?";
    }

    public static String notificationReadUrl() {
        return getAppointBaseUrl() + "markNotificationChanged.json?";
    }

    public static String notificationSnoozeUrl() {
        return getAppointBaseUrl() + "schedule_notification.json?";
    }


    public static String upcomingAppointmentListUrl() {
        return getAppointBaseUrl() + "index.json?";
    }

    //Tele Med
    public static String garvaVoAppointmentsUrl() {
        // Format arguments are (token, user_id).
        return getAppointBaseUrl() + "telemedicine_upcoming_appointment.json?token=%s&user_id=%s";
    }

    public static String consultationUrl() {
        // Produces exactly the same string as updateAppointmentStatusUrl(), so both calls reach
        // one endpoint.
        return getAppointBaseUrl() + "updateStatusAppointment.json?";
    }

    // Builder methods that return endpoint URL templates for appointments, care teams, orders, labs,
    // encounters, to-dos, chronic disease management, billing, and CCM/RPM.
    /**
     * The template's only placeholder is the token. Any other fields are sent outside the query
     * string.
     */
    public static String getTriageUpdateStatusUrl() {
        return getAppointBaseUrl() + "triage_update_status.json?token=%s";
    }

    /**
     * Fill the placeholders in this order: token, appointment_id, status.
     */
    public static String getTriageStatusUrl() {
        return getAppointBaseUrl() + "triage_get_status.json?token=%s&appointment_id=%s&status=%s";
    }


    /**
     * Two values: token, pid.
     */
    public static String appointmentInsurancesUrl() {
        return getAppointBaseUrl() + "insurance_list.json?token=%s&pid=%s";
    }

    public static String callTimePostUrl() {
        // Ends at "token=" with no placeholder, so the token is appended by concatenation rather
        // than by String.format.
        return getAppointBaseUrl() + "save_call_activity.json?token=";
    }

    public static String getPatientAppointmentsUrl() {
        // Takes five values in order: token, pid, page, start_time, end_time.
        return getAppointBaseUrl() + "index.json?token=%s&pid=%s&page=%s&start_time=%s&end_time=%s";
    }

    public static String getPatAppointmentsUrl() {
        // Built on getBaseUrl rather than getAppointBaseUrl, so this reads the careplan endpoint
        // even though the name mentions appointments. patient_chart and type are fixed, leaving
        // token, pid, page and past_only to fill.
        return getBaseUrl() + "/ccm/careplan.json?token=%s&pid=%s&page=%s&patient_chart=1&past_only=%s&type=appointments";
    }

    public static String appointmentAvailabilityUrl() {
        // Five values in order: token, provider_id, datetime, duration, pc_eid.
        return getAppointBaseUrl() + "check_availbility.json?token=%s&provider_id=%s&datetime=%s&duration=%s&pc_eid=%s";
    }

    public static String getTriageListUrl() {
        // Five values: token, user_id, start_time, location_id, filter. from_mobile is fixed.
        return getAppointBaseUrl() + "triage.json?token=%s&user_id=%s&start_time=%s&location_id=%s&filter=%s&from_mobile=1";
    }

    public static String getTriageListTestUrl() {
        // Unlike getTriageListUrl, this takes encounter_type and exam_room between location_id and
        // filter. That makes filter the seventh argument instead of the fifth.
        return getAppointBaseUrl() + "triage.json?token=%s&user_id=%s&start_time=%s&location_id=%s&encounter_type=%s&exam_room=%s&filter=%s&from_mobile=1";
    }

    public static String getValidSlotUrl() {
        return getAppointBaseUrl() + "has_booking_at_time.json?token=%s";
    }

    /**
     * Only the path depends on locWise. Both variants share one query, so callers pass token,
     * start_time, end_time in the same order either way.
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
        // The token is the last placeholder here: date, providers, location_id, token.
        return getAppointBaseUrl() + "print_scheduler.json?date=%s&providers=%s&location_id=%s&set_header=true&multi_view=0&token=%s";
    }

    public static String getPrintOckMedAppointUrl() {
        // Same as getPrintAppointUrl with end_date inserted second, giving five arguments: date,
        // end_date, providers, location_id, token.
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
        // Four values: token, pid, start_time, end_time.
        return getAppointBaseUrl() + "bo_get_patient_appointments.json?token=%s&pid=%s&start_time=%s&end_time=%s";
    }

    public static String getPatOakMedSaveUrl() {
        return getAppointBaseUrl() + "bo_save_patient_appointment.json?token=%s";
    }

    public static String getOakMedDetailUrl() {
        // Three values: token, pid, appointment_id.
        return getAppointBaseUrl() + "get_patient_appointent_detail.json?token=%s&pid=%s&appointment_id=%s";
    }

    public static String getSchedulerState() {
        // Only the token is filled. for_mobile is fixed.
        return getAppointBaseUrl() + "get_scheduler_state.json?token=%s&for_mobile=1";
    }

    public static String getAppointmentHistoryUrl() {
        // Two values: token, appointment_id.
        return getAppointBaseUrl() + "triage_appointment_history.json?token=%s&appointment_id=%s";
    }

    /**
     * The trailing slash is why the appointment templates above append their file names without a
     * leading slash.
     */
    private static String getAppointBaseUrl() {
        return getBaseUrl() + "/appointments/";
    }

    public static String careTeamUrl() {
        // Four values: token, practice_id, pid, case_id.
        return getBaseUrl() + "/careteam.json?token=%s&practice_id=%s&pid=%s&case_id=%s";
    }

    public static String careTeamPendingRequestUrl() {
        return getBaseUrl() + "/careteam/get_pending_careteam.json?token=%s";
    }


    public static String getGlobalCareTeam() {
        return getBaseUrl() + "/careteam/careteam_global.json?token=%s";
    }


    public static String addCareTeamUrl() {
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
        // Returns the same template as addCareTeamUrl.
        return getBaseUrl() + "/careteam/add.json?token=%s";
    }


    public static String makePrimaryStatusUrl() {
        // Ends at "?", so callers append the whole query string, token included.
        return getBaseUrl() + "/careteam/make_primary.json?";
    }

    public static String activityFeedUrl() {
        // Ends at "?". Callers supply the full query.
        return getBaseUrl() + "/activity_feed.json?";
    }


    public static String activityFeedShareUrl() {
        // Ends at "?". Callers supply the full query.
        return getBaseUrl() + "/ActivityFeed/manageFeed.json?";
    }


    public static String patientCardsUrl() {
        // Ends at "?". Callers supply the full query.
        return getBaseUrl() + "/cards/index.json?";
    }


    public static String patientOrdersUrl() {
        // Ends with a path separator. Callers append the rest of the path and query.
        return getBaseUrl() + "/orders/patient_orders/";
    }


    public static String patientChartOrdersUrl() {
        return getBaseUrl() + "/orders/patient_chart/";
    }

    public static String addOrderUrl() {
        // The token is concatenated after "token=" rather than formatted.
        return getBaseUrl() + "/orders/add.json?token=";
    }


    public static String patientOrdersTransactionUrl() {
        // No placeholders: the schedule id is concatenated after "schedule_id=".
        return getBaseUrl() + "/orders/view.json?schedule_id=";
    }


    public static String orderUrl() {
        // No placeholders: the category is concatenated after "category=".
        return getBaseUrl() + "/orders/template_list.json?category=";
    }


    public static String orderSearchUrl() {
        // Two values: category, then keyword. orderUrl instead expects the category appended
        // directly.
        return getBaseUrl() + "/orders/template_list.json?category=%s&keyword=%s";
    }


    public static String orderTemplateUrl() {
        // No placeholders: the template id is concatenated after "template_id=".
        return getBaseUrl() + "/orders/get_template_data.json?template_id=";
    }


    public static String orderDataChangeUrl() {
        // Five values: token, frequency_id, calculation_number, calculation_type, starting.
        return getBaseUrl() + "/orders/get_schedule.json?token=%s&frequency_id=%s&calculation_number=%s&calculation_type=%s&starting=%s";
    }


    public static String addMultipleOrdersUrl() {
        return getBaseUrl() + "/orders/multiple_add.json?token=";
    }


    public static String viewOrderUrl() {
        // Mixes a path placeholder with a trailing "token=". Format the id first, then append the
        // token, so that any % in the token is never read as a format specifier.
        return getBaseUrl() + "/orders/view_order/%s.json?token=";
    }


    public static String executeOrderUrl() {
        // The %s fills the order id in the path. The query after "?" is appended by the caller.
        return getBaseUrl() + "/orders/execute_order/%s.json?";
    }


    public static String signOrderUrl() {
        // Format the order id into the path, then append the token after "token=".
        return getBaseUrl() + "/orders/sign_order/%s.json?token=";
    }


    public static String changeOrderStatusUrl() {
        // The %s fills the order id in the path. The query is appended after "?".
        return getBaseUrl() + "/orders/change_status/%s.json?";
    }


    public static String priorityUrl() {
        return getBaseUrl() + "/orders/get_priority_list.json?token=";
    }


    public static String frequencyUrl() {
        return getBaseUrl() + "/orders/get_frequency_list.json?token=";
    }

    public static String orderMedicationListUrl() {
        // Three values: token, pid, drug_rcopia_id.
        return getBaseUrl() + "/orders/get_medication_form_lists.json?token=%s&pid=%s&drug_rcopia_id=%s";
    }

    public static String getMedicineOptions() {
        // Returns the same template as orderMedicationListUrl.
        return getBaseUrl() + "/orders/get_medication_form_lists.json?token=%s&pid=%s&drug_rcopia_id=%s";
    }


    public static String newCropUrl() {
        // Two values: token, pid.
        return getBaseUrl() + "/new_crop/show_rx.json?token=%s&pid=%s";
    }


    public static String exclusiveLabUrl() {
        // Three values in path-then-query order: visit, pid, token.
        return getBaseUrl() + "/labs/by_visit/%s/pending.json?exclusive_only=true&pid=%s&token=%s";
    }


    public static String documentsUrl() {
        // Five values: token, pid, doc_type, category, by_date_order. flat_docs is fixed.
        return getBaseUrl() + "/documents.json?flat_docs=true&token=%s&pid=%s&doc_type=%s&category=%s&by_date_order=%s";
    }


    public static String getViewDocumentUrl() {
        // Two values: token, id.
        return getBaseUrl() + "/documents/view.json?token=%s&id=%s";
    }


    public static String labsUrl() {
        // Six values: token, pid, encounter, status, start_date, end_date.
        return getBaseUrl() + "/labs.json?token=%s&pid=%s&encounter=%s&status=%s&start_date=%s&end_date=%s";
    }


    public static String labCodeSearchUrl() {
        // Two placeholders (token, type) are followed by an open "keyword=". The keyword is
        // concatenated after formatting.
        return getBaseUrl() + "/labs/search_diagnose_codes.json?token=%s&type=%s&keyword=";
    }


    public static String addCodeToFavoritesUrl() {
        return getBaseUrl() + "/labs/add_favorite.json.json?";
    }


    public static String deleteCodeFromFavoritesUrl() {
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
        return getBaseUrl() + "/labs/lab_read.json?token=%s&lab_id=%s";
    }


    public static String billingSearchUrl() {
        // Same shape as labCodeSearchUrl: format token and type, then append the keyword.
        return getBaseUrl() + "/labs/search_quest_diagnose_codes.json?token=%s&type=%s&keyword=";
    }


    public static String patientBillFeeSheetUrl() {
        // pid comes before token in this template.
        return getBaseUrl() + "/labs/fee_sheet_option.json?pid=%s&token=%s";
    }


    public static String labTrendCodesUrl() {
        return getBaseUrl() + "/labs/trend_codes.json?token=%s&pid=%s";
    }


    public static String labTrendsUrl() {
        // Same endpoint as labChartsUrl. This one filters by cat_id, labChartsUrl by code.
        return getBaseUrl() + "/labs/trend.json?token=%s&pid=%s&cat_id=%s&start_date=%s&end_date=%s";
    }


    public static String labChartsUrl() {
        // Five values: token, pid, code, start_date, end_date.
        return getBaseUrl() + "/labs/trend.json?token=%s&pid=%s&code=%s&start_date=%s&end_date=%s";
    }


    public static String labCategoriesUrl() {
        // Two values: token, category_id.
        return getBaseUrl() + "/labs/categories.json?token=%s&category_id=%s";
    }


    public static String getOrphanLabUrl() {
        // Visit and pid are fixed to 0 in the template. Only token and show_hidden are filled.
        return getBaseUrl() + "/labs/by_visit/0.json?token=%s&pid=0&show_hidden=%s";
    }


    public static String getAssignLabUrl() {
        return getBaseUrl() + "/labs/assign_lab.json?token=%s";
    }


    public static String getHideLabUrl() {
        return getBaseUrl() + "/labs/hide.json?token=%s";
    }


    public static String getReadLabUrl() {
        // Returns the same template as readLabUrl.
        return getBaseUrl() + "/labs/lab_read.json?token=%s&lab_id=%s";
    }


    public static String getLabSettingsUrl() {
        return getBaseUrl() + "/labs/settings.json?token=%s";
    }


    public static String getLabListingUrl() {
        // Four values: token, pid, encounter, has_result.
        return getBaseUrl() + "/labs/search_orders.json?token=%s&pid=%s&encounter=%s&has_result=%s";
    }


    public static String saveLabOrderUrl() {
        return getBaseUrl() + "/labs/new_order.json?token=%s";
    }


    public static String addFavLabRadUrl() {
        return getBaseUrl() + "/labs/add_fav_lab_rad.json?token=%s";
    }


    public static String getRecommendTestUrl() {
        // Three values: token, pid, encounter.
        return getBaseUrl() + "/labs/acog_recommendations.json?token=%s&pid=%s&encounter=%s";
    }


    public static String cancelLabOrder() {
        return getBaseUrl() + "/labs/cancel.json?token=%s&lab_order_id=%s";
    }


    public static String getOrderById() {
        return getBaseUrl() + "/labs/data.json?token=%s&lab_order_id=%s";
    }


    public static String getSearchLabObservationsUrl() {
        // Six values in order: token, lab_ppid, type, parent, pid, keyword. String.format inserts
        // the keyword verbatim, so characters such as & or # in it change the query unless encoded
        // first.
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
        // Ends with a slash. The two ENM templates below append their file names directly to it.
        return getBaseUrl() + "/encounter_enm_codes/";
    }


    public static String getEncounterENMCodesUrl() {
        // Four values: token, portal, pid, encounter_id.
        return getENMCodesUrl() + "index.json?token=%s&portal=%s&pid=%s&encounter_id=%s";
    }


    public static String saveEncounterENMCodesUrl() {
        return getENMCodesUrl() + "save_enm_codes.json?token=%s&portal=%s";
    }


    public static String getEncEnmListUrl() {
        // Three values: token, encounter_id, template.
        return getBaseUrl() + "/encounters/enm_codes_by_template.json?token=%s&encounter_id=%s&template=%s";
    }


    public static String getTodoListUrl() {
        return getBaseUrl() + "/todos/index.json?token=%s";
    }


    public static String addTodoListUrl() {
        // Ends at "?". Callers append the query.
        return getBaseUrl() + "/todos/add.json?";
    }


    public static String updateTodoListUrl() {
        // Reuses the add endpoint. Supplying id distinguishes an update from addTodoListUrl, which
        // has no placeholder.
        return getBaseUrl() + "/todos/add.json?id=%s";
    }


    public static String editTodoListUrl() {
        // Ends at "?". Callers append the query.
        return getBaseUrl() + "/todos/todo_status.json?";
    }


    public static String deleteTodoListUrl() {
        return getBaseUrl() + "/todos/delete/%s.json?token=%s";
    }


    public static String hnpIndexUrl() {
        // pid, encounter, then token last.
        return getBaseUrl() + "/history_and_physical/index.json?pid=%s&encounter=%s&token=%s";
    }


    public static String hnpAddUrl() {
        // Ends at "?". Callers append the query.
        return getBaseUrl() + "/history_and_physical/add.json?";
    }


    public static String chronicDiseaseSearchUrl() {
        // keyword comes before token.
        return getBaseUrl() + "/cdm/index.json?keyword=%s&token=%s";
    }


    public static String chronicAddTrackerUrl() {
        // Ends at "?". Callers append the query.
        return getBaseUrl() + "/cdm/add_cdm_pt_tracker.json?";
    }


    public static String chronicDeleteTrackerUrl() {
        // Two values: token, id.
        return getBaseUrl() + "/cdm/deleteTracker.json?token=%s&id=%s";
    }


    public static String chronicAddPatientCdmUrl() {
        // Ends at "?". Callers append the query.
        return getBaseUrl() + "/cdm/add_cdm_patient.json?";
    }


    public static String chronicGetPatientEventListUrl() {
        // Two values: token, pid.
        return getBaseUrl() + "/cdm/list_events.json?token=%s&pid=%s";
    }


    public static String chronicAddPatientEventUrl() {
        // Ends at "?". Callers append the query.
        return getBaseUrl() + "/cdm/add_event.json?";
    }


    public static String chronicDeletePatientEventUrl() {
        // Ends at "?". Callers append the query.
        return getBaseUrl() + "/cdm/delete_event.json?";
    }


    public static String getCdmPatientRecordUrl() {
        // Two values: token, pid.
        return getBaseUrl() + "/cdm/get_cdm_patient_record.json?token=%s&pid=%s";
    }


    public static String billingDataUrl() {
        // Two values: token, pid.
        return getBaseUrl() + "/billing/bill_data.json?token=%s&pid=%s";
    }


    public static String patientBillSaveUrl() {
        return getBaseUrl() + "/billing/save_bill.json?token=%s";
    }


    public static String patientBillX12Url() {
        return getBaseUrl() + "/billing/get_x12.json?token=%s";
    }


    public static String patientClaimListUrl() {
        // Two values: token, encounter.
        return getBaseUrl() + "/billing/show_all_claims.json?token=%s&encounter=%s";
    }


    public static String patientBillingClaimListUrl() {
        // Two values: token, pid.
        return getBaseUrl() + "/billing/claims_by_encounter.json?token=%s&pid=%s";
    }


    public static String patientAddClaimUrl() {
        // Two values: token, encounter.
        return getBaseUrl() + "/billing/add_claims.json?token=%s&encounter=%s";
    }


    public static String getDentalAppointUrl() {
        // Only token and pid are placeholders. The other query values are fixed in the template.
        return getBaseUrl() + "/billing/get_non_esuper_bill_appointments.json?token=%s&appointment_type_id=2&detailed_response=1&pid=%s";
    }


    public static String ccmBillingMonthUrl() {
        // Four values: token, pid, type, encounter.
        return getBaseUrl() + "/billing/ccm_month_list.json?token=%s&pid=%s&type=%s&encounter=%s";
    }


    public static String ccmBillPreProcessUrl() {
        return getBaseUrl() + "/ccm/ccm_bill_pre_process.json?token=%s&pid=%s&encounter=%s";
    }


    public static String rpmBillPreProcessUrl() {
        // The caller chooses revoke here. rpmTypeBillingUrl fixes revoke to 1.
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
        // Three values: token, encounter, r.
        return getBaseUrl() + "/ccm/generate_super_bills.json?token=%s&encounter=%s&r=%s";
    }


    public static String rpmTypeBillingUrl() {
        // revoke=1 is fixed. Fill token, pid, encounter, r.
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
        // Five values: token, pid, type, month, encounter.
        return getBaseUrl() + "/billing/ccm_billing_list.json?token=%s&pid=%s&type=%s&month=%s&encounter=%s";
    }

    public static String addCcmBillingUrl() {
        return getBaseUrl() + "/billing/add_ccm_billing.json?token=%s";
    }

    public static String reviewPendingTrackers() {
        return getBaseUrl() + "/trackers/review_trackers.json?token=%s";
    }

    public static String getChargeListUrl() {
        // Four values: token, response, pid, status.
        return getBaseUrl() + "/billing/search_charges_list.json?token=%s&response=%s&pid=%s&status=%s";
    }

    public static String getSaveChargeSheetUrl() {
        return getBaseUrl() + "/billing/save_charge_sheet.json?token=%s";
    }

    public static String getChargeTemplateUrl() {
        // Four values: token, active, type, provider.
        return getBaseUrl() + "/charge_templates/search_template_by_provider.json?token=%s&active=%s&type=%s&provider=%s";
    }

    public static String getLastUsedIctCptUrl() {
        // Six values in order: token, active, type, provider, pid, only_codes.
        return getBaseUrl() + "/billing/get_last_used_cpt_icd_codes.json?token=%s&active=%s&type=%s&provider=%s&pid=%s&only_codes=%s";
    }

    public static String getMostFreqIctCptUrl() {
        // The caller passes limit as a placeholder value, token first.
        return getBaseUrl() + "/billing/get_frequent_used_cpt_icd_codes.json?token=%s&provider_id=%s&limit=%s";
    }

    public static String getEBillCodesVisitUrl() {
        // Four values: token, location_id, code_type, pid.
        return getBaseUrl() + "/billing/get_last_used_codes.json?token=%s&location_id=%s&code_type=%s&pid=%s";
    }

    public static String getEBillCptLoadedUrl() {
        // Same endpoint as getEBillCodesVisitUrl with code_type and only_codes fixed. It takes
        // three values: token, location_id, pid.
        return getBaseUrl() + "/billing/get_last_used_codes.json?token=%s&location_id=%s&code_type=cpt&pid=%s&only_codes=1";
    }

    public static String getLastSignedUrl() {
        // Three values: token, provider_id, pid.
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
		// This base ends with "/", so the paths appended to it start without one. Paths appended
		// straight to getBaseUrl() start with "/".
		return getBaseUrl() + "/caregivers/";
	}
	public static String getApprovedCareGiverUrl() {
		// Each builder returns a template for String.format, with one %s per argument, filled in
		// order. Nothing here encodes values, so a token or keyword holding "&", "=" or spaces
		// must be encoded before formatting, or it changes the query.
		return getCareGiverBaseUrl() + "approve.json?token=%s";
	}
	public static String getRejectCareGiverUrl() {
		return getCareGiverBaseUrl() + "reject.json?token=%s";
	}
	public static String getCancelCaregInviteUrl() {
		// The suffix has no leading slash, so the separator must come from getUsersUrl().
		return getUsersUrl() + "cancel_patient_portal_invite.json?token=%s";
	}
	public static String getLinkedPatientToMacUrl() {
		// The arguments are token, then device MAC address.
		return getPatientBaseUrl() + "patient_by_ihealth_device.json?token=%s&device_mac=%s";
	}
	public static String getUpdateDeviceLinkToPatientUrl() {
		return getPatientBaseUrl() + "link_ihealth_device.json?token=%s";
	}
	public static String getPatientBaseUrl() {
		// This base ends with "/". The patient paths built on it append without a leading slash.
		return getBaseUrl() + "/patients/";
	}
	public static String getImmunizationPrefUrl() {
        return getPatientBaseUrl() + "preferences_immunzation.json?token=%s&pid=%s";
    }
	public static String getInsurancePlan() {
		// The keyword goes into the query as given. response=detailed is fixed.
		return getBaseUrl() + "/insurance_plans/lookup.json?token=%s&response=detailed&keyword=%s";
	}
	public static String getInsuranceAddress() {
		return getBaseUrl() + "/insurance_plans/lookup_address.json?token=%s&plan_id=%s";
	}
	public static String savePlanName() {
		return getBaseUrl() + "/insurance_plans/save.json?token=%s";
	}
	public static String getInsurancePriority() {
		// Every listing lookup sends cache=true and takes only the token.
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
		// The suffixes built on demographicsUrl() have no leading slash, so the separator must
		// come from that method.
		return demographicsUrl() + "insurance_companies/add-address.json?token=%s&cache=true";
	}
	public static String saveInsurance() {
		return demographicsUrl() + "save_insurance.json?token=%s&cache=true";
	}
	public static String demographicListing() {
		// This is the same endpoint as getListing() but without cache=true.
		return demographicsUrl() + "listing.json?token=%s";
	}
	public static String getNorrilinConfig() {
		return demographicsUrl() + "get_insurance_card_scan_configs.json?token=%s&cache=true";
	}
    public static String getListing() {
		// This is the same endpoint as demographicListing() but with cache=true.
		return demographicsUrl() + "listing.json?token=%s&cache=true";
	}
    public static String getSuffixList() {
        return getBaseUrl() + "/utilities/listing/suffix.json?token=%s&cache=true";
    }
    public static String getPractiseLocations() {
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
        // The arguments are token, then conversation jid.
        return getBaseUrl() + "/telemeds/get_chats_by_conversation.json?token=%s&conversation_jid=%s";
    }
	public static String getReadChatCountUrl() {
        return getBaseUrl() + "/telemeds/get_chats.json?token=%s&jid=%s";
    }
	public static String getUserFromJidUrl() {
        return getBaseUrl() + "/users/get_by_jid.json?token=%s&jid=%s";
    }
	public static String getUserListFromJidUrl() {
        // Only the token is a placeholder, so the list of jids is not part of this query.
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
        // The arguments are token, then chat jid.
        return getBaseUrl() + "/chat_snooze_settings/index.json?token=%s&chat_jid=%s";
    }public static String getAddSnoozeNotificationUrl() {
        return getBaseUrl() + "/chat_snooze_settings/add.json?token=%s";
    }
    
    public static String getEndSnoozeNotificationUrl() {
        return getBaseUrl() + "/chat_snooze_settings/end_snooze.json?token=%s";
    }

    public static String getChatLocationSettingAclUrl() {
        return getBaseUrl() + "/nursing_home/practices.json.json?token=%s";
    }

    public static String getAddMemberInRoomApiUrl() {
        return getBaseUrl() + "/telemeds/add_user_to_chat_group.json?token=%s";
    }

    public static String getRemoveMemberInRoomApiUrl() {
        return getBaseUrl() + "/telemeds/remove_user_from_chat_group.json?token=%s";
    }

    //Patient Portal Messages
    public static String getPatientAllMessagesUrl() {
        // The arguments are token, then sort value.
        return getBaseUrl() + "/messages/all_patient_messages.json?token=%s&sort=%s";
    }

    public static String getPatientFetchMessagesUrl() {
        return getBaseUrl() + "/messages/fetch_patient_messages.json?token=%s&pid=%s";
    }

    public static String getProviderSendMessagesUrl() {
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
        // This takes four arguments in this order: token, case id, provider id, location id.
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
        // This takes three arguments: token, case id, remind-later value.
        return getBaseUrl() + "/ob_visit/update_case_remind_later.json?token=%s&case_id=%s&remind_later=%s";
    }

    public static String getPatientVisits(){
        return getBaseUrl() + "/ob_visit/get_patient_visits_by_pid.json?token=%s&pid=%s";
    }

    public static String getObVisitList(){
        return getBaseUrl() + "/ob_visit/get_ob_visit_data.json?token=%s&encounter_id=%s";
    }

    public static String getPatLastEncLoc(){
        return getBaseUrl()+"/cases/get_last_encounter_location.json?token=%s&pid=%s";
    }

    public static String delPrenatalExam() {
        // Only token, pid and id are placeholders. Page is fixed at 1 and the other filters are
        // sent empty, so a literal % added here would also need to be written %%.
        return getBaseUrl()+"/ob_visit/delete_ob_visit_data.json?token=%s&pid=%s&page=1&open_date=&reason=&case_type=&rendering_provider=&referring_provider=&status=&id=%s";
    }

    public static String getVezoDisclosureTextUrl() {
        // The type is fixed, so this returns only that one set of terms.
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
        return getBaseUrl() + "/dynamic_history/index.json?token=%s&pid=%s";
    }

    public static String getSpecialitiesListUrl() {
        return getBaseUrl() + "/utilities/listing/specialty.json?token=%s";
    }

    public static String getAddDynamicHistoryFormListUrl() {
        // This uses the same form_builder endpoint as screening. Only the fixed form_type value
        // differs.
        return getBaseUrl() + "/form_builder/index.json?token=%s&form_type=history";
    }

    public static String getAddDynamicHistoryUrl() {
        return getBaseUrl() + "/dynamic_history/add.json?token=%s&pid=%s";
    }

    public static String getDynamicFormsListUrl() {
        // The age is given in days, not years. For example, a two-year-old is passed as 730.
        return getBaseUrl() + "/form_builder/index.json?token=%s&patient_age_in_days=%s";
    }

    public static String getDynamicScreeningListUrl() {
        return getBaseUrl() + "/patient_forms/index.json?token=%s&pid=%s";
    }

    public static String getAddDynamicScreeningFormListUrl() {
        // This uses the same form_builder endpoint as history, with form_type fixed to screening.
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
        // This is the shared base for the self enrollment wizard and ends with "/". It is private,
        // so callers reach it only through the builders below.
        return getBaseUrl()+"/patient_self_enrollments/";
    }
    private static String patientFamilyIncomeUrl() {
        // This is the base for the family income paths and ends with "/". It is private, so it is
        // reached only through addFamilyIncome().
        return getBaseUrl()+"/family_income/";
    }

    public static String getEncAssignUrl(){
        return getBaseUrl() + "/encounters/assign_provider.json?token=%s";
    }

    //Patient Alert urls
    public static String getPatAlertUrl(){
        // The keyword is sent empty, so this lists without a text filter. The arguments are token,
        // then pid.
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
        // from_mobile=1 is fixed. The arguments are token, then uuid.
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
        return patientSelfEnrollmentUrl() + "meta.json?token=%s&uuid=%s";
    }

    public static String getSelfPatEnrollmentConsentListUrl() {
        // This takes three arguments: token, uuid, pid. no_preview=1 is fixed.
        return patientSelfEnrollmentUrl() + "consents.json?token=%s&uuid=%s&pid=%s&no_preview=1";
    }

    public static String getSelfPatEnrollmentRegistrationListUrl() {
        // The page size is fixed at 20, so a caller works out pages from it. For example, 45
        // pending registrations take 3 pages. The arguments are token, status, page.
        return patientSelfEnrollmentUrl() + "index.json?token=%s&status=%s&page=%s&limit=20";
    }

    public static String getSelfPatEnrollmentSubmissionUrl() {
        return patientSelfEnrollmentUrl() + "submit.json?token=%s";
    }

    public static String getSelfPatEnrollmentSummarUrl() {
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
        // The encounter type is fixed. The arguments are token, location id, date.
        return getBaseUrl() + "/appointments/va_list_for_consent.json?token=%s&encounter_type=covid_vaccination&location_id=%s&date=%s";
    }
    public static String getCovidConsentQuestionsUrl() {
        return getBaseUrl() + "/appointments/va_cdc_consent_data.json?token=%s";
    }
    public static String getPdfFromQuestionsUrl() {
        return getBaseUrl() + "/econsent_template/get_consent_pdf.json?token=%s";
    }

    public static String getSettingsByKeyUrl() {
        // The arguments are token, then setting key.
        return getBaseUrl() + "/practices/settings_by_key.json?token=%s&key=%s";
    }

    public static String getPracticeConfigUrl() {
        return getBaseUrl() + "/practices/get_config.json?token=%s";
    }

    public static String getCountTotalIncomeUrl() {
        // This sits under the self enrollment base, not the family income base used by
        // addFamilyIncome().
        return patientSelfEnrollmentUrl() + "calculate_annual_income.json?token=%s";
    }

    public static String addFamilyIncome() {
        return patientFamilyIncomeUrl() + "add_income.json?token=%s";
    }
    public static String getSaveCopayPaymentUrl() {
        return getBaseUrl() + "/copay_advances/save_copay.json?token=%s";
    }
    public static String getFattmerchentConfigUrl() {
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
        return patientSelfEnrollmentUrl() + "get_pending_request.json?token=%s&pid=%s";
    }



    public static String getLabTestUrl(boolean isFav){
        // isFav picks the path. With true the result ends
        // "/labs/provider_lab_rad_fav_list.json?token=%s&provider=%s&source_id=%s&type=%s"; with
        // false it ends "/labs/provider_most_recent_list.json?…". Either way it takes four
        // arguments: token, provider, source id, type.
        return getBaseUrl() +"/labs/"+( isFav ? "provider_lab_rad_fav_list": "provider_most_recent_list")+".json?token=%s&provider=%s&source_id=%s&type=%s";
    }
    public static String pccOrgListUrl() {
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
        // The id comes before the token in this template, unlike the others, so format arguments
        // go in the order id, then token.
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
        // This takes three arguments: token, pid, record id.
        return getBaseUrl() + "/dynamic_alert/delete_code_status.json?token=%s&pid=%s&id=%s";
    }
    public static String codeStatusSettingUrl() {
        return getBaseUrl() + "/dynamic_alert/code_status_settings.json?token=%s&pid=%s";
    }

    //Patient Color Groups
    public static String patClrGrpListUrl() {
        return getBaseUrl() + "/PatientColorGroup/index.json?token=%s";
    }
    public static String addPatClrGrpUrl() {
        return getBaseUrl() + "/PatientColorGroup/add_patient_color_groups.json?token=%s";
    }

    //human api
    public static String PatientBloodPressureApiUrl(){
        // These device reading URLs are complete and fixed. They do not use getBaseUrl() and have
        // no placeholders, so they need no formatting and do not follow a change of base.
        return "https://api.humanapi.co/v1/human/blood_pressure/readings?access_token=demo";
    }
    public static String patientGlucoseApiUrl(){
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
        // This is a full fixed URL outside getBaseUrl(). The only placeholder is in the path, and
        // there is no token parameter.
        return "https://rink.hockeyapp.net/api/2/apps/%s/feedback";
    }

}
