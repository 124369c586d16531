/*
 * Builds request URLs and parameter maps for patient-related server calls and hands them to the
 * get, post, postWithFile, postWithJson and uploadFileWithProgress helpers inherited from
 * BaseService. Each method fills a template from Urls with the current user token, by
 * String.format or by concatenation, adds patient, encounter or other ids, and picks a model
 * instance for the response. It then passes on the caller's CallBack and progress flag. No fields
 * are declared here, so the methods are independent of one another and need no call order once the
 * service is built with an Activity.
 */
package services;

import android.app.Activity;
import android.widget.ProgressBar;

import fragments.Calendar.models.PatientAppointmentModel;
import fragments.DirectMessaging.Models.DUploadFileModel;
import fragments.GlobalTrackers.models.GlobalTrackersModel;
import fragments.Patients.models.PatColorGroupListModel;

import java.io.File;
import java.util.HashMap;

import listener.FileUploadingProgressListener;

import models.AddCoordinatorModel;
import models.CDMSummaryModel;
import models.CareCoordinator;
import models.CareCoordinatorCatModel;
import models.CareCoordinatorModel;
import models.CareTeamPatientModel;
import models.GeneralModel;
import models.MedicationFormDataModel;
import models.MedicationModel;
import models.NoteSectionTitleModel;
import models.NoteTemplateModel;
import models.OldPatientSummaryModel;
import models.PatDemographicSummaryModel;
import models.PatientCardModel;
import models.PatientDetailsModel;
import models.PatientEncounterModel;
import models.PatientModel;
import models.PatientStudy;
import models.PatientStudyDetailModel;
import models.PatientSummaryModel;
import models.ProgressNote;
import models.SearchCoordinatorModel;
import models.TrackerHistoryModel;
import models.UploadFileModel;
import models.ePrescriptionActivateModel;

import org.json.JSONObject;

import util.utilities.AppData;
import util.utilities.Logger;
import util.utilities.TextUtils;
import util.utilities.Urls;

/**
 * A thin facade: no method returns data, so every result reaches the caller only through the
 * CallBack handed to the BaseService helpers.
 */
public class PatientService extends BaseService {


    /**
     * The Activity goes to BaseService, which owns whatever the helpers need from it (for example,
     * showing progress when a call asks for it).
     */
    public PatientService(Activity ctx) {
        super(ctx);
    }

    /**
     * The keyword is passed through encodeUrlString before being appended, so characters such as
     * spaces or '&' in a search term do not break the query string.
     */
    public void getPatientList(String keyword, CallBack callBack, boolean showProgress) {
        keyword = BaseService.encodeUrlString(keyword);
        String url = String.format(Urls.getPatientRSearchUrl(), getUserToken()) + "&keyword=" + keyword;
        get(url, callBack, PatientModel.getInstance(), showProgress);
    }

    /**
     * Built by plain concatenation, so the Urls.patientCardsUrl() value must already end where
     * "token=" can follow directly, for example with '?'.
     */
    public void getPatientCards(String patientId, String encounter, CallBack callBack, boolean showProgress) {
        String url = Urls.patientCardsUrl() + "token=" + getUserToken() + "&pid=" + patientId + "&encounter=" + encounter;
        get(url, callBack, PatientCardModel.getInstance(), showProgress);
    }

    public void getProgressNoteHistory(String id, String encounter, CallBack callBack, boolean showProgress) {
        String url = Urls.getProgressNoteHistoryUrl() + "token=" + getUserToken() + "&id=" + id + "&encounter=" + encounter;
        get(url, callBack, ProgressNote.getInstance(), showProgress);
    }

    /**
     * The template gets two arguments, and the second is an empty string, so whatever slot it
     * fills is left blank.
     */
    public void getNoteTemplatesList(CallBack callBack, boolean showProgress) {
        String url = String.format(Urls.patientNoteTemplateUrl(), getUserToken(), "");
        get(url, callBack, NoteTemplateModel.getInstance(), showProgress);
    }

    /**
     * Only spaces are escaped, turning "Progress Note" into "Progress%20Note"; other reserved
     * characters pass through as is, and a null noteType throws a NullPointerException here.
     */
    public void getPatientProgressNotes(String patientId, String encounterId, String noteType, int offset, CallBack callBack, boolean showProgress) {
        noteType = noteType.replaceAll(" ", "%20");
        // Format arguments are positional: token, encounterId, patientId, noteType, then offset.
        // This differs from the method's parameter order, so the template's placeholders must
        // match this sequence.
        String url = String.format(Urls.getPatientNoteUrl(), getUserToken(), encounterId, patientId, noteType, offset);
        get(url, callBack, ProgressNote.getInstance(), showProgress);
    }

    /**
     * The keyword filter is optional: an empty string adds nothing, while a null keyWord throws on
     * length(). A non-empty keyword is appended without encoding, unlike in getPatientList.
     */
    public void getPatientEncounters(String patientId, String keyWord, CallBack callBack, boolean showProgress) {
        String url = String.format(Urls.patientEncountersUrl(), getUserToken(), patientId);
        if (keyWord.length() > 0) {
            url += "&keyword=" + keyWord;
        }
        get(url, callBack, PatientEncounterModel.getInstance(), showProgress);
    }

    public void getCarePlanSummary(String patientId, CallBack callBack, boolean showProgress) {
        String url = String.format(Urls.patientCarePlanSummaryUrl(), getUserToken(), patientId);
        get(url, callBack, CDMSummaryModel.getInstance(), showProgress);
    }

    /**
     * Uses the same endpoint as getPatDemographic below; the two differ only in the model instance
     * handed to get.
     */
    public void getDemographicProfile(String patientId, CallBack callBack, boolean showProgress) {
        String url = String.format(Urls.getDemographicProfileUrl(), getUserToken(), patientId);
        get(url, callBack, OldPatientSummaryModel.getInstance(), showProgress);
    }

    /**
     * Same request as getDemographicProfile, but with PatDemographicSummaryModel for the response,
     * so callers choose the shape they want by choosing the method.
     */
    public void getPatDemographic(String patientId, CallBack callBack, boolean showProgress) {
        String url = String.format(Urls.getDemographicProfileUrl(), getUserToken(), patientId);
        get(url, callBack, PatDemographicSummaryModel.getInstance(), showProgress);
    }

    /**
     * Always shows progress and appends the keyword unencoded, unlike getPatientList, which
     * encodes it first.
     */
    public void searchPatient(String keyword, CallBack callBack) {
        String url = Urls.searchPatientUrl() + "token=" + getUserToken() + "&keyword=" + keyword;
        get(url, callBack, PatientModel.getInstance(), true);
    }

    /**
     * The token travels inside the POST body under "token" rather than in the URL, because
     * createAccountUrl() is used without formatting.
     */
    public void postPatientPortalSettings(String patientId, String email, String enable, String note, CallBack callback) {
        HashMap<String, String> infoMap = new HashMap<>();
        infoMap.put("token", getUserToken());
        infoMap.put("pid", patientId);
        infoMap.put("email", email);
        infoMap.put("enable", enable);
        infoMap.put("notes", note);
        String url = Urls.createAccountUrl();
        post(url, infoMap, callback, GeneralModel.getInstance(), true);
    }

    public void getPatientStudies(String patientId, CallBack callBack, boolean showProgress) {
        String url = String.format(Urls.patientStudyListUrl(), getUserToken(), patientId);
        get(url, callBack, PatientStudy.getInstance(), showProgress);
    }

    public void getStudyDetails(String id, CallBack callBack, boolean showProgress) {
        String url = String.format(Urls.patientStudyDetailUrl(), getUserToken(), id);
        get(url, callBack, PatientStudyDetailModel.getInstance(), showProgress);
    }

    /**
     * Posts the caller's map unchanged to the new-message endpoint; the map must already hold
     * every field the server expects.
     */
    public void sendEmailToDoctor(HashMap<String, String> dataParam, CallBack callBack, boolean showProgress) {
        String url = String.format(Urls.getNewMessageUrl(), getUserToken());
        post(url, dataParam, callBack, GeneralModel.getInstance(), showProgress);
    }

    /**
     * String concatenation turns the boolean into "true" or "false", and a null patientId becomes
     * the text "null" rather than failing.
     */
    public void changePatientPortalStatus(String patientId, boolean isPortal, CallBack callBack, boolean showProgress) {
        String url = String.format(Urls.patientInPortalUrl(), getUserToken());
        HashMap<String, String> data = new HashMap<>();
        data.put("status", isPortal + "");
        data.put("pid", patientId + "");
        post(url, data, callBack, GeneralModel.getInstance(), showProgress);
    }

    public void getMedicationFormData(CallBack callBack, boolean showProgress) {
        String url = String.format(Urls.patientMedicationFormUrl(), getUserToken());
        get(url, callBack, MedicationFormDataModel.getInstance(), showProgress);
    }

    /**
     * The map holds Objects, so it can carry File values; postWithFile is used even when only text
     * fields are present.
     */
    public void updatePatientProfile(String patientId, HashMap<String, Object> data, CallBack callback, boolean showProgress) {
        String url = String.format(Urls.patientProfileUpdateUrl(), getUserToken(), patientId);
        postWithFile(url, data, callback, GeneralModel.getInstance(), showProgress);
    }

    public void getCareCoordinators(String patientId, CallBack callBack, boolean showProgress) {
        String url = String.format(Urls.careCoordinatorUrl(), getUserToken(), patientId);
        get(url, callBack, CareCoordinatorModel.getInstance(), showProgress);
    }

    public void getCareCoordinatorCats(CallBack callBack, boolean showProgress) {
        String url = String.format(Urls.careCoordinatorCatUrl(), getUserToken());
        get(url, callBack, CareCoordinatorCatModel.getInstance(), showProgress);
    }

    /**
     * Links an existing coordinator to a patient under a category, whereas addCareCoordinator
     * further down creates a new coordinator record.
     */
    public void assignCareCoordinator(String patientId, String coordinatorId, String catId, CallBack callback, boolean showProgress) {
        String url = String.format(Urls.addCareCoordinatorUrl(), getUserToken());
        HashMap<String, String> data = new HashMap<>();
        data.put("pid", patientId);
        data.put("care_coordinator_id", coordinatorId);
        data.put("category_id", catId);
        post(url, data, callback, GeneralModel.getInstance(), showProgress);
    }

    /**
     * isPast becomes "1" or "0"; page is passed as an int. For example, page 2 of past
     * appointments sends token, patientId, 2, "1" to the template in that order.
     */
    public void getPatientAppointments(boolean isPast, String patientId, int page, boolean showProgress, CallBack callBack) {
        String url = String.format(Urls.getPatAppointmentsUrl(), getUserToken(), patientId, page, (isPast ? "1" : "0"));
        get(url, callBack, PatientAppointmentModel.getInstance(), showProgress);
    }

    public void addPatientAppointment(String patientId, String title, String provider, String remarks, String dateTime, boolean showProgress, CallBack callBack) {
        String url = Urls.addAppointmentUrl();
        HashMap<String, String> params = new HashMap<>();
        params.put("token", getUserToken());
        params.put("patient_id", patientId);
        params.put("title", title);
        params.put("pc_external_provider", provider);
        params.put("pc_hometext", remarks);
        params.put("app_start_datetime", dateTime);
        post(url, params, callBack, GeneralModel.getInstance(), showProgress);
    }

    /**
     * The literal 1 is the third format argument for every call; callers cannot change it.
     */
    public void getPatientPromptMedications(String patientId, boolean showProgress, CallBack callBack) {
        String url = String.format(Urls.getMedicationsForPromptUrl(), getUserToken(), patientId, 1);
        get(url, callBack, MedicationModel.getInstance(), showProgress);
    }

    /**
     * The name is inserted without URL encoding, so a name with spaces or '&' reaches the query
     * string as is.
     */
    public void searchCoordinator(String catId, String name, boolean showProgress, CallBack callBack) {
        String url = String.format(Urls.searchCareCoordinatorUrl(), getUserToken(), catId, name);
        get(url, callBack, SearchCoordinatorModel.getInstance(), showProgress);
    }

    /**
     * Copies every CareCoordinator field into the form. HashMap accepts null values, so unset
     * fields are put as null, and how they are sent depends on post.
     */
    public void addCareCoordinator(CareCoordinator careCoordinator, String catId, boolean showProgress, CallBack callBack) {
        String url = Urls.getAddCareCoordinatorUrl();
        HashMap<String, String> params = new HashMap<>();
        params.put("token", getUserToken());
        params.put("name", careCoordinator.name);
        params.put("npi", careCoordinator.npi);
        params.put("email", careCoordinator.email);
        params.put("speciality", careCoordinator.speciality);
        params.put("house_no", careCoordinator.house_no);
        params.put("street", careCoordinator.street);
        params.put("city", careCoordinator.city);
        params.put("state", careCoordinator.state);
        params.put("country", careCoordinator.country);
        params.put("postal_code", careCoordinator.postal_code);
        params.put("phone_landline", careCoordinator.phone_land_line);
        params.put("phone_mobile", careCoordinator.phone_mobile);
        params.put("fax", careCoordinator.fax);
        // person_of_contact is the only optional field: it is left out entirely when null or
        // empty, rather than being sent blank.
        if (careCoordinator.person_of_contact != null && !careCoordinator.person_of_contact.isEmpty())
            params.put("person_of_contact", careCoordinator.person_of_contact);
        params.put("category_id", catId);
        post(url, params, callBack, AddCoordinatorModel.getInstance(), showProgress);
    }

    public void getNewPatientSummary(String patientId, CallBack callBack, boolean showProgress) {
        String url = String.format(Urls.getNewPatientSummary(), getUserToken(), patientId);
        get(url, callBack, PatientSummaryModel.getInstance(), showProgress);
    }

    public void getNoteSectionTitle(CallBack callBack, boolean showProgress) {
        String url = String.format(Urls.getNoteSectionTitle(), getUserToken());
        get(url, callBack, NoteSectionTitleModel.getInstance(), showProgress);
    }

    /**
     * The fax URL is always built first and then replaced when isEmail is true, so email sends go
     * to the same new-message endpoint as sendEmailToDoctor.
     */
    public void sendFax(boolean isEmail, HashMap<String, String> dataParam, CallBack callback, boolean showProgress) {
        String url = String.format(Urls.getSendFaxUrl(), getUserToken());

        if (isEmail)
            url = String.format(Urls.getNewMessageUrl(), getUserToken());

        post(url, dataParam, callback, GeneralModel.getInstance(), showProgress);
    }

    /**
     * shareViaEmail and shareViaEmailNew post the same map in the same way and differ only in the
     * Urls template used.
     */
    public void shareViaEmail(HashMap<String, String> dataParam, CallBack callBack, boolean showProgress) {
        String url = String.format(Urls.getShareViaEmailUrl(), getUserToken());
        post(url, dataParam, callBack, GeneralModel.getInstance(), showProgress);
    }

    public void shareViaEmailNew(HashMap<String, String> dataParam, CallBack callBack, boolean showProgress) {
        String url = String.format(Urls.getShareViaEmailUrlNew(), getUserToken());
        post(url, dataParam, callBack, GeneralModel.getInstance(), showProgress);
    }

    /**
     * The two-argument upload overloads here and below all default showProgress to true and
     * delegate to the matching full version.
     */
    public void uploadEFaxFile(File file, CallBack callBack) {
        uploadEFaxFile(file, callBack, true);
    }

    public void uploadPatientMessageFile(File file, CallBack callBack) {
        uploadPatientMessageFile(file, callBack, true);
    }

    /**
     * Public entry point to the private uploadDMsgFile below; callers outside this class cannot
     * turn the progress indicator off for this upload.
     */
    public void uploadDMsgFile(File file, boolean isInternal, CallBack callBack) {
        uploadDMsgFile(file, isInternal, callBack, true);
    }

    /**
     * file.length() is read only for the log line; for a missing file, java.io.File returns 0
     * there rather than failing, and the upload itself is left to postWithFile.
     */
    public void uploadEFaxFile(File file, CallBack callBack, boolean showProgress) {
        String url = String.format(Urls.getFaxAttachmentUrl(), getUserToken());
        HashMap<String, Object> data = new HashMap<>();
        data.put("file", file);
        Logger.log("File Size:: " + Logger.getFileSize(file.length()));
        postWithFile(url, data, callBack, UploadFileModel.getInstance(), showProgress);
    }

    /**
     * Same as the e-fax upload except for the endpoint and the fixed file_type of "image" sent
     * alongside the file.
     */
    public void uploadPatientMessageFile(File file, CallBack callBack, boolean showProgress) {
        String url = String.format(Urls.getMessageImageUploadUrl(), getUserToken());
        HashMap<String, Object> data = new HashMap<>();
        data.put("file", file);
        data.put("file_type", "image");
        Logger.log("File Size:: " + Logger.getFileSize(file.length()));
        postWithFile(url, data, callBack, UploadFileModel.getInstance(), showProgress);
    }

    /**
     * Unlike the other uploads, this one reports progress through the given ProgressBar and
     * listener. The URL is formatted with getUserToken(), while the token argument comes from
     * AppData.getUserToken(), and the file type is always "png" whatever the file is.
     */
    public void uploadEFaxFile(File file, ProgressBar progressBar, CallBack callBack, FileUploadingProgressListener progressListener) {
        String url = String.format(Urls.getFaxAttachmentUrl(), getUserToken());
        Logger.log("File Size:: " + Logger.getFileSize(file.length()));
        uploadFileWithProgress(url, file, AppData.getUserToken(), "png", progressBar, callBack, UploadFileModel.getInstance(), progressListener);
    }

    /**
     * isInternal picks the template: internal message attachments on true, direct-message
     * attachments on false. Both responses go to DUploadFileModel rather than UploadFileModel.
     */
    private void uploadDMsgFile(File file, boolean isInternal, CallBack callBack, boolean showProgress) {
        String url = String.format(isInternal ? Urls.getIMsgAttachmentUrl() : Urls.getDMsgAttachmentUrl(), getUserToken());
        HashMap<String, Object> data = new HashMap<>();
        data.put("file", file);
        postWithFile(url, data, callBack, DUploadFileModel.getInstance(), showProgress);
    }

    /**
     * No overload takes a progress flag, so this upload always shows progress.
     */
    public void uploadDirectFile(File file, CallBack callBack) {
        String url = String.format(Urls.getDirectAttachmentUrl(), getUserToken());
        HashMap<String, Object> data = new HashMap<>();
        data.put("file", file);
        postWithFile(url, data, callBack, UploadFileModel.getInstance(), true);
    }

    /**
     * Optional recipients are included only when TextUtils.isTextValid accepts them, and their
     * value is passed through getValidText first; the other fields are always sent, even when
     * null.
     */
    public void invitePatient(String patientID, String email, String phoneNumber, String documents, String provider, String staff, String enableInpatient, CallBack callback, boolean showProgress) {
        String url = String.format(Urls.invitePatientUrl(), getUserToken());
        HashMap<String, String> params = new HashMap<>();
        params.put("pid", patientID);
        params.put("email", email);
        params.put("phone", phoneNumber);
        params.put("idology", documents);
        params.put("enable_inpatient", enableInpatient);
        if (TextUtils.isTextValid(provider))
            params.put("notify_doctor", TextUtils.getValidText(provider));

        if (TextUtils.isTextValid(staff))
            params.put("notify_nurse", TextUtils.getValidText(staff));
        post(url, params, callback, GeneralModel.getInstance(), showProgress);
    }

    /**
     * Posts to the same URL as invitePatient, but sends a reason and the caller's flag under the
     * enable_inpatient key, with no email, phone or notify fields.
     */
    public void revokePatientAccess(String patientID, String reason, String disable_inpatient, CallBack callback, boolean showProgress) {
        String url = String.format(Urls.invitePatientUrl(), getUserToken());
        HashMap<String, String> params = new HashMap<>();
        params.put("pid", patientID);
        params.put("disable_inpatient_reason", reason);
        params.put("enable_inpatient", disable_inpatient);
        post(url, params, callback, GeneralModel.getInstance(), showProgress);
    }


    /**
     * secUserType and refUserId fill the template after the token, in that order.
     */
    public void getProviderPatient(String secUserType, String refUserId, CallBack callBack, boolean showProgress) {
        String url = String.format(Urls.caretTeamPatientUrl(), getUserToken(), secUserType, refUserId);
        get(url, callBack, CareTeamPatientModel.getInstance(), showProgress);
    }

    /**
     * handOffPatients and coveringPatient both forward a caller-built map unchanged; the keys the
     * server needs are set by the caller.
     */
    public void handOffPatients(HashMap<String, String> params, CallBack callBack, boolean showProgress) {
        String url = String.format(Urls.handOffPatientsUrl(), getUserToken());
        post(url, params, callBack, GeneralModel.getInstance(), showProgress);
    }

    public void coveringPatient(HashMap<String, String> params, CallBack callBack, boolean showProgress) {
        String url = String.format(Urls.coveringPatientUrl(), getUserToken());
        post(url, params, callBack, GeneralModel.getInstance(), showProgress);
    }

    /**
     * A GET rather than a POST, even though its name says activate; the response goes to
     * ePrescriptionActivateModel.
     */
    public void activateERXMedicationEncounter(String pid, CallBack callBack, boolean showProgressCircle) {
        String url = String.format(Urls.addMedicationEncounterUrl(), getUserToken(), pid);
        get(url, callBack, ePrescriptionActivateModel.getInstance(), showProgressCircle);
    }

    /**
     * ENCOUNTER is the second parameter but ends up last in the URL, appended without encoding.
     */
    public void getTrackerHistory(String pid, String ENCOUNTER, String TRACKER_ID, String HISTORY_ORDER, CallBack callBack, boolean showProgressCircle) {
        // The template takes token, pid, tracker id and history order; the encounter follows it.
        String url = String.format(Urls.getTrackerHistory(), getUserToken(), pid, TRACKER_ID, HISTORY_ORDER) + "&encounter=" + ENCOUNTER;
        get(url, callBack, TrackerHistoryModel.getInstance(), showProgressCircle);
    }

    public void getPatientGlobalTrackers(String PID, String rpm_encounter, CallBack callBack, boolean showProgressCircle) {
        String url = String.format(Urls.getGlobalTrackersList(), getUserToken(), PID, rpm_encounter);
        get(url, callBack, GlobalTrackersModel.getInstance(), showProgressCircle);
    }

    /**
     * Deletion is a POST with pid, encounter and tracker id in the body; only the token goes into
     * the URL.
     */
    public void deleteGlobalTracker(String PID, String TRACKER_ID, String rpm_encounter, CallBack callBack, boolean showProgressCircle) {
        String url = String.format(Urls.deleteGlobalTracker(), getUserToken());
        HashMap<String, String> params = new HashMap<>();
        params.put("pid", PID);
        params.put("encounter", rpm_encounter);
        params.put("id", TRACKER_ID);
        post(url, params, callBack, GeneralModel.getInstance(), showProgressCircle);
    }

    public void getPatientById(String patientId, CallBack callBack, boolean showProgress) {
        String url = String.format(Urls.getPatientUrl(), getUserToken(), patientId);
        get(url, callBack, PatientDetailsModel.getInstance(), showProgress);
    }

    /**
     * The JSONObject is sent as a JSON body through postWithJson instead of as form fields.
     */
    public void shareNoteViaFax(JSONObject params, CallBack callback, boolean showProgress) {
        String url = String.format(Urls.getShareFaxUrl(), getUserToken());
        postWithJson(url, params, callback, GeneralModel.getInstance(), showProgress);
    }

    /**
     * Reuses the fax attachment endpoint, with the token taken from AppData.getUserToken() rather
     * than getUserToken(). The caller-supplied type is sent as file_type.
     */
    public void uploadVideoFile(String type, File file, CallBack callBack, boolean showProgress) {
        String url = String.format(Urls.getFaxAttachmentUrl(), AppData.getUserToken());
        HashMap<String, Object> data = new HashMap<>();
        data.put("file", file);
        data.put("file_type", type);
        postWithFile(url, data, callBack, UploadFileModel.getInstance(), showProgress);
    }

    /**
     * PatColorGroupListModel exposes getInstance through Companion, the Kotlin companion-object
     * accessor, and this call always shows progress.
     */
    public void getPatColorGrps(CallBack callBack){
        String url = String.format(Urls.patClrGrpListUrl(), getUserToken());
        get(url, callBack, PatColorGroupListModel.Companion.getInstance(), true);
    }

    /**
     * The JSON object is posted unchanged as the request body; progress is always shown.
     */
    public void addPatColorGrp(JSONObject obj, CallBack callBack){
        String url = String.format(Urls.addPatClrGrpUrl(), getUserToken());
        postWithJson(url, obj, callBack, GeneralModel.getInstance(), true);
    }

}
