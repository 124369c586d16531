/*
 * Holds one parsed provider-note server response as a process-wide singleton, with Gson mapping
 * JSON keys onto the nested Response, Data, ClinicalData and count classes. Nearly every method
 * reads and writes through getInstance(), so an instance method acts on the current singleton
 * rather than on the object it is called on. Selected clinical items are kept in ClinicalData as
 * comma-joined id strings, built by getJoinIds and taken apart by splitting on Constants.COMMA,
 * while active problems are a list of ProblemData. A static previewSegments list holds copies of
 * the response's preview sections and is built by setList or updatePreview. onClearData drops the
 * singleton but leaves that list alone; clearPreview is what empties it.
 */
package fragments.encounter.providerNote.models;

import activities.BaseActivity;

import com.google.gson.annotations.SerializedName;

import fragments.Allergies.models.PatientAllergy;
import fragments.CCM.problems.models.ProblemData;
import fragments.Calendar.models.Appointment;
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

/***
 * Singleton holding the parsed provider note data: problems, active problems, allergies,
 * labs, radiology, immunizations, medications and the other selected clinical items.
 ***/
public class ParseDataListModel implements ClearAllModelsListener {

    /**
     * The shared instance returned by getInstance. setList replaces it, and onClearData sets it to
     * null so that the next getInstance call builds a fresh, empty one.
     */
    private static ParseDataListModel _obj;
    /**
     * Set in the constructor, so a newly built instance has a response object whose data is still
     * null. That null data is the first thing nearly every isValid check tests, and it stays null
     * until a parsed model is installed or initDataModel runs.
     */
    public Response response;

    //this list contains section and section items
    public static ArrayList<PreviewSection> previewSegments;

    /**
     * Each construction registers the new object through BaseActivity.addClearDataListener, which
     * is how onClearData gets called when the app clears its models.
     */
    public ParseDataListModel() {
        response = new Response();
        BaseActivity.addClearDataListener(this);
    }

    /**
     * Creates the singleton lazily on the first call, and again after onClearData has nulled it.
     */
    public static ParseDataListModel getInstance() {
        if (null == _obj)
            _obj = new ParseDataListModel();
        return _obj;
    }

    /**
     * Empties the shared preview list in place, keeping the same list object, and only when
     * isValidPreSections passes.
     */
    public static void clearPreview() {
        if (isValidPreSections())
            previewSegments.clear();
    }

    /**
     * Installs model as the singleton, then builds the preview without forcing. Because
     * populatePreview reads through getInstance, it sees the new model's preSegments, not this
     * object's. An already valid previewSegments list is kept, so a later updatePreview is needed
     * to replace it.
     */
    public void setList(ParseDataListModel model) {
        _obj = model;
        populatePreview(false);
    }

    /**
     * Returns early when there is no data or no preview segment list. When forced, or when no
     * preview exists yet, it replaces the static list with a new one sized to the source and fills
     * it with clone() of each section. The static list then holds clone results rather than the
     * response's own section objects.
     */
    private void populatePreview(boolean isForceUpdate) {
        if (!isValidData() || !ListUtil.isValidList(getInstance().response.data.preSegments))
            return;

        if (isForceUpdate || !isValidPreSections()) {
            // Clearing before dropping the reference also empties the old list object for any code
            // that still holds it.
            if (isValidPreSections()) {
                previewSegments.clear();
                previewSegments = null;
            }

            previewSegments = new ArrayList<>(getInstance().response.data.preSegments.size());

            getInstance().response.data.preSegments.forEach(previewSection ->
                    previewSegments.add(previewSection.clone()));
        }

    }

    /**
     * Blanks code and message on the current instance and then drops the singleton. Neither
     * response.data nor the static previewSegments is touched here. It expects _obj to be set,
     * since it dereferences it directly, and it always returns true.
     */
    @Override
    public boolean onClearData() {
        _obj.response.code = "";
        _obj.response.message = "";
        _obj = null;
        return true;
    }

    /**
     * Like the other list checks below, this needs data to be present and the list to pass
     * ListUtil.isValidArrayList, and it reads everything through getInstance().
     */
    public boolean isValidProblemFacts() {
        return getInstance().isValidData() && ListUtil.isValidArrayList(getInstance().response.data.problemFacts);
    }

    public boolean isValidDifference() {
        return getInstance().isValidData() && ListUtil.isValidArrayList(getInstance().response.data.difference);
    }

    public boolean isValidMedications() {
        return getInstance().isValidData() && ListUtil.isValidArrayList(getInstance().response.data.medications);
    }

    public boolean isValidAppointment() {
        return getInstance().isValidData() && ListUtil.isValidArrayList(getInstance().response.data.appointments);
    }

    public boolean isValidClinicalAssessments() {
        // Only a null test, so an empty assessments string still counts as valid.
        return getInstance().isValidClinicalData() && getInstance().response.data.clinicalData.assessments != null;
    }

    public boolean isValidAllergies() {
        return getInstance().isValidData() && ListUtil.isValidArrayList(getInstance().response.data.allergies);
    }

    /**
     * Only a null test on the vitals object; nothing inside it is checked.
     */
    public boolean isValidVitals() {
        return getInstance().isValidData()
                && getInstance().response.data.vitals != null;
    }



    public boolean isValidLabsList() {
        return getInstance().isValidData() && ListUtil.isValidArrayList(getInstance().response.data.labsList);
    }

    public boolean isValidLabResults() {
        return getInstance().isValidData() && ListUtil.isValidArrayList(getInstance().response.data.labResults);
    }

    /**
     * The base check that most other validity tests start from. It is false until parsed data is
     * installed or initDataModel runs.
     */
    public boolean isValidData() {
        return null != getInstance().response.data;
    }

    /**
     * True only when the server response carried encounter_data.
     */
    public boolean isValidEncData() {
        return isValidData() && null != getInstance().response.data.encounterData;
    }

    /**
     * Returns null when medications are missing or position is at or past the end of the list. For
     * example, with 3 medications, position 3 gives null and position 2 gives the last item.
     */
    public ERXMedication getMedication(int position) {
        if (getInstance().isValidMedications()
                && position < getInstance().response.data.medications.size())
            return getInstance().response.data.medications.get(position);
        return null;
    }

    /**
     * Uses the same bounds rule as getMedication, applied to the problemFacts list.
     */
    public ProblemData getProblem(int position) {
        if (getInstance().isValidProblemFacts() && position < getInstance().response.data.problemFacts.size())
            return getInstance().response.data.problemFacts.get(position);
        return null;
    }

    public boolean isValidNotes() {
        return getInstance().isValidData() && ListUtil.isValidList(getInstance().response.data.notes);
    }

    /**
     * Gives each allergy without a valid id a newId made from its hashCode. It returns true if at
     * least one allergy lacks a valid code. The code test stops once one is found, but the loop
     * goes on so that every allergy still gets its newId. The allergies list must be non-null,
     * because it is iterated without a check.
     */
    public boolean updateAllergies() {
        boolean isUnKnown = false;

        for (PatientAllergy allergy : getInstance().response.data.allergies) {
            if (!TextUtils.isTextValid(allergy.id))
                allergy.newId = "" + allergy.hashCode();

            if (!isUnKnown) {
                if (!TextUtils.isTextValid(allergy.code))
                    isUnKnown = true;
            }
        }
        return isUnKnown;
    }

    /**
     * Uses the same pattern as updateAllergies: any medication without an id gets a hashCode-based
     * newId. The result is true once any medication has dsMatched false. The medications list must
     * be non-null.
     */
    public boolean updateMedications() {
        boolean isUnknown = false;
        for (ERXMedication medication : getInstance().response.data.medications) {
            if (!TextUtils.isTextValid(medication.id))
                medication.newId = "" + medication.hashCode();

            if (!isUnknown) {
                if (!medication.dsMatched)
                    isUnknown = true;
            }
        }
        return isUnknown;
    }

    /**
     * Replaces data with an empty Data, which discards every list and clinical selection held so
     * far.
     */
    public void initDataModel() {
        getInstance().response.data = new Data();
    }

    /**
     * Calls initClinicalData without a data check, so response.data must already be set, for
     * example by initDataModel.
     */
    public void setRadiologyIds(String radIds) {
        initClinicalData();
        getInstance().response.data.clinicalData.radiology = radIds;
    }

    /**
     * Reads this object's own response field instead of going through getInstance(), as do the
     * procedure and education checks. A null test alone makes an empty string count as valid.
     */
    public boolean isValidRadiologyData() {
        return isValidClinicalData() && response.data.clinicalData.radiology != null;
    }

    public boolean isValidProcedureOrders() {
        return isValidClinicalData() && response.data.clinicalData.procedures != null;
    }

    /**
     * Removes the first active problem whose code matches, ignoring case. The break right after
     * remove ends the for-each loop before its iterator can detect the change and throw
     * ConcurrentModificationException.
     */
    public void removeProbId(String code) {
        if (isValidActiveProblems()) {
            for (ProblemData problem : getInstance().response.data.clinicalData.activeProblems) {
                if (TextUtils.areTwoStrEqIgnore(code, problem.code)) {
                    getInstance().response.data.clinicalData.activeProblems.remove(problem);
                    break;
                }
            }
        }
    }

    /**
     * Returns the index of the first case-insensitive code match. With no match it returns the
     * list size, and with no active problems it returns 0. For example, codes [A, B] and "c" give
     * 2, so a caller cannot tell "not found" apart from "append position".
     */
    public int getPosByProbCode(String code) {
        int index = 0;
        if (isValidActiveProblems()) {
            for (ProblemData problem : getInstance().response.data.clinicalData.activeProblems) {
                if (TextUtils.areTwoStrEqIgnore(code, problem.code))
                    return index;
                index++;
            }
        }
        return index;
    }

    /**
     * Returns the lab suggestion count only when the counts object, labCount and a positive count
     * are all present. Otherwise, including for zero or negative counts, it returns 0.
     */
    public Integer getLabCounts() {
        if (isValidSuggestCount() && null != getInstance().response.data.suggestionsCounts.labCount
                && getInstance().response.data.suggestionsCounts.labCount.count > 0)
            return getInstance().response.data.suggestionsCounts.labCount.count;
        return 0;
    }

    public boolean isValidSuggestCount() {
        return isValidData() && getInstance().response.data.suggestionsCounts != null;
    }

    /**
     * Returns true for an empty list, since no result fails the check. The labResults list must be
     * non-null.
     */
    public boolean areAllLabRChecked() {
        for (NoteLabResult result : getInstance().response.data.labResults) {
            if (!result.isActive)
                return false;
        }
        return true;
    }

    /**
     * Sets every lab result's isDeleted to the opposite of isActive, so checking all results also
     * undeletes them and unchecking all marks them deleted.
     */
    public void updateLabR(boolean isActive) {
        for (NoteLabResult result : getInstance().response.data.labResults) {
            result.isActive = isActive;
            result.isDeleted = !isActive;
        }
    }

    /**
     * Returns an empty string instead of null when there is no data or no usable preview text.
     */
    public String getPreview() {
        return getInstance().isValidData() && TextUtils.isTextValid(getInstance().response.data.preview)
                ? getInstance().response.data.preview
                : "";
    }

    /**
     * Sets displayDate only on the first result of each run of equal DATE values, compared
     * ignoring case. Later results in the same run keep whatever displayDate they had. For
     * example, the dates X, X, Y, X set it on results 1, 3 and 4. A result with an invalid DATE
     * resets the tracked date, so the next result starts a new run.
     */
    public void updateLabResults() {
        String date = "";
        for (NoteLabResult result : getInstance().response.data.labResults) {
            if (!TextUtils.isTextValid(date)) {
                date = result.DATE;
                result.displayDate = result.DATE;
            }

            if (!TextUtils.areTwoStrEqIgnore(date, result.DATE)) {
                date = result.DATE;
                result.displayDate = result.DATE;
            }
        }
    }

    /**
     * Returns the live appointments list, which may be null, and requires data to be present.
     */
    public ArrayList<Appointment> getAppointments() {
        return getInstance().response.data.appointments;
    }

    /**
     * Forces a rebuild of previewSegments from the current response's preSegments, replacing any
     * preview already held.
     */
    public void updatePreview() {
        populatePreview(true);
    }

    /**
     * Prefers the server's signed note text. When that text is missing or invalid, it falls back
     * to joining the local preview sections through getSegmentPreview.
     */
    public String getSignedPreview() {
        String signedPreview = isValidData() ? getInstance().response.data.signedNoteText : "";
        if (!TextUtils.isTextValid(signedPreview))
            signedPreview = getSegmentPreview();
        return signedPreview;
    }

    /**
     * Turns the server's "date time" string into an ISO-like form by replacing every space with
     * "T" and appending ".000Z[UTC]". For example, "yyyy-MM-dd HH:mm:ss" becomes
     * "yyyy-MM-ddTHH:mm:ss.000Z[UTC]". It requires signedOn to be set whenever data exists.
     */
    public String getSignedOn() {
        return isValidData() ?
                getInstance().response.data.signedOn.replace(" ", "T") + ".000Z[UTC]"
                : "";
    }

    /**
     * Static so that clearPreview and the other static helpers can test the shared list without an
     * instance.
     */
    public static boolean isValidPreSections() {
        return ListUtil.isValidList(previewSegments);
    }

    /**
     * Concatenates the sections in order with no separator, using a section's html when valid and
     * its noteText otherwise. Sections with neither are skipped. With no preview sections the
     * result is an empty string.
     */
    public String getSegmentPreview() {
        StringBuilder builder = new StringBuilder("");

        if (isValidPreSections()) {
            for (PreviewSection segment : previewSegments) {
                if (TextUtils.isTextValid(segment.html))
                    builder.append(segment.html);
                else if (TextUtils.isTextValid(segment.noteText))
                    builder.append(segment.noteText);
            }
        }

        return builder.toString();
    }

    public boolean isValidClinicalMed() {
        return isValidClinicalData() &&
                TextUtils.isTextValid(getInstance().response.data.clinicalData.medications);
    }

    /**
     * Splits the joined medication ids. A populated result comes from Arrays.asList, which is
     * fixed-size, so callers must not add to it or remove from it. The empty default is an
     * ordinary ArrayList.
     */
    public List<String> getClinicalMedId() {
        List<String> list = new ArrayList<>();
        if (isValidClinicalMed()) {
            list = Arrays.asList(
                    getInstance().response.data.clinicalData.medications.split(Constants.COMMA));
        }
        return list;
    }

    /**
     * Always resets the stored ids to an empty string first, so passing no ids clears the
     * selection. Valid ids are stored comma-joined, for example ("4", "9") becomes "4,9". Nothing
     * happens when there is no data.
     */
    public void setActiveMed(String... medIds) {
        if (isValidData()) {
            initClinicalData();
            getInstance().response.data.clinicalData.medications = "";

            if (ListUtil.isValidStrArray(medIds))
                getInstance().response.data.clinicalData.medications = getJoinIds(medIds);
        }
    }

    /**
     * Stores the date as given, or an empty string when it is not valid text, creating
     * ClinicalData if needed.
     */
    public void setActiveEdd(String date) {
        if (isValidData()) {
            initClinicalData();
            getInstance().response.data.clinicalData.ptEdd = "";

            if (TextUtils.isTextValid(date))
                getInstance().response.data.clinicalData.ptEdd = date;
        }
    }

    /**
     * Runs only when a valid medication string exists and sets it to an empty string, not null.
     */
    public void removeAllMeds() {
        if (isValidClinicalMed())
            getInstance().response.data.clinicalData.medications = "";
    }

    /**
     * The contains test is only a substring check that gates the work. The removal itself keeps
     * every split id that is not exactly equal to id. For example, "12,3" with id "3" keeps
     * ["12"], which is rejoined with Util.getCommaSeparatedArray. If no ids remain, an empty
     * string is stored.
     */
    public void removeMedId(String id) {
        if (isValidClinicalMed() && getInstance().response.data.clinicalData.medications.contains(id)) {
            //get the clinical meds
            String[] presIds = getInstance().response.data.clinicalData.medications.split(Constants.COMMA);
            ArrayList<String> meds = new ArrayList<>();

            //remove id from presList
            for (String presId : presIds) {
                if (!TextUtils.areTwoStringEqual(presId, id))
                    meds.add(presId);
            }

            getInstance().response.data.clinicalData.medications =
                    ListUtil.isValidArrayList(meds) ? Util.getCommaSeparatedArray(meds) : "";
        }
    }

    /**
     * Can return null when ClinicalData exists but educations was never set, and returns an empty
     * string only when ClinicalData is missing.
     */
    public String getEducations() {
        return isValidClinicalData() ? response.data.clinicalData.educations : "";
    }

    public void setEducations(String educations) {
        initClinicalData();
        response.data.clinicalData.educations = educations;
    }

    public boolean isValidEducationData() {
        return isValidClinicalData() && response.data.clinicalData.educations != null;
    }

    /**
     * Stores the string as given, and response.data must already exist.
     */
    public void setProcedures(String procedures) {
        initClinicalData();
        getInstance().response.data.clinicalData.procedures = procedures;
    }

    /**
     * Creates ClinicalData only when it is missing, so existing selections survive repeated calls.
     * response.data must be non-null, because the validity check does not guard the assignment.
     */
    public void initClinicalData() {
        if (!isValidClinicalData())
            getInstance().response.data.clinicalData = new ClinicalData();
    }

    public boolean isValidClinicalData() {
        return isValidData() &&
                getInstance().response.data.clinicalData != null;
    }

    public boolean isValidActiveProblems() {
        return isValidClinicalData()
                && ListUtil.isValidList(getInstance().response.data.clinicalData.activeProblems);
    }

    /**
     * This group tests the joined id strings with TextUtils.isValidValues, which is a different
     * test from the plain null checks used for labs, radiology, procedures and immunizations.
     */
    public boolean isValidGoals() {
        return isValidClinicalData() && TextUtils.isValidValues(getInstance().response.data.clinicalData.goals);
    }

    public boolean isValidDevices() {
        return isValidClinicalData() && TextUtils.isValidValues(getInstance().response.data.clinicalData.devices);
    }

    public boolean isValidPediatricDevelopment() {
        return isValidClinicalData() &&
                TextUtils.isValidValues(getInstance().response.data.clinicalData.pediatricDevelopment);
    }

    public boolean isValidWomenWelless() {
        return isValidClinicalData() &&
                TextUtils.isValidValues(getInstance().response.data.clinicalData.womenWellness);
    }

    public boolean isValidScreening() {
        return isValidClinicalData() &&
                TextUtils.isValidValues(getInstance().response.data.clinicalData.ptScreening);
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
     * Clears the existing list in place, so other holders of that list object see it emptied, and
     * then adds a clone of each given problem. A null or empty problemList leaves the list empty.
     */
    public void setActiveProblem(ArrayList<ProblemData> problemList) {
        if (isValidData()) {
            initClinicalData();

            if (getInstance().response.data.clinicalData.activeProblems != null)
                getInstance().response.data.clinicalData.activeProblems.clear();
            else
                getInstance().response.data.clinicalData.activeProblems = new ArrayList<>();

            if (ListUtil.isValidList(problemList)) {
                for (ProblemData problem : problemList)
                    getInstance().response.data.clinicalData.activeProblems.add(problem.clone());
            }
        }
    }

    /**
     * Stores the assessment id string as given, and does nothing when there is no data.
     */
    public void setClinicalAssessments(String id) {
        if (isValidData()) {
            initClinicalData();
            getInstance().response.data.clinicalData.assessments = id;
        }
    }

    /**
     * Appends a clone without checking for duplicates, so the same code can appear twice. Use
     * updateOrAddActiveIfExist when replacement is needed.
     */
    public void addActiveProblem(ProblemData activeProblem) {
        if (isValidData()) {
            initClinicalData();
            if (getInstance().response.data.clinicalData.activeProblems == null)
                getInstance().response.data.clinicalData.activeProblems = new ArrayList<>();

            if (null != activeProblem)
                getInstance().response.data.clinicalData.activeProblems.add(activeProblem.clone());
        }
    }

    /**
     * Replaces the problem only when one with an exactly equal code is already present. The
     * replacement is added at the end of the list rather than in the old position, and unlike
     * addActiveProblem it is stored without cloning. Nothing is added when the list is null or has
     * no match.
     */
    public void updateActiveIfExist(ProblemData activeProblem) {
        if (isValidData()) {
            initClinicalData();

            if (getInstance().response.data.clinicalData.activeProblems == null)
                return;

            if (null != activeProblem) {
                // replace only an already present problem with the same code
                for (Iterator<ProblemData> iterator = getInstance().response.data.
                        clinicalData.activeProblems.iterator(); iterator.hasNext(); ) {
                    if (TextUtils.areTwoStringEqual(iterator.next().code, activeProblem.code)) {
                        // Returning immediately after list.add is required, because continuing the
                        // iterator after that structural change would throw
                        // ConcurrentModificationException.
                        iterator.remove();
                        getInstance().response.data.clinicalData.activeProblems.add(activeProblem);
                        return;
                    }
                }
            }
        }
    }

    /**
     * Same as initClinicalData, but guarded so that it does nothing when response.data is null.
     */
    public void initClinicDataFHealthCon() {
        if (isValidData())
            initClinicalData();
    }

    /**
     * Removes at most one problem whose code is exactly equal, then always appends the given
     * uncloned problem at the end. Unlike updateActiveIfExist, it creates the list when missing.
     */
    public void updateOrAddActiveIfExist(ProblemData activeProblem) {
        if (isValidData()) {
            initClinicalData();

            if (getInstance().response.data.clinicalData.activeProblems == null) {
                getInstance().response.data.clinicalData.activeProblems = new ArrayList<>();
            }

            if (null != activeProblem) {
                for (Iterator<ProblemData> iterator = getInstance().response.data.
                        clinicalData.activeProblems.iterator(); iterator.hasNext(); ) {
                    if (TextUtils.areTwoStringEqual(iterator.next().code, activeProblem.code)) {
                        iterator.remove();
                        break;
                    }
                }

                getInstance().response.data.clinicalData.activeProblems.add(activeProblem);
            }
        }
    }

    /**
     * Joins with a literal comma through Android's TextUtils. For example, {"1", "2", "3"} becomes
     * "1,2,3".
     */
    protected String getJoinIds(String[] problemIds) {
        return android.text.TextUtils.join(",", problemIds);
    }

    /**
     * Follows the pattern of every setActive/setSelected method below: it needs data, creates
     * ClinicalData, resets the field to an empty string, and stores the comma-joined ids only when
     * ListUtil.isValidStrArray accepts the array.
     */
    public void setActiveAllergy(String... allergyIds) {
        if (isValidData()) {
            initClinicalData();
            getInstance().response.data.clinicalData.allergies = "";
            if (ListUtil.isValidStrArray(allergyIds))
                getInstance().response.data.clinicalData.allergies = getJoinIds(allergyIds);
        }
    }

    /**
     * Writes the referrals field, even though the parameter is named allergyIds.
     */
    public void setActiveReferrals(String... allergyIds) {
        if (isValidData()) {
            initClinicalData();
            getInstance().response.data.clinicalData.referrals = "";

            if (ListUtil.isValidStrArray(allergyIds))
                getInstance().response.data.clinicalData.referrals = getJoinIds(allergyIds);
        }
    }

    public void setActivePrenatalExam(String... allergyIds) {
        if (isValidData()) {
            initClinicalData();
            getInstance().response.data.clinicalData.prenatalExam = "";

            if (ListUtil.isValidStrArray(allergyIds))
                getInstance().response.data.clinicalData.prenatalExam = getJoinIds(allergyIds);
        }
    }

    public void setActiveHistories(String... historyId) {
        if (isValidData()) {
            initClinicalData();
            getInstance().response.data.clinicalData.histories = "";
            if (ListUtil.isValidStrArray(historyId))
                getInstance().response.data.clinicalData.histories = getJoinIds(historyId);
        }
    }

    public void setActiveDocument(String... documentId) {
        if (isValidData()) {
            initClinicalData();
            getInstance().response.data.clinicalData.documents = "";

            if (ListUtil.isValidStrArray(documentId))
                getInstance().response.data.clinicalData.documents = getJoinIds(documentId);
        }
    }

    public void setActiveAppointment(String... appointId) {
        if (isValidData()) {
            initClinicalData();
            getInstance().response.data.clinicalData.appointments = "";

            if (ListUtil.isValidStrArray(appointId))
                getInstance().response.data.clinicalData.appointments = getJoinIds(appointId);
        }
    }

    public void setActiveGoals(String... goalsIds) {
        if (isValidData()) {
            initClinicalData();
            getInstance().response.data.clinicalData.goals = "";

            if (ListUtil.isValidStrArray(goalsIds))
                getInstance().response.data.clinicalData.goals = getJoinIds(goalsIds);
        }
    }

    /**
     * Stores the string as given, without joining or resetting. Passing null makes isValidLabs
     * false, while an empty string keeps it true. response.data must already exist.
     */
    public void setLabs(String labIds) {
        initClinicalData();
        getInstance().response.data.clinicalData.labs = labIds;
    }

    public void setLabRefusals(String labIds) {
        initClinicalData();
        getInstance().response.data.clinicalData.labsRefusals = labIds;
    }

    public void setRadiologyRefusals(String radIds) {
        initClinicalData();
        getInstance().response.data.clinicalData.radiologyRefusals = radIds;
    }

    public void setProcedureRefusals(String proIds) {
        initClinicalData();
        getInstance().response.data.clinicalData.proceduresRefusals = proIds;
    }

    /**
     * Only a null test, so an empty selection string still counts as valid. The three refusal
     * checks below work the same way.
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

    public void setActiveDevices(String... deviceIds) {
        if (isValidData()) {
            initClinicalData();
            getInstance().response.data.clinicalData.devices = "";
            if (ListUtil.isValidStrArray(deviceIds))
                getInstance().response.data.clinicalData.devices = getJoinIds(deviceIds);
        }
    }

    public void setSelectedScreenings(String... screeningIds) {
        if (isValidData()) {
            initClinicalData();
            getInstance().response.data.clinicalData.ptScreening = "";
            if (ListUtil.isValidStrArray(screeningIds))
                getInstance().response.data.clinicalData.ptScreening = getJoinIds(screeningIds);
        }
    }

    public void setSelectedDevMilestone(String... milestoneIds) {
        if (isValidData()) {
            initClinicalData();
            getInstance().response.data.clinicalData.pediatricDevelopment = "";

            if (ListUtil.isValidStrArray(milestoneIds))
                getInstance().response.data.clinicalData.pediatricDevelopment = getJoinIds(milestoneIds);
        }
    }

    public void setSelectedWWellness(String... milestoneIds) {
        if (isValidData()) {
            initClinicalData();
            getInstance().response.data.clinicalData.womenWellness = "";
            if (ListUtil.isValidStrArray(milestoneIds))
                getInstance().response.data.clinicalData.womenWellness = getJoinIds(milestoneIds);
        }
    }

    /**
     * False whenever data is missing, whatever the server flag would have been.
     */
    public boolean isEsuperBillGenerated() {
        return getInstance().isValidData() && getInstance().response.data.isGeneratedEsuperBill;
    }

    /**
     * Silently does nothing when no data is loaded, so the flag cannot be set before parsing or
     * initDataModel.
     */
    public void setEsuperBillGeneratedValue(boolean isGeneratedEsuperBill) {
        if (getInstance().isValidData())
            getInstance().response.data.isGeneratedEsuperBill = isGeneratedEsuperBill;
    }

    public boolean isValidSelectedVitals() {
        return getInstance().isValidClinicalData()
                && TextUtils.isValidValues(getInstance().response.data.clinicalData.vitals);
    }

    public boolean isValidSelectedConcerns() {
        return getInstance().isValidClinicalData()
                && TextUtils.isValidValues(getInstance().response.data.clinicalData.concernIds);
    }

    /**
     * Returns the stored vitals id string, or an empty string when it does not pass
     * isValidSelectedVitals.
     */
    public String getSelectedVitals() {
        return getInstance().isValidSelectedVitals() ? "" + getInstance().response.data.clinicalData.vitals : "";
    }

    /**
     * Splits oldIds and compares each part to newId, ignoring case. When there is no match, it
     * returns Util.appendStr(oldIds) followed by newId. When oldIds fails isValidValues, it
     * returns newId alone.
     */
    public static String appendNewIds(String oldIds, String newId) {
        if (TextUtils.isValidValues(oldIds)) {
            boolean isFound = false;
            for (String id : oldIds.split(Constants.COMMA)) {
                if (TextUtils.areTwoStrEqIgnore(newId, id)) {
                    isFound = true;
                    break;
                }
            }
            return !isFound ? Util.appendStr(oldIds) + newId : newId;
        }
        return newId;
    }

    /**
     * Uses the same reset-then-join pattern as the other setters, applied to the vital sign ids.
     */
    public void setVitalsIds(String... vitalsId) {
        if (isValidData()) {
            initClinicalData();
            getInstance().response.data.clinicalData.vitals = "";
            if (ListUtil.isValidStrArray(vitalsId))
                getInstance().response.data.clinicalData.vitals = getJoinIds(vitalsId);
        }
    }

    public void setConcernIds(String... concernIds) {
        if (isValidData()) {
            initClinicalData();
            getInstance().response.data.clinicalData.concernIds = "";
            if (ListUtil.isValidStrArray(concernIds))
                getInstance().response.data.clinicalData.concernIds = getJoinIds(concernIds);
        }
    }

    /**
     * Only a null test, so the empty string left by setImmunizationIds with no ids still counts as
     * valid.
     */
    public boolean isValidImmunizations() {
        return getInstance().isValidClinicalData() && getInstance().response.data.clinicalData.immunization != null;
    }

    public void setImmunizationIds(String... immunizationIds) {
        if (isValidData()) {
            initClinicalData();
            getInstance().response.data.clinicalData.immunization = "";

            if (ListUtil.isValidStrArray(immunizationIds))
                getInstance().response.data.clinicalData.immunization = getJoinIds(immunizationIds);
        }
    }

    /**
     * Guarded by isValidProblemFacts, unlike updateAllergies and updateMedications. Only problems
     * without a valid id get a hashCode-based newId.
     */
    public void updateProblemFacts() {
        if (getInstance().isValidProblemFacts()) {
            for (ProblemData problem : getInstance().response.data.problemFacts) {
                if (!TextUtils.isTextValid(problem.id))
                    problem.newId = "" + problem.hashCode();
            }
        }
    }

    /**
     * False whenever data is missing.
     */
    public boolean isForPregCase() {
        return getInstance().isValidData() && getInstance().response.data.isPregCase;
    }

    /**
     * Reads labCount.count, the same field that getLabCounts returns, and returns 0 when it is
     * missing or not positive.
     */
    public int getAcogListcount() {
        return isValidSuggestCount() && null != getInstance().response.data.suggestionsCounts.labCount
                && getInstance().response.data.suggestionsCounts.labCount.count > 0 ?
                getInstance().response.data.suggestionsCounts.labCount.count : 0;
    }

    /**
     * True only when the addendum list passes ListUtil.isValidList.
     */
    public boolean isValidAddendum() {
        return isValidData() && ListUtil.isValidList(getInstance().response.data.addendumList);
    }

    public static class Data {
        public boolean owner;
        /**
         * Paired with owner, and carries the server's owner_error text.
         */
        @SerializedName("owner_error")
        public String ownerMsg;

        public String preview, encounter;
        public int deleted;
        public ArrayList<ProviderNoteSection> notes;
        @SuppressWarnings("CanBeFinal")
        @SerializedName("vital_signs")
        public NoteVitalsModel vitals;
        @SerializedName("problem_facts")
        public ArrayList<ProblemData> problemFacts;
        public ArrayList<Appointment> appointments;
        @SerializedName("difference")
        public ArrayList<String> difference;
        @SerializedName("esuper_bill_status")
        public String eSuperBillStatus;
        @SuppressWarnings("CanBeFinal")
        @SerializedName("medications")
        public ArrayList<ERXMedication> medications;
        @SuppressWarnings("CanBeFinal")
        @SerializedName("allergies")
        public ArrayList<PatientAllergy> allergies;
        /**
         * Holds the user's current selections for the note, which the setters in the outer class
         * create and overwrite.
         */
        @SerializedName("clinical_data")
        public ClinicalData clinicalData;
        @SerializedName("labs")
        public ArrayList<NoteLab> labsList;
        @SerializedName("lab_results")
        public ArrayList<NoteLabResult> labResults;
        @SerializedName("signed_note")
        public String signedNoteText;
        @SerializedName("signed_on")
        public String signedOn;
        @SerializedName("is_generated_esuper_bill")
        public boolean isGeneratedEsuperBill;
        @SerializedName("encounter_data")
        public EncounterData encounterData;
        /**
         * Per-section suggestion counts. Only labCount is read in this class.
         */
        @SerializedName("suggestions_counts")
        public SuggestionsCount suggestionsCounts;
        @SerializedName("pregnancy_case")
        public boolean isPregCase;
        @SerializedName("ob_visit")
        public ArrayList<NotePrenatalExamListModel.ExamData> prenatalExam;
        @SerializedName("updated_sections")
        public String updatedSections;
        @SerializedName("addendum_list")
        public ArrayList<NoteAddendum> addendumList;

        //this list will contain only updated section and its items
        @SerializedName("preview_segments")
        public ArrayList<PreviewSection> preSegments;
    }

    /**
     * Top-level Gson object. message is mapped from the JSON key msg, and data stays null until a
     * payload is parsed or initDataModel runs.
     */
    public static class Response {
        public String code;
        @SerializedName("msg")
        public String message;
        public Data data;
    }

    public static class ProblemCount {
        public int count;
    }

    public static class TreatCount {
        public int count;
    }

    /**
     * Besides the overall count used by getLabCounts, this carries the separate counts for labs,
     * lab_results and acog_recommendations.
     */
    public static class LabCount {
        public int count, labs;
        @SerializedName("lab_results")
        public int labResultsCount;
        @SerializedName("acog_recommendations")
        public int aCogListCount;
    }

    public static class AppointCount {
        public int count;
    }

    public static class EduCount {
        public int count;
    }

    public static class ProCount {
        public int count;
    }

    public static class MedCount {
        public int count;
    }

    public static class VitalCount {
        public int count;
    }

    public static class ROSCount {
        public int count;
    }


    /**
     * Each field wraps a count object for one note section, mapped from the section's JSON key.
     */
    public static class SuggestionsCount {
        @SuppressWarnings("CanBeFinal")
        @SerializedName("problem_facts")
        public ProblemCount problemCount;
        @SuppressWarnings("CanBeFinal")
        @SerializedName("vital_signs")
        public VitalCount vitalCount;
        @SuppressWarnings("CanBeFinal")
        @SerializedName("labs")
        public LabCount labCount;
        @SuppressWarnings("CanBeFinal")
        @SerializedName("appointments")
        public AppointCount appointCount;
        @SerializedName("educations")
        public EduCount eduCount;
        @SerializedName("ros")
        public ROSCount rosCount;
        @SuppressWarnings("CanBeFinal")
        @SerializedName("treatment_plan")
        public TreatCount treatCount;
        @SuppressWarnings("CanBeFinal")
        @SerializedName("medications")
        public MedCount medCount;
        @SuppressWarnings("CanBeFinal")
        @SerializedName("procedures")
        public ProCount proCount;
    }

    /**
     * Every field except activeProblems is a comma-joined id string. For these fields, null means
     * "not set" and an empty string means an explicitly empty selection.
     */
    public static class ClinicalData {
        public String labs, procedures, educations, radiology,
                immunization, goals, referrals, devices,
                histories, documents, appointments, allergies, medications;

        @SerializedName("clinical_assessments")
        public String assessments;

        @SerializedName("labs_refusals")
        public String labsRefusals;

        @SerializedName("medication_refusals")
        public String medicationRefusals;

        @SerializedName("pediatric_development")
        public String pediatricDevelopment;

        @SerializedName("ob_visits")
        public String prenatalExam;

        @SerializedName("procedures_refusals")
        public String proceduresRefusals;

        @SerializedName("edd")
        public String ptEdd;

        @SerializedName("pt_screening")
        public String ptScreening;

        @SerializedName("radiology_refusals")
        public String radiologyRefusals;

        @SerializedName("wellwomen")
        public String womenWellness;

        @SerializedName("vital_signs")
        public String vitals;

        @SerializedName("health_concerns")
        public String concernIds;

        /**
         * Mapped from health_conditions. Entries are added or replaced by the active-problem
         * methods, and lookups and updates match them by code.
         */
        @SerializedName("health_conditions")
        public ArrayList<ProblemData> activeProblems;
    }
}
