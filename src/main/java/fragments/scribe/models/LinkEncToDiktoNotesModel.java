/*
 * Keeps the state for linking a scribe (Dikto) item to an encounter in a single shared instance.
 * That state covers the scribe item, the chosen provider, patient, location, visit reason, the
 * encounter, its parsed note data, and problems built from plan-and-assessment entries. Most
 * accessors go through getInstance() and return "" or false when a piece is missing, so screens
 * can read them before every selection is made. getTransformedData folds the Dikto plan and
 * assessment text into sections and pairs each Dikto section with the encounter text that has the
 * same slug. The JSON getters serialize the same lists, and onClearData drops the instance so the
 * next getInstance() starts empty.
 */
package fragments.scribe.models;

import fragments.CCM.problems.models.ProblemData;
import fragments.Immunization.Util.ImmunizationUtil;
import fragments.encounter.EncounterUtil;
import fragments.encounter.models.EncounterData;
import fragments.encounter.models.VisitReason;
import fragments.encounter.providerNote.models.ParseDataListModel;
import fragments.encounter.providerNote.models.ProviderNoteSection;
import fragments.scribe.utils.PandARecordingType;

import java.util.ArrayList;

import listener.ClearAllModelsListener;

import models.Patient;

import org.json.JSONArray;

import util.utilities.DateTimeUtil;
import util.utilities.LocationSearchUtil.LocationModel;
import util.utilities.Logger;
import util.utilities.TextUtils;
import util.utilities.Util;
import util.utilities.listAdapterUtil.ListUtil;
import util.utilities.providerSearchUtil.ProviderSearchModel;

/**
 * <p>
 * Model class for linking the encounter to Dikto Notes.
 */
public class LinkEncToDiktoNotesModel implements ClearAllModelsListener {

    /**
     * Created lazily by getInstance and set back to null by onClearData.
     */
    private static LinkEncToDiktoNotesModel instance;

    public ScribeDataItemModel scribeData;
    public ProviderSearchModel selectedProvider;
    public Patient patient;
    public LocationModel selectedLocation;
    public VisitReason selectedVisitReason;
    public EncounterData encounterData;
    public ParseDataListModel.Data encNoteData;
    /**
     * Replaced with a new list at the start of each getTransformedData call, so it only holds
     * problems from the latest call.
     */
    public ArrayList<ProblemData> diktoProblems = new ArrayList<>();

    private LinkEncToDiktoNotesModel() {
    }

    public static LinkEncToDiktoNotesModel getInstance() {
        if (instance == null) {
            instance = new LinkEncToDiktoNotesModel();
        }
        return instance;
    }

    @Override
    public boolean onClearData() {
        // Callers that still hold a reference to the old instance keep seeing its data; only later
        // getInstance() calls get a fresh object.
        if (instance != null)
            instance = null;
        return true;
    }

    /**
     * These id getters return "" rather than null when the selection is missing, so they can go
     * straight into request parameters.
     */
    public String getLocationId() {
        return getInstance().isValidLocation() ? getInstance().selectedLocation.getId() : "";
    }

    public String getPatientId() {
        return getInstance().isValidPatient() ? getInstance().patient.pid : "";
    }

    public String getProviderId() {
        return getInstance().isValidProvider() ? getInstance().selectedProvider.getProviderId() : "";
    }

    public String getVisitReasonSlug() {
        return getInstance().isValidVisitReason() ? getInstance().selectedVisitReason.slug : "";
    }


    /**
     * A null item leaves all state untouched. Otherwise the provider is reset to the result of
     * ImmunizationUtil.getProvider on every call.
     */
    public void populateModel(ScribeDataItemModel scribeDataItemModel) {

        if (scribeDataItemModel == null)
            return;

        getInstance().scribeData = scribeDataItemModel;
        getInstance().selectedProvider = ImmunizationUtil.getProvider(true, "", "", "");
        // The patient is rebuilt only when the item has a valid patient; otherwise any earlier
        // patient value is kept.
        if (scribeDataItemModel.isValidPatient()) {
            patient = new Patient();
            patient.fullName = scribeDataItemModel.patient.getName(); // getPatientName reads fullName, not setName's field
            patient.dob = scribeDataItemModel.patient.getDob();
            patient.gender = scribeDataItemModel.patient.getGender();
            patient.pid = scribeDataItemModel.patient.getPid();
            patient.locationName = scribeDataItemModel.patient.getLocationName();
            patient.defaultLocation = scribeDataItemModel.patient.getLocationId();
        }
    }

    /**
     * A provider object with an empty id still counts as invalid.
     */
    public boolean isValidProvider() {
        return getInstance().selectedProvider != null &&
                TextUtils.isValidValues(getInstance().selectedProvider.getProviderId());
    }

    public boolean isValidVisitReason() {
        return getInstance().selectedVisitReason != null;
    }

    public boolean isValidPatient() {
        return getInstance().patient != null;
    }

    public boolean isValidLocation() {
        return getInstance().selectedLocation != null;
    }

    public boolean isValidScribeData() {
        return getInstance().scribeData != null;
    }

    public String getTemplateSlug() {
        return getInstance().isValidScribeData() ? getInstance().scribeData.getEncounterTemplate() : "";
    }

    public String getTemplateTitle() {
        return getInstance().isValidScribeData() ? getInstance().scribeData.getEncounterTemplateTitle() : "";
    }

    public String getEncTypeTitle() {
        return getInstance().isValidScribeData() ? getInstance().scribeData.getEncounterTypeTitle() : "";
    }

    public String getEncTypeSlug() {
        return getInstance().isValidScribeData() ? getInstance().scribeData.getEncounterType() : "";
    }

    /**
     * Requires both the parsed note data and a non-empty notes list. getTransformedData,
     * ifAssessmentOrPlanExistInEnc and getSectionsFromEncounterNote all depend on this check.
     */
    public boolean isValidNoteSections() {
        return getInstance().isValidNoteData() && ListUtil.isValidList(getInstance().encNoteData.notes);
    }

    private boolean isValidNoteData() {
        return getInstance().encNoteData != null;
    }

    /**
     * Returns clones of the Dikto sections, each carrying the encounter text that has the same
     * slug. The P&A text is folded in only when the encounter note already has a plan or
     * assessment section. Entries with a problem become ProblemData in diktoProblems; the plan and
     * assessment text of the other entries is gathered instead. Example: entry 1 has problem
     * "HTN", and entry 2 has no problem, plan "Rest" and assessment "Stable". That yields one
     * ProblemData for "HTN", planText "Rest" and assessmentText "Stable". The result is empty
     * whenever the encounter has no note sections.
     */
    public ArrayList<ScribeSectionModel> getTransformedData() {
        ArrayList<ScribeSectionModel> resultList = new ArrayList<>();
        String assessmentText = "", planText = "";
        boolean planSectionFound = false, assessmentSectionFound = false;
        getInstance().diktoProblems = new ArrayList<>();

        if (getInstance().isValidScribeData()) {

            if (getInstance().ifAssessmentOrPlanExistInEnc()) {
                if (ListUtil.isValidList(getInstance().scribeData.assessmentSection)) {
                    for (PandASectionModel pandASectionModel : getInstance().scribeData.assessmentSection) {
                        String plan = pandASectionModel.getFormattedString(PandARecordingType.PLAN);
                        String assessment = pandASectionModel.getFormattedString(PandARecordingType.ASSESSMENT);
                        if (pandASectionModel.isValidProblem()) {
                            getInstance().addDiktoProblem(pandASectionModel.getProblemText(), plan, assessment);
                        } else {
                            // Each further value is added after appendNewLine of the text gathered
                            // so far, and empty values are skipped.
                            planText = TextUtils.isValidValues(plan) ? Util.appendNewLine(planText) + plan : planText;
                            assessmentText = TextUtils.isValidValues(assessment) ? Util.appendNewLine(assessmentText) + assessment : assessmentText;
                        }
                    }
                }

                // If any plan or assessment text exists, assign it to the matching sections
                if (ListUtil.isValidList(getInstance().scribeData.sections)) {
                    // Existing plan and assessment noteText is overwritten, not appended to, but
                    // only when at least one gathered text is non-empty.
                    if (TextUtils.isAnyValidValues(planText, assessmentText)) {
                        for (ScribeSectionModel scribeSectionModel : getInstance().scribeData.sections) {
                            if (EncounterUtil.isSlugAssessment(scribeSectionModel.slug)) {
                                scribeSectionModel.noteText = assessmentText;
                                assessmentSectionFound = true;
                            } else if (EncounterUtil.isSlugPlan(scribeSectionModel.slug)) {
                                scribeSectionModel.noteText = planText;
                                planSectionFound = true;
                            }
                        }

                        // Add a new plan or assessment section to the list if it was not found
                        if (!assessmentSectionFound) {
                            ScribeSectionModel assessment = new ScribeSectionModel("assessment", "Assessment", assessmentText);
                            getInstance().scribeData.sections.add(assessment);
                        }
                        if (!planSectionFound) {
                            ScribeSectionModel plan = new ScribeSectionModel("plan", "Plan", planText);
                            getInstance().scribeData.sections.add(plan);
                        }
                    }
                }
            }

            if (getInstance().isValidNoteSections()) {
                for (ScribeSectionModel scribeSectionModel : getInstance().scribeData.sections) {
                    // The clone keeps encounterText off the section objects stored in the scribe
                    // item.
                    ScribeSectionModel model = scribeSectionModel.clone();
                    for (ProviderNoteSection section : getInstance().encNoteData.notes) {
                        if (TextUtils.areTwoStringEqual(model.getSlug(), section.slug)) {
                            model.encounterText = section.text;
                            // The first encounter section whose slug matches wins; later
                            // duplicates are ignored.
                            break;
                        }
                    }
                    resultList.add(model);
                }
            }
        }
        return resultList;
    }

    private void addDiktoProblem(String problem, String plan, String assessment) {
        if (!ListUtil.isValidList(getInstance().diktoProblems))
            getInstance().diktoProblems = new ArrayList<>();

        ProblemData problemData = ProblemData.getNewObj(problem, plan, assessment);
        // The id is the current time in milliseconds followed by the title. For example, 1000 and
        // "HTN" give "1000HTN", so two problems with the same title in the same millisecond share
        // an id.
        problemData.newId = DateTimeUtil.getCurrentTimeInMilli() + problemData.title;
        getInstance().diktoProblems.add(problemData);
    }

    private boolean ifAssessmentOrPlanExistInEnc() {

        if (!getInstance().isValidNoteSections())
            return false;

        for (ProviderNoteSection section : getInstance().encNoteData.notes) {

            // Matches any of the four slugs, ignoring case, so both singular and plural section
            // names count.
            if (TextUtils.areTwoStringEqualIgnoreCase(section.slug, "assessment", "assessments", "plan", "plans"))
                return true;
        }
        return false;
    }

    public String getRecordId() {
        return isValidScribeData() ? getInstance().scribeData.id : "";
    }

    public String getEncounterTemplate() {
        return isValidScribeData() ? getInstance().scribeData.getEncounterTemplate() : "";
    }

    public String getEncounterType() {
        return isValidScribeData() ? getInstance().scribeData.getEncounterType() : "";
    }

    public String getRecordDate() {
        return isValidScribeData() ? getInstance().scribeData.created : "";
    }

    public String getEncounterId() {
        return encounterData != null ? encounterData.encounter : "";
    }

    /**
     * Returns null when there is no scribe item or no sections. If a section fails to serialize,
     * the loop stops and the array built so far is returned.
     */
    public JSONArray getSectionsFromDiktoNote() {

        if (!getInstance().isValidScribeData() || !ListUtil.isValidList(getInstance().scribeData.sections))
            return null;

        JSONArray jsonArray = new JSONArray();

        try {
            for (ScribeSectionModel model : getInstance().scribeData.sections) {
                jsonArray.put(Util.getJsonForObj(model));
            }
        } catch (Exception e) {
            Logger.logException(e);
        } finally {
            return jsonArray;
        }
    }


    /**
     * Same contract as getSectionsFromDiktoNote, applied to the P&A entries.
     */
    public JSONArray getPlanAssessmentFromDiktoNote() {

        if (!getInstance().isValidScribeData() || !ListUtil.isValidList(getInstance().scribeData.assessmentSection))
            return null;

        JSONArray jsonArray = new JSONArray();
        try {
            for (PandASectionModel model : getInstance().scribeData.assessmentSection) {
                jsonArray.put(Util.getJsonForObj(model));
            }
        } catch (Exception e) {
            Logger.logException(e);
        } finally {
            return jsonArray;
        }
    }

    /**
     * Returns null without note sections; a serialization failure is logged and the array built up
     * to that point is returned.
     */
    public JSONArray getSectionsFromEncounterNote() {

        if (!getInstance().isValidNoteSections())
            return null;

        JSONArray jsonArray = new JSONArray();

        try {
            for (ProviderNoteSection provider : getInstance().encNoteData.notes) {
                jsonArray.put(Util.getJsonForObj(provider));
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
        return jsonArray;
    }


    public String getEncLocationName() {
        return encounterData != null && encounterData.location != null ? encounterData.location.name : "";
    }

    public String getSelectedLocationName() {
        return isValidLocation() ? selectedLocation.name : "";
    }

    public String getEncLocationId() {
        return encounterData != null && TextUtils.isValidValues(encounterData.locationId) ? encounterData.locationId : "";
    }

    public String getPatientFullName() {
        return isValidScribeData() ? getInstance().scribeData.getName() : "";
    }

    /**
     * Both the selected location and the encounter must be present; if either is missing, the
     * answer is false, not "different".
     */
    public boolean isLocationDifferent() {
        return selectedLocation != null && encounterData != null && !TextUtils.areTwoStringEqual(selectedLocation.getId(), encounterData.locationId);
    }

    public String getDiktoCreatedByName() {
        return isValidScribeData() ? getInstance().scribeData.createdByName : "";
    }

    public String getEncDate() {
        // Formats the encounter date for display; with no encounter the result is "".
        return encounterData != null ? DateTimeUtil.getDisplayDateTimeFAMPM(encounterData.date) : "";
    }

    public String getEncVisitReason() {
        return encounterData != null ? encounterData.visitReasonTitle : "";
    }

    public String getEncProvider() {
        return encounterData != null ? encounterData.providerName : "";
    }

    public String getVisitReason() {
        return isValidVisitReason() ? selectedVisitReason.title : "";
    }

    public boolean isValidEncProblemFacts() {
        return encNoteData != null && ListUtil.isValidList(encNoteData.problemFacts);
    }
}
