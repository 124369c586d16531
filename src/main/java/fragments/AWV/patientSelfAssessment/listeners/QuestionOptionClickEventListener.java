/*
 * Implements every OnQuestionOptionClickListener callback as an empty method, so a caller can
 * subclass it anonymously and override only the events it needs. QuestionLevelTwoFragment does
 * this for the radio, radio-text and text-input events. Any event that is not overridden is
 * ignored.
 */
package fragments.AWV.patientSelfAssessment.listeners;

import fragments.AWV.patientSelfAssessment.models.AssessmentQuestionnaireModel;

public class QuestionOptionClickEventListener implements OnQuestionOptionClickListener {
    @Override
    public void OnRadioButtonClicked(AssessmentQuestionnaireModel.Option option) {

    }

    @Override
    public void OnRadioButtonTextClicked(AssessmentQuestionnaireModel.Option option) {

    }

    @Override
    public void OnCheckBoxClicked(AssessmentQuestionnaireModel.Option option) {

    }

    @Override
    public void OnSpinnerDataSelected(AssessmentQuestionnaireModel.Option option) {

    }

    @Override
    public void OnSpinnerCrossClicked(AssessmentQuestionnaireModel.Option option) {

    }

    @Override
    public void OnInputTextChanged(String txt, AssessmentQuestionnaireModel.Option option) {

    }

    @Override
    public void onCommentClick() {

    }

    @Override
    public void onUpdateButtonState() {

    }
}
