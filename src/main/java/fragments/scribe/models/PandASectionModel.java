/*
 * Groups the problem, plan and assessment parts of one plan-and-assessment entry, each held as a
 * ScribeSectionModel. Callers reach each part's uuid, play length, object or note text through a
 * PandARecordingType value rather than the field. Setters ignore a null type, while getters switch
 * on it directly. Because the class implements Serializable, its three parts must serialize as
 * well.
 */
package fragments.scribe.models;

import fragments.scribe.utils.PandARecordingType;

import java.io.Serializable;

import util.utilities.TextUtils;

/**
 * <p>
 * Model class for plan and assessment sections of Dikto notes.
 */
public class PandASectionModel implements Serializable {

    ScribeSectionModel assessment;
    ScribeSectionModel plan;
    ScribeSectionModel problem;

    /**
     * All three parts are created here, so an object built by this constructor never has a null
     * part.
     */
    public PandASectionModel() {
        assessment = new ScribeSectionModel("Assessment", "assessment");
        problem = new ScribeSectionModel("Problem", "problem");
        plan = new ScribeSectionModel("plan", "plan");
    }

    /**
     * Fetch an UUID using the enum
     *
     * @param recordingTypeEnum {@link PandARecordingType}
     * @return String
     */
    public String getUuidByType(PandARecordingType recordingTypeEnum) {
        // Switching on a null type throws NullPointerException, unlike the setters, which return
        // early on null.
        switch (recordingTypeEnum) {

            case PROBLEM:
                return "" + problem.uuid;
            case PLAN:
                return "" + plan.uuid;
            case ASSESSMENT:
                return "" + assessment.uuid;
        }
        // Reached only for a PandARecordingType constant other than these three.
        return "";
    }

    /**
     * Fetch a play length using the enum
     *
     * @param recordingTypeEnum {@link PandARecordingType}
     * @return int
     */
    public int getPlayLengthByType(PandARecordingType recordingTypeEnum) {
        switch (recordingTypeEnum) {
            case PROBLEM:
                return problem.playLength;
            case PLAN:
                return plan.playLength;
            case ASSESSMENT:
                return assessment.playLength;
        }
        // Zero is also what a part reports when no length has been set for it.
        return 0;
    }

    public void setUuidByType(PandARecordingType recordingTypeEnum, String uuid) {

        // A null type leaves every part unchanged.
        if (recordingTypeEnum == null) {
            return;
        }

        switch (recordingTypeEnum) {

            case PROBLEM:
                problem.uuid = uuid;
                break;
            case PLAN:
                plan.uuid = uuid;
                break;
            case ASSESSMENT:
                assessment.uuid = uuid;
                break;
        }
    }

    public void setPlayLengthByType(PandARecordingType recordingTypeEnum, int length) {
        if (recordingTypeEnum == null) {
            return;
        }

        switch (recordingTypeEnum) {
            case PROBLEM:
                problem.playLength = length;
                break;
            case PLAN:
                plan.playLength = length;
                break;
            case ASSESSMENT:
                assessment.playLength = length;
                break;
        }
    }

    /**
     * Returns the live part object, so changes made through it go straight into this entry.
     */
    public ScribeSectionModel getObjectByType(PandARecordingType recordingTypeEnum) {
        switch (recordingTypeEnum) {

            case PROBLEM:
                return problem;
            case PLAN:
                return plan;
            case ASSESSMENT:
                return assessment;
        }
        return null;
    }

    /**
     * Returns the chosen part's noteText, or "" when the part is missing or its text is empty.
     */
    public String getFormattedString(PandARecordingType pandARecordingType) {
        String noteData = "";
        if (getObjectByType(pandARecordingType) != null && TextUtils.isValidValues(getObjectByType(pandARecordingType).noteText)) {
            noteData = (TextUtils.isValidValues(noteData) ? (noteData + " - ") : noteData) + getObjectByType(pandARecordingType).noteText;
        }
        return noteData;
    }

    /**
     * LinkEncToDiktoNotesModel uses this check to turn the entry into a ProblemData instead of
     * merging its plan and assessment text into sections.
     */
    public boolean isValidProblem() {
        return problem != null && TextUtils.isValidValues(problem.noteText);
    }

    public String getProblemText() {
        // Returns the raw problem noteText, which may be empty; callers check isValidProblem
        // first.
        return getObjectByType(PandARecordingType.PROBLEM) != null ? getObjectByType(PandARecordingType.PROBLEM).noteText : "";
    }

}
