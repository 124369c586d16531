/*
 * Sends the app's encounter and provider-note requests to the server and hands each response to a
 * CallBack. Every method builds its URL by formatting a Urls template, usually with the user
 * token, and then calls the inherited get, post or postWithJson with a model singleton that the
 * response is parsed into. Several singletons are shared in both directions. ParseDataListModel is
 * filled by getProviderNoteById, getProviderPreview and performProcessNote, and it is read back
 * when a note is processed, saved or has a component updated. NoteSectionListModel, filled by
 * getProviderSections, and EncSystemsDataModel, filled by loadEncSystems, must also be loaded
 * before a full save so that their sections and systems reach the payload.
 */
package fragments.encounter.services;

import android.app.Activity;

import fragments.AWV.Histories.dynamicHistory.models.DynamicHistoryFormItemModel;
import fragments.Allergies.models.PatientAllergy;
import fragments.CCM.problems.models.ProblemData;
import fragments.Calendar.models.Appointment;
import fragments.ESuperBill.model.SharePreviewModel;
import fragments.Inbox.FileAttachmentModel;
import fragments.SocketIO.Utils.SocketUtil;
import fragments.eRx.models.ERXMedication;
import fragments.encounter.EncounterUtil;
import fragments.encounter.models.AddEncounterResponseModel;
import fragments.encounter.models.AddReasonDataModel;
import fragments.encounter.models.EncLockModel;
import fragments.encounter.models.EncProviderTemplatesModel;
import fragments.encounter.models.EncounterSettingsModel;
import fragments.encounter.models.EncountersListModel;
import fragments.encounter.models.EnmCodesModel;
import fragments.encounter.models.FollowUpEncModel;
import fragments.encounter.providerNote.models.AppendEncDataModel;
import fragments.encounter.providerNote.models.EncClinicalModel;
import fragments.encounter.providerNote.models.EncSystemsDataModel;
import fragments.encounter.providerNote.models.ImportNoteSectionModel;
import fragments.encounter.providerNote.models.NoteSectionListModel;
import fragments.encounter.providerNote.models.NoteVitalsModel;
import fragments.encounter.providerNote.models.ParseDataListModel;
import fragments.encounter.providerNote.models.PatientDataModel;
import fragments.encounter.providerNote.models.PreviewSegmentModel;
import fragments.encounter.providerNote.models.ProviderNoteAddendumModel;
import fragments.encounter.providerNote.models.ProviderNoteSection;
import fragments.encounter.providerNote.models.ProviderNoteSignModel;

import java.util.ArrayList;
import java.util.HashMap;

import models.GeneralModel;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import services.BaseService;
import services.CallBack;

import util.utilities.AppData;
import util.utilities.AppHint;
import util.utilities.Constants;
import util.utilities.DateTimeUtil;
import util.utilities.GsonUtil;
import util.utilities.Logger;
import util.utilities.TextUtils;
import util.utilities.Urls;
import util.utilities.Util;
import util.utilities.listAdapterUtil.ListUtil;

public class EncounterServices extends BaseService {

    /**
     * The Activity is only passed on to BaseService, which issues the requests.
     */
    public EncounterServices(Activity context) {
        super(context);
    }

    /**
     * These strings are JSON keys and section or component slugs used when building request
     * bodies; the public ones are also visible to other classes, and VITAL_SIGNS and LABS double
     * as lookup slugs in pullPatientData.
     */
    public static final String PT_EDD = "edd";
    public static final String VITAL_SIGNS = "vital_signs";

    public static final String DEVICES = "devices";

    public static final String IMMUNIZATION = "immunization";
    public static final String EDUCATIONS = "educations";
    public static final String MEDICATIONS = "medications";
    public static final String NOTES = "notes";
    public static final String ALLERGIES = "allergies";
    public static final String RADIOLOGY = "radiology";
    public static final String PRENATAL_EXAM = "ob_visits";
    public static final String WELLWOMEN = "wellwomen";
    /**
     * SIGN and SIGN_ANYWAY are sent as "1"/"0" strings in the sign request of
     * performSaveProviderNote.
     */
    private static final String SIGN = "sign";
    private static final String SIGN_ANYWAY = "sign_anyway";

    public static final String TITLE = "title";
    public static final String SLUG = "slug";
    public static final String AUD_FILE = "audio_file";
    public static final String NOTE_TEXT = "note_text";
    public static final String NOTE_JSON = "note_json";
    public static final String NOTE_FORM_ID = "note_form_id";
    public static final String REFERRAL = "referrals";
    public static final String LETTERS = "letters";
    public static final String XLU = "xlu";
    private static final String SAVE_MEDS = "save_meds";
    public static final String ASSESSMENTS = "clinical_assessments"; // for clinical data : assessments
    public static final String LABS = "labs";
    public static final String HISTORIES = "histories";
    public static final String GOALS = "goals";
    public static final String SECTION_TITLE = "title";
    public static final String HEALTH_CONCERNS = "health_concerns";

    public static final String NOTE_LABEL = "note_label";
    public static final String LAB_REFUSALS = "labs_refusals";
    public static final String RADIOLOGY_REFUSALS = "radiology_refusals";
    public static final String PROCEDURE_REFUSALS = "procedures_refusals";

    /**
     * Key of the nested object that setClinicalData attaches to note payloads.
     */
    private static final String CLINICAL_DATA = "clinical_data";
    public static final String SUGGESTIONS_COUNTS = "suggestions_counts";
    public static final String APPOINTMENTS = "appointments";

    private static final String ALLERGY = "allergy";
    private static final String DELETE_REASON = "delete_reason";
    private static final String ADDENDUM = "addendum";
    /**
     * Used as regex patterns in replaceAll; neither tag contains a regex metacharacter, so each
     * matches literally.
     */
    private static final String BOLD_S = "<b>";
    private static final String BOLD_E = "</b>";
    public static final String PROCEDURES = "procedures";
    public static final String PT_SCREENING = "pt_screening";
    public static final String PEDIATRIC_DEVELOPMENT = "pediatric_development";

    private static final String VITAL_FORM = "vital_form";
    public static final String SYSTEMS = "systems";
    public static final String PROBLEM_FACTS = "problem_facts";

    /**
     * @param url          to be provided by client
     * @param callBack     return callback
     * @param isProgressed to handle progress
     */
    public void getCaseEncounters(String url, CallBack callBack, boolean isProgressed) {
        get(url, callBack, EncountersListModel.getInstance(), isProgressed);
    }

    /**
     * Parses into the same EncountersListModel instance as getCaseEncounters.
     */
    public void getPastEncounters(String pastEncUrl, CallBack callBack, boolean isProgressed) {
        get(pastEncUrl, callBack, EncountersListModel.getInstance(), isProgressed);
    }

    /**
     * The template takes the section slug before the token, unlike most templates here, so the
     * argument order follows its placeholders.
     */
    public void getProviderSectionById(String secSlug, CallBack callBack, boolean isProgressed) {
        String url = String.format(Urls.getProviderSectionUrl(), secSlug, AppData
                .getUserToken());
        get(url, callBack, ImportNoteSectionModel.getInstance(), isProgressed);
    }

    /**
     * Static, so it is shared by every EncounterServices instance. It holds the last settings URL
     * requested and is what getEncountersSettings checks to decide whether the cached settings can
     * be reused.
     */
    private static String sEncSettingsUrl = "";

    /**
     * @param encounterId  encounter id
     * @param pid          patient portal id
     * @param callBack     api response callback
     * @param isProgressed for showing progress
     */
    public void getEncountersSettings(String encounterId, String pid, String case_id, CallBack
            callBack, boolean isProgressed) {

        // Cache shortcut: if the settings model already holds valid data and the last requested
        // URL contains this pid, the callback runs at once with the cached model and no request is
        // made. contains is a substring test on the whole stored URL, and encounterId and case_id
        // are not compared, so any later call for the same pid is answered from the cache.
        if (EncounterSettingsModel.getInstance().isValidData() && sEncSettingsUrl.contains(pid)) {
            callBack.invoke(EncounterSettingsModel.getInstance());
            return;
        }

        // The template receives token, pid and encounterId in that order; case_id is appended as
        // an extra query parameter only when it has text.
        String url = String.format(Urls.getEncounterSettingsUrl(), AppData.getUserToken(), pid,
                encounterId);

        if (TextUtils.isTextValid(case_id)) {
            url += "&case_id=" + case_id;
        }

        // The URL is recorded before the request completes. The cache check still requires
        // isValidData, so a stored URL alone does not skip a request.
        sEncSettingsUrl = url;

        get(url, callBack, EncounterSettingsModel.getInstance(), isProgressed);
    }


    /**
     * Progress is always shown for this save, and the response is parsed into
     * AddEncounterResponseModel.
     */
    public void performToSaveEncounter(HashMap<String, String> params, CallBack callBack) {

        String url = String.format(Urls.getSaveEncounterUrl(), AppData
                .getUserToken());

        post(url, params, callBack, AddEncounterResponseModel.getInstance
                        (),
                true);
    }

    /**
     * The patient id comes from AppData's current patient rather than from a parameter.
     */
    public void getProviderSections(String encounterId, CallBack callBack, boolean isProgressed) {
        String url = String.format(Urls.getProviderTempSecUrl(), AppData
                .getUserToken(), AppData.getInstance().getPatPid(), encounterId);
        get(url, callBack, NoteSectionListModel.getInstance(), isProgressed);
    }

    /**
     * Builds the "process note" payload from the given sections and posts it. The response is
     * parsed into ParseDataListModel, the same singleton whose clinical data and suggestion counts
     * are read below, so each call sends what the previous response left there. Any exception
     * while building the JSON is logged and the request is not sent.
     */
    public void performProcessNote(ArrayList<ProviderNoteSection> pNoteSectionsList, String
            encounterId, CallBack callBack, boolean isProgressed, String fromEncounter) {

        String url = String.format(Urls.getProcessNoteUrl(), AppData.getInstance
                ().getPatPid(), AppData.getUserToken());

        try {
            JSONArray jsonSections = new JSONArray();

            String noteText;

            // Each section becomes one object carrying slug, title, note_text, note_json,
            // note_form_id and note_label, plus optional xlu, note_label_data and systems.
            for (ProviderNoteSection section : pNoteSectionsList) {

                JSONObject jsonSection = new JSONObject();

                jsonSection.put(SLUG, section.slug);
                jsonSection.put(TITLE, section.title);
                jsonSection.put(NOTE_TEXT, section.text);

                JSONArray jsonNoteArr = new JSONArray();
                // A null or empty noteJson still yields an empty note_json array, so the key is
                // always present.
                if (ListUtil.isValidList(section.noteJson))
                    for (DynamicHistoryFormItemModel item :
                            section.noteJson) {
                        jsonNoteArr.put(GsonUtil.getJSONObj(item));
                    }
                jsonSection.put(NOTE_JSON, jsonNoteArr);
                jsonSection.put(NOTE_FORM_ID, section.noteFormId);
                // xlu is added only when it has text, so the key is absent otherwise.
                if (TextUtils.isTextValid(section.xlu)) {
                    jsonSection.put(XLU, section.xlu);
                }

                // note_label_data is sent only when the call comes from an encounter and the
                // section's slug matches "assessment" or "assessment_and_plan" ignoring case, and
                // the section has a label. For example, with fromEncounter set, slug "Assessment"
                // and label "Hypertension\nDiabetes", two selected title entries are added.
                if (TextUtils.isTextValid(fromEncounter) &&
                        (TextUtils.areTwoStrEqIgnore(section.slug, "assessment")
                                || TextUtils.areTwoStrEqIgnore(section
                                .slug, "assessment_and_plan")) && TextUtils
                        .isTextValid(section.noteLabel)) {

                    jsonSection.put("note_label_data", getSectionNoteData(section));
                }

                // Review-of-systems and physical-exam sections carry the loaded system templates
                // under SYSTEMS, but only once loadEncSystems has filled EncSystemsDataModel with
                // valid ROS or PE data. The boolean passed to getTemplateJSONArray is false for
                // ROS and true for PE.
                if (TextUtils.areTwoStringEqual(section.slug, "review_of_systems") &&
                        EncSystemsDataModel.getInstance().isValidROS()) {
                    jsonSection.put(SYSTEMS, EncounterUtil
                            .getTemplateJSONArray(EncSystemsDataModel.getInstance()
                                    .getRosTemplateList(), false));
                }

                if (TextUtils.areTwoStringEqual(section.slug, "physical_examination") &&
                        EncSystemsDataModel.getInstance().isValidPE()) {

                    jsonSection.put(SYSTEMS, EncounterUtil
                            .getTemplateJSONArray(EncSystemsDataModel.getInstance()
                                    .getPeTemplateList(), true));
                }

                // The label is sent with <b>, </b> and <br> removed; for example
                // "<b>Hypertension</b><br>" becomes "Hypertension". Other tags are left in. An
                // empty label is sent as "".
                if (TextUtils.isTextValid(section.noteLabel)) {

                    noteText = section.noteLabel;

                    noteText = noteText.replaceAll(BOLD_S, "").replaceAll(BOLD_E,
                            "").replaceAll("<br>", "");

                    jsonSection.put(NOTE_LABEL, noteText);
                } else
                    jsonSection.put(NOTE_LABEL, "");

                jsonSections.put(jsonSection);
            }


            JSONObject jsonObject = new JSONObject();
            // pid comes from AppData's current patient. The encounter id is sent under both
            // "encounter" and "encounter_id".
            jsonObject.put("pid", AppData.getInstance().getPatPid());
            jsonObject.put("encounter", encounterId);
            jsonObject.put("encounter_id", encounterId);
            if (TextUtils.isTextValid(fromEncounter))
                jsonObject.put("from_encounter", fromEncounter);

            jsonObject.put(NOTES, jsonSections);


            // Must run after the notes are added; it appends clinical_data to the same object.
            setClinicalData(jsonObject);

            // Echoes back the suggestion counts from the last parsed response when they are valid.
            if (ParseDataListModel.getInstance().isValidSuggestCount()) {
                jsonObject.put(SUGGESTIONS_COUNTS, GsonUtil.getJSONObj
                        (ParseDataListModel.getInstance().response.data.suggestionsCounts));
            }

            postWithJson(url, jsonObject, callBack, ParseDataListModel.getInstance(),
                    isProgressed);

        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * Turns a multi-line note label into an array of {title, selected: true} objects, one per
     * piece split on Constants.NEW_LINE. String.split drops trailing empty pieces, so a label made
     * only of separators gives an empty array. Errors are logged and whatever was built so far is
     * returned.
     */
    private JSONArray getSectionNoteData(ProviderNoteSection section) {

        JSONArray noteLabelDataArr = new JSONArray();

        try {
            String[] titleArray = section.noteLabel.split(Constants.NEW_LINE);

            if (titleArray.length > 0) {

                for (String title : titleArray) {
                    JSONObject noteLData = new JSONObject();
                    noteLData.put(TITLE, title);
                    noteLData.put("selected", true);
                    noteLabelDataArr.put(noteLData);
                }
            }

        } catch (Exception e) {
            Logger.logException(e);
        }

        return noteLabelDataArr;
    }

    /**
     * Copies the clinical data from the last ParseDataListModel response into a clinical_data
     * object on the given payload. Each field is added only when it holds values, with two
     * exceptions: allergies is always written, as "" when empty, and when there is no valid
     * clinical data an empty clinical_data object is attached. Exceptions are logged, and the
     * payload then lacks clinical_data.
     */
    private void setClinicalData(JSONObject jsonObject) {

        try {
            JSONObject clinicalDataObj = new JSONObject();

            if (ParseDataListModel.getInstance().isValidClinicalData()) {

                // Before the active problems are serialized as health_conditions, their isActive
                // flags are recalculated from isDeleted. This changes the shared objects in the
                // singleton, not copies.
                if (ListUtil.isValidList(ParseDataListModel.getInstance().response.data.clinicalData
                        .activeProblems)) {
                    updateProblemsForActive(ParseDataListModel.getInstance().response.data.clinicalData
                            .activeProblems);
                    clinicalDataObj.put("health_conditions", Util
                            .getJsonArrayForList(ParseDataListModel.getInstance().response.data
                                    .clinicalData.activeProblems));
                }
                if (TextUtils.isValidValues(ParseDataListModel.getInstance().response.data.clinicalData
                        .assessments)) {
                    clinicalDataObj.put(ASSESSMENTS, ParseDataListModel.getInstance().response.data
                            .clinicalData.assessments);
                }

                // Labs, the refusal lists, procedures, EDD, documents and appointments use the
                // model's own isValid checks; the other fields use TextUtils.isValidValues.
                if (ParseDataListModel.getInstance().isValidLabs())
                    clinicalDataObj.put(LABS, ParseDataListModel.getInstance().response.data
                            .clinicalData.labs);

                if (ParseDataListModel.getInstance().isValidLabRefusals())
                    clinicalDataObj.put(LAB_REFUSALS, ParseDataListModel
                            .getInstance().response.data
                            .clinicalData.labsRefusals);

                if (ParseDataListModel.getInstance().isValidRadiologyRefusals())
                    clinicalDataObj.put(RADIOLOGY_REFUSALS, ParseDataListModel.getInstance()
                            .response.data
                            .clinicalData.radiologyRefusals);

                if (ParseDataListModel.getInstance().isValidProcedureRefusals())
                    clinicalDataObj.put(PROCEDURE_REFUSALS, ParseDataListModel.getInstance()
                            .response.data
                            .clinicalData.proceduresRefusals);

                if (TextUtils.isValidValues(ParseDataListModel.getInstance().response.data.clinicalData
                        .medications)) {
                    clinicalDataObj.put(MEDICATIONS, ParseDataListModel.getInstance().response.data
                            .clinicalData.medications);
                }
                if (TextUtils.isValidValues(ParseDataListModel.getInstance().response.data.clinicalData
                        .allergies)) {
                    clinicalDataObj.put(ALLERGIES, ParseDataListModel.getInstance().response.data
                            .clinicalData.allergies);
                } else
                    clinicalDataObj.put(ALLERGIES, "");

                if (TextUtils.isValidValues(ParseDataListModel.getInstance().response.data.clinicalData
                        .radiology)) {
                    clinicalDataObj.put(RADIOLOGY, ParseDataListModel.getInstance().response.data
                            .clinicalData.radiology);
                }
                if (TextUtils.isValidValues(ParseDataListModel.getInstance().response.data.clinicalData
                        .vitals)) {
                    clinicalDataObj.put(VITAL_SIGNS, ParseDataListModel.getInstance().response.data
                            .clinicalData.vitals);
                }
                if (TextUtils.isValidValues(ParseDataListModel.getInstance().response.data.clinicalData
                        .histories)) {
                    clinicalDataObj.put(HISTORIES, ParseDataListModel.getInstance()
                            .response.data
                            .clinicalData.histories);
                }
                if (TextUtils.isValidValues(ParseDataListModel.getInstance().response.data.clinicalData
                        .goals)) {
                    clinicalDataObj.put(GOALS, ParseDataListModel.getInstance().response.data
                            .clinicalData.goals);
                }
                if (TextUtils.isValidValues(ParseDataListModel.getInstance().response.data.clinicalData
                        .referrals)) {
                    clinicalDataObj.put(REFERRAL, ParseDataListModel.getInstance()
                            .response.data
                            .clinicalData.referrals);
                }
                if (TextUtils.isValidValues(ParseDataListModel.getInstance().response.data.clinicalData
                        .concernIds)) {
                    clinicalDataObj.put(HEALTH_CONCERNS, ParseDataListModel.getInstance().response.data
                            .clinicalData.concernIds);
                }
                if (TextUtils.isValidValues(ParseDataListModel.getInstance().response.data.clinicalData
                        .educations)) {
                    clinicalDataObj.put(EDUCATIONS, ParseDataListModel.getInstance().response.data
                            .clinicalData.educations);
                }
                if (TextUtils.isValidValues(ParseDataListModel.getInstance().response.data.clinicalData
                        .immunization)) {
                    clinicalDataObj.put(IMMUNIZATION, ParseDataListModel.getInstance().response.data
                            .clinicalData.immunization);
                }
                if (TextUtils.isValidValues(ParseDataListModel.getInstance().response.data.clinicalData
                        .devices)) {
                    clinicalDataObj.put(DEVICES, ParseDataListModel
                            .getInstance().response.data.clinicalData.devices);
                }
                if (TextUtils.isValidValues(ParseDataListModel.getInstance().response.data.clinicalData
                        .prenatalExam)) {
                    clinicalDataObj.put(PRENATAL_EXAM, ParseDataListModel.getInstance().response.data
                            .clinicalData.prenatalExam);
                }
                if (TextUtils.isValidValues(ParseDataListModel.getInstance().response.data.clinicalData
                        .pediatricDevelopment)) {
                    clinicalDataObj.put(PEDIATRIC_DEVELOPMENT, ParseDataListModel.getInstance()
                            .response.data
                            .clinicalData.pediatricDevelopment);
                }

                if (TextUtils.isValidValues(ParseDataListModel.getInstance().response.data.clinicalData
                        .womenWellness)) {
                    clinicalDataObj.put(WELLWOMEN, ParseDataListModel.getInstance().response.data
                            .clinicalData.womenWellness);
                }
                if (TextUtils.isValidValues(ParseDataListModel.getInstance().response.data.clinicalData
                        .ptScreening)) {
                    clinicalDataObj.put(EncounterServices.PT_SCREENING, ParseDataListModel
                            .getInstance()
                            .response.data.clinicalData.ptScreening);
                }

                if (ParseDataListModel.getInstance().isValidProcedureOrders())
                    clinicalDataObj.put(PROCEDURES, ParseDataListModel.getInstance().response.data
                            .clinicalData.procedures);

                if (ParseDataListModel.getInstance().isValidEDD()) {
                    clinicalDataObj.put(PT_EDD, ParseDataListModel.getInstance().response.data
                            .clinicalData.ptEdd);
                }

                if (ParseDataListModel.getInstance().isValidDocuments()) {
                    // Documents and appointments are keyed by AppHint's slugs rather than by this
                    // class's constants.
                    clinicalDataObj.put(AppHint.PN_DOCUMENT_SLUG, ParseDataListModel
                            .getInstance().response.data
                            .clinicalData.documents);
                }

                if (ParseDataListModel.getInstance().isValidAppointments()) {
                    clinicalDataObj.put(AppHint.PN_APPOINTMENT_SLUG, ParseDataListModel
                            .getInstance().response.data
                            .clinicalData.appointments);
                }


                if (clinicalDataObj.length() > 0)
                    jsonObject.put(CLINICAL_DATA, clinicalDataObj);

            } else {
                jsonObject.put(CLINICAL_DATA, clinicalDataObj);
            }

        } catch (Exception e) {
            Logger.logException(e);
        }
    }


    /**
     * Either signs the note or saves the whole note, depending on allNote. In both cases the
     * encounter id sent is the one in the last ParseDataListModel response when that is valid and
     * non-empty, and encounterId is used otherwise. Exceptions while building the JSON are logged
     * and no request is sent.
     */
    public void performSaveProviderNote(String encounterId, String pid, boolean allNote, String
            updatedComponent, boolean isProgressed, boolean savedMed, boolean isSignAnyWay,
                                        CallBack callBack) {

        String url;
        try {
            String noteText;
            // Sign path: it posts only pid, encounter, sign "1" and sign_anyway "1" or "0", and
            // parses the reply into ProviderNoteSignModel.
            if (!allNote) {
                url = String.format(Urls.getSignProNoteUrl(), AppData.getUserToken());
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("pid", pid);
                jsonObject.put("encounter", ParseDataListModel.getInstance().isValidData() &&
                        TextUtils.isValidValues(ParseDataListModel.getInstance().response.data.encounter) ?
                        ParseDataListModel.getInstance().response.data.encounter : encounterId);
                jsonObject.put(SIGN, "1");
                jsonObject.put(SIGN_ANYWAY, isSignAnyWay ? "1" : "0");
                postWithJson(url, jsonObject, callBack, ProviderNoteSignModel.getInstance(),
                        isProgressed);

            } else {

                // Full-save path: the sections come from NoteSectionListModel, filled by
                // getProviderSections, not from a parameter. If that model is not valid, no notes
                // key is sent.
                url = String.format(Urls.getSaveProviderNoteUrl(), AppData.getUserToken());


                JSONArray jsonSections = new JSONArray();
                if (NoteSectionListModel.getInstance().isValidData()) {
                    for (ProviderNoteSection section : NoteSectionListModel.getInstance().response.data
                            .notes) {

                        JSONObject jsonSection = new JSONObject();

                        jsonSection.put(SLUG, section.slug);
                        jsonSection.put(TITLE, section.title);
                        jsonSection.put(NOTE_TEXT, section.text);
                        // Unlike performProcessNote, each section here also carries its audio
                        // file, and no note_label_data is built.
                        jsonSection.put(AUD_FILE, section.audioFile);

                        JSONArray jsonNoteArr = new JSONArray();
                        if (ListUtil.isValidList(section.noteJson))
                            for (DynamicHistoryFormItemModel item :
                                    section.noteJson) {
                                jsonNoteArr.put(GsonUtil.getJSONObj(item));
                            }
                        jsonSection.put(NOTE_JSON, jsonNoteArr);
                        jsonSection.put(NOTE_FORM_ID, section.noteFormId);
                        if (TextUtils.isTextValid(section.xlu)) {
                            jsonSection.put(XLU, section.xlu);
                        }
                        if (TextUtils.areTwoStringEqual(section.slug, "review_of_systems") &&
                                EncSystemsDataModel.getInstance().isValidROS()) {
                            jsonSection.put(SYSTEMS, EncounterUtil
                                    .getTemplateJSONArray(EncSystemsDataModel.getInstance()
                                            .getRosTemplateList(), false));
                        }
                        if (TextUtils.areTwoStringEqual(section.slug, "physical_examination") &&
                                EncSystemsDataModel.getInstance().isValidPE()) {
                            jsonSection.put(SYSTEMS, EncounterUtil
                                    .getTemplateJSONArray(EncSystemsDataModel.getInstance()
                                            .getPeTemplateList(), true));
                        }
                        if (TextUtils.isTextValid(section.noteLabel)) {

                            noteText = section.noteLabel;

                            noteText = noteText.replaceAll(BOLD_S, "")
                                    .replaceAll(BOLD_E, "").replaceAll("<br>", "");


                            jsonSection.put(NOTE_LABEL, noteText);
                        } else
                            jsonSection.put(NOTE_LABEL, "");


                        jsonSections.put(jsonSection);
                    }
                }

                JSONObject jsonObject = new JSONObject();
                jsonObject.put("pid", pid);
                jsonObject.put("encounter", ParseDataListModel.getInstance().isValidData() &&
                        TextUtils.isValidValues(ParseDataListModel.getInstance().response.data.encounter) ?
                        ParseDataListModel.getInstance().response.data.encounter : encounterId);
                // Passed through unchanged; it is not interpreted here.
                jsonObject.put("updated_component", updatedComponent);

                if (jsonSections.length() != 0)
                    jsonObject.put(NOTES, jsonSections);

                // Medications, problem facts, allergies and appointments are always present. Each
                // is an empty JSON array when the model holds no valid list; otherwise its
                // isActive flags (and, for medications, more fields) are refreshed before
                // serialization.
                if (ParseDataListModel.getInstance().isValidMedications()) {
                    updateMedForActive();
                    jsonObject.put(MEDICATIONS, Util.getJsonArrayForList
                            (ParseDataListModel
                                    .getInstance().response.data.medications));
                } else {
                    jsonObject.put(MEDICATIONS, new JSONArray());
                }

                if (ParseDataListModel.getInstance().isValidProblemFacts()) {
                    updateProblemsForActive(ParseDataListModel.getInstance().response.data.problemFacts);

                    jsonObject.put(PROBLEM_FACTS, Util
                            .getJsonArrayForList(ParseDataListModel.getInstance().response.data
                                    .problemFacts));
                } else {
                    jsonObject.put(PROBLEM_FACTS, new JSONArray());
                }

                if (ParseDataListModel.getInstance().isValidAllergies()) {
                    updateAllergiesForActive();
                    jsonObject.put(ALLERGIES, Util
                            .getJsonArrayForList(ParseDataListModel.getInstance().response.data
                                    .allergies));
                } else {
                    jsonObject.put(ALLERGIES, new JSONArray());
                }

                if (ParseDataListModel.getInstance().isValidAppointment()) {
                    updateAppointmentsForActive();
                    jsonObject.put(APPOINTMENTS, Util
                            .getJsonArrayForList(ParseDataListModel.getInstance().response.data
                                    .appointments));
                } else {
                    jsonObject.put(APPOINTMENTS, new JSONArray());
                }

                // toJson returns a String, so vital_signs is sent as a JSON-encoded string rather
                // than a nested object.
                if (ParseDataListModel.getInstance().isValidVitals()) {
                    setVitalFormData();
                    jsonObject.put(VITAL_SIGNS, GsonUtil.getGson().toJson(ParseDataListModel
                            .getInstance().response.data.vitals));
                }

                if (ParseDataListModel.getInstance().isValidLabResults())
                    jsonObject.put("lab_results", Util.getJsonArrayForList(ParseDataListModel.getInstance
                            ().response.data.labResults));

                // clinical_data is added after the top-level lists, so both sets of data travel in
                // one payload.
                setClinicalData(jsonObject);

                // save_meds is "0" when savedMed is true and "1" when it is false.
                jsonObject.put(SAVE_MEDS, savedMed ? "0" : "1");

                if (ParseDataListModel.getInstance().isValidEncData())
                    jsonObject.put("encounter_data", GsonUtil.getJSONObj
                            (ParseDataListModel.getInstance().response.data.encounterData));

                postWithJson(url, jsonObject, callBack, ParseDataListModel
                        .getInstance(), isProgressed);
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    public void saveHealthConcerns(String encounterId, boolean
            isProgressed, final CallBack callBack) {
        String url = String.format(Urls.getSaveProviderNoteUrl(), AppData.getUserToken());

        try {
            JSONObject jsonObject = new JSONObject();
            JSONObject healthConcern = new JSONObject();

            healthConcern.put(SLUG, HEALTH_CONCERNS);
            healthConcern.put("encounter", encounterId);
        } catch (Exception e) {
            Logger.logException(e);
        }

    }

    /**
     * Sets isActive to the inverse of isDeleted for each problem. A null or empty list is ignored.
     */
    private void updateProblemsForActive(ArrayList<ProblemData> problemList) {

        if (ListUtil.isValidList(problemList)) {
            for (ProblemData problem : problemList) {
                problem.isActive = !problem.isDeleted;
            }
        }
    }

    /**
     * Marks each medication active and selected unless it is deleted, and stamps it with the
     * current encounter id from EncounterUtil and the current patient id. The three lexi ids are
     * set to "0". The list is not null-checked here; the only caller first checks
     * isValidMedications.
     */
    private void updateMedForActive() {
        ArrayList<ERXMedication> activeMeds = ParseDataListModel.getInstance().response.data.medications;
        for (ERXMedication medication : activeMeds) {
            medication.isActive = !medication.isDeleted;
            medication.selected = TextUtils.getStrForBool(!medication.isDeleted);
            medication.encounter = EncounterUtil.encounterId;
            medication.patId = AppData.getInstance().getPatPid();
            medication.lexiGenProductId = "0";
            medication.lexiDrugSynId = "0";
            medication.lexiSynonymTypeId = "0";
        }
    }

    /**
     * Called only after isValidAllergies; flips isActive from isDeleted in place on the
     * singleton's list.
     */
    private void updateAllergiesForActive() {
        ArrayList<PatientAllergy> allergies = ParseDataListModel.getInstance().response.data.allergies;
        for (PatientAllergy allergy : allergies) {
            allergy.isActive = !allergy.isDeleted;
        }
    }

    /**
     * Called only after isValidAppointment; same in-place isActive refresh for appointments.
     */
    private void updateAppointmentsForActive() {
        ArrayList<Appointment> appointments = ParseDataListModel.getInstance().response.data
                .appointments;
        for (Appointment appointment : appointments) {
            appointment.isActive = !appointment.isDeleted;
        }
    }

    private void setVitalFormData() {
        NoteVitalsModel vitalsModel = ParseDataListModel.getInstance().response.data.vitals;
    }

    /**
     * Loads the note into ParseDataListModel, the state that the process, save and update methods
     * later read.
     */
    public void getProviderNoteById(String encounterId, CallBack callBack, boolean isProgressed) {
        String url = String.format(Urls.getProviderNoteUrl(), AppData.getUserToken(),
                encounterId);

        get(url, callBack, ParseDataListModel.getInstance(), isProgressed);
    }

    /**
     * @param encounterId  This id will be used for get provider note preview
     * @param callBack     return callback
     * @param isProgressed to handle progressed dialog visibility
     */
    public void getProviderPreview(String encounterId, CallBack callBack, boolean isProgressed) {
        // Uses the same ParseDataListModel singleton as getProviderNoteById, so a preview response
        // replaces the loaded note data.
        String url = String.format(Urls.getProviderNotePreviewUrl(), AppData.getUserToken(),
                encounterId);

        get(url, callBack, ParseDataListModel.getInstance(), isProgressed);
    }

    public void getNoteSegmentPreview(String encounterId, String slug, CallBack callBack, boolean
            isProgressed) {
        // The slug is appended verbatim after the formatted preview URL with no separator added,
        // so the template's ending determines the final query.
        String url = String.format(Urls.getProviderNotePreviewUrl(), AppData.getUserToken(),
                encounterId) + slug;
        get(url, callBack, PreviewSegmentModel.getInstance(), isProgressed);
    }

    /**
     * Posts an addendum along with the date of service, template, type and location held in
     * AppendEncDataModel. Those three objects must be non-null; otherwise the resulting exception
     * is logged and nothing is sent. Because of the "" + concatenation, a null slug or id is sent
     * as the text "null".
     */
    public void performSaveAddendum(String message, ArrayList<FileAttachmentModel> attachments,
                                    String encounterId, CallBack callBack, boolean isProgressed) {
        String url = String.format(Urls.getAddAddendumUrl(), AppData.getUserToken());

        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("encounter", encounterId);
            jsonObject.put(ADDENDUM, message);
            jsonObject.put("update_appointment_date", AppendEncDataModel.getInstance()
                    .updateData);
            jsonObject.put("date", "" + DateTimeUtil.getServerDateTimeAMPM(
                    AppendEncDataModel.getInstance().dateOfService));
            jsonObject.put("template", "" + AppendEncDataModel.getInstance().encTemplate.slug);
            jsonObject.put("encounter_type", "" + AppendEncDataModel.getInstance().encType.slug);
            jsonObject.put("location_id", "" + AppendEncDataModel.getInstance().encLocation.id);

            // Each attachment contributes one id. One with no id but a fileId sends its fileId,
            // one with an id sends its uuid, and one with neither is skipped. The ids are joined
            // by ListUtil into a single "file" value, which is omitted for an empty list.
            if (!attachments.isEmpty()) {
                ArrayList<String> filesIds = new ArrayList<>();
                for (FileAttachmentModel model : attachments) {

                    if (model.id == null && model.fileId != null)
                        filesIds.add(model.fileId);
                    else if (model.id != null) {
                        filesIds.add(model.uuid);
                    }
                }

                jsonObject.put("file", ListUtil.getStrFromArray(filesIds));
            }

            postWithJson(url, jsonObject, callBack, ProviderNoteAddendumModel.getInstance(),
                    isProgressed);

        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    public void performAddReason(String reasonTitle, final CallBack callBack, boolean
            isProgressed) {
        String url = String.format(Urls.getAddReasonUrl(), AppData.getUserToken());

        try {
            JSONObject jsonObject = new JSONObject();

            jsonObject.put(TITLE, reasonTitle);

            postWithJson(url, jsonObject, callBack, AddReasonDataModel
                    .getInstance(), isProgressed);
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * @param encounterId  This id will be used for get provider note preview
     * @param callBack     return callback
     * @param isProgressed to handle progressed dialog visibility
     */
    public void sharePreviewEncounter(String encounterId, CallBack callBack, boolean isProgressed) {
        String url = String.format(Urls.getEncounterPreviewUrl(), AppData.getUserToken(),
                encounterId);

        get(url, callBack, SharePreviewModel.getInstance(), isProgressed);
    }

    /**
     * Removal is a status update to "deleted" carrying the user's reason. The response goes into
     * GeneralModel.
     */
    public void performRemoveEncounter(String encounterId, String reason, CallBack callBack,
                                       boolean isProgressed) {
        String url = String.format(Urls.getRemoveEncounterUrl(), AppData.getUserToken());

        try {

            JSONObject jsonObject = new JSONObject();
            jsonObject.put("encounter", encounterId);
            jsonObject.put("status", "deleted");
            jsonObject.put(DELETE_REASON, reason);

            postWithJson(url, jsonObject, callBack, GeneralModel
                    .getInstance(), isProgressed);
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * The lock is taken with a GET whose URL carries the encounter and lock ids; unlocking is a
     * POST with only encounter_id.
     */
    public void performEncLock(String encounterId, String lockId, CallBack callBack, boolean
            isProgressed) {

        String url = String.format(Urls.getLockEncounterUrl(), AppData.getUserToken(),
                encounterId, lockId);
        get(url, callBack, EncLockModel.getInstance(), isProgressed);
    }

    public void performEncUnLock(String encounterId, CallBack callBack, boolean isProgressed) {

        String url = String.format(Urls.getUnLockEncounterUrl(), AppData.getUserToken());

        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("encounter_id", encounterId);

            postWithJson(url, jsonObject, callBack, GeneralModel.getInstance(), isProgressed);

        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * @param encounterId  encounterId
     * @param pid          patient portal id
     * @param type         clinical data type
     * @param callBack     api response callback
     * @param isProgressed showing progress on api hitting
     */
    public void getEncClinicalData(String encounterId, String pid, String type, CallBack
            callBack, boolean isProgressed) {

        // The template is filled with token, pid, encounter id and data type in that order.
        String url = String.format(Urls.getEncounterClinicalUrl(), AppData.getUserToken(), pid,
                encounterId, type);

        get(url, callBack, EncClinicalModel.getInstance(), isProgressed);
    }

    /**
     * @param providerId   provider_id
     */
    public void getEncTemplatesByProvider(String providerId, CallBack callBack, boolean
            isProgressed) {

        String url = String.format(Urls.getEncTemplateTypeUrl(), AppData.getUserToken(),
                providerId);
        get(url, callBack, EncProviderTemplatesModel.getInstance(), isProgressed);
    }

    public void getENMCodes(String portal, String pid, String encounter, CallBack callBack,
                            boolean isProgressed) {
        // Saving and loading share EnmCodesModel, so the save response is parsed into the same
        // instance.
        String url = String.format(Urls.getEncounterENMCodesUrl(), AppData.getUserToken(),
                portal, pid, encounter);
        get(url, callBack, EnmCodesModel.getInstance(), isProgressed);
    }

    public void saveENMCodes(String portal, JSONObject data, CallBack callBack, boolean
            isProgressed) {
        String url = String.format(Urls.saveEncounterENMCodesUrl(), AppData.getUserToken(),
                portal);
        postWithJson(url, data, callBack, EnmCodesModel.getInstance(), isProgressed);
    }

    /**
     * @param encounterId  Encounter id on which user want to follow up
     * @param callBack     Return callback
     * @param isProgressed To handle progress visibility
     */
    public void followUpEncounter(String encounterId, CallBack callBack, boolean isProgressed) {
        // A JSONException from put is only printed; the request is still sent, without the id.
        String url = String.format(Urls.getFollowUpEncUrl(), AppData.getUserToken());

        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("id", encounterId);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        postWithJson(url, jsonObject, callBack, FollowUpEncModel.getInstance(), isProgressed);
    }

    public void updateExtractedLab(String encounterId, CallBack callBack, boolean isProgressed) {
        // As in followUpEncounter, the post goes ahead even if adding the encounter id fails.
        String url = String.format(Urls.getUpdateExtractedLabUrl(), AppData.getUserToken());

        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("encounter", encounterId);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        postWithJson(url, jsonObject, callBack, GeneralModel.getInstance(), isProgressed);
    }

    /**
     * Loads ROS/PE system templates into EncSystemsDataModel. They are reused by the note payload
     * builders above.
     */
    public void loadEncSystems(String providerId, String ageInDays, String gender, CallBack
            callBack, boolean isProgressed) {

        String download_url = String.format(Urls.getEncSystemsUrl(), providerId, AppData.getUserToken(),
                ageInDays, gender);

        // systems already loaded for the same request
        if (EncSystemsDataModel.getInstance().isValidData() && TextUtils.areTwoStrEqIgnore
                (download_url, EncounterUtil.sEncSytemUrl)) {
            // When the same URL, compared ignoring case, was already loaded with valid data, the
            // method returns without calling callBack, so callers must not wait on the callback in
            // that case.
            return;
        }

        // The URL is stored in EncounterUtil's static field before the request is made, and it is
        // what the next call compares against.
        EncounterUtil.sEncSytemUrl = download_url;

        get(download_url, callBack, EncSystemsDataModel.getInstance(), isProgressed);
    }

    /**
     * Sends one changed note component both over the socket and by POST, without a progress
     * dialog. Only "health_conditions" and medications add COMPONENT_DATA; any other component
     * sends just encounter and component.
     */
    public void updateComponent(String encounterId, String component, boolean markAll, CallBack
            callBack) {

        String url = String.format(Urls.getEncSaveComponentUrl(), AppData.getUserToken());
        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("encounter", encounterId);
            jsonObject.put(EncounterUtil.COMPONENT, component);


            if (component.equalsIgnoreCase("health_conditions")) {

                // Marking all clears the cached active-problem list in the shared model and sends
                // the text "[]". Later setClinicalData calls will therefore send no
                // health_conditions. Without markAll and with no valid problems, COMPONENT_DATA is
                // left out.
                if (markAll) {

                    if (isValidActiveProblems()) {
                        ParseDataListModel.getInstance().response.data.clinicalData.activeProblems.clear();
                    }
                    jsonObject.put(EncounterUtil.COMPONENT_DATA, "[]");

                } else if (isValidActiveProblems()) {

                    updateProblemsForActive(ParseDataListModel.getInstance().response.data.clinicalData
                            .activeProblems);
                    jsonObject.put(EncounterUtil.COMPONENT_DATA, Util.getJsonArrayForList
                            (ParseDataListModel.getInstance().response.data.clinicalData.activeProblems));
                }
            }

            // With markAll, medications send an empty string; otherwise they send the cached
            // clinical medications, and only if they are valid.
            if (component.equalsIgnoreCase(MEDICATIONS)) {

                if (markAll) {
                    jsonObject.put(EncounterUtil.COMPONENT_DATA, "");
                } else {
                    if (ParseDataListModel.getInstance().isValidClinicalMed()) {
                        jsonObject.put(EncounterUtil.COMPONENT_DATA,
                                ParseDataListModel.getInstance().response.data.clinicalData.medications);
                    }
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }


        // The socket update is issued before the HTTP post, with the same JSON object.
        SocketUtil.getInstance().performUpdateComp(encounterId, jsonObject, component);
        postWithJson(url, jsonObject, callBack, GeneralModel.getInstance(), false);
    }

    private boolean isValidActiveProblems() {
        return ParseDataListModel.getInstance().isValidActiveProblems();
    }

    /**
     * Asks the server to pull the selected patient-data components into the encounter. The
     * component list and times come from PatientDataModel's current selections.
     */
    public void pullPatientData(String pid, String encounterId, CallBack callBack, boolean
            isProgressed) {

        String pullPatUrl = String.format(Urls.getPullPateientDataUrl(), getUserToken());

        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("pid", pid);
            jsonObject.put("encounter", encounterId);
            // The slugs of the selected components are joined into one comma-separated value.
            jsonObject.put("components", Util.getCommaSeparatedArray
                    (PatientDataModel
                            .getInstance().getSelectedDataSlugArray()));

            PatientDataModel.PatientData patientData = PatientDataModel.getInstance()
                    .getPatientDataBySlug(VITAL_SIGNS);

            // vitals_time and labs_time are added only when their component is present and
            // selected, which keeps times for unselected data out of the request.
            if (patientData != null && patientData.selected) {
                jsonObject.put("vitals_time",
                        PatientDataModel.getInstance().selectedVitalsTime.value);
            }

            patientData = PatientDataModel.getInstance().getPatientDataBySlug(LABS);

            if (patientData != null && patientData.selected) {
                jsonObject.put("labs_time",
                        PatientDataModel.getInstance().selectedLabTime.value);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }


        // JSON errors are only printed, so a partly built body is still posted.
        postWithJson(pullPatUrl, jsonObject, callBack, GeneralModel.getInstance(),
                isProgressed);


    }
}
