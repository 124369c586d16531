/*
 * Builds endpoint URLs as strings from the base URL stored in DocToMeApplication.prefs, read again
 * on every call so a changed base takes effect on the next request. Most results are format
 * templates whose %s placeholders the caller fills with String.format in the order they appear;
 * others end with ? or keyword= and expect query text to be appended. Visit, room, chat and
 * session endpoints sit under the /telemeds/ prefix, while login, practice, patient, provider,
 * attachment and billing endpoints hang directly off the base.
 */
package talleVia.utils;

import activities.DocToMeApplication;

public class AppUrls {

    private static final String TELE_MED = "/telemeds/";
    /**
     * Suffix shared by the provider and patient search templates, which append &keyword= after it.
     */
    private static final String JSON_TOKEN = ".json?token=%s";


    private static String getBaseUrl() {
        return DocToMeApplication.prefs.getBaseUrl();
    }

    public static String getTokenUrl() {
        // Ends with a bare ?, so parameters are appended rather than formatted in.
        return getGarvaVo() + "get_token.json?";
    }

    private static String getGarvaVo() {
        return getBaseUrl() + TELE_MED;
    }

    public static String joinSessionUrl() {
        return getGarvaVo() + "event/join.json?token=%s";
    }

    public static String leaveSessionUrl() {
        return getGarvaVo() + "event/leave.json?token=%s";
    }

    public static String inviteUserUrl() {
        return getGarvaVo() + "add_participants.json?token=%s";
    }

    public static String logErrorUrl() {
        return getGarvaVo() + "log_error.json?token=%s";
    }

    public static String resolveErrorUrl() {
        return getGarvaVo() + "resolve_error.json?token=%s";
    }

    public static String pingUrl() {
        return getGarvaVo() + "ping.json?token=%s";
    }

    public static String createRoomUrl() {
        return getGarvaVo() + "create_room.json?token=%s";
    }

    public static String getRoomAvailableUrl() {
        // Single placeholder for the vezo_id; this template carries no token.
        return getGarvaVo() + "check_room_availability.json?vezo_id=%s";
    }

    public static String searchRoomUrl() {
        // The keyword placeholder is the only parameter; no token is in the template.
        return getGarvaVo() + "search_room.json?keyword=%s";
    }

    public static String checkInRoomUrl() {
        return getGarvaVo() + "event/checkin.json?";
    }

    public static String checkOutRoomUrl() {
        return getGarvaVo() + "event/checkout.json?";
    }

    public static String getVisitKeyUrl() {
        return getGarvaVo() + "get_by_visit_key.json?visit_key=%s";
    }

    public static String attachmentsUrl() {
        // Has no placeholder; the attachment uuid is concatenated directly after uuid=.
        return getBaseUrl() + "/messages/get_attachment?uuid=";
    }

    public static String uploadAttachmentUrl() {
        return getBaseUrl() + "/utilities/upload_attachment.json?tz=%s";
    }

    public static String readAttachmentUrl() {
        // Thumbnail size is fixed at 100x100; only the uuid is formatted in.
        return getBaseUrl() + "/messages/read_attachment?uuid=%s&thumbnail=100x100";
    }

    public static String saveExtraDataUrl() {
        return getBaseUrl() + "/telemeds/save_visitor_extra_data.json?";
    }

    public static String getChatUrl() {
        // Placeholder order is room_id then token, unlike most templates where token comes first.
        return getGarvaVo() + "get_chat.json?room_id=%s&token=%s";
    }

    public static String sendChatUrl() {
        return getGarvaVo() + "send_chat.json?token=%s";
    }

    public static String callCancelUrl() {
        return getGarvaVo() + "cancel_call.json?";
    }

    public static String cancelUrl() {
        return getGarvaVo() + "event/cancel.json?token=%s";
    }

    public static String getTermsUrl() {
        return getBaseUrl() + "/users/terms_and_conditions.json?type=garvavo_patient";
    }

    public static String getForgetPasswordUrl() {
        // Uses a separate base URL from prefs rather than getBaseUrl.
        return DocToMeApplication.prefs.getForgetPasswordBaseUrl() + "/forgotPassword.php?";
    }

    public static String loginUrl() {
        return getBaseUrl() + "/users/login.json?";
    }

    public static String logoutUrl() {
        return getBaseUrl() + "/users/logout.json?";
    }

    public static String practiceListUrl() {
        return getBaseUrl() + "/practices/listing.json?token=%s";
    }

    public static String searchPracticeUrl() {
        return getBaseUrl() + "/practices/search.json?token=%s&keyword=%s";
    }

    public static String setDefaultPracticeUrl() {
        return getBaseUrl() + "/practices/set_default.json?token=%s";
    }

    public static String userPermissionsUrl() {
        return getBaseUrl() + "/practices/user_permissions.json?token=%s";
    }

    public static String appVersionUrl() {
        return getBaseUrl() + "/users/app_version.json?token=%s&platform=android";
    }

    public static String emergencyAccessUrl() {
        // Placeholder order is token, pid.
        return getBaseUrl() + "/patients/emergency_access.json?token=%s&pid=%s";
    }

    public static String revokeEmergencyAccessUrl() {
        // Same token, pid order as emergencyAccessUrl.
        return getBaseUrl() + "/patients/revoke_emergency_access.json?token=%s&pid=%s";
    }

    public static String patListUrl() {
        return getBaseUrl() + "/tele_medicine/search_garvavo_patients.json?token=%s&portal=ems";
    }

    public static String roomListUrl() {
        return getBaseUrl() + TELE_MED + "get_user_rooms.json?token=%s&portal=ems";
    }

    public static String roomSessionUrl() {
        // Four placeholders in order: token, vezo_id, date_from, date_to. The limit of 1000 and
        // the status filter scheduled, in-progress, on-hold are fixed in the template.
        return getBaseUrl() + TELE_MED + "index.json?token=%s&portal=ems&vezo_id=%s&limit=1000&date_from=%s&date_to=%s&status=scheduled,in-progress,on-hold";
    }

    public static String providerProfileImageUrl() {
        // Three placeholders: token, pid and thumbnail size; patientProfileImageUrl follows the
        // same order.
        return getBaseUrl() + "/messages/get_attachment/provider?token=%s&pid=%s&thumbnail=%s";
    }

    public static String patientProfileImageUrl() {
        return getBaseUrl() + "/messages/get_attachment/patient?token=%s&pid=%s&thumbnail=%s";
    }

    public static String searchProviderDoctorUrl() {
        // Combined with JSON_TOKEN this yields /providers.json?token=%s&keyword= after the base,
        // so the caller formats the token and then appends the keyword.
        return getBaseUrl() + "/providers" + JSON_TOKEN + "&keyword=";
    }

    public static String searchPrimaryReferringSearchUrl() {
        return getBaseUrl() + "/providers/including_external.json?token=%s&keyword=";
    }

    public static String searchExternalReferringUrl() {
        return getBaseUrl() + "/external_providers/lookup.json?&provider_type=referring&token=%s&keyword=";
    }

    public static String searchProviderPatientUrl() {
        return getBaseUrl() + "/patients" + JSON_TOKEN + "&keyword=";
    }

    public static String patContactsUrl() {
        return getBaseUrl() + "/patients/contacts.json?token=%s&pid=%s";
    }

    public static String getVisitorDataUrl() {
        // Placeholders in order: token, visitor_id, visitor_uuid.
        return getTeleMBaseUrl() + "get_visitor_extra_data.json?token=%s&visitor_id=%s&visitor_uuid=%s";
    }

    public static String getTeleMUsersUrl() {
        // Placeholder order is garvavo_room_id then token; the status filter is fixed to online.
        return getTeleMBaseUrl() + "get_room_users.json?garvavo_room_id=%s&status=online&token=%s";
    }

    public static String getRemoveMembersUrl() {
        return getTeleMBaseUrl() + "remove_user_from_room.json?token=%s";
    }

    public static String getAddMembersUrl() {
        return getTeleMBaseUrl() + "add_user_to_room.json?token=%s";
    }

    public static String getTeleMSaveUrl() {
        return getTeleMBaseUrl() + "save.json?token=%s";
    }

    public static String getTeleMDelUrl() {
        return getTeleMBaseUrl() + "delete.json?token=%s";
    }

    /**
     * Builds the same prefix as the private getGarvaVo().
     */
    public static String getTeleMBaseUrl() {
        return getBaseUrl() + TELE_MED;
    }

    public static String getFcmUpdateUrl() {
        return getBaseUrl() + "/users/update_fcm.json?token=%s";
    }

    public static String getActiveSessions() {
        // Token first, then the dialog_ids value.
        return getTeleMBaseUrl() + "get_active_calls.json?token=%s&dialog_ids=%s";
    }

    public static String getWaitingListUrl() {
        return getTeleMBaseUrl() + "waiting_list.json?token=%s&vezo_id=%s";
    }

    public static String getVisitNotesUrl() {
        return getTeleMBaseUrl() + "get_visit_notes.json?token=%s&visit_key=%s";
    }

    public static String saveVisitNotesUrl() {
        return getTeleMBaseUrl() + "save_visit_notes.json?token=%s";
    }

    public static String logBillingUrl() {
        return getBaseUrl() + "/billing/garvavo.json?token=%s";
    }

    public static String billingPatientUrl() {
        // The second placeholder is a query parameter name, not a value: it is formatted into the
        // key that is set to active, and the keyword is appended after formatting.
        return getBaseUrl() + "/patients/search.json?token=%s&patient_status=1&%s=active&keyword=";
    }
}
