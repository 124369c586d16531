package fragments.AWV.patientSelfAssessment.listeners;

/**
 * Score arrives as a String, either overall or for one sum question key.
 */
public interface OnScoreUpdateListener {

    /**
     * To update the score
     */
    void onScoreUpdate(String score);

    /**
     * To update the score for the given sum question key
     */
    void onScoreUpdate(String score, String sumQuestionKey);
}
