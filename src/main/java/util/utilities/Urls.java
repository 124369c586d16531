package util.utilities;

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

}
