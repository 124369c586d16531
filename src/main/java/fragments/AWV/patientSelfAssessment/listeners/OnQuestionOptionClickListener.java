/*
 * Declares the callbacks that question option views use to report what the user did to an Option,
 * covering radio, checkbox, spinner and text-input events, along with a comment tap and a request
 * to refresh the state of the buttons.
 */
package fragments.AWV.patientSelfAssessment.listeners;

import fragments.AWV.patientSelfAssessment.models.AssessmentQuestionnaireModel;

public interface OnQuestionOptionClickListener {

    void OnRadioButtonClicked(AssessmentQuestionnaireModel.Option option);

    void OnRadioButtonTextClicked(AssessmentQuestionnaireModel.Option option);

    void OnCheckBoxClicked(AssessmentQuestionnaireModel.Option option);

    void OnSpinnerDataSelected(AssessmentQuestionnaireModel.Option option);

    void OnSpinnerCrossClicked(AssessmentQuestionnaireModel.Option option);

    void OnInputTextChanged(String txt, AssessmentQuestionnaireModel.Option option);

    void onCommentClick();

    void onUpdateButtonState();
}
