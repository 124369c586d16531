/*
 * Callback receiving two Strings, a case status and a case id.
 */
package interfaces;

public interface OnReviewMedDoneListener {
    void onCaseDone(String caseStatus, String caseId);
}
