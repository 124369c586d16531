/*
 * Holds one shared preview of an encounter note, parsed from JSON by Gson into Response, Data and
 * ClinicalData, and lets screens query and edit it. Almost every method reaches the data through
 * getInstance(), so calls on any instance act on the one static object; a few read this instance's
 * own response field instead. Selections in ClinicalData are kept mostly as comma-joined id
 * strings, which the setActive methods rebuild from arrays and the isValid methods check.
 * Response.data must be set, by parsing or by initDataModel, before the setters that skip the
 * isValidData check are called. onClearData drops the shared object so the next getInstance()
 * starts from empty.
 */
package fragments.encounter.providerNote.models;

import activities.BaseActivity;

import com.google.gson.annotations.SerializedName;

import fragments.Allergies.models.PatientAllergy;
import fragments.CCM.problems.models.ProblemData;
import fragments.Calendar.models.Appointment;
import fragments.eRx.ImportMedicationFromDictation.models.ParsedMedicationModel;
import fragments.eRx.models.ERXMedication;
import fragments.encounter.models.EncounterData;
import fragments.encounter.providerNote.prenatalExam.model.NotePrenatalExamListModel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import listener.ClearAllModelsListener;

import util.utilities.Constants;
import util.utilities.TextUtils;
import util.utilities.Util;
import util.utilities.listAdapterUtil.ListUtil;

public class PreviewSegmentModel implements ClearAllModelsListener {

    /**
     * Lazily built by getInstance(), replaced by setList() and reset to null by onClearData().
     */
    private static PreviewSegmentModel _obj;
    public Response response = new Response();

    /**
     * Each new instance registers itself with BaseActivity, so a clear-data broadcast reaches it
     * and resets the shared object.
     */
    public PreviewSegmentModel() {
        BaseActivity.addClearDataListener(this);
    }

    /**
     * Creates the shared object on first use or after onClearData(); later calls return the same
     * object until it is cleared or replaced.
     */
    public static PreviewSegmentModel getInstance() {
        if (_obj == null) {
            _obj = new PreviewSegmentModel();
        }
        return _obj;
    }

    /**
     * Replaces the shared object outright, for example with one built from a parsed response, so
     * every later getInstance() call returns it.
     */
    public void setList(PreviewSegmentModel list) {
        _obj = list;
    }

    /**
     * Blanks the code and message of the shared response before dropping the reference, so a
     * holder of the old object sees empty values; the next getInstance() builds and registers a
     * new object.
     */
    @Override
    public boolean onClearData() {
        _obj.response.code = "";
        _obj.response.message = "";
        _obj = null;
        return true;
    }


    /**
     * This and the isValid checks below read the shared object, not this instance, and are false
     * whenever response.data is null.
     */
    public boolean isValidProblemFacts() {
        return getInstance().isValidData() && ListUtil.isValidList(getInstance().response.data.problemFacts);
    }

    public boolean isValidMedications() {
        return getInstance().isValidData() && ListUtil.isValidList(getInstance().response.data.medications);
    }

    public boolean isValidAppointment() {
        return getInstance().isValidData() && ListUtil.isValidList(getInstance().response.data.appointments);
    }

    public boolean isValidClinicalAssessments() {
        // Unlike the list checks, only a non-null string is needed, so an empty assessments value
        // still counts as valid.
        return getInstance().isValidClinicalData() && (getInstance().response.data.clinicalData.assessments != null);
    }

    public boolean isValidAllergies() {
        return getInstance().isValidData() && ListUtil.isValidList(getInstance().response.data.allergies);
    }

    /**
     * Yields false when no data is loaded; the flag itself is never filled by JSON because the
     * field is transient.
     */
    public boolean isNoKnownDrugAllergiesCheck() {
        return getInstance().isValidData() && getInstance().response.data.noKnownDrugAllergy;
    }

    public boolean isValidVitals() {
        return getInstance().isValidData() && (getInstance().response.data.vitals != null);
    }

    public boolean isValidLabsList() {
        return getInstance().isValidData() && ListUtil.isValidList(getInstance().response.data.labsList);
    }

    public boolean isValidLabResults() {
        return getInstance().isValidData() && ListUtil.isValidList(getInstance().response.data.labResults);
    }

    public boolean isValidTreatmentPlans() {
        return getInstance().isValidData() && ListUtil.isValidList(getInstance().response.data.treatmentPlans);
    }

    public boolean isValidData() {
        return (getInstance().response.data != null);
    }

    public boolean isValidEncData() {
        return isValidData() && getInstance().response.data.encounterData != null;
    }


    /**
     * Returns null when there are no medications or pos is at or past the end; a negative pos is
     * not guarded and reaches List.get.
     */
    public ERXMedication getMedication(int pos) {
        if (getInstance().isValidMedications() && pos < getInstance().response.data.medications.size()) {
            return getInstance().response.data.medications.get(pos);
        }
        return null;
    }

    /**
     * Finds the entry with indexOf, which compares using the list elements' equals method; when
     * nothing matches, the list is left as it was. The entry stays in the list and is only
     * flagged.
     */
    public void markMedicationAsDeleted(ParsedMedicationModel parsedMedication) {

        if (!getInstance().isValidMedications()) {
            return;
        }

        int pos = getInstance().response.data.medications.indexOf(parsedMedication);

        if (pos != -1) {
            getInstance().response.data.medications.get(pos).isDeleted = true;
        }
    }

    /**
     * Like markMedicationAsDeleted: the matching problem is flagged rather than removed, and an
     * unmatched one changes nothing.
     */
    public void markProblemsAsDeleted(ProblemData parsedProblem) {

        if (!getInstance().isValidProblemFacts()) {
            return;
        }

        int pos = getInstance().response.data.problemFacts.indexOf(parsedProblem);

        if (pos != -1) {
            getInstance().response.data.problemFacts.get(pos).isDeleted = true;
        }
    }

    /**
     * Same bounds rule as getMedication: null past the end or with no problems, and no check for a
     * negative pos.
     */
    public ProblemData getProblem(int pos) {
        if (getInstance().isValidProblemFacts() && pos < getInstance().response.data.problemFacts.size()) {
            return getInstance().response.data.problemFacts.get(pos);
        }
        return null;
    }

    public boolean isValidNotes() {
        return getInstance().isValidData() && ListUtil.isValidList(getInstance().response.data.notes);
    }

    /**
     * Null when allergies are missing or pos is at or past the end; a negative pos is not guarded.
     */
    public PatientAllergy getAllergy(int pos) {

        if (getInstance().isValidAllergies() && pos < getInstance().response.data.allergies.size()) {
            return getInstance().response.data.allergies.get(pos);
        }
        return null;
    }

    /**
     * Expects response.data and its allergies list to be set, as nothing here checks them. Each
     * allergy with no valid id gets a newId taken from its hashCode; the result is true if at
     * least one allergy lacks a valid code.
     */
    public boolean updateAllergies() {
        boolean isNewAllergy = false;
        for (PatientAllergy allergy : getInstance().response.data.allergies) {

            if (!TextUtils.isTextValid(allergy.id)) {
                allergy.newId = allergy.hashCode() + "";
            }

            // The loop keeps going after the flag is set so that every allergy still gets its
            // newId.
            if (!isNewAllergy && !TextUtils.isTextValid(allergy.code)) {
                isNewAllergy = true;
            }

        }
        return isNewAllergy;
    }

    /**
     * Same pass as updateAllergies for medications: newId from hashCode where the id is invalid,
     * and true when any medication has dsMatched false. Requires data and medications to be
     * non-null.
     */
    public boolean updateMedications() {
        boolean isNewMed = false;
        for (ERXMedication medication : getInstance().response.data.medications) {

            if (!TextUtils.isTextValid(medication.id)) {
                medication.newId = medication.hashCode() + "";
            }

            if (!isNewMed && !medication.dsMatched) {
                isNewMed = true;
            }

        }
        return isNewMed;
    }


    /**
     * Replaces any loaded data with an empty Data, whose lists and ClinicalData start out empty
     * but not null; call it before setters that assume data exists.
     */
    public void initDataModel() {
        getInstance().response.data = new Data();
    }

    /**
     * Like the other setters that call initClinicalData without checking isValidData, this needs
     * response.data to be non-null already.
     */
    public void setRadiologyIds(String radiology) {
        initClinicalData();
        getInstance().response.data.clinicalData.radiology = radiology;
    }

    public boolean isValidRadiologyData() {
        // Reads this instance's response rather than getInstance()'s; the two match only when
        // called on the shared object.
        return isValidClinicalData() && response.data.clinicalData.radiology != null;
    }

    public boolean isValidProcedureOrders() {
        return isValidClinicalData() && response.data.clinicalData.procedures != null;
    }

    /**
     * Removes only the first active problem whose code matches, ignoring case. The return right
     * after remove is required: carrying on with the for-each loop after changing the list would
     * throw ConcurrentModificationException.
     */
    public void removeProbId(String selectedCodeId) {
        if (isValidActiveProblems()) {
            for (ProblemData pConcern : getInstance().response.data.clinicalData.activeProblems) {
                if (TextUtils.areTwoStrEqIgnore(selectedCodeId, pConcern.code)) {
                    getInstance().response.data.clinicalData.activeProblems.remove(pConcern);
                    return;
                }
            }

        }
    }

    // Returns the list size when no active problem has the given code.
    public int getPosByProbCode(String codeId) {
        // With no valid active problems the loop is skipped and 0 is returned.
        int pos = 0;
        if (isValidActiveProblems()) {
            for (ProblemData pConcern : getInstance().response.data.clinicalData.activeProblems) {
                if (TextUtils.areTwoStrEqIgnore(codeId, pConcern.code)) {
                    return pos;
                }
                pos++;
            }

        }
        return pos;
    }

    /**
     * Returns the lab suggestion count only when it is above zero; a missing count object, a zero
     * or a negative value all give 0.
     */
    public Integer getLabCounts() {

        if (isValidSuggestCount() && getInstance().response.data.suggestionsCounts.labCount != null && getInstance().response.data.suggestionsCounts.labCount.count > 0)
            return getInstance().response.data.suggestionsCounts.labCount.count;

        return 0;
    }

    public boolean isValidSuggestCount() {
        return isValidData() && getInstance().response.data.suggestionsCounts != null;
    }

    /**
     * Expects labResults to be non-null. An empty list gives true, since no result is inactive.
     */
    public boolean areAllLabRChecked() {
        for (NoteLabResult noteLabResult : getInstance().response.data.labResults) {
            if (!noteLabResult.isActive) {
                return false;
            }
        }

        return true;
    }

    /**
     * Keeps isActive and isDeleted opposite on every lab result, so checking all restores them and
     * unchecking all marks them deleted.
     */
    public void updateLabR(boolean isChecked) {
        for (NoteLabResult noteLabResult : getInstance().response.data.labResults) {
            noteLabResult.isActive = isChecked;
            noteLabResult.isDeleted = !isChecked;
        }
    }

    /**
     * Returns "" rather than null when there is no data or the preview text is not valid.
     */
    public String getPreview() {
        return getInstance().isValidData() && TextUtils.isTextValid(getInstance().response.data.preview) ?
                getInstance().response.data.preview : "";
    }

    /**
     * Sets displayDate only on the first result of each run of equal dates, compared ignoring
     * case, so a list can show each date once as a header. Example: dates A, A, B, B, A set
     * displayDate on items 1, 3 and 5. Other items keep whatever displayDate they already had.
     */
    public void updateLabResults() {
        String str = "";
        for (NoteLabResult noteLabResult : getInstance().response.data.labResults) {
            // The first branch seeds the tracked date from the first result; the second catches
            // each later change of date.
            if (!TextUtils.isTextValid(str)) {
                str = noteLabResult.DATE;
                noteLabResult.displayDate = noteLabResult.DATE;
            }

            if (!TextUtils.areTwoStrEqIgnore(str, noteLabResult.DATE)) {
                str = noteLabResult.DATE;
                noteLabResult.displayDate = noteLabResult.DATE;
            }
        }
    }

    /**
     * Returns the shared list itself, or null when no appointments were parsed; needs data to be
     * non-null.
     */
    public ArrayList<Appointment> getAppointments() {
        return getInstance().response.data.appointments;
    }

    public boolean isValidPreSections() {
        return isValidData() && ListUtil.isValidList(getInstance().response.data.previewSegments);
    }

    /**
     * Concatenates the html of each preview segment in list order, for example "<p>A</p>" and
     * "<p>B</p>" give "<p>A</p><p>B</p>". Returns "" when there are no segments.
     */
    public String getSegmentPreview() {

        String htmlStr = "";
        if (isValidPreSections()) {

            for (PreviewSection previewSection : getInstance().response.data.previewSegments) {
                htmlStr += previewSection.html;
            }
        }

        return htmlStr;
    }

    public boolean isValidClinicalMed() {
        return isValidClinicalData() && TextUtils.isTextValid(getInstance().response.data.clinicalData.medications);
    }

    /**
     * Splits the stored id string on Constants.COMMA. Arrays.asList gives a fixed-size list backed
     * by the array, so callers cannot add to or remove from it; the empty fallback is a normal
     * ArrayList.
     */
    public List<String> getClinicalMedId() {
        if (isValidClinicalMed()) {
            String[] medIds = getInstance().response.data.clinicalData.medications.split(Constants.COMMA);
            return Arrays.asList(medIds);
        }

        return new ArrayList<>();
    }

    /**
     * Clears the stored ids first, so an empty or invalid array removes the earlier selection
     * rather than leaving it in place. Example: ("4", "9") stores "4,9". Nothing happens when data
     * is null.
     */
    public void setActiveMed(String... activeIds) {
        if (isValidData()) {
            initClinicalData();

            getInstance().response.data.clinicalData.medications = "";
            if (ListUtil.isValidStrArray(activeIds)) {
                getInstance().response.data.clinicalData.medications = getJoinIds(activeIds);
            }
        }
    }

    /**
     * A blank or invalid id clears the stored EDD to "".
     */
    public void setActiveEdd(String id) {
        if (isValidData()) {
            initClinicalData();

            getInstance().response.data.clinicalData.ptEdd = "";
            if (TextUtils.isTextValid(id)) {
                getInstance().response.data.clinicalData.ptEdd = id;
            }
        }
    }

    /**
     * The contains test is a plain substring match and only gates the work; removal then drops
     * each token exactly equal to selectedMedId. Example: "12,3" with "3" keeps "12". When no ids
     * remain the field becomes "".
     */
    public void removeMedId(String selectedMedId) {
        if (isValidClinicalMed() && getInstance().response.data.clinicalData.medications.contains(selectedMedId)) {
            String[] medIds = getInstance().response.data.clinicalData.medications.split(Constants.COMMA);

            ArrayList<String> undeletedMedsList = new ArrayList<>();
            for (String medId : medIds) {

                if (!TextUtils.areTwoStringEqual(medId, selectedMedId)) {
                    undeletedMedsList.add(medId);
                }
            }

            getInstance().response.data.clinicalData.medications = ListUtil.isValidArrayList(undeletedMedsList) ? Util.getCommaSeparatedArray(undeletedMedsList) : "";
        }
    }

    /**
     * Returns this instance's educations, which may be null even when clinical data exists.
     */
    public String getEducations() {
        return isValidClinicalData() ? response.data.clinicalData.educations : "";
    }

    /**
     * Writes through this instance's response, not getInstance(), and needs its data to be
     * non-null.
     */
    public void setEducations(String educations) {
        initClinicalData();
        response.data.clinicalData.educations = educations;
    }

    public boolean isValidEducationData() {
        return isValidClinicalData() && response.data.clinicalData.educations != null;
    }

    public void setProcedures(String procedures) {
        initClinicalData();
        getInstance().response.data.clinicalData.procedures = procedures;
    }


    /**
     * Gson maps the JSON key "msg" to message; code and message are blanked by onClearData.
     */
    public static class Response {
        public String code;
        @SerializedName("msg")
        public String message;
        public Data data;
    }

    /**
     * Gson fills these fields by their SerializedName keys, or by the field name where there is
     * none. The lists start empty, so after initDataModel they are non-null, but a parsed JSON
     * null can still replace them.
     */
    public static class Data {
        @SerializedName("problem_facts")
        public ArrayList<ProblemData> problemFacts = new ArrayList<>();

        @SerializedName("medications")
        public ArrayList<ERXMedication> medications = new ArrayList<>();

        @SerializedName("vital_signs")
        public NoteVitalsModel vitals;

        @SerializedName("allergies")
        public ArrayList<PatientAllergy> allergies = new ArrayList<>();

        @SerializedName("labs")
        public ArrayList<NoteLab> labsList = new ArrayList<>();

        @SerializedName("lab_results")
        public ArrayList<NoteLabResult> labResults = new ArrayList<>();

        @SerializedName("treatment_plan")
        public ArrayList<NoteTreatmentPlan> treatmentPlans = new ArrayList<>();

        public ArrayList<ProviderNoteSection> notes = new ArrayList<>();

        @SerializedName("clinical_data")
        public ClinicalData clinicalData = new ClinicalData();

        @SerializedName("ob_visit")
        public ArrayList<NotePrenatalExamListModel.ExamData> prenatalExam = new ArrayList<>();

        public String preview;

        @SerializedName("preview_segments")
        public ArrayList<PreviewSection> previewSegments;

        public ArrayList<Appointment> appointments;

        public String encounter;

        public boolean owner;

        @SerializedName("owner_error")
        public String ownerMsg;

        @SerializedName("suggestions_counts")
        public SuggestionsCount suggestionsCounts;

        @SerializedName("encounter_data")
        public EncounterData encounterData;

        @SerializedName("esuper_bill_status")
        public String eSuperBillStatus;

        @SerializedName("is_generated_esuper_bill")
        public boolean isGeneratedEsuperBill;

        @SerializedName("pregnancy_case")
        public boolean isPregCase;

        public int deleted;

        /**
         * Transient, so Gson neither reads it from nor writes it to JSON; it is set only in
         * memory.
         */
        public transient boolean noKnownDrugAllergy;

        @SerializedName("addendum_list")
        public ArrayList<NoteAddendum> addendumList;
    }

    /**
     * Holds the note's current selections, mostly as comma-joined id strings built by getJoinIds;
     * activeProblems alone is kept as a list of objects.
     */
    public static class ClinicalData {
        @SerializedName("health_concerns")
        public String concernIds;

        public String referrals;
        public String medications;
        public String goals;
        public String histories;
        public String procedures;
        @SerializedName("procedures_refusals")
        public String proceduresRefusals;
        public String devices;
        public String documents;
        public String appointments;
        public String allergies;
        public String labs;
        @SerializedName("medication_refusals")
        public String medicationRefusals;
        @SerializedName("labs_refusals")
        public String labsRefusals;
        @SerializedName("radiology_refusals")
        public String radiologyRefusals;
        public String radiology;
        @SerializedName("vital_signs")
        public String vitals;
        public String immunization;
        @SerializedName("pt_screening")
        public String ptScreening;
        @SerializedName("ob_visits")
        public String prenatalExam;
        @SerializedName("edd")
        public String ptEdd;
        @SerializedName("health_conditions")
        public ArrayList<ProblemData> activeProblems = new ArrayList<>();
        public String educations;

        @SerializedName("clinical_assessments")
        public String assessments;
    }


    /**
     * Suggestion counts from the "suggestions_counts" object; either part may be null when the
     * JSON leaves it out.
     */
    public static class SuggestionsCount {
        @SerializedName("labs")
        public LabCount labCount;
        @SerializedName("appointments")
        public AppointCount appointCount;
    }

    public static class LabCount {
        public int count;
        public int labs;
        @SerializedName("lab_results")
        public int labResultsCount;
        @SerializedName("acog_recommendations")
        public int acogListCount;
    }

    public static class AppointCount {
        public int count;
    }

    /**
     * Joins with a literal "," using Android's TextUtils, for example {"1","2"} gives "1,2"; split
     * elsewhere uses Constants.COMMA.
     */
    protected String getJoinIds(String[] probIds) {
        return android.text.TextUtils.join(",", probIds);
    }
    /**
     * Creates ClinicalData only when it is missing, so existing selections survive. If
     * response.data itself is null, the assignment throws a NullPointerException, which is why
     * most callers check isValidData first.
     */
    private void initClinicalData() {
        if (!isValidClinicalData()) {
            getInstance().response.data.clinicalData = new ClinicalData();
        }
    }

    public boolean isValidClinicalData() {
        return isValidData() && getInstance().response.data.clinicalData != null;
    }

    public boolean isValidActiveProblems() {
        return isValidClinicalData() && ListUtil.isValidList(getInstance().response.data.clinicalData.activeProblems);
    }

    /**
     * These string checks use TextUtils.isValidValues, unlike the != null checks used for labs,
     * refusals and radiology.
     */
    public boolean isValidGoals() {
        return isValidClinicalData() && TextUtils.isValidValues(getInstance().response.data.clinicalData.goals);
    }

    public boolean isValidDevices() {
        return isValidClinicalData() && TextUtils.isValidValues(getInstance().response.data.clinicalData.devices);
    }

    public boolean isValidScreening() {
        return isValidClinicalData() && TextUtils.isValidValues(getInstance().response.data.clinicalData.ptScreening);
    }

    public boolean isValidReferrals() {
        return isValidClinicalData() && TextUtils.isValidValues(getInstance().response.data.clinicalData.referrals);
    }

    public boolean isValidPrenatalExam() {
        return isValidClinicalData() && TextUtils.isValidValues(getInstance().response.data.clinicalData.prenatalExam);
    }

    public boolean isValidEDD() {
        return isValidClinicalData() && TextUtils.isValidValues(getInstance().response.data.clinicalData.ptEdd);
    }

    public boolean isValidDocuments() {
        return isValidClinicalData() && TextUtils.isValidValues(getInstance().response.data.clinicalData.documents);
    }

    public boolean isValidAppointments() {
        return isValidClinicalData() && TextUtils.isValidValues(getInstance().response.data.clinicalData.appointments);
    }

    /**
     * Replaces the whole list with clone() copies of the given problems, so later changes to the
     * caller's objects do not reach the stored ones. A null or empty argument leaves the list
     * empty.
     */
    public void setActiveProblem(ArrayList<ProblemData> activeProblems) {
        if (isValidData()) {
            initClinicalData();

            if (getInstance().response.data.clinicalData.activeProblems != null) {
                getInstance().response.data.clinicalData.activeProblems.clear();
            } else {
                getInstance().response.data.clinicalData.activeProblems = new ArrayList<>();
            }

            if (ListUtil.isValidList(activeProblems)) {
                for (ProblemData problemData : activeProblems) {
                    getInstance().response.data.clinicalData.activeProblems.add(problemData.clone());
                }
            }
        }
    }

    /**
     * Stores the string as given, with no joining; null is allowed.
     */
    public void setClinicalAssessments(String selectedIds) {
        if (isValidData()) {
            initClinicalData();

            getInstance().response.data.clinicalData.assessments = selectedIds;
        }
    }

    /**
     * Appends a clone even when a problem with the same code is already present, so duplicates are
     * possible; a null problem is ignored.
     */
    public void addActiveProblem(ProblemData newProblem) {
        if (isValidData()) {
            initClinicalData();

            if (getInstance().response.data.clinicalData.activeProblems == null) {
                getInstance().response.data.clinicalData.activeProblems = new ArrayList<>();
            }

            if (newProblem != null) {
                getInstance().response.data.clinicalData.activeProblems.add(newProblem.clone());
            }
        }
    }

    /**
     * Acts only when a problem with the same code already exists, compared exactly. It swaps the
     * match for newProblem itself (not a clone), which moves it to the end of the list. The return
     * right after add is required, because going on with the iterator after the list has grown
     * would throw ConcurrentModificationException.
     */
    public void updateActiveIfExist(ProblemData newProblem) {
        if (isValidData()) {
            initClinicalData();

            if (getInstance().response.data.clinicalData.activeProblems == null) {
                return;
            }

            if (newProblem != null) {
                for (Iterator<ProblemData> iterator = getInstance().response.data.clinicalData.activeProblems.iterator(); iterator.hasNext(); ) {
                    ProblemData next = iterator.next();
                    if (TextUtils.areTwoStringEqual(next.code, newProblem.code)) {
                        iterator.remove();
                        getInstance().response.data.clinicalData.activeProblems.add(newProblem);
                        return;
                    }
                }

            }
        }
    }

    /**
     * Only makes sure ClinicalData exists, guarded by isValidData so it cannot fail on missing
     * data.
     */
    public void initClinicDataFHealthCon() {
        if (isValidData()) {
            initClinicalData();
        }
    }

    /**
     * Drops the first problem whose code matches exactly, then always appends newProblem, so an
     * update moves it to the end and an unknown code is simply added. The break stops the iterator
     * before add changes the list.
     */
    public void updateOrAddActiveIfExist(ProblemData newProblem) {
        if (isValidData()) {
            initClinicalData();

            if (getInstance().response.data.clinicalData.activeProblems == null) {
                getInstance().response.data.clinicalData.activeProblems = new ArrayList<>();
            }

            if (newProblem != null) {
                for (Iterator<ProblemData> iterator = getInstance().response.data.clinicalData.activeProblems.iterator(); iterator.hasNext(); ) {
                    ProblemData next = iterator.next();
                    if (TextUtils.areTwoStringEqual(next.code, newProblem.code)) {
                        iterator.remove();
                        break;
                    }

                }

                getInstance().response.data.clinicalData.activeProblems.add(newProblem);
            }
        }
    }

    /**
     * This and the setActive methods that follow work like setActiveMed: they reset the field to
     * "" and then store the comma-joined ids when the array is valid, and they do nothing when
     * data is null.
     */
    public void setActiveAllergy(String... activeAllergyIds) {
        if (isValidData()) {
            initClinicalData();

            getInstance().response.data.clinicalData.allergies = "";
            if (ListUtil.isValidStrArray(activeAllergyIds)) {
                getInstance().response.data.clinicalData.allergies = getJoinIds(activeAllergyIds);
            }
        }
    }

    public void setActiveReferrals(String... activeReferrals) {
        if (isValidData()) {
            initClinicalData();

            getInstance().response.data.clinicalData.referrals = "";
            if (ListUtil.isValidStrArray(activeReferrals)) {
                getInstance().response.data.clinicalData.referrals = getJoinIds(activeReferrals);
            }
        }
    }

    public void setActivePrenatalExam(String... activePrenatalExam) {
        if (isValidData()) {
            initClinicalData();

            getInstance().response.data.clinicalData.prenatalExam = "";
            if (ListUtil.isValidStrArray(activePrenatalExam)) {
                getInstance().response.data.clinicalData.prenatalExam = getJoinIds(activePrenatalExam);
            }
        }
    }

    public void setActiveHistories(String... activeHistories) {
        if (isValidData()) {
            initClinicalData();

            getInstance().response.data.clinicalData.histories = "";
            if (ListUtil.isValidStrArray(activeHistories)) {
                getInstance().response.data.clinicalData.histories = getJoinIds(activeHistories);
            }
        }
    }

    public void setActiveDocument(String... activeDocuments) {
        if (isValidData()) {
            initClinicalData();

            getInstance().response.data.clinicalData.documents = "";
            if (ListUtil.isValidStrArray(activeDocuments)) {
                getInstance().response.data.clinicalData.documents = getJoinIds(activeDocuments);
            }
        }
    }

    public void setActiveAppointment(String... activeAppointments) {
        if (isValidData()) {
            initClinicalData();

            getInstance().response.data.clinicalData.appointments = "";
            if (ListUtil.isValidStrArray(activeAppointments)) {
                getInstance().response.data.clinicalData.appointments = getJoinIds(activeAppointments);
            }
        }
    }

    public void setActiveGoals(String... activeGoalsIds) {
        if (isValidData()) {
            initClinicalData();

            getInstance().response.data.clinicalData.goals = "";
            if (ListUtil.isValidStrArray(activeGoalsIds)) {
                getInstance().response.data.clinicalData.goals = getJoinIds(activeGoalsIds);
            }
        }
    }

    /**
     * Stores the given string directly, with no joining or reset, and does not check isValidData,
     * so data must already exist.
     */
    public void setLabs(String activeLabsIds) {
        initClinicalData();
        getInstance().response.data.clinicalData.labs = activeLabsIds;
    }


    public void setLabRefusals(String activeLabRefusalsIds) {
        initClinicalData();
        getInstance().response.data.clinicalData.labsRefusals = activeLabRefusalsIds;
    }

    public void setRadiologyRefusals(String activeRefusalsIds) {
        initClinicalData();
        getInstance().response.data.clinicalData.radiologyRefusals = activeRefusalsIds;
    }

    public void setProcedureRefusals(String activeRefusalsIds) {
        initClinicalData();
        getInstance().response.data.clinicalData.proceduresRefusals = activeRefusalsIds;
    }

    /**
     * These checks need only a non-null string, so "" still counts as a stored, valid selection.
     */
    public boolean isValidLabs() {
        return getInstance().isValidClinicalData() && getInstance().response.data.clinicalData.labs != null;
    }

    public boolean isValidLabRefusals() {
        return getInstance().isValidClinicalData() && getInstance().response.data.clinicalData.labsRefusals != null;
    }

    public boolean isValidRadiologyRefusals() {
        return getInstance().isValidClinicalData() && getInstance().response.data.clinicalData.radiologyRefusals != null;
    }

    public boolean isValidProcedureRefusals() {
        return getInstance().isValidClinicalData() && getInstance().response.data.clinicalData.proceduresRefusals != null;
    }

    public void setActiveDevices(String... activeDeviceIds) {
        if (isValidData()) {
            initClinicalData();

            getInstance().response.data.clinicalData.devices = "";
            if (ListUtil.isValidStrArray(activeDeviceIds)) {
                getInstance().response.data.clinicalData.devices = getJoinIds(activeDeviceIds);
            }
        }
    }

    public void setSelectedScreenings(String... selectedScreeningIds) {
        if (isValidData()) {
            initClinicalData();

            getInstance().response.data.clinicalData.ptScreening = "";
            if (ListUtil.isValidStrArray(selectedScreeningIds)) {
                getInstance().response.data.clinicalData.ptScreening = getJoinIds(selectedScreeningIds);
            }
        }
    }

    /**
     * False when no data is loaded.
     */
    public boolean isEsuperBillGenerated() {
        return getInstance().isValidData() && getInstance().response.data.isGeneratedEsuperBill;
    }

    /**
     * Ignored when no data is loaded, so the flag cannot be set before a response arrives.
     */
    public void setEsuperBillGeneratedValue(boolean isEsuperBillGenerated) {
        if (getInstance().isValidData()) {
            getInstance().response.data.isGeneratedEsuperBill = isEsuperBillGenerated;
        }
    }


    public boolean isValidSelectedVitals() {
        return getInstance().isValidClinicalData() && TextUtils.isValidValues(getInstance().response.data.clinicalData.vitals);
    }

    public boolean isValidSelectedConcerns() {
        return getInstance().isValidClinicalData() && TextUtils.isValidValues(getInstance().response.data.clinicalData.concernIds);
    }


    /**
     * Returns the stored vitals ids, or "" when they are not valid values.
     */
    public String getSelectedVitals() {
        return getInstance().isValidSelectedVitals() ? getInstance().response.data.clinicalData.vitals + "" : "";
    }

    /**
     * Splits the existing list on Constants.COMMA and compares each id to vitalId ignoring case;
     * only when vitalId is not among them is it added after Util.appendStr(selectedVitals). With
     * no valid existing list, the result is vitalId alone.
     */
    public static String appendNewIds(String selectedVitals, String vitalId) {
        if (TextUtils.isValidValues(selectedVitals)) {
            String[] ids = selectedVitals.split(Constants.COMMA);
            boolean isValid = false;

            for (String s : ids) {
                if (TextUtils.areTwoStrEqIgnore(vitalId, s)) {
                    isValid = true;
                    break;
                }
            }

            if (!isValid) {
                return Util.appendStr(selectedVitals) + vitalId;
            }
            return vitalId;

        } else {
            return vitalId;
        }
    }

    /**
     * Same reset-then-join pattern as setActiveMed, so calling it with no ids clears the stored
     * vitals.
     */
    public void setVitalsIds(String... vitalsIds) {
        if (isValidData()) {
            initClinicalData();

            getInstance().response.data.clinicalData.vitals = "";
            if (ListUtil.isValidStrArray(vitalsIds)) {
                getInstance().response.data.clinicalData.vitals = getJoinIds(vitalsIds);
            }
        }
    }

    public void setConcernIds(String... ids) {
        if (isValidData()) {
            initClinicalData();
            getInstance().response.data.clinicalData.concernIds = "";

            if (ListUtil.isValidStrArray(ids)) {
                getInstance().response.data.clinicalData.concernIds = getJoinIds(ids);
            }
        }
    }

    public boolean isValidImmunizations() {
        return getInstance().isValidClinicalData() && getInstance().response.data.clinicalData.immunization != null;
    }

    public void setImmunizationIds(String... ids) {
        if (isValidData()) {
            initClinicalData();
            getInstance().response.data.clinicalData.immunization = "";

            if (ListUtil.isValidStrArray(ids)) {
                getInstance().response.data.clinicalData.immunization = getJoinIds(ids);
            }
        }
    }

    /**
     * Gives each problem with no valid id a newId from its hashCode, as updateAllergies does;
     * unlike that method it first checks that problemFacts is present.
     */
    public void updateProblemFacts() {
        if (getInstance().isValidProblemFacts()) {
            for (ProblemData problemData : getInstance().response.data.problemFacts) {
                if (!TextUtils.isTextValid(problemData.id)) {
                    problemData.newId = problemData.hashCode() + "";
                }
            }
        }
    }

    public boolean isForPregCase() {
        return getInstance().isValidData() && getInstance().response.data.isPregCase;
    }

    /**
     * Reads the same positive lab count as getLabCounts, from labCount.count, and gives 0 when it
     * is missing, zero or negative.
     */
    public int getAcogListcount() {
        if (isValidSuggestCount() && getInstance().response.data.suggestionsCounts.labCount != null && getInstance().response.data.suggestionsCounts.labCount.count > 0)
            return getInstance().response.data.suggestionsCounts.labCount.count;

        return 0;
    }

    /**
     * True only when data is loaded and the addendum list holds at least one entry, as judged by
     * ListUtil.isValidList.
     */
    public boolean isValidAddendum() {
        return isValidData() && ListUtil.isValidList(getInstance().response.data.addendumList);
    }
}
