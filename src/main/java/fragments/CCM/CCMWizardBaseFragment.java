/*
 * Base for wizard step fragments, sharing static back and next listeners and helpers that read the
 * current step from stepper layouts exposed statically by three wizard pager fragments. A back
 * press goes to the back listener when one is set, otherwise to the default handling. The helpers
 * set the current step's completion flag in a wizard's step list, or ask the next listener to move
 * to a computed step. Because the listeners are static, the last one registered serves every
 * subclass instance.
 */
package fragments.CCM;

import com.stepstone.stepper.PatientEnrollmentDataModel;

import fragments.BaseFragment;
import fragments.CCM.EnrollmentWizard.EnrollmentWizardPagerFragment;
import fragments.PatientEnrollment.CovidConsents.PatEnrConsentQuestionnaireWizardFragment;
import fragments.PatientEnrollment.fragments.PatientEnrollmentWizardPagerFragment;

public class CCMWizardBaseFragment extends BaseFragment {

    protected static GoBackStepListener mGoBackStepListener;
    protected static GoNextStepListener mGoNextStepListener;


    public static void setGoBackStepListener(GoBackStepListener goBackStepListener) {
        mGoBackStepListener = goBackStepListener;
    }

    public static void setGoNextStepListener(GoNextStepListener goNextStepListener) {
        mGoNextStepListener = goNextStepListener;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Each time a step starts, the back button is shown if the enrollment stepper exists.
        if ( EnrollmentWizardPagerFragment.getStepperLayout() != null)
            EnrollmentWizardPagerFragment.getStepperLayout().setBackButtonVisibility(true);
    }

    @Override
    public void onCustomBackPress() {
        if (mGoBackStepListener != null) {
            mGoBackStepListener.goBackStep();
        } else {
            super.onCustomBackPress();
        }
    }

    protected void markStepCompleted(boolean completedStatus) {
        // Requires the enrollment stepper to exist and its current position to be a valid index
        // into mRPMStepperData.
        EnrollmentWizardPagerFragment.mRPMStepperData.get(EnrollmentWizardPagerFragment.getStepperLayout().getCurrentStepPosition()).isCompleted = completedStatus;
    }

    protected void markPatEnrollmentStepCompleted(boolean completedStatus) {
        PatientEnrollmentWizardPagerFragment.mStepPagesList.get(PatientEnrollmentWizardPagerFragment.getStepperLayout().getCurrentStepPosition()).isCompleted = completedStatus;
    }

    protected void moveToNextStepForPatEnr() {
        if (mGoNextStepListener != null && PatientEnrollmentWizardPagerFragment.getStepperLayout() != null) {
            // The target is the current step plus one unless the data model holds a nextStep other
            // than -1, which is used once and reset: at step 2 with nextStep -1 the target is 3,
            // and with nextStep 5 it is 5.
            int currentStepPosition = PatientEnrollmentWizardPagerFragment.getStepperLayout().getCurrentStepPosition()+1;

            if (PatientEnrollmentDataModel.getInstance().nextStep != -1) {
                currentStepPosition = PatientEnrollmentDataModel.getInstance().nextStep;
                PatientEnrollmentDataModel.getInstance().resetNextStep();
            }

            mGoNextStepListener.goNextStep(currentStepPosition);
        }
    }

    protected void moveToNextStepForCovidConsent() {
        if (mGoNextStepListener != null
                && PatEnrConsentQuestionnaireWizardFragment.getStepperLayout() != null
        ) {
            int currentStepPosition = PatEnrConsentQuestionnaireWizardFragment.getStepperLayout().getCurrentStepPosition()+1;

            // Advances only when the next index is inside the step list; with 4 steps and current
            // position 3, the target 4 is not below 4, so nothing happens.
            if (currentStepPosition < PatEnrConsentQuestionnaireWizardFragment.mStepPagesList.size()) {
                mGoNextStepListener.goNextStep(currentStepPosition);
            }
        }
    }


    public interface GoBackStepListener {
        void goBackStep();
    }

    public interface GoNextStepListener {
        void goNextStep(int nextStepPos);
    }
}
